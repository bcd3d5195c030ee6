/*
 * Runs forever as a background sweep that physically removes deleted items. About every 15 seconds
 * it selects archive rows, then package rows, whose delete has been initiated and whose status is
 * 12. It then calls remove() on each one.
 */
package com.galdedex.receiver.daemon;

import com.galdedex.receiver.util.ReceiverEnums;
import com.galdedex.receiver.util.StringTools;

import org.apache.log4j.Logger;

public class DeletePackageThread extends Thread {

	private static final Logger log = Logger.getLogger(DeletePackageThread.class.getName());

	private static final int SLEEP_PERIOD = 15;	

	public void run() {

		while (true) {
			try {	
				String delInitiated = String.format("DELETE_INITIATED!=%s", ReceiverEnums.DeleteType.NONE.getCode());
				String statDeleted = String.format("STATUS=%s", 12);
				String archiveDelInitiated = String.format("DELETE_INITIATED!=%s", ReceiverEnums.DeleteType.NONE.getCode());
				String archiveStatDeleted = String.format("STATUS=%s", 12);

				// ARCHIVES
				for (PackageArchive pa : PackageArchive.select(String.format("%s and %s", archiveDelInitiated, archiveStatDeleted))) {
					log.info(String.format("removing package:%n%s", pa));
					pa.remove();			
				}
				
				// PACKAGES
				for (Package p : Package.select(String.format("%s and %s", delInitiated, statDeleted))) {
					log.info(String.format("removing package:%n%s", p));
					p.remove();			
				}
				
			} catch(Exception e) {
				log.warn(String.format("%s - %s", e, StringTools.stackTrace(e)));
			}
			doze(SLEEP_PERIOD);
		}
	}

	/**
	 * Converts seconds to milliseconds, so 15 becomes 15000. An interrupt is swallowed, which
	 * means it neither stops nor shortens the loop.
	 */
	private static void doze(int sec) {
		try {
			Thread.sleep(sec * 1000);
		} catch (InterruptedException e) { }
	}

}
