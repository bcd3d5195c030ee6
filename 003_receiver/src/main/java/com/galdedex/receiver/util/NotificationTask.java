/*
 * Sends one e-mail notification for one event type, either synchronously through go() or on a new
 * thread through goDetached(). sendEMail() reads the mail server and sender address from DBConfig
 * and asks getReceiverList() for recipients. getReceiverList() maps the message type to an alert
 * type, then collects addresses from user alert lists and the default alert list into one
 * colon-joined string. That string is split back into a list and handed to EmailSender. Nothing is
 * sent and false is returned when config, server, sender or recipients are missing, or when
 * sending throws.
 */
package com.galdedex.receiver.util;

import com.galdedex.receiver.database.DBManager;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

import org.apache.log4j.Logger;

public class NotificationTask implements Runnable
{

	private static final Logger log = Logger.getLogger( NotificationTask.class.getName() );
	
	
	/**
	 * Message type codes passed to the constructor; getReceiverList() maps each to the ALERT_TYPE
	 * value used in both queries.
	 */
	public static final int PKG_RCV_SUCCESS = 0;
	public static final int PKG_RCV_FAILURE = 1;
	public static final int PKG_EXP_SUCCESS = 2;
	public static final int PKG_EXP_FAILURE = 3;
	public static final int PKG_FORCED_DELETE = 4;
	public static final int DISK_SPACE_UTIL = 5;
	public static final int MANUAL_EXP_SUCCESS = 6;
	public static final int MANUAL_EXP_FAILURE = 7;
	public static final int PKG_DELETE=8;
	
	public NotificationTask(String subject, String data, int messageType)
	{
		m_subject = subject;
		m_data = data;
		m_messageType = messageType;
	}

	/**
	 * Runs go() on a separate thread named after the subject, so the caller does not wait and the
	 * send result is discarded.
	 */
	public void
	goDetached()
	{
		Thread t = new Thread( this, "Notify: " + m_subject );
		t.start();
	}

	@Override
	public void
	run()
	{
		go();
	}

	public boolean
	go()
	{
		log.debug( "Send Email Notification to the receiver list" );
		return sendEMail();
	}

	private boolean
	sendEMail() {
		DBConfig m_dbConfig = DBConfig.getInstance();
		
		if (m_dbConfig != null )
		{
			String mailServer = m_dbConfig.getProperty( "MAIL_SERVER" );
			String senderAddress = m_dbConfig.getProperty( "SENDER_ADDRESS" );
			String receiverList = getReceiverList();

			log.debug( String.format("Mailserver: %s Sender: %s%nReceiver List: %s", mailServer,
					senderAddress, receiverList) );
			// An empty receiver string, from no matching rows or a failed query, skips sending
			// entirely.
			if (mailServer != null && senderAddress != null && receiverList != null
					&& receiverList.length() > 0)
			{
				// parse receiverList into a list
				List<String> receivers = new ArrayList<String>();
				String receiver = "";
				// For "a@x:b@y:" this yields [a@x, b@y]; StringTokenizer returns no empty token
				// for the trailing colon.
				StringTokenizer tok = new StringTokenizer( receiverList, ":" );
				while(tok.hasMoreTokens()){
					receiver = tok.nextToken();
					receivers.add( receiver );
				}

				
				// Send the EMail
				EmailSender sender = new EmailSender();
				Calendar notificationdate = Calendar.getInstance();
				boolean sent = false;

				try {
					sender.sendEmail( mailServer, senderAddress, receivers, m_subject, m_data,
							notificationdate, false );
					// Reached only when sendEmail returns without throwing; every exception below
					// is logged and leaves sent false.
					sent = true;
				} catch (AddressException aEx) {
					log.error( "Address error: " + aEx.getMessage() );
				} catch (MessagingException mEx) {
					log.error( "Message error: " + mEx.getMessage() );
				} catch (Exception ex) {
					log.error( "Other error: " + ex.getMessage() );
				}

				return sent;
			}
		}
		
		return false;
	}
	

	private String
	getReceiverList(){
		
		String alertType = "";
		
		switch(m_messageType){
		
		case PKG_RCV_SUCCESS: {alertType="PKG_RCV_SUCCESS_LIST"; break;}
		case PKG_RCV_FAILURE: {alertType="PKG_RCV_FAILURE_LIST"; break;}
		case PKG_EXP_SUCCESS: {alertType="PKG_EXP_SUCCESS_LIST"; break;}
		case PKG_EXP_FAILURE: {alertType="PKG_EXP_FAILURE_LIST"; break;}
		case PKG_FORCED_DELETE: {alertType="PKG_FORCED_DELETE_LIST"; break;}
		case DISK_SPACE_UTIL: {alertType="DISK_SPACE_UTIL_LIST"; break;}
		// These two types map to keys without the _LIST suffix used by the other cases.
		case MANUAL_EXP_SUCCESS : {alertType="MANUAL_EXP_SUCCESS"; break;}
		case MANUAL_EXP_FAILURE : {alertType="MANUAL_EXP_FAILURE"; break;}
		case PKG_DELETE : {alertType="PKG_DELETE_LIST"; break;}
		}
		
		return getReceiverList(alertType);
		
	}

	/**
	 * Appends each address followed by a colon, first from users' alert lists and then from the
	 * default list, so an address present in both appears twice. On an exception, the addresses
	 * gathered so far are returned.
	 */
	private String
	getReceiverList(String alertType) {
		ResultSet rs = null;
		String receiverList = "";
		String catcherName = "catcherng";
		
		String queryString = "select distinct (u.EMAIL_ADDRESS) from USER u, ALERT_LIST al, " +
                              "SETTINGS_FOR_USER sfu, USER_SETTING us where u.ID = al.USER_ID " +
                              "and sfu.USER_ID = u.ID and al.ALERT_TYPE = '" + alertType +"';";
          
        log.debug("Query string to get the list of notification users from alert list table: " + queryString);

        
		
		DBManager dbManager = null;

		try {
			DBConfig dbConfig = DBConfig.getInstance();
			dbManager = dbConfig.getDefaultDBManager();
			rs = dbManager.executeQuery( queryString );

			while (rs.next()) {
				receiverList = receiverList + rs.getString( "EMAIL_ADDRESS" ) + ":";
			}
			
			queryString = "select distinct(EMAIL_ADDRESS) from DEFAULT_ALERT_LIST where ALERT_TYPE = '" + alertType + "';";
			log.debug("Query string to get the list of notification users from default alert list table: " + queryString);
			
			rs = dbManager.executeQuery(queryString);
			
			while (rs.next()) {
				receiverList = receiverList + rs.getString( "EMAIL_ADDRESS" ) + ":";
			}

		}

		catch(Exception e) {
            log.error(e.getMessage(), e);
        
		} finally {
			// Closes the current result set and releases the manager's resources even when a query
			// throws.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
			}
			if(dbManager != null){
				dbManager.freeResources();
				dbManager = null;
			}
		}
		
        return receiverList;
    }
	
	private String m_subject = null;
	private String m_data = null;
	private DBConfig m_dbConfig = null;
	private int m_messageType;
	
	
	
}
