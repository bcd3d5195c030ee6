package com.galdedex.receiver.daemon;

import com.galdedex.receiver.notification.NotificationDB;
import com.galdedex.receiver.resources.Messages;
import com.galdedex.receiver.util.ReceiverEnums;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This class is to monitor available space on disk partition.<br>
 * If available space goes below a threshold, it queues a low disk space notification.
 * <p>
 * There will be one {@link Thread} object for each volume to be monitored.
 * <p>
 * When the available space drops below the minimum required, this thread scans through
 * packages in the repository and marks for deletion all those packages with an exported status.
 * <p>
 * If space is still below that minimum afterwards, this thread queues a notification about
 * insufficient space.
 */
public class SpaceMonitoringThread extends Thread {
    
    private static final String SYSTEM_SETTING             = "SYSTEM_SETTING";
    private static final String NAME                       = "NAME";
    private static final String SETTING_VALUE              = "SETTING_VALUE";
    private static final String MIN_SPACE                  = "MIN_SPACE_LIST";
    private static final String INSUFFICIENT_DELETE_TYPE   = "INSUFFICIENT_DELETE_TYPE";
    private static final String NEVER_DELETE               = "NEVER_DELETE";
    private static final String ALWAYS_DELETE              = "ALWAYS_DELETE";
    private static final String NO_SPACE_MSG_INTERVAL      = "NO_SPACE_MSG_INTERVAL";
    private static final String DISPLAY_NAME               = "DISPLAY_NAME";
    private static final String FAILED_PACKAGE_DIRECTORY   = "FAILED_PACKAGE_DIRECTORY";
    private static final String SNMP_COMMUNITY_NAME        = "SNMP_COMMUNITY";
    private static final String LOW_DISK_SPACE_NOTI_FREQ   = "LOW_DISK_SPACE_NOTI_FREQ";
    
    private static final Settings SYS_SETTING = new Settings(SYSTEM_SETTING, NAME, SETTING_VALUE);
    
    private static final int CHK_WAIT_PERIOD = 60; // in seconds
    
    /**
     * The negative default means no free-space value is ever below it. If the setting cannot be
     * read, needSpace() stays false, so nothing is deleted and nothing is notified.
     */
    private static final long DEFAULT_MIN_SPACE = Integer.MIN_VALUE;
    private static final Logger log             = Logger.getLogger(SpaceMonitoringThread.class);
    
    private String              monitoredPath   = "";
    private long                minSpace;
    private long                freeSpace;
    private long                lastNoSpaceMsgTime;
    private volatile boolean    keepRunning     = true;
    private int                 frequencyCounter = 0;

    /**
     * Create a new thread to monitor this directory partition to check for sufficient free space
     * on it.
     * 
     * @param directory the path of the monitored directory.
     */
    public SpaceMonitoringThread(String directory) {
        log.debug("Monitoring directory :" + directory);
        this.monitoredPath = new String(directory);
    }
    
    /**
     * @return the monitored directory path.
     */
    public String getMonitoredPath()
    {
        return this.monitoredPath;
    }
    
