/*
 * Polls NotificationDB for pending notifications in an endless loop and emails each one through
 * EmailSender. The mail server and sender address come from the properties of the shared DBConfig.
 * Keys of the notifications that went out are passed back to NotificationDB.setSentNotifications
 * in one call per pass. A notification whose send fails is not reported as sent.
 */
package com.galdedex.receiver.notification.daemon;

import com.galdedex.receiver.notification.Notification;
import com.galdedex.receiver.notification.NotificationDB;
import com.galdedex.receiver.util.DBConfig;
import com.galdedex.receiver.util.EmailSender;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

import org.apache.log4j.Logger;

public class NotificationThread extends Thread {
	private static final Logger log = Logger.getLogger(NotificationThread.class);
	
	/**
	 * In milliseconds, measured after each pass ends, so passes start about one minute plus the
	 * sending time apart.
	 */
	private int sleepTime = 60000; // 1 minute
	
	@Override
	public void run() {
		log.info("Starting NotificationThread");
		// The loop has no exit. An interrupt during sleep is only logged, and polling goes on.
		while (true) {
			Map<Integer, Notification> notificationMap = 
				NotificationDB.getNotifications();
			log.info("Sending " + notificationMap.size() + " notifications");
			if (notificationMap.size() > 0) {
				Set<Integer> sentKeys = new HashSet<Integer>();
				for (Map.Entry<Integer, Notification> curEntry : notificationMap.entrySet()) {
					if (sendEMail(curEntry.getValue())) {
						sentKeys.add(curEntry.getKey());
					}
				}
				// Runs once every notification in the batch has gone through sendEMail, and marks
				// only those whose call returned true.
				if (!sentKeys.isEmpty()) {
					NotificationDB.setSentNotifications(sentKeys);
				}
			}
			
			try {
				sleep(sleepTime);
			} catch (InterruptedException ie) {
				log.info("Sleep interrupted...continuing...");
			}
		}
	}

	/**
	 * Returns true only when sendEmail finishes without throwing. A missing config or a missing
	 * MAIL_SERVER or SENDER_ADDRESS returns false without trying to send. Any exception is logged
	 * and gives false, so one bad notification does not stop the rest of the batch.
	 */
	private boolean sendEMail(Notification notification) {
		log.info("Sending notification: " + notification);
		// Looked up on every call, so each notification uses whatever config instance exists at
		// that moment.
		DBConfig dbConfig = DBConfig.getInstance();
		boolean sent = false;
		if (dbConfig != null) {
			final String mailServer = dbConfig.getProperty("MAIL_SERVER");
			final String senderAddress = dbConfig.getProperty("SENDER_ADDRESS");
			if (mailServer != null && senderAddress!=null) {
				EmailSender sender = new EmailSender();
				try {
					sender.sendEmail(mailServer, senderAddress,
							notification.getRecipientList(), 
							notification.getSubject(), 
							notification.getMessage(), 
							notification.getTime(), false);
					sent = true;
				} 
				catch (AddressException aEx) {
					log.error("Address error: " + aEx.getMessage());
				}
				catch (MessagingException mEx) {
					log.error("Message error: " + mEx.getMessage());
				}
				catch (Exception ex) {
					log.error("Other error: " + ex.getMessage());
				}
			}
		}
		return sent;
	}
}
