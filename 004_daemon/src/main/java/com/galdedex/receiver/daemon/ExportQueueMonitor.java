/*
 * Runs as a polling thread that hands queued exports to PackageExportThread workers, at most one
 * new claim per pass. On its first successful pass it puts rows left mid-export back into the
 * queue. Each pass then drops queue entries whose package has a package delete pending. When not
 * paused and below the SIMULTANEOUS_EXPORTS limit, it takes the export-queue lock, claims the next
 * ready entry and starts a worker for it. The claimed entry and its package travel through the
 * instance fields export and expPkg, which getNextExport fills before the dependency check and
 * run() read them. Settings are read again on every pass, so changes to pausing, limits or sleep
 * time take effect without a restart.
 */
package com.galdedex.receiver.daemon;

import com.galdedex.receiver.backend.LockManager;
import com.galdedex.receiver.util.ReceiverEnums;
import com.galdedex.receiver.util.StringTools;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class ExportQueueMonitor extends Thread {    
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String MAX_SIMULTANEOUS_EXPORTS = "SIMULTANEOUS_EXPORTS";
	private static final String EXPORT_PAUSED = "EXPORT_PAUSED";
	private static final String EXPORT_DEPENDENCY = "EXPORT_DEPENDENCY";
	private static final String MAX_EXPORT_RETRY_COUNT = "MAX_EXPORT_RETRY_COUNT";
	private static final String EXPORT_RETRY_INTERVAL = "EXPORT_RETRY_INTERVAL";
	private static final String VOD_EXPORT_TYPE = "VOD_EXPORT_TYPE";
	private static final String EXPORTQUEUEMONITOR_THREAD_SLEEP_TIME = "EXPORTQUEUEMONITOR_THREAD_SLEEP_TIME";
	private static final String SYSTEM_SETTING = "SYSTEM_SETTING";
	private static final String NAME = "NAME";
	private static final String SETTING_VALUE = "SETTING_VALUE";
	private static final String EXPORT_SETTING = "EXPORT_SETTING";
	private static final String ID = "ID";
	private static final String EXPORT_TYPE = "EXPORT_TYPE";
	
	private static final Logger log = Logger.getLogger(ExportQueueMonitor.class.getName());
	/**
	 * Reads SYSTEM_SETTING rows by NAME, giving SETTING_VALUE through getInt; the limits, flags
	 * and intervals used here are fetched through it each time they are needed.
	 */
	private static final Settings SYS_SETTING = new Settings(SYSTEM_SETTING, NAME, SETTING_VALUE);
	private static final Settings EXP_SETTING = new Settings(EXPORT_SETTING, ID, EXPORT_TYPE);
	/**
	 * Last pause state seen by isPaused(), kept so that pausing and un-pausing are each logged
	 * only when the state changes.
	 */
	private static boolean isPaused = false;
	/**
	 * Value of the EXPORT_DEPENDENCY setting that turns on dependency checking in getNextExport;
	 * any other value skips the check.
	 */
	private static final int EXPORT_DEPENDENCY_ON = 1;
	/**
	 * Result codes of handlePackageForDependency: fail the package, put it back and try the next
	 * entry, or export it now.
	 */
	private static final int FAIL_PACKAGE = 1;
	private static final int SKIP_TO_NEXT = 2;
	private static final int CONTINUE = 3;

	/**
	 * Package and queue entry of the candidate most recently loaded; set by
	 * checkAndDeleteAssociatePackage and getNextExport, and read by handlePackageForDependency and
	 * by the worker start in run().
	 */
	private Package expPkg;
	private Export export;
      
    @Override
    public void run() {
    	// initialize() is attempted on each pass until it succeeds once; a failure leaves this
    	// false so a later pass retries it.
    	boolean initialized = false;
		long lastLog = 0L;
		long lastErrorLog = 0L;
		String lastLogMsg = null;
    	while (true) {
    		try {
    			String logMsg = (String.format("status: initialized=%s activeCount=%s/%s isPaused=%s", 
    					initialized, 
    					PackageExportThread.getActiveThreadCount(),
    					SYS_SETTING.getInt(MAX_SIMULTANEOUS_EXPORTS),
    					isPaused()
    					));
    			// The status line is logged before initialization completes, whenever it differs
    			// from the previous one, and otherwise at least once every 300000 ms (five
    			// minutes).
    			if (!initialized || !logMsg.equals(lastLogMsg) || 
    					System.currentTimeMillis() > lastLog + 300000) {
    				log.debug(logMsg);
    				lastLog = System.currentTimeMillis();
    				lastLogMsg = new String(logMsg);
    			}
    			if (!initialized) {
    				initialize();
    				initialized = true;
    			}
    			
    			// Deleted packages are purged from the queue on every pass, even while paused or
    			// at the worker limit.
    			checkAndDeleteAssociatePackage();
	    		if (!isPaused() && PackageExportThread.getActiveThreadCount() < SYS_SETTING.getInt(MAX_SIMULTANEOUS_EXPORTS)) {
	    			
	    			// An entry is claimed only while holding the export-queue lock; the finally
	    			// block releases the lock on every pass, whether or not it was taken here.
	    			if (LockManager.getInstance().lockExportQueue()) {
		    			export = getNextExport();
						
		    			if (export != null) {	    				
		    				// getNextExport has already written both rows as claimed and left the
		    				// matching package in expPkg, so the worker receives that pair.
		    				PackageExportThread pet = new PackageExportThread(expPkg, export);
		    				pet.start();
		    			}
	    			} else {
	    				log.info("Export queue is locked...cannot export");
	    			}	    			
	    		}	    		
    		} catch (NullPointerException e) {
    			log.warn(e.getMessage(), e); 
    			doze(60);
       		} catch (SQLException e) {
    			log.error(e.getMessage(), e);
    			doze(60);
    		}
        	finally {
        		try {
        			LockManager.getInstance().unlockExportQueue();
        		} catch (Exception e) {
        			log.warn("failed to unlock export queue: " + e);
        		}
        		try {
        			// The setting is in milliseconds; for example, 5000 waits five seconds between
        			// passes.
        			Thread.sleep(SYS_SETTING.getInt(EXPORTQUEUEMONITOR_THREAD_SLEEP_TIME));
        		} catch (Exception e) {
        			if (System.currentTimeMillis() > lastErrorLog + 300000) {
        				log.warn("The 'EXPORTQUEUEMONITOR_THREAD_SLEEP_TIME' setting in the SYSTEM_SETTING table is either not set or set to a negative number, using the default sleep time of 1 second.");
        				lastErrorLog = System.currentTimeMillis();
        			}
        			doze(1);
        		}
        	}    		
    	}
    }
    // only invoked one time in queue monitor lifetime at queue monitor startup time:
    private void initialize() throws SQLException {
        // Resets rows left mid-export by an earlier run: packages at 7 return to 6, and queue
        // entries at 1 return to 0 if never retried or to 2 if RETRY_COUNT is above 0.
        final String pkgInQueue = String.format("p.STATUS = %s", 6);
        final String pkgExporting = String.format("p.STATUS = %s", 7);

        final String expInProgress = String.format("e.STATUS = %s", 1);
        final String expInQueueRetry = String.format("e.STATUS = %s", 2);
        final String expInQueue = String.format("e.STATUS = %s", 0);
        final String expZeroRetry = String.format("e.RETRY_COUNT = 0");
        final String expNonZeroRetry = String.format("e.RETRY_COUNT > 0");

        final String joined = String.format("p.ID \t\t\t = e.PACKAGE_ID");
        final String vodsvies = String.format("p.IS_VOD \t\t!= TRUE");
        
        final String tables = "PACKAGE p, EXPORT_QUEUE e";
        String set = null;
        String where = null;
        
    	try {
    		set = String.format("%s", pkgInQueue);
    		where = String.format("%s and %s", joined, pkgExporting);
    		update(tables, set, where);

    		set = String.format("%s", expInQueue);
    		where = String.format("%s and %s and %s", joined, expInProgress, expZeroRetry);
    		// Example: an entry at status 1 with RETRY_COUNT 3 is not matched here and is set to 2
    		// by the next update.
    		update(tables, set, where);
   		
    		set = String.format("%s", expInQueueRetry);
    		where = String.format("%s and %s and %s", joined, expInProgress, expNonZeroRetry);
    		update(tables, set, where);
    	} catch (SQLException e) {
    		log.warn(
    				String.format("reinitPackages failed: %s - SQL -> UPDATE %s SET %s WHERE %s", e.getMessage(), tables, set, where)
    				);
    		throw e;
    	}
	}
    /**
     * Drops queue entries whose package has a package-level delete pending and sets that package
     * to 12, using the same readiness filter and order as getNextExport.
     */
    private void checkAndDeleteAssociatePackage() 
			throws SQLException {
        String statInQueue = String.format("STATUS in (%s,%s)", 
        		0,
        		2
        		);
        String noRetrySet = String.format("EARLIEST_RETRY_TIME is NULL");
        String orderBy = String.format("SCHEDULE_TIME, ID, EARLIEST_RETRY_TIME");
        String retryReady = String.format("EARLIEST_RETRY_TIME < sysdate()");
        // Ready entries are those at status 0 or 2 whose retry time is unset or already past,
        // earliest SCHEDULE_TIME first, then by ID.
        String where = String.format("%s AND (%s or %s) ORDER BY %s", statInQueue, noRetrySet, retryReady, orderBy);
        
        for (Export exp : Export.select(where, 10)) {
        	expPkg = new Package();
        	expPkg.setId(exp.getPackageId());
			expPkg.setVersion(exp.getPackageVersion());	
			expPkg.select();
			if (expPkg.getDeleteInitiated() == ReceiverEnums.DeleteType.PACKAGE.getCode()) {
				// A delete result of -1 leaves the package status untouched, and processing moves
				// on to the next entry.
				if (exp.delete() == -1) {
					log.warn(String.format("Could not delete queue entry for package %s", exp.getPackageId()));
					continue;
				}
				expPkg.setStatus(12);
				expPkg.update();
			}
        }
	}

	/* Loop through queue to find one ready for export (no retry time or one in the past),
     * Re-assign package status -> (7)
     * Re-assign export status -> (1)
     */
    
    private Export getNextExport() throws SQLException {
    	
    	// Returns the first ready entry that passes the dependency check, or null if none does;
    	// entries failed or put back along the way don't stop the search.
    	Export result = null;
        
        String statInQueue = String.format("STATUS in (%s,%s)", 
        		0,
        		2
        		);
        String noRetrySet = String.format("EARLIEST_RETRY_TIME is NULL");
        String retryReady = String.format("EARLIEST_RETRY_TIME < sysdate()");
        String orderBy = String.format("SCHEDULE_TIME, ID, EARLIEST_RETRY_TIME");
        String where = String.format("%s AND (%s or %s) ORDER BY %s", statInQueue, noRetrySet, retryReady, orderBy);
                
        for (Export e2 : Export.select(where, 10)) {
        	export = e2;
        	
        	expPkg = new Package();
			expPkg.setId(e2.getPackageId());
			expPkg.setVersion(e2.getPackageVersion());	
			expPkg.select();
			
			// Snapshots taken before the claim let a put-back entry, or one whose dependency
			// lookup throws, be written back unchanged.
			Package savePkg = expPkg.clone();
			Export saveExp = export.clone();
				
			expPkg.setStatus(7);
			export.setStatus(1);
			
			export.setStartDate(new Date());				
			// Both rows are written as claimed before the dependency check, so the queue ID list
			// read by that check includes this entry at status 1.
			expPkg.update();
			export.update();

			log.debug(String.format("Evaluating queued package: %s", expPkg.getName()));					
								
			if (SYS_SETTING.getInt(EXPORT_DEPENDENCY) == EXPORT_DEPENDENCY_ON) {
				int depResult;
				try {
					depResult = handlePackageForDependency();
				} catch (SQLException e) {
					// Puts both rows back as they were before the claim.
					expPkg.set(savePkg);
					export.set(saveExp);
					expPkg.update();
					export.update();
					throw e;
				}
				switch (depResult) {
					// A failed package goes to failExport and is not restored, so its entry is no
					// longer at 0 or 2; the loop then tries the next candidate.
					case FAIL_PACKAGE:
						export.setStatus(7);
						expPkg.setStatus(10);
						PackageExportThread.failExport(expPkg, export, "Package failed for dependency.");
						continue;
					case SKIP_TO_NEXT:
						// Dependencies are all still queued: both rows go back to their pre-claim
						// values, so the entry stays ready and is reconsidered on a later pass.
						expPkg.set(savePkg);
						export.set(saveExp);
						expPkg.update();
						export.update();
						continue;
					default:
						break;
				}
			}
			// CONTINUE, or dependency checking off: the claimed entry is returned, and expPkg
			// still holds its package for run().
			result = e2;
			break;
        }        
        
    	return result;
    }
    
    /**
     * Judges expPkg by its unexported dependencies: FAIL_PACKAGE if any is missing from the queue,
     * SKIP_TO_NEXT if all are queued, CONTINUE if there are none or the package isn't associated.
     * Example: with dependencies A and B and only A queued at status 0, the result is
     * FAIL_PACKAGE; with both queued, it is SKIP_TO_NEXT.
     */
    private int handlePackageForDependency() throws SQLException {
    	int result = CONTINUE;
    	boolean failThisPackage = false;
    	ArrayList<Package> depPkgs = null;
    	ArrayList<String> expQuePkgIds = null;
		
    	if (expPkg.isAssociated()) {
			depPkgs = expPkg.getNonExportedDependOnPackages();
			expQuePkgIds = getExportQueuePackageIds();
			
			for (Package depPkg : depPkgs) {
				if (!expQuePkgIds.contains(depPkg.getId())) {
					//this package depends on a package that
					//is neither in the export queue nor previously exported
					failThisPackage = true;
					result = FAIL_PACKAGE;
					break;
				}
			}
		}
		
		if (failThisPackage) {
			result = FAIL_PACKAGE;
		} else if (depPkgs != null && depPkgs.size() > 0) {
			result = SKIP_TO_NEXT;
		}
		
    	return result;
    	
    }
    
	/**
	 * Collects the package IDs of entries at status 0, 1 or 2; duplicates and order don't matter
	 * because the caller only uses contains.
	 */
	private ArrayList<String> getExportQueuePackageIds() throws SQLException {
		ArrayList<String> result = new ArrayList<String>();
		
		String where = String.format("STATUS IN (%s,%s,%s) ORDER BY SCHEDULE_TIME",
				0,
				1,
				2
				);
		
		for (Export e : Export.select(where)) {
			result.add(e.getPackageId());
		}
		
		return result;
	}
	
	private void addToRetryQueue() {    	
		try {						
			final String retries = String.format("RETRY_COUNT <= %s", SYS_SETTING.getInt(MAX_EXPORT_RETRY_COUNT));
			final String statfail= String.format("STATUS in (%s,%s,%s)", 
					4,				
					5,		
					7
					);
			final String autoExp = String.format("EXPORT_TYPE = %s", 1);
			
			final String whereExpReque = String.format("%s and %s and %s", retries, statfail, autoExp);
			final String subQuery = String.format("select PACKAGE_ID from EXPORT_QUEUE where %s", whereExpReque);
			
			String setPkgReque = String.format("STATUS = %s", 6);
			String wherePkgReque = String.format("PACKAGE_ID in (%s)", subQuery);
			Package.update(setPkgReque, wherePkgReque);
			
			final String earliestRetry = String.format(
					"DATE_ADD(sysdate(), INTERVAL %s MINUTE)",
					SYS_SETTING.getInt(EXPORT_RETRY_INTERVAL)
					);
			
			final String setType = String.format("EXPORT_TYPE=%s", 2);
			final String setStatus = String.format("STATUS=%s", 2);
			final String setStartTime = String.format("START_TIME=sysdate()");
			final String setScheduleTime = String.format("SCHEDULE_TIME=sysdate()");
			final String setRetryTime = String.format("EARLIEST_RETRY_TIME=%s", earliestRetry);
			
			final String setExpReque = String.format("%s, %s, %s, %s, %s", setType, setStatus, setStartTime, setScheduleTime, setRetryTime);
		
			Export.update(setExpReque, whereExpReque);
			
		} catch(SQLException e) {
			log.error(String.format("addToRetryQueue(): failed %s", e));
			log.debug(StringTools.stackTrace(e));
		}
    }
    
    private static String stringOf(Date val) {
    	return new SimpleDateFormat(DATE_FORMAT).format(val);
    }
    public static String text(String text) {
    	return SQLTools.text(text);
    }
    private static String sqlVal(String val) {
    	return String.format("'%s'", text(val));
    }
    private static String sqlVal(Date val) {
    	return sqlVal(stringOf(val));
    }    
    private static String sqlVal(boolean val) {
    	return String.format("%s", (val ? 1 : 0));
    }
    private static String sqlVal(int val) {        	
    	if (val < 0) throw new NullPointerException();
    	return String.format("%s", val);    	
    }
    private static String sqlVal(long val) {
    	if (val < 0) throw new NullPointerException();
    	return String.format("%s", val);	
    }
    /**
     * Sleeps sec seconds; an interrupt is swallowed and only ends the sleep early.
     */
    private static void doze(int sec) {
    	try {
			Thread.sleep(sec * 1000);
		} catch (InterruptedException e) {
		}
    }
    /**
     * A positive EXPORT_PAUSED means paused; zero or a negative value means running.
     */
    private static boolean isPaused() throws SQLException {
    	if (SYS_SETTING.getInt(EXPORT_PAUSED) > 0) {
    		if (!isPaused) log.info("Export Queue is paused...");
    		isPaused = true;
    	} else {
    		if (isPaused) log.info("Export Queue is un-paused...");
    		isPaused = false;
    	}
    	return isPaused;
    }
    /**
     * Logs the statement before running it and returns the result of SQLTools.update.
     */
    private static int update(String tableSpec, String setClause, String whereClause) throws SQLException {
    	log.debug(String.format("UPDATE %s SET %s WHERE %S", tableSpec, setClause, whereClause));
    	return SQLTools.update(tableSpec, setClause, whereClause);
    }
    private static int delete(String tableSpec, String whereClause) throws SQLException {
    	return SQLTools.delete(tableSpec, whereClause);
    }
}