    /**
     * Ask the monitoring thread to terminate gracefully.
     */
    public synchronized void stopMonitoring()
    {
    	keepRunning = false;
    }

    
    @Override
    public void run() {
        log.debug(String.format("Starting space monitoring for directory : %s", this.monitoredPath));        
        // Checked once per cycle, so a stop request is seen after the current checks and doze
        // finish.
        while (keepRunning) {
            try {
                String delType = SYS_SETTING.getString(INSUFFICIENT_DELETE_TYPE);
                String snmp_community_name = SYS_SETTING.getString(SNMP_COMMUNITY_NAME);
                int frequency = Integer.parseInt(SYS_SETTING.getString(LOW_DISK_SPACE_NOTI_FREQ));
                // Throwing SQLException skips the whole cycle. It is logged as a warning and
                // retried after the next doze.
                if(snmp_community_name == null || snmp_community_name.isEmpty()) {
                	throw new SQLException("snmp community name is null or empty");
                }
                
                parseMinSpace();
                calculateFreeSpace();
                log.debug("Min Space : " + gmkn(minSpace) + 
                          ", Available Space : " + gmkn(freeSpace) + 
                        ", Delete Type : " + delType);
                
                // The steps run in a fixed order, least drastic first. Each later step runs only
                // if needSpace() is still true, because every marked package has already been
                // added to freeSpace.
                if (needSpace() && !NEVER_DELETE.equals(delType)) {
                    this.freeDeleteablePackages();
                }
                
                if (needSpace() && ALWAYS_DELETE.equals(delType)) {
                    this.freeImportFailedPackages();
                }
                
                if (needSpace() && ALWAYS_DELETE.equals(delType)) {
                    this.freeForcedPackages();
                }
                
                // Notifies on the first low-space check and then every frequency-th one while
                // space stays low. With frequency 5 that is checks 1, 6, 11 and so on. The counter
                // resets to 0 once space suffices, so the next shortage notifies at once.
                if (needSpace() && (frequencyCounter % frequency == 0)) {
                    this.notifySpaceFailure();
                    frequencyCounter++;
                } else if(needSpace()) {
                	frequencyCounter++;
                } else {
                	frequencyCounter = 0;
                }
            } catch (SQLException e) {
                log.warn(String.format("SpaceMonitorThread(%s): %s", this.monitoredPath, e.getMessage()));
            } catch (IOException e) {
                log.warn(String.format("SpaceMonitorThread(%s): %s", this.monitoredPath, e.getMessage()));
            } catch (NumberFormatException e) {
                log.warn(String.format("SpaceMonitorThread(%s): %s", this.monitoredPath, e.getMessage()));
            } catch (ArithmeticException e) {
                log.warn(String.format("SpaceMonitorThread(%s): %s", this.monitoredPath, e.getMessage()));
            }
            
            doze(CHK_WAIT_PERIOD);
        }
        log.info(String.format("Ending space monitoring for  directory : %s", this.monitoredPath));
    }
    
    /**
     * Gives easy to read short string representations of the numbers.
     * @param l Bytes to be converted to String representation.
     * @return String containing the number of bytes.
     */
    public static String gmkn(long l) {

        try {
            long k = 1024;
            long m = 1024 * k;
            long g = 1024 * m;
            long t = 1024 * g;

            // The comparisons are strict, so exactly 1024 prints as "1024" and exactly 1 MB prints
            // as "1024.0KB". For example, 1536 gives "  1.5KB", because %5.1f pads to width 5.
            // Values of 1024 or less, including negatives, print as plain integers.
            if (l > t) {
                return String.format("%5.1fTB", l * 1.0 / t);
            } else if (l > g) {
                return String.format("%5.1fGB", l * 1.0 / g);
            } else if (l > m) {
                return String.format("%5.1fMB", l * 1.0 / m);
            } else if (l > k) {
                return String.format("%5.1fKB", l * 1.0 / k);
            } else {
                ;
            }
        } catch (Exception e) {
            ;
        }

        return String.format("%d", l);
    }
    
