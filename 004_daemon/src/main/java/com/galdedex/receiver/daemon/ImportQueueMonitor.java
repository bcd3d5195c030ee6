/*
 * Runs a loop that starts package imports from the database queue. On its first successful pass,
 * it moves packages left in status 3 back to status 1; after that, each pass starts a
 * PackageImportThread for the next queued package while the active import count is below the
 * SIMULTANEOUS_IMPORTS setting. The initialized flag is set only after initialize returns, so a
 * failed reset is retried on the next pass.
 */
package com.galdedex.receiver.daemon;

import java.sql.SQLException;
import java.sql.SQLTransientException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Monitors the import queue and starts imports if they can be started.
 */
public class ImportQueueMonitor extends Thread {

	private final static String MAX_SIMULTANEOUS_IMPORTS = "SIMULTANEOUS_IMPORTS";

	private final static Settings SYS_SETTING = new Settings("SYSTEM_SETTING", "NAME", "SETTING_VALUE");

	private final static Logger log = Logger.getLogger(ImportQueueMonitor.class);

	public ImportQueueMonitor() {
	}

	@Override
	public void run() {
		boolean initialized = false;
		long lastLog = 0L;
		String lastLogMsg = null;
		while (true) {
			try {
				String logMsg = String.format("status: initialized=%s activeCount=%s/%s", initialized,
						PackageImportThread.getActiveThreadCount(), SYS_SETTING.getInt(MAX_SIMULTANEOUS_IMPORTS));
				// Logs the status when it changes, before initialization, or at least every 300000
				// ms (five minutes).
				if (!initialized || !logMsg.equals(lastLogMsg) || System.currentTimeMillis() > lastLog + 300000) {
					log.debug(logMsg);
					lastLog = System.currentTimeMillis();
					lastLogMsg = new String(logMsg);
				}
				if (!initialized) {
					initialize();
					initialized = true;
				}
				if (PackageImportThread.getActiveThreadCount() < SYS_SETTING.getInt(MAX_SIMULTANEOUS_IMPORTS)) {
					Package p = getNextPackage();
					if (p != null) {
						PackageImportThread pit = new PackageImportThread(p);
						pit.start();
					}
				}
			} catch (SQLTransientException e) {
				log.error(e.getMessage(), e);
				doze(60);
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
				doze(60);
			} catch (RuntimeException e) {
				log.error(e.getMessage(), e);
				doze(60);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				doze(900);
			} finally {
				// Runs on every pass, so the loop polls about once per second; after an error this
				// second is added to the longer pause.
				doze(1);
			}
		}
	}

	/**
	 * Puts packages left in the importing status (3) back on the import queue (status 1).
	 */
	private void initialize() throws SQLException {
		String whereClause = String.format("STATUS=%s", 3);
		ArrayList<Package> importing = Package.select(whereClause);
		for (Package p : importing) {
			log.debug("initialize(): resetting: " + p);
			p.setStatus(1);
			p.update();
			log.debug(" PACKAGE WAS RESET to: 1");
			PackageTrack.insert(p, 1, p.getImportType(), true, "Reset for initialization", -1,
					"");
		}
	}

	private static void doze(int sec) {
		try {
			// An interrupt is ignored, so the sleep just ends early and the loop goes on.
			Thread.sleep(sec * 1000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * @return The next package to import, or null if no packages are on the queue.
	 */
	private Package getNextPackage() throws SQLException {
		Package result = null;
		String whereClause = String.format("STATUS=%s ", 1);
		// The first row picks the lowest IMPORT_TYPE, then the highest retry count, then the
		// oldest receive time.
		String orderBy = "ORDER BY IMPORT_TYPE, RETRY_COUNT desc, RECEIVE_TIME asc";

		Iterator<?> iterator = Package.select(String.format("%s %s", whereClause, orderBy), 1).iterator();
		if (iterator.hasNext()) {
			Package p = (Package) iterator.next();
			result = p;
		}

		return result;
	}

}
