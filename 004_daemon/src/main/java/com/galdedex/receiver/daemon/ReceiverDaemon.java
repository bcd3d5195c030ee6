/*
 * Starts the catcher daemon, either from main or through the Commons Daemon init and start
 * callbacks. Command-line options are parsed into connection settings, DBConfig is obtained from
 * them, the export queue and exporting packages are reconciled, and then the monitoring threads
 * are started. parseArgs must run before run, because run passes the parsed fields to
 * DBConfig.instance. Options it does not recognise are kept in a static list that getArgs exposes
 * to other code.
 */
package com.galdedex.receiver.daemon;

import com.galdedex.receiver.util.DBConfig;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonInitException;
import org.apache.log4j.Logger;

/* ReceiverDaemon is the entry point of the catcher daemon
 */
public class ReceiverDaemon implements Daemon {

   private static final Logger log = Logger.getLogger(ReceiverDaemon.class
         .getName());

   /**
    * Options are matched by prefix, so "-user" also counts as "-u". The value is the following
    * argument, which is consumed by advancing i.
    */
   private void parseArgs(String args[]) {
      for (int i = 0; i < args.length; i++) {

         if (args[i].startsWith("-u")) {
            m_user = args[++i];
         }

         else if (args[i].startsWith("-p")) {
            m_passwd = args[++i].toCharArray();
         }

         else if (args[i].startsWith("-h")) {
            m_host = args[++i];
         }

         else if (args[i].startsWith("-c")) {
            m_catcherName = args[++i];
         }

         else if (args[i].startsWith("-d")) {
            m_dbName = args[++i];
         }

         else if (args[i].startsWith("-l")) {
            try {
               // A non-numeric -l value falls back to DEFAULT_BROKER_LOGLEVEL, so "-l x" gives 2.
               m_brokerLogLevel = Integer.parseInt(args[++i]);
            }
            catch (NumberFormatException nfe) {
               m_brokerLogLevel = DEFAULT_BROKER_LOGLEVEL;
            }
         }

         // everything that is not a known option is collected and made
         // available via getArgs()
         else {
            m_args.add(args[i]);
         }
      }
   }

   /**
    * Exits the process with status 1 if DBConfig cannot be obtained, because every later step uses
    * the database. The cleanup runs to completion before any monitor thread starts.
    */
   public void run() {
      try {
         dbConfig = DBConfig.instance(m_user, m_passwd, m_host, m_dbName,
               m_catcherName, m_brokerLogLevel,
               "/opt/cms-dr/log/CatcherDaemonPool.log");
         log.error("dbConfig is now: " + dbConfig);
      }
      catch (SQLException sqle) {
         log.error(sqle.getMessage(), sqle);
         System.exit(1);
      }
      catch (Exception e) {
         log.error(e.getMessage(), e);
         System.exit(1);
      }

      // initialize the entire catcher state
      initializeCatcherState();

      // start all necessary monitoring threads
      startMonitoringThreads();
   }

   // Initialize state by clearing
   private void initializeCatcherState() {
      // 1. archive and remove all items with status 4 or 3 from the Export queue
      try {
         // Each step has its own catch, so a SQL failure in one step is logged as a warning and
         // the following steps still run.
         for (Export e : Export.select(String.format("STATUS IN (%s, %s)",
               4, 3))) {
            log.info("initializeCatcherState(): delete: " + e);
            e.archive();
            e.delete();
         }
      }
      catch (SQLException e) {
         log.warn(e);
      }

      // 2. reset all exports with status 1 back to status 0
      try {
         for (Export e : Export.select(String.format("STATUS = %s",
               1))) {
            e.setStatus(0);
            log.info("initializeCatcherState(): update: " + e);
            e.update();
         }
      }
      catch (SQLException e) {
         log.warn(e);
      }

      // 3. Now go over the export queue and see if we can find entries for
      // non-existing packages there
      try {
         // An entry counts as orphaned when Package.select finds no row with its id, matched
         // through UNHEX, and its version.
         for (Export e : Export.select("")) {
            String expPkg = String.format("ID=UNHEX('%s') AND VERSION=%s",
                  SQLTools.text(e.getPackageId()), e.getPackageVersion());
            ArrayList<Package> pkgs = Package.select(expPkg);

            if (pkgs.size() < 1) {
               log.warn("Cleaning up orphan export queue item: " + e.toString());
               e.archive();
               e.delete();
            }
         }
      }
      catch (SQLException e) {
         log.warn(e);
      }

      // 4. Have a look at packages currently exporting (status 7) and make sure
      // they do exist in the export queue
      try {
         for (Package p : Package.select(String.format("STATUS=%s",
               7))) {
            ArrayList<Export> exports = Export.select(p);

            if (exports.size() < 1) {
               log.warn("Cleaning up orphan package exporting: "
                     + p.toString());
               p.setStatus(5);
               p.update();
            }
         }
      }
      catch (SQLException e) {
         log.warn(e);
      }
   }