    /**
     * Go through the Package table.<br>
     * Mark those packages in the monitored directory that have the exported status (8) and are
     * not yet marked for deletion.
     * 
     * @throws SQLException on an unexpected SQL error.
     */
    private void freeDeleteablePackages() throws SQLException, IOException {
    	String exported             = String.format("STATUS=%s", 8);
        String notMarkedForDelete   = String.format("DELETE_INITIATED=%s", ReceiverEnums.DeleteType.NONE.getCode());
        // The trailing slash before % keeps a sibling directory that shares the prefix, such as
        // "/data2" for "/data", from matching.
        String monitoredPath		= String.format("PATH LIKE '%s/%%'", this.monitoredPath);
        String chronological		= String.format("ORDER BY RECEIVE_TIME");
        // ORDER BY is carried inside the where string, so it must stay last. Oldest RECEIVE_TIME
        // is handled first.
        String where                = String.format("%s and %s and %s %s", exported, notMarkedForDelete, monitoredPath, chronological);
        String spcMgt               = SYS_SETTING.getString(INSUFFICIENT_DELETE_TYPE);
        
        ArrayList<Package> pkgList = Package.select(where);
        log.debug("Number of Deletable packages found to delete = " + pkgList.size());
        
        // Every matching exported package is marked. This loop does not stop once enough space is
        // reached.
        for (Package p : pkgList) {
            String pkg = String.format("%s  %s  %s  (%s)", p.getName(), p.getVersion(), p.getPath(), gmkn(p.getSize()));
            // getUsableSpace() may throw IOException here. That ends the loop, and packages
            // already updated stay marked.
            log.info(String.format("Free package: SPACE MGT: %s MINIMUM: %s FREE: %s  PKG: %s", spcMgt, gmkn(minSpace), gmkn(this.getUsableSpace()), pkg));
            p.setStatus(12);
            p.setDeleteInitiated(ReceiverEnums.DeleteType.SPACE_MGMT.getCode());
            // Each package is persisted one at a time, so a failure part-way leaves the earlier
            // ones marked.
            p.update();
            log.debug(String.format("Delete initiated for Deletable Exported Package(%s): %s - %s", spcMgt, p.getName(), p.getPath()));
            this.addFreeSpace(p.getSize());             
            if (this.needSpace())
            {
            }
        }
        
    }
    
    /**
     * Mark all packages in the monitored directory for deletion, oldest first, until enough
     * space is freed.
     * 
     * @throws SQLException on an unexpected SQL error.
     */
    private void freeForcedPackages() throws SQLException, IOException {
        String notDeleted           = String.format("STATUS!=%s", 12);
        String monitoredPath		= String.format("PATH LIKE '%s/%%'", this.monitoredPath);
        String chronological		= String.format("ORDER BY RECEIVE_TIME");        
        String spcMgt               = SYS_SETTING.getString(INSUFFICIENT_DELETE_TYPE);
        
        // Selects every package under the path not already at status 12, whatever its current
        // status.
        String where                = String.format("%s and %s %s", monitoredPath, notDeleted, chronological);
        ArrayList<Package> pkgList = Package.select(where);
        for (Package p : pkgList) {
            String pkg = String.format("%s  %s  %s  (%s)", p.getId(), p.getVersion(), p.getPath(), gmkn(p.getSize()));
            log.info(String.format("Force delete package: SPACE MGT: %s MINIMUM: %s FREE: %s  PKG: %s", spcMgt, gmkn(minSpace), gmkn(this.getUsableSpace()), pkg));
            p.setStatus(12);
            p.setDeleteInitiated(ReceiverEnums.DeleteType.SPACE_MGMT.getCode());
            p.update();
            log.debug(String.format("Forced Delete initiated for Package(%s): %s - %s", spcMgt, p.getName(), p.getPath()));
            this.addFreeSpace(p.getSize());             
            // Stops as soon as the estimate reaches the minimum, so only the oldest packages
            // needed are marked.
            if (!this.needSpace())
            {
            	break;
            }
        }
    }
    
    /**
     * All the existing Import failed packages from configuration managed directory will be marked
     * for delete.
     * 
     * @throws SQLException
     * @throws IOException
     */
    private void freeImportFailedPackages() throws SQLException, IOException {
        String failedDirectory      = SYS_SETTING.getString(FAILED_PACKAGE_DIRECTORY);
        String notDeleted           = String.format("STATUS=%s", 4);
        // Matches on the configured failed-package directory, not on monitoredPath. The space
        // freed is still added to this volume's estimate.
        String monitoredPath		= String.format("PATH LIKE '%s/%%'", failedDirectory);
        String chronological		= String.format("ORDER BY RECEIVE_TIME");
        String where                = String.format("%s and %s %s", monitoredPath, notDeleted, chronological);
        String spcMgt               = SYS_SETTING.getString(INSUFFICIENT_DELETE_TYPE);
        
        ArrayList<Package> pkgList = Package.select(where);
        log.debug("Number of Import failed packages found to delete = " + pkgList.size());
        
        for (Package p : pkgList) {
            String pkg = String.format("%s  %s  %s  (%s)", p.getId(), p.getVersion(), p.getPath(), gmkn(p.getSize()));
            log.info(String.format("Free 'Import Failed' package: SPACE MGT: %s MINIMUM: %s FREE: %s  PKG: %s", spcMgt, gmkn(minSpace), gmkn(this.getUsableSpace()), pkg));
            p.setStatus(12);
            p.setDeleteInitiated(ReceiverEnums.DeleteType.SPACE_MGMT.getCode());
            p.update();
            log.debug(String.format("Delete initiated for Import Failed Package(%s): %s - %s", spcMgt, p.getName(), p.getPath()));
            this.addFreeSpace(p.getSize());             
            // Stops as soon as the estimate reaches the minimum.
            if (!this.needSpace())
            {
            	break;
            }
        }
    }
    
