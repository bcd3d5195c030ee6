/*
 * Queues USB import requests in a database table and checks whether the configured USB device path
 * holds anything. A single lazily created instance is shared through getInstance. getUSBImport is
 * synchronized on that instance, so its check-then-insert steps run one call at a time. Both
 * methods open a connection from the JNDI data source, run their queries and close everything
 * before returning. Failures are logged and turned into return values rather than thrown.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus;

import com.galdedex.receiver.ui.util.DBUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class TapeImport {

	private static TapeImport tapeImport = null;
	/**
	 * Shared by every caller of the singleton. getUSBImport sets it back to "0" on each call.
	 */
	public String scheduleUpdated = "0";
	private boolean isInitialized = false;

	private static final Logger log = Logger.getLogger(TapeImport.class);

	/**
	 * Synchronized on the class so that two first callers cannot each build an instance; init runs
	 * once, right after construction.
	 */
	public synchronized static TapeImport getInstance() {
		if (tapeImport == null) {
			tapeImport = new TapeImport();
			tapeImport.init();
		}
		return tapeImport;
	}

	private TapeImport() {
	}

	private void init() {
		if (isInitialized) {
			return;
		}

		isInitialized = true;
	}

	/**
	 * Returns "1" when it inserted a new schedule row, "0" when a USB_IMPORT row with STATUS '0'
	 * or '1' already exists, and null when any exception is caught.
	 */
	public synchronized String getUSBImport(String userId, String sessionId) throws NamingException, SQLException,
	Exception {

		Connection dbcon = null;
		ResultSet rs = null;
		String queryString = "";
		String updateString = "";
		Statement stmnt = null;

		try {
			scheduleUpdated = "0";

			// HH gives a 24-hour clock, so a request at a quarter past two in the afternoon is
			// stored with the time 14:15:00.
			SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
			Date now = Calendar.getInstance().getTime();
			String dateStr = "";
			dateStr = formatter.format(now);

			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			stmnt = dbcon.createStatement();

			queryString = "SELECT * from DEVICE_IMPORT_SCHEDULE where STATUS in ('0', '1') and IMPORT_TYPE = 'USB_IMPORT'";
			rs = stmnt.executeQuery(queryString);

			// Any existing pending or active row blocks a new one, so repeated requests while one
			// is queued leave the table unchanged and return "0".
			if (!rs.next()) {
				updateString = "insert into DEVICE_IMPORT_SCHEDULE (LOGIN_NAME, SESSION_ID, SCHEDULE_TIME, STATUS, IMPORT_TYPE) values " +
				"(?, ?, ?, '0', 'USB_IMPORT')";
				PreparedStatement insertStmnt = dbcon.prepareStatement(updateString);
				insertStmnt.setString(1, userId);
				insertStmnt.setString(2, sessionId);
				insertStmnt.setString(3, dateStr);
				insertStmnt.executeUpdate();
				insertStmnt.close();
				scheduleUpdated = "1";

			}

			//Cleanup
			rs.close();
			stmnt.close();
			dbcon.close();
			// Nulling the reference stops the finally block from closing the connection a second
			// time; dbcon stays non-null only when an exception skipped this step.
			dbcon = null;

		} catch (NamingException ne) {

			log.error(ne);
			return null;

		} catch (SQLException se) {

			log.error(se);
			return null;

		} catch (Exception e) {

			log.error(e);
			return null;

		} finally {

			try {
				if (dbcon != null)
					dbcon.close();
			} catch (Exception e) {
				log.error(e);
			}

		}
		return scheduleUpdated;
	}

	/**
	 * Returns 0 when the device path exists and has entries, 1 when it is missing or empty, and 2
	 * when no path is configured. Errors are logged and give 1.
	 */
	public int checkUSBExists() {
		int ret = 0;
		String usbDevice = "";
		File usbRoot = null;
		Runtime rt = Runtime.getRuntime();
		Process p = null;

		/**
		 *  Initialize all the required vars.
		 */
		Connection dbcon = null;
		ResultSet rs = null;
		String queryString = "";
		String commandString = "";
		PreparedStatement stmnt = null;

		try {
			/**
			 * Open Database connection, retrieve the location of the USB device
			 */
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			queryString = "SELECT SETTING_VALUE, DEFAULT_VALUE FROM SYSTEM_SETTING WHERE NAME='USB_DEVICE'";
			stmnt = dbcon.prepareStatement(queryString);
			rs = stmnt.executeQuery();
			if (rs.next()) {
				usbDevice = rs.getString("SETTING_VALUE");
				// An empty or null SETTING_VALUE falls back to DEFAULT_VALUE. If the query returns
				// no row, usbDevice keeps its initial "" and the method returns 2.
				if((usbDevice==null) || (usbDevice.length()<1))
				{
					usbDevice = rs.getString("DEFAULT_VALUE");
				}
			}
			

			if(usbDevice==null || usbDevice.length()<1)
			{
				ret = 2;
			}
			else{
				usbRoot = new File(usbDevice);
				// 1 = device missing or empty
				File[] usbFiles = usbRoot.listFiles();
				// listFiles returns null when the path is not a directory or cannot be read, so a
				// regular file at this path also gives 1.
				if(!usbRoot.exists() || usbFiles==null || usbFiles.length==0)
					ret = 1;
			}

			/**
			 * Cleanup.
			 */
			rs.close();
			stmnt.close();
			dbcon.close();
			dbcon = null;

		} 
		catch (NamingException ne) 
		{
			log.error(ne);
			ret = 1;
		}
		catch (SQLException se) 
		{
			log.error(se);
			ret = 1;
		}
		catch (Exception e) 
		{
			log.error(e);
			ret = 1;
		}
		finally {

			try {
				if (dbcon != null)
				{
					dbcon.close();
					dbcon = null;
				}
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (stmnt != null)
				{
					stmnt.close();
					stmnt = null;
				}
			} catch (Exception e) {
				log.error(e);
			}


			try {
				if(p!=null)
					p.getOutputStream().close();
			} catch (Exception e) {
			}

		}


		return ret;
	}

}