   // start all monitoring threads
   private void startMonitoringThreads() {

      // The three queue monitors are recorded in threads. The settings monitor is started through
      // its own static call, and the space monitor runs startMonitoring on a separate thread that
      // is not added to the list.
      ImportQueueMonitor iqm = new ImportQueueMonitor();
      threads.add(iqm);
      iqm.start();

      DeletePackageThread dpt = new DeletePackageThread();
      threads.add(dpt);
      dpt.start();

      ExportQueueMonitor eqm = new ExportQueueMonitor();
      threads.add(eqm);
      eqm.start();

      SettingsMonitor.startSettingsMonitor();

      SpaceMonitor sm = new SpaceMonitor();
      new Thread(sm::startMonitoring).start();
   }

   public static String getDBConfigPath() {
      return CONFIGFILE_PATH;
   }

   /**
    * Uses built-in default options when no arguments are given, then calls parseArgs and run
    * directly, in the same order as init followed by start.
    */
   public static void main(String[] args) {
      ReceiverDaemon daemon = new ReceiverDaemon();
      String tArgs[] = { "-u", "ads", "-p", "<password>", "-h", "localhost", "-c",
            "testreceiver", "-d", "catcherng" };

      if ((args != null) && (args.length > 0)) {
         tArgs = args;
      }

      daemon.parseArgs(tArgs);

      daemon.run();
   }

   /**
    * Returns a new array holding the unrecognised arguments, so callers cannot change the list
    * through it.
    */
   public static String[] getArgs() {
      return m_args.toArray(new String[0]);
   }

   public static DBConfig getDbConfig() {
      return dbConfig;
   }

   /**
    * Static, so arguments collected by parseArgs on any instance accumulate here.
    */
   private static ArrayList<String> m_args = new ArrayList<String>();
   private String m_user;
   private char[] m_passwd;
   private String m_host;
   private String m_catcherName;
   private String m_dbName;
   private int m_brokerLogLevel = DEFAULT_BROKER_LOGLEVEL;

   private static final String CONFIGFILE_PATH = "/opt/cms-dr/etc/catcher_daemon.cfg";
   private static final int DEFAULT_BROKER_LOGLEVEL = 2;
   /**
    * Set by run and read through getDbConfig; null until run has obtained it.
    */
   private static DBConfig dbConfig = null;
   private final String m_poolLog = "/opt/cms-dr/log/CatcherDaemonPool.log";

   private ArrayList<Thread> threads = new ArrayList<Thread>();

   public void destroy() {
      // nothing to do
   }

   /**
    * Commons Daemon calls init before start. Here init only parses the arguments, and start then
    * does all the setup by calling run.
    */
   public void init(DaemonContext context) throws DaemonInitException,
         Exception {
      log.debug("init called");
      String args[] = context.getArguments();

      parseArgs(args);
   }

   public void start() throws Exception {
      log.debug("start called");
      run();
   }

   public void stop() throws Exception {
      log.debug("stop called");
   }

}