    /**
     * Queue a notification to report insufficient free space on the volume.
     * @throws SQLException on an unexpected SQL error.
     */
    private void notifySpaceFailure() throws SQLException {
        File  dir   = new File(this.monitoredPath);
        long  now   = System.currentTimeMillis();
        long  avail = dir.getUsableSpace();
        
    	// A notification is queued only when more than NO_SPACE_MSG_INTERVAL seconds have passed
    	// since lastNoSpaceMsgTime. This is on top of the frequency counter in run().
    	if (now > (lastNoSpaceMsgTime + (SYS_SETTING.getInt(NO_SPACE_MSG_INTERVAL) * 1000))) {
    		String spcMgt  = SYS_SETTING.getString(INSUFFICIENT_DELETE_TYPE);
    		
    		log.error(String.format("Space below threshold: SPACE MGT: %s MINIMUM: %s TOTAL: %s FREE: %s  DIRECTORY: %s", spcMgt, gmkn(minSpace), gmkn(dir.getTotalSpace()), gmkn(avail), monitoredPath));
            String subject = Messages.getString("notification.lowDiskSpace.subject", new Object[] {dir.getPath()});
            String message = Messages.getString("notification.lowDiskSpace.message", new Object[] {SYS_SETTING.getString(DISPLAY_NAME),
                                                                                                   SYS_SETTING.getString(INSUFFICIENT_DELETE_TYPE),
                                                                                                   dir.getPath(), 
                                                                                                   gmkn(minSpace), 
                                                                                                   gmkn(avail), 
                                                                                                   String.format("%.2f", (double) avail/dir.getTotalSpace()*100)});
            log.debug("Adding notification " + ReceiverEnums.NotificationType.LOW_DISK_SPACE.toString() + " to DB."
                    + System.getProperty("line.separator") + "subject = " + subject 
                    + System.getProperty("line.separator") + "message = " + message);
            NotificationDB.insertNotificationQueue(ReceiverEnums.NotificationType.LOW_DISK_SPACE.getId(), subject, message);
            lastNoSpaceMsgTime = now;
    	}
    }
    
    /**
     * Parse the minimum requirement into bytes.
     */
    private void parseMinSpace() {
        minSpace = DEFAULT_MIN_SPACE;
        try 
        { 
        	// Digits and letters are split apart. For example, "500 MB" gives val "500" and mag
        	// "MB", so minSpace becomes 500 * 1048576 = 524288000 bytes.
        	String  val = SYS_SETTING.getString(MIN_SPACE).replaceAll("[^0-9]*", "").trim();
            String  mag = SYS_SETTING.getString(MIN_SPACE).replaceAll("[0-9]*", "").trim().toUpperCase();
            minSpace = Long.parseLong(val);
            
            // Only the first letter of the unit matters, so "M" and "MB" scale the same way. A
            // value with no unit is taken as bytes.
            if (mag.startsWith("K")) {
                minSpace *= 1024;
            }
            
            if (mag.startsWith("M")) {
                minSpace *= 1024 * 1024;
            }
            
            if (mag.startsWith("G")) {
                minSpace *= 1024 * 1024 * 1024;
            }
            
            if (mag.startsWith("T")) {
                // 1024^4 is beyond int range, so this multiplier has to be computed as a long.
                minSpace *= (long) 1024L * 1024 * 1024 * 1024;
            }
        } catch (SQLException e)
        {
        	log.warn("Error retrieving setting '" + MIN_SPACE + "':" + e.getMessage());
        } catch (RuntimeException e)
        {
        	log.warn("Error parsing setting '" + MIN_SPACE + "':" + e.getMessage());
        }
    }
    
