/*
 * Hands out one shared LockManager, created on the first getInstance call, which guards the export
 * queue through a single static ExportQLock. Both methods create that lock on first use and
 * delegate to it, turning any exception into a logged false.
 */
package com.galdedex.receiver.backend;

import org.apache.log4j.Category;

public class LockManager {

	public static LockManager getInstance() {
		if (instance == null) {
			instance = new LockManager();
		}
		return instance;
	}

	public boolean lockExportQueue() {
		boolean result = true;
		try {
			// Either method may run first, so each one creates the shared lock when it is still
			// missing.
			if (exportQLock == null) {
				exportQLock = new ExportQLock();
			}
			result = exportQLock.lock();
		} catch (Exception e) {
			log.error("Exception while locking the Export Queue", e);
			result = false;
		}
		return result;
	}

	public boolean unlockExportQueue() {
		boolean result = true;
		try {
			if (exportQLock == null) {
				exportQLock = new ExportQLock();
			}
			// Any exception while unlocking is logged and reported as false.
			result = exportQLock.unlock();
		} catch (Exception e) {
			log.error("Exception while unlocking the Export Queue", e);
			result = false;
		}
		return result;
	}

	private static LockManager instance = null;
	private static ExportQLock exportQLock = null;

	private static final Category log = Category.getInstance(LockManager.class.getName());

}
