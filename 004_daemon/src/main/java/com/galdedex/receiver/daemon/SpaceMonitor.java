package com.galdedex.receiver.daemon;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This class reads PACKAGE_DIRECTORY values from system setting and creates 
 * space monitoring thread for each one of them
 */
public class SpaceMonitor {
    private static final String SYSTEM_SETTING = "SYSTEM_SETTING";
    private static final String NAME = "NAME";
    private static final String SETTING_VALUE = "SETTING_VALUE";
    private static final String PACKAGE_DIRECTORY = "PACKAGE_DIRECTORY";
    private static final Settings SYS_SETTING =
        new Settings(SYSTEM_SETTING, NAME, SETTING_VALUE);
    private static final int CHK_WAIT_PERIOD = 60;
    private static final String DEFAULT_DIRECTORY = "/srv/vol1/packages";
    
    private static final Logger log = Logger.getLogger(SpaceMonitor.class);
    
    // List of currently running monitoring threads, which need to be
    // stopped if any one of them was removed from package directory list
    private static ArrayList<SpaceMonitoringThread> smThreadList = 
                                            new ArrayList<SpaceMonitoringThread>();
    // Stores the current value of package directory
    private String pkgDirectory = "";
    
    /**
     * Periodically reads the PACKAGE_DIRECTORY list from the system_setting
     * table and updates the monitoring threads
     */
    public void startMonitoring() {
        log.debug("Starting space monitoring ..");
        while (true) {
            try {
                // Start a monitoring thread for each package directory
                String newPkgDirSetting = SYS_SETTING.getString(PACKAGE_DIRECTORY);
                if (newPkgDirSetting == null) {
                    log.warn("SYSTEM_SETTING " + PACKAGE_DIRECTORY + " Not found in DB. Using default package dir for monitoring");
                    newPkgDirSetting = DEFAULT_DIRECTORY;
                }
                // Threads are rebuilt only when the whole string changes. pkgDirectory starts
                // empty, so the first pass always builds them.
                if (!pkgDirectory.equals(newPkgDirSetting)) {
                    pkgDirectory = new String(newPkgDirSetting);
                    log.info("PACKAGE_DIRECTORY is: " + pkgDirectory);
                    ArrayList<SpaceMonitoringThread> threadList =
                        new ArrayList<SpaceMonitoringThread>();
                    for (String entry: pkgDirectory.split(":")) {
                        SpaceMonitoringThread st = null;
                        // A thread already watching this path is moved to the new list rather than
                        // restarted. A path listed twice gets a second thread, because the first
                        // match was already removed.
                        for (int idx = 0; idx < smThreadList.size(); idx++) {                            
                            if (smThreadList.get(idx).getMonitoredPath().equals(entry)) {
                                st = smThreadList.remove(idx);
                                break;
                            }
                        }
                        if (st == null) {
                            st = new SpaceMonitoringThread(entry);
                            st.start();
                        } else {
                            log.debug("Space monitoring thread running for path :" + entry);
                        }
                        threadList.add(st);
                    }
                    // Threads left in the old list watch paths that are no longer configured.
                    for (SpaceMonitoringThread smt: smThreadList) {
                        log.info("Stopping space monitoring thread for path: " + smt.getMonitoredPath());
                        smt.stopMonitoring();
                    }
                    smThreadList = threadList;
                }
            } catch (SQLException e) {
                // On a database error the current threads stay as they are, and the setting is
                // read again after CHK_WAIT_PERIOD (60 s).
                log.error(e);
            }
            doze(CHK_WAIT_PERIOD);
        }
    }

    /**
     * Sleep for sec seconds
     * @param sec is the number seconds to sleep
     */
    private static void doze(int sec) {  
        try {
            Thread.sleep(sec * 1000);
        } catch (InterruptedException e) {
            // noop
        }
    }
}