    /**
     * Get the amount of free space on the partition.
     * @return the usable space which is available on the file store.
     */
    private long getUsableSpace() throws IOException {
        long result = 0;
        
        File f = new File(monitoredPath);
        
        // A missing path, or one that cannot be read or written, raises IOException. In run() that
        // skips the cycle.
        if (f.exists() && f.canRead() && f.canWrite()) {
            result = f.getUsableSpace();
        } else {
            throw new IOException("Cannot open: " + monitoredPath);
        }
       
        return result;
    }
    
    /**
     * Go through the repository looking for packages that are marked to be deleted and also in
     * this directory.
     * 
     * @return amount of space available when all those deletions finish. <b>(Bytes)</b>
     */
    private long getSpaceMarkedForDelete() {
        long    result   = 0;
        String  notDeleted  = String.format("STATUS = %s", 12);
        String  toBeDeleted = String.format("DELETE_INITIATED != %s", ReceiverEnums.DeleteType.NONE.getCode());
        String  monitoredPath = String.format("PATH LIKE '%s/%%'", this.monitoredPath);
        
        try
        {
	        // Archived packages count only when they are at status 12 with a deletion initiated.
	        // Live packages count whenever a deletion is initiated.
	        for (PackageArchive p : PackageArchive.select(String.format("%s and %s and %s", notDeleted, toBeDeleted, monitoredPath))) 
	        {
	            result += p.getSize();
	            String pkg = String.format("%s  %s  (%s)", p.getName(), p.getPath(), gmkn(p.getSize()));
	            log.info(String.format("Deleteable package from archive: PKG: %s", pkg));
	        }
        } catch (SQLException e)
        {
            log.warn("SQL error : " + e.getErrorCode() + " - " + e.getMessage());
        }

        try
        {
	        for (Package p : Package.select(String.format("%s and %s", toBeDeleted, monitoredPath))) 
	        {
	            result += p.getSize();
	            String pkg = String.format("%s  %s  %s  (%s)", p.getId(), p.getVersion(), p.getPath(), gmkn(p.getSize()));
	            log.info(String.format("Deleteable package: PKG: %s", pkg));
	        }
        } catch (SQLException e)
        {
            log.warn("SQL error : " + e.getErrorCode() + " - " + e.getMessage());
        }
        log.info("Space available after all the current deletes : " + gmkn(result));
        return result;
    }
    
    /**
     * Check the current available space on the file store.
     * @throws IOException an I/O error has occurred.
     */
    private void calculateFreeSpace() throws IOException {
        // freeSpace is an estimate, not a disk reading. It is the usable space plus the size of
        // packages already marked for deletion, counted only when below the minimum. Packages
        // marked later in this pass are added on top.
        this.freeSpace = this.getUsableSpace();
        if (this.freeSpace < this.minSpace) {
            // Counting pending deletions keeps a shortage that is already being resolved from
            // marking still more packages.
            this.freeSpace += this.getSpaceMarkedForDelete();
        }
    }
    
    /**
     * Adjust the known free space on the partition.
     * @param size Size in bytes to add/subtract.
     */
    private void addFreeSpace(long size) {
        this.freeSpace += size;
    }
    
    /**
     * Is free space less than the minimum required?
     * @return true if more space is needed.
     */
    private boolean needSpace() throws IOException {
        return this.freeSpace < this.minSpace;
    }

    //------------------------------------------
    // Helpers
    //------------------------------------------
    /**
     * Sleep for some time.
     * @param sec Number of seconds to doze.
     */
    static void doze(int sec) {
        try {
            // Interruption is swallowed and does not end the loop. stopMonitoring() takes effect
            // only after the current sleep of up to 60 seconds.
            Thread.sleep(sec * 1000);
        } catch(InterruptedException e) {
            // ignored
        }
    }

}
