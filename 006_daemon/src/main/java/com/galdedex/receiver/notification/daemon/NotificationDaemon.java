/*
 * Runs as an Apache Commons Daemon. init turns command-line flags into database and broker
 * settings. start then builds the shared DBConfig from those settings and launches one
 * NotificationThread, which reads that config when it sends mail. stop and destroy write a log
 * line.
 */
package com.galdedex.receiver.notification.daemon;

import com.galdedex.receiver.util.DBConfig;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.apache.log4j.Logger;

/**
 *	This class is responsible for starting NotificationThread.
 */

public class NotificationDaemon implements Daemon {
	private static final Logger log = Logger.getLogger(NotificationDaemon.class);
	private static final int DEFAULT_BROKER_LOG_LEVEL = 2;
	/**
	 * Static, so every instance shares one config, and the thread reaches it through
	 * DBConfig.getInstance().
	 */
	private static DBConfig dbConfig = null;
	
	private String dbUser = "";
	private String dbPass = "";
	private String dbHost = "";
	private String dbName = "";
	private String catcherName = "";
	private int brokerLogLevel = DEFAULT_BROKER_LOG_LEVEL;
	private String poolLog = "/opt/cms-dr/log/NotificationDaemonPool.log";
	
	public void init(DaemonContext context) {
		String[] args = context.getArguments();
		// With null or no arguments, the fields keep their defaults: empty strings and broker log
		// level 2.
		if ( (args != null) && (args.length > 0) ) {
			parseArgs(args);
		}
	}

	public void start() {
		log.info("Starting Notification Daemon");
		initDBConfig();
		NotificationThread notificationThread = new NotificationThread();
		notificationThread.start();
	}

	public void stop() {
		log.info("Stopping Notification Daemon");
	}

	public void destroy() {
		log.info("Destroying Notification Daemon");
	}	
	
	/**
	 * Only the first call builds the config, so later changes to the fields have no effect. A
	 * failure ends the whole JVM with status 1.
	 */
	public DBConfig initDBConfig() {
		if ( dbConfig == null ) {
			try {
				dbConfig = DBConfig.instance(dbUser, dbPass.toCharArray(),
						dbHost, dbName, catcherName, brokerLogLevel, poolLog);
			} catch (Exception e) {
				log.error("Error obtaining DB configuration instance", e);
				System.exit(1);
			}
		}
		return dbConfig;
	}
	
	/**
	 * Each recognised flag takes the next argument as its value by advancing i, and unknown tokens
	 * are skipped. For example, "-u scott -l x" sets dbUser to scott and leaves brokerLogLevel at
	 * 2 with a warning.
	 */
	private void parseArgs(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if ("-u".equals(args[i])) {
				dbUser = args[++i];
			} else if ("-p".equals(args[i])) {
				dbPass = args[++i];
			} else if ("-h".equals(args[i])) {
				dbHost = args[++i];
			} else if ("-d".equals(args[i])) {
				dbName = args[++i];
			} else if ("-c".equals(args[i])) {
				catcherName = args[++i];
			} else if ("-l".equals(args[i])) {
				try {
					// i has already advanced before parsing, so a bad value is not read again as a
					// flag.
					brokerLogLevel = Integer.parseInt(args[++i]);
				} catch (NumberFormatException nfe) {
					log.warn("Error parsing broker log level...using default of " + DEFAULT_BROKER_LOG_LEVEL);
				}
			}
		}
	}	
}
