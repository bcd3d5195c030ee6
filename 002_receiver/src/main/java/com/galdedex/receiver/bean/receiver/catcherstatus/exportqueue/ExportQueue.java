/*
 * Keeps the EXPORT_QUEUE table that decides which package export runs next. Queue order is
 * ascending SCHEDULE_TIME. Adding a package and moving a row to the top both shift stored times so
 * the chosen row lands just ahead of the rest. Removing a row copies it to EXPORT_QUEUE_HISTORY,
 * writes a PACKAGE_TRACK entry and resets PACKAGE.STATUS from the newest earlier track entry. Rows
 * with status EXPORT_IN_PROGRESS are refused or skipped by every removal path. Each method opens
 * and closes its own JNDI connection. exportPackage, moveToTop and removeRowsForPackage hold the
 * LockManager export queue lock while they work.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue;

import com.galdedex.receiver.backend.LockManager;
import com.galdedex.receiver.struts.exceptions.ExportInProgressException;
import com.galdedex.receiver.struts.exceptions.ExportInQueueException;
import com.galdedex.receiver.struts.exceptions.FinderException;
import com.galdedex.receiver.struts.exceptions.InvalidOperationException;
import com.galdedex.receiver.ui.util.DBUtils;
import com.galdedex.receiver.util.PConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * This class represents the Queue on the client
 */

public class ExportQueue {
	private static final Logger log = Logger.getLogger(ExportQueue.class);

	/**
	 * Select list shared by loadRow and loadRowsForPackage; loadFromResultSet reads it by position
	 * 1 to 12, so its order must match. PACKAGE_ID comes back through HEX as a hex string, and
	 * callers send it back the same way through UNHEX(?).
	 */
	private static final String tableColumns = " EXPORT_QUEUE.ID"
			+ ", HEX(EXPORT_QUEUE.PACKAGE_ID)"
			+ // string
			", PACKAGE.NAME"
			+ ", EXPORT_QUEUE.SCHEDULE_TIME" + // timestamp
			", EXPORT_QUEUE.LAST_UPDATE_TIME" + // timestamp
			", EXPORT_QUEUE.RETRY_COUNT" + // int
			", EXPORT_QUEUE.EARLIEST_RETRY_TIME" + // timestamp
			", EXPORT_QUEUE.STATUS" + // int
			", EXPORT_QUEUE.EXPORT_TYPE" + // int
			", EXPORT_QUEUE.START_DATE" + // date
			", EXPORT_QUEUE.END_DATE" + // date
			", EXPORT_QUEUE.PACKAGE_VERSION"; // string

	/**
	 * Same twelve columns as tableColumns, plus the export location name as column 13. Only
	 * loadRows uses it, because only its query joins EXPORT_SETTING.
	 */
	private static final String tableColumns2 = " EXPORT_QUEUE.ID"
			+ ", HEX(EXPORT_QUEUE.PACKAGE_ID)"
			+ // string
			", PACKAGE.NAME"
			+ ", EXPORT_QUEUE.SCHEDULE_TIME" + // timestamp
			", EXPORT_QUEUE.LAST_UPDATE_TIME" + // timestamp
			", EXPORT_QUEUE.RETRY_COUNT" + // int
			", EXPORT_QUEUE.EARLIEST_RETRY_TIME" + // timestamp
			", EXPORT_QUEUE.STATUS" + // int
			", EXPORT_QUEUE.EXPORT_TYPE" + // int
			", EXPORT_QUEUE.START_DATE" + // date
			", EXPORT_QUEUE.END_DATE" + // date
			", EXPORT_QUEUE.PACKAGE_VERSION"
			+ // string
			", EXPORT_SETTING.NAME "; // export location name

	/**
	 * Returns the single queue row with the given ID, joined to its PACKAGE row on both ID and
	 * version. A queue row whose package/version has no PACKAGE row is not found either, and that
	 * ends in FinderException.
	 */
	private ExportQueueValues loadRow(Integer exportQId)
			throws SQLException, FinderException {
		ExportQueueValues ret = null;
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String query = "";
		try {
			// A NamingException from this lookup is rethrown below as SQLException, so callers
			// only need to handle SQL failures.
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			query = "SELECT " + tableColumns + " FROM EXPORT_QUEUE JOIN "
					+ "PACKAGE on EXPORT_QUEUE.PACKAGE_ID = PACKAGE.ID AND " 
                    + "EXPORT_QUEUE.PACKAGE_VERSION = PACKAGE.VERSION where EXPORT_QUEUE.ID=?";
			stmnt = dbcon.prepareStatement(query);
			stmnt.setInt(1, exportQId.intValue());
			rs = stmnt.executeQuery();
			if (rs.next()) {
				ret = loadFromResultSet(rs);
			} else {
				// Only NamingException and SQLException are caught below, so this FinderException
				// reaches the caller unchanged; the finally block still closes the statement and
				// connection.
				throw new FinderException("No rows found with EXPORT_QUEUE.ID="
						+ exportQId);
			}
			rs.close();
			stmnt.close();
			dbcon.close();
			dbcon = null;
		} catch (NamingException ex) {
			throw new SQLException(ex.getMessage()
					+ "\nCould not connect to db with JNDI name of "
					+ "java:comp/env/jdbc/catcherng");
		} catch (SQLException ex) {
			// Appends the failing SQL text to the message; the driver's original exception is not
			// kept as the cause.
			throw new SQLException(ex.getMessage() + "\nLast Query Was:"
					+ query);
		} finally {
			// Resources closed in the try are set to null there, so this only closes what an
			// exception left open.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmnt != null) {
					stmnt.close();
					stmnt = null;
				}
				if (dbcon != null) {
					dbcon.close();
					dbcon = null;
				}
			} catch (Exception ex) {
				throw new SQLException("Could not close DB connection: "
						+ ex.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * Determines the size of the queue for an export location
	 * @param exportId the export location ID
	 * @return the number of queued rows that are not currently exporting
	 * @throws Exception
	 */
	public int findQueueSizeForLocation(int exportId) throws Exception 
	{
	    log.debug("Entering for export ID: " + exportId);
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String query = "";
		int count = 0;
		try 
		{
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			// Counts the location's rows of every status except EXPORT_IN_PROGRESS. When the
			// location has no rows, count(*) gives 0 and that is returned.
			String sql = "select count(*) from EXPORT_QUEUE where EXPORT_ID = ? " +
					"and STATUS not in (" + PConstants.EXPORT_IN_PROGRESS + ")" ;
			stmnt = dbcon.prepareStatement(sql);
			stmnt.setInt(1, exportId);
			rs = stmnt.executeQuery();
			if (rs.next())
			{
			    count = rs.getInt(1);
			    log.debug("Got count: " + count);
			}
			rs.close();
			stmnt.close();
			dbcon.close();
			dbcon = null;
		} 
		catch (SQLException ex) 
		{
		    String msg = "SQL exception in findQueueSizeForLocation for ID : " + exportId + " : " + ex.getMessage();
		    log.error(msg);
			throw new Exception(msg + "\nLast Query Was:" + query);
		}catch (Exception e) {
		    String msg = "Exception in findQueueSizeForLocation for ID : " + exportId + " : " + e.getMessage();
		    log.error(msg);
			throw new Exception(msg + "\nLast Query Was:" + query);
		} 
		finally 
		{
			try 
			{
				if (rs != null) {
					rs.close();
				}
			} 
			catch (Exception ignore) {}
			try 
			{
				if (stmnt != null) 
				{
					stmnt.close();
				}
			} 
			catch (Exception ignore) {}
			try 
			{
				if (dbcon != null) 
				{
					dbcon.close();
				}
			} 
			catch (Exception ignore) {}
			dbcon = null;
		}
		return count;
	}

	/**
	 * Stamps LAST_UPDATE_TIME with the database clock on the caller's connection and leaves that
	 * connection open. removeRow calls it just before copying the row to history, so the history
	 * copy carries the removal time.
	 */
	private void updateLastUpdateTime(Connection dbcon,
			Integer exportQId) throws SQLException {
		PreparedStatement stmnt = null;
		String query = "";
		try {
			query = "update EXPORT_QUEUE set LAST_UPDATE_TIME=sysdate() where EXPORT_QUEUE.ID=?";
			stmnt = dbcon.prepareStatement(query);
			stmnt.setInt(1, exportQId.intValue());
			stmnt.executeUpdate();
			stmnt.close();
		} catch (Exception e) {
			// Failures of the update are only logged, so removal goes on with the old timestamp.
			log.error(e.getMessage());
		} finally {
			try {
				if (stmnt != null) {
					stmnt.close();
					stmnt = null;
				}
			} catch (Exception ex) {
				throw new SQLException("Could not close Statement: "
						+ ex.getMessage());
			}
		}
	}

	/**
	 * Lists every queue row with package and export location names for display. The caller's sort
	 * values never enter the SQL directly: they are mapped to a fixed column and direction first.
	 */
	private Collection<ExportQueueValues> loadRows(String sortBy, String sortOrder)
			throws SQLException {
		ArrayList<ExportQueueValues> ret = new ArrayList<ExportQueueValues>();
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String query = "";
		// only a known sort direction may go into the SQL text
		String order = "desc".equalsIgnoreCase(sortOrder) ? "desc" : "asc";
		// the sort keys of ExportQueueAction name these columns; any other key sorts by package name
		String column = "PACKAGE.NAME";
		// For example, sortBy "STATUS" with sortOrder "desc" gives "order by
		// EXPORT_QUEUE.SCHEDULE_TIME asc, EXPORT_QUEUE.STATUS desc,
		// EXPORT_QUEUE.EARLIEST_RETRY_TIME asc". SCHEDULE_TIME always sorts first, so the chosen
		// column only orders rows that share a schedule time.
		if ("ATTEMPT_NUMBER".equals(sortBy)) column = "EXPORT_QUEUE.RETRY_COUNT";
		else if ("EXPORT_TYPE".equals(sortBy) || "EARLIEST_RETRY_TIME".equals(sortBy) || "STATUS".equals(sortBy)) column = "EXPORT_QUEUE." + sortBy;
		try {
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			// also fetches the export location name
			query = "select " + tableColumns2 + " from EXPORT_QUEUE JOIN "
					+ "PACKAGE on EXPORT_QUEUE.PACKAGE_ID=PACKAGE.ID AND " 
					+ "EXPORT_QUEUE.PACKAGE_VERSION = PACKAGE.VERSION "
					+ "JOIN " 
					+ "EXPORT_SETTING on EXPORT_QUEUE.EXPORT_ID = EXPORT_SETTING.ID "
					+ "order by EXPORT_QUEUE.SCHEDULE_TIME asc, " + column + " " + order + ", EXPORT_QUEUE.EARLIEST_RETRY_TIME asc";

			stmnt = dbcon.prepareStatement(query);
			rs = stmnt.executeQuery();
			while (rs.next()) {
				// true reads column 13, which exists here because tableColumns2 is used.
				ret.add(loadFromResultSet(rs, true));
			}
			rs.close();
			stmnt.close();
			dbcon.close();
			dbcon = null;
		} catch (NamingException ex) {
			throw new SQLException(ex.getMessage()
					+ "\nCould not connect to db with JNDI name of "
					+ "java:comp/env/jdbc/catcherng");
		} catch (SQLException ex) {
			throw new SQLException(ex.getMessage() + "\nLast Query Was:"
					+ query);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmnt != null) {
					stmnt.close();
					stmnt = null;
				}
				if (dbcon != null) {
					dbcon.close();
					dbcon = null;
				}
			} catch (Exception ex) {
				throw new SQLException("Could not close DB connection: "
						+ ex.getMessage());
			}
		}
		return ret;
	}

	/**
	 * Returns the queue rows of one package, matched by hex ID only, so rows of every version and
	 * every export location are included. Returns an empty list when none match.
	 */
	private Collection loadRowsForPackage(String packageId) throws SQLException {
		ArrayList ret = new ArrayList();
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String query = "";
		try {
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			query = "select "
					+ tableColumns
					+ " from EXPORT_QUEUE JOIN "
					+ "PACKAGE on EXPORT_QUEUE.PACKAGE_ID=PACKAGE.ID AND " 
                    		+ "EXPORT_QUEUE.PACKAGE_VERSION = PACKAGE.VERSION "
					+ "where EXPORT_QUEUE.PACKAGE_ID=UNHEX(?)";

			stmnt = dbcon.prepareStatement(query);
			stmnt.setString(1, packageId);
			rs = stmnt.executeQuery();
			while (rs.next()) {
				ret.add(loadFromResultSet(rs));
			}
			rs.close();
			stmnt.close();
			dbcon.close();
			dbcon = null;
		} catch (NamingException ex) {
			throw new SQLException(ex.getMessage()
					+ "\nCould not connect to db with JNDI name of "
					+ "java:comp/env/jdbc/catcherng");
		} catch (SQLException ex) {
			throw new SQLException(ex.getMessage() + "\nLast Query Was:"
					+ query);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmnt != null) {
					stmnt.close();
					stmnt = null;
				}
				if (dbcon != null) {
					dbcon.close();
					dbcon = null;
				}
			} catch (Exception ex) {
				throw new SQLException("Could not close DB connection: "
						+ ex.getMessage());
			}
		}
		return ret;
	}

	private ExportQueueValues loadFromResultSet(ResultSet rs)
			throws SQLException {
		return loadFromResultSet(rs, false);
	}

	/**
	 * Builds one ExportQueueValues from the current row by column position, 1 to 12, in
	 * tableColumns order. Passing true also reads column 13, so it is only valid for queries built
	 * from tableColumns2.
	 */
	private ExportQueueValues loadFromResultSet(ResultSet rs, boolean includeExpSettings)
			throws SQLException {
		ExportQueueValues ret = new ExportQueueValues();
		// getInt returns 0 for SQL NULL, so each wasNull check turns that back into a null field
		// instead of a false 0; the same is done for the string and timestamp columns.
		ret.setExportQId(new Integer(rs.getInt(1)));
		if (rs.wasNull()) {
			ret.setExportQId(null);
		}
		ret.setPackageId(rs.getString(2));
		if (rs.wasNull()) {
			ret.setPackageId(null);
		}
		ret.setPackageName(rs.getString(3));
		if (rs.wasNull()) {
			ret.setPackageName(null);
		}
		ret.setScheduleTime(rs.getTimestamp(4));
		if (rs.wasNull()) {
			ret.setScheduleTime(null);
		}
		ret.setLastUpdateTime(rs.getTimestamp(5));
		if (rs.wasNull()) {
			ret.setLastUpdateTime(null);
		}
		ret.setAttemptNumber(new Integer(rs.getInt(6)));
		if (rs.wasNull()) {
			ret.setAttemptNumber(null);
		}
		ret.setEarliestRetryTime(rs.getTimestamp(7));
		if (rs.wasNull()) {
			ret.setEarliestRetryTime(null);
		}
		ret.setStatus(new Integer(rs.getInt(8)));
		if (rs.wasNull()) {
			ret.setStatus(null);
		}
		ret.setExportType(new Integer(rs.getInt(9)));
		if (rs.wasNull()) {
			ret.setExportType(null);
		}
		ret.setStartDate(rs.getTimestamp(10));
		if (rs.wasNull()) {
			ret.setStartDate(null);
		}
		ret.setEndDate(rs.getTimestamp(11));
		if (rs.wasNull()) {
			ret.setEndDate(null);
		}
		ret.setPackageVersion(rs.getString(12));
		if (rs.wasNull()) {
			ret.setPackageVersion(null);
		}
		// Column 13 gets no wasNull step, since getString already returns null for SQL NULL.
		if (includeExpSettings)
		{
		    ret.setExportLocationName(rs.getString(13));
		}
		return ret;
	}

	/**
	 * Removes one queue row in this order: load it, refuse if it is exporting, record the removal
	 * in PACKAGE_TRACK, stamp the row, copy it to history, delete it, then reset the package
	 * status. The track entry is written on its own connection inside recordTransactionDeleted.
	 */
	private void removeRow(Integer exportQId, int removeType) throws SQLException,
			FinderException, ExportInProgressException {
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String query = "";
		try {
			// A missing row ends here with FinderException before anything is written.
			ExportQueueValues val = loadRow(exportQId);
			log.info("Attempting to DELETE package:"+val.getPackageName()+" with id:" + val.getPackageId()+" from export queue with id:" + exportQId);
			// fail if EXPORT_QUEUE.STATUS=EXPORT_IN_PROGRESS
			if (val.getStatus().equals(PConstants.EXPORT_IN_PROGRESS)) {
				throw new ExportInProgressException(val.getPackageName()
						 + " is currently Exporting");
			}
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			// This must run while the queue row still exists, because recordTransactionDeleted
			// loads the row again to get the package ID and version.
			recordTransactionDeleted(exportQId, removeType);
			updateLastUpdateTime(dbcon, exportQId);
			// Copies every column of the row into EXPORT_QUEUE_HISTORY, so both tables must keep
			// the same column layout for "select *" to match.
			query = "insert into EXPORT_QUEUE_HISTORY select * from EXPORT_QUEUE where ID=?";
			stmnt = dbcon.prepareStatement(query);
			stmnt.setInt(1, exportQId.intValue());
			stmnt.executeUpdate();
			stmnt.close();
			query = "delete from EXPORT_QUEUE where ID=?";
			stmnt = dbcon.prepareStatement(query);
			stmnt.setInt(1, exportQId.intValue());
			stmnt.executeUpdate();
			stmnt.close();
			// roll back the PACKAGE table's STATUS field for this package,
			// based on the last action recorded in PACKAGE_TRACK
			String pkgId = val.getPackageId();
			String pkgVersion = val.getPackageVersion();
			// recordTransactionDeleted has just inserted an ACTION 4 row for this package version,
			// so that action is excluded here to find the newest entry from before the removal.
			query="select ACTION, RESULT, ID from PACKAGE_TRACK where " +
					"PACKAGE_ID=UNHEX(?) and PACKAGE_VERSION = (?) and ACTION <> 4 order by ID desc LIMIT 1";
			stmnt = dbcon.prepareStatement(query);
			stmnt.setString(1,pkgId);
			stmnt.setString(2, pkgVersion);
			rs = stmnt.executeQuery();
			// Stays 5 unless the newest track row other than a removal (action 4) has action 2
			// with result 0 (gives 10) or 1 (gives 8). When no such track row exists, PACKAGE is
			// not updated at all.
			int storageStatus = 5;
			if (rs.next()) {
				int action = rs.getInt(1);
				int actionResult = rs.getInt(2);
				int actionId = rs.getInt(3);
				rs.close();
				stmnt.close();
				log.debug("actionId=" + actionId + " action=" + action
						+ " actionResult=" + actionResult);
				// For example, a newest row with action 2 and result 1 gives STATUS 8. Action 1,
				// or action 2 with a result other than 0 or 1, or any other action, keeps 5.
				if (action == 1) {
					storageStatus = 5;
				} else if (action == 2)
				{
					if (actionResult == 0){
						storageStatus = 10;
												
					}else if (actionResult == 1){
						storageStatus = 8;
					}
				}
				// Only this package version's PACKAGE row is updated. When the track query finds
				// no row, this update is skipped and PACKAGE.STATUS is left as it was.
				query = "update PACKAGE set STATUS=? where ID=UNHEX(?) and VERSION = (?)";
				stmnt = dbcon.prepareStatement(query);
				stmnt.setInt(1, storageStatus);
				stmnt.setString(2,pkgId);
				stmnt.setString(3, pkgVersion);
				stmnt.executeUpdate();
				stmnt.close();
			}
			log.info("DELETE of package:"+val.getPackageName()+" and package version:"+val.getPackageVersion()+" from export with export id:" + exportQId + " success");
			dbcon.close();
			dbcon = null;

		} catch (NamingException ex) {
			throw new SQLException(ex.getMessage()
					+ "\nCould not connect to db with JNDI name of "
					+ "java:comp/env/jdbc/catcherng");
		} catch (SQLException ex) {
			throw new SQLException(ex.getMessage() + "\nLast Query Was:"
					+ query);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmnt != null) {
					stmnt.close();
				}
				if (dbcon != null) {
					dbcon.close();
				}
			} catch (Exception ex) {
				throw new SQLException("Could not close DB connection: "
						+ ex.getMessage());
			}
			rs = null;
			stmnt = null;
			dbcon = null;
		}
	}

	/**
	 * "NAME" is not one of the keys that loadRows maps, so it falls back to PACKAGE.NAME
	 * ascending, which is the same result as any unknown key.
	 */
	public Collection getExportQueue()
			throws SQLException {
		return getExportQueue("NAME", "asc");
	}

	/**
	 * Sorting is decided in loadRows; see there for the accepted keys.
	 */
	public Collection<ExportQueueValues> getExportQueue(String sortBy, String sortOrder)
			throws SQLException {
		return loadRows(sortBy, sortOrder);
	}

	/**
	 * Throws FinderException when no queue row has this ID.
	 */
	public ExportQueueValues getExportQueue(Integer exportQId)
			throws FinderException, SQLException {
		return loadRow(exportQId);
	}

	/**
	 * Does not take the export queue lock; the in-progress check happens in removeRow.
	 */
	public void removeSelectedRow(Integer exportQId, int removeType)
			throws SQLException, FinderException, ExportInProgressException {
		removeRow(exportQId, removeType);
	}
	
	/**
	 * Removes each row queued for one export location whose status is not EXPORT_IN_PROGRESS, one
	 * row at a time through removeRow. This gives each row a history copy, a track entry and a
	 * package status reset. Every failure is logged and rethrown as a plain Exception with a
	 * generic message.
	 */
	public void removeAllForExportLocation(int exportId) throws Exception
	{
	    log.info("Attempting to DELETE ALL the rows from export queue for export ID: " + exportId);
	    Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet res = null;
		String query = "";

		try 
		{
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			query = "select ID from EXPORT_QUEUE where STATUS !=? and EXPORT_ID = ?";

			stmnt = dbcon.prepareStatement(query);
			stmnt.setInt(1, PConstants.EXPORT_IN_PROGRESS);
			stmnt.setInt(2, exportId);
			res = stmnt.executeQuery();
			// The IDs are collected first; removeRow opens its own connections for each one while
			// this result set is still open.
			List<Integer> ids = new ArrayList<Integer>();
			int id = -1;
			while (res.next()) 
			{
				id = res.getInt(1);
				ids.add(new Integer(id));
			}
			for (Integer eId : ids)
			{
			    try
			    {
			        log.debug("Removing export queue ID: " + eId);
			        // removeType 0 records the removal as manual in PACKAGE_TRACK.
			        removeRow(eId, 0);
			    }
			    catch (ExportInProgressException ignore)
			    {
			        // A row can start exporting between the select and its removal; that row is
			        // skipped and the loop goes on with the next ID.
			        log.info("Export ID began exporting");
			    }
			}
			res.close();
			stmnt.close();
			dbcon.close();
			dbcon = null;
			log.info("DELETE ALL from export queue for export ID: " + exportId + " success");

		} 
		catch (FinderException ex)
		{
		    // Any other failure stops the loop. Rows removed before it stay removed, because each
		    // removeRow call works on its own.
		    log.error("Finder exception in removeAllForExportLocation: " + ex.getMessage());
            throw new Exception("Could not complete removal of packages in export queue");
		}
		catch (NamingException ex) 
		{
		    log.error("Naming exception in removeAllForExportLocation: " + ex.getMessage() 
		            + "\n for JNDI name: " + "java:comp/env/jdbc/catcherng");
            throw new Exception("Could not complete removal of packages in export queue");
		}
		catch (SQLException ex) 
		{
		    log.error("SQL exception in removeAllForExportLocation: " + ex.getMessage());
            throw new Exception("Could not complete removal of packages in export queue");
		}
		catch (Exception ex) 
		{
		    log.error("Exception in removeAllForExportLocation: " + ex.getMessage());
            throw new Exception("Could not complete removal of packages in export queue");
		}	
		finally 
		{
			try 
			{
				if (stmnt != null) 
				{
					stmnt.close();
					stmnt = null;
				}
				if (dbcon != null) 
				{
					dbcon.close();
					dbcon = null;
				}
			} 
			catch (Exception ex) 
			{
				throw new SQLException("Could not close DB connection: " + ex.getMessage());
			}
		}
	}

	/**
	 * Clears every row that is not EXPORT_IN_PROGRESS with three set-based statements. Unlike
	 * removeRow, it writes no PACKAGE_TRACK entries and leaves PACKAGE.STATUS unchanged.
	 */
	public void removeAll() throws SQLException {
		log.info("Attempting to DELETE ALL the rows from export queue");
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		String query = "";
		try 
		{
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			// The timestamp is set before the copy so history rows carry the removal time. All
			// three statements use the same STATUS filter, so the rows copied are the rows
			// deleted.
			query = "update EXPORT_QUEUE set LAST_UPDATE_TIME=sysdate() where STATUS !=?";
			stmnt = dbcon.prepareStatement(query);
			stmnt.setInt(1, PConstants.EXPORT_IN_PROGRESS);
			stmnt.executeUpdate();
			stmnt.close();
			query = "insert into EXPORT_QUEUE_HISTORY select * from EXPORT_QUEUE where STATUS !=?";				
                       stmnt = dbcon.prepareStatement(query);
                       stmnt.setInt(1, PConstants.EXPORT_IN_PROGRESS);
                       stmnt.executeUpdate();
           	       stmnt.close();
			query = "delete from EXPORT_QUEUE where STATUS !=?";
			stmnt = dbcon.prepareStatement(query);
			stmnt.setInt(1, PConstants.EXPORT_IN_PROGRESS);
			stmnt.executeUpdate();
			stmnt.close();
			dbcon.close();
			dbcon = null;
			log.info("DELETE ALL from export queue success");
		} 
		catch (NamingException ex) 
		{
			throw new SQLException(ex.getMessage()
					+ "\nCould not connect to db with JNDI name of "
					+ "java:comp/env/jdbc/catcherng");
		} 
		catch (SQLException ex) 
		{
			throw new SQLException(ex.getMessage() + "\nLast Query Was:"
					+ query);
		} 
		finally 
		{
			try 
			{
				if (stmnt != null) 
				{
					stmnt.close();
					stmnt = null;
				}
				if (dbcon != null) 
				{
					dbcon.close();
					dbcon = null;
				}
			} 
			catch (Exception ex) 
			{
				throw new SQLException("Could not close DB connection: "
						+ ex.getMessage());
			}
		}
	}

	/**
	 * Writes the paused value into the SYSTEM_SETTING row named EXPORT_PAUSED; queue rows
	 * themselves are not changed. No row is created if that setting row is missing.
	 */
	public void pauseExport() throws SQLException {
		log.info("Attempting to PAUSE the exports that are in queue");
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		String query = "";
		try {
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			// The constant is joined into the SQL text, so the statement has no parameters to
			// bind.
			query = "UPDATE SYSTEM_SETTING SET SETTING_VALUE = '" + PConstants.EXPORT_PAUSED + "' WHERE NAME = 'EXPORT_PAUSED'";
			stmnt = dbcon.prepareStatement(query);
			stmnt.executeUpdate();
			stmnt.close();
			dbcon.close();
			dbcon = null;
			log.info("PAUSED the exports that are in queue");
		} catch (NamingException ex) {
			throw new SQLException(ex.getMessage()
					+ "\nCould not connect to db with JNDI name of "
					+ "java:comp/env/jdbc/catcherng");
		} catch (SQLException ex) {
			throw new SQLException(ex.getMessage() + "\nLast Query Was:"
					+ query);
		} finally {
			try {

				if (dbcon != null) {
					dbcon.close();
				}
				if (stmnt != null) {
					stmnt.close();
				}
			} catch (Exception ex) {
				throw new SQLException("Could not close DB connection: "
						+ ex.getMessage());
			}
			dbcon = null;
			stmnt = null;
		}
	}

	/**
	 * Writes the unpaused value into the same SYSTEM_SETTING row that pauseExport sets; queue rows
	 * are not touched.
	 */
	public void unPauseExport() throws SQLException {
		log.info("Attempting to UNPAUSE the exports in queue");
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		String query = "";
		try {
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			query = "UPDATE SYSTEM_SETTING SET SETTING_VALUE = '" + PConstants.EXPORT_UNPAUSED + "' WHERE NAME = 'EXPORT_PAUSED'";
			stmnt = dbcon.prepareStatement(query);
			stmnt.executeUpdate();
			stmnt.close();
			dbcon.close();
			dbcon = null;
			log.info("UNPAUSED the exports in queue");
		} catch (NamingException ex) {
			throw new SQLException(ex.getMessage()
					+ "\nCould not connect to db with JNDI name of "
					+ "java:comp/env/jdbc/catcherng");
		} catch (SQLException ex) {
			throw new SQLException(ex.getMessage() + "\nLast Query Was:"
					+ query);
		} finally {
			try {
				if (stmnt != null) {
					stmnt.close();
				}
				if (dbcon != null) {
					dbcon.close();
				}
			} catch (Exception ex) {
				throw new SQLException("Could not close DB connection: "
						+ ex.getMessage());
			}
			dbcon = null;
		}
	}

	/**
	 * Moves one queued or retry row to the front. Its SCHEDULE_TIME becomes one second before the
	 * newest in-progress row, or before the earliest row when nothing is exporting. Its
	 * EARLIEST_RETRY_TIME becomes ten seconds before the smallest in the table.
	 */
	public void moveToTop(Integer exportQId) throws SQLException,
			InvalidOperationException {
		log.info("Attempting to MOVE TO TOP with export id:" + exportQId);
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String query = "";
		String minRetryTime = null;
		boolean queueLocked = false;
		try 
		{
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			// A failed lock is logged and thrown, and only a lock obtained here is released in finally.
			queueLocked = LockManager.getInstance().lockExportQueue();
			if (!queueLocked)
			{
			    log.error("Could not lock the Export Queue");
			    throw new SQLException("Could not lock the Export Queue");
			}
			// The row's status must be EXPORT_IN_QUEUE or EXPORT_RETRY_IN_QUEUE, otherwise
			// InvalidOperationException is thrown before any update.
			query = "select STATUS from EXPORT_QUEUE where ID=?";
			stmnt = dbcon.prepareStatement(query);
			stmnt.setInt(1, exportQId.intValue());
			rs = stmnt.executeQuery();
			rs.next();
			Integer status = new Integer(rs.getInt(1));
			if (!status.equals(PConstants.EXPORT_IN_QUEUE)
					&& !status.equals(PConstants.EXPORT_RETRY_IN_QUEUE)) 
			{
				throw new InvalidOperationException(
						"Cannot Move To Top. Transaction is not In Queue or Retry status.");
			}
			rs.close();
			stmnt.close();

			// get the earliest retry time as a string
			query = "select DATE_SUB(min(EARLIEST_RETRY_TIME), INTERVAL 10 SECOND) from EXPORT_QUEUE";
			stmnt = dbcon.prepareStatement(query);
			rs = stmnt.executeQuery();
			// The value is put into the later UPDATE as a quoted literal. When no row has a retry
			// time, min gives NULL and the database clock is used instead. For example, a minimum
			// of 08:00:30 becomes '08:00:20'.
			if (rs.next()) {
				minRetryTime = rs.getString(1);
				if (rs.wasNull()) {
					minRetryTime = "sysdate()";
				} else {
					minRetryTime = "'" + minRetryTime + "'";

				}
			}
			rs.close();
			stmnt.close();

			// Latest schedule time among rows being exported; the moved row is placed just after
			// those so it comes next but does not pass them.
			query = "select max(SCHEDULE_TIME) from EXPORT_QUEUE where STATUS="
					+ PConstants.EXPORT_IN_PROGRESS;
			stmnt = dbcon.prepareStatement(query);
			rs = stmnt.executeQuery();
			String newTime = null;
			if (rs.next()) {
				newTime = rs.getString(1);
				if (rs.wasNull()) {
					newTime = null;
				}
			}
			rs.close();
			stmnt.close();

			// With nothing exporting, the earliest schedule time of all rows is used, and the
			// current database time if that is NULL.
			if (newTime == null) {
				query = "select min(SCHEDULE_TIME), sysdate() from EXPORT_QUEUE";
				stmnt = dbcon.prepareStatement(query);
				rs = stmnt.executeQuery();
				if (rs.next()) {
					newTime = rs.getString(1);
				}
				if (rs.wasNull()) {
					newTime = rs.getString(2);
				}
				rs.close();
				stmnt.close();
			}
			if (!(newTime == null)) {
				// For example, with one in-progress row at 09:00:00, the moved row gets 08:59:59.
				// The update below then shifts the in-progress row to 08:59:58, so it still sorts
				// first.
				query = "update EXPORT_QUEUE set SCHEDULE_TIME=DATE_SUB(?, INTERVAL 1 SECOND)"
						+ ", LAST_UPDATE_TIME=sysdate()"
						+ ", EARLIEST_RETRY_TIME="
						+ minRetryTime
						+ " where ID=?";
				log.info("Update query for MOVE TO TOP: " + query);
				stmnt = dbcon.prepareStatement(query);
				stmnt.setString(1, newTime);
				stmnt.setInt(2, exportQId.intValue());
				stmnt.executeUpdate();
				rs.close();
				stmnt.close();

				// Every in-progress row moves two seconds earlier, which keeps them ahead of the
				// row just moved to one second before the latest of them.
				query = "update EXPORT_QUEUE set SCHEDULE_TIME=DATE_SUB(SCHEDULE_TIME, INTERVAL 2 SECOND)"
						+ " where STATUS=?";
				stmnt = dbcon.prepareStatement(query);
				stmnt.setInt(1, PConstants.EXPORT_IN_PROGRESS);
				stmnt.executeUpdate();
				stmnt.close();
				dbcon.close();
				dbcon = null;
			}
			log.info("MOVE TO TOP done");
		} catch (NamingException ex) {
			throw new SQLException(ex.getMessage()
					+ "\nCould not connect to db with JNDI name of "
					+ "java:comp/env/jdbc/catcherng");
		} catch (SQLException ex) {
			throw new SQLException(ex.getMessage() + "\nLast Query Was:"
					+ query);
		} finally {
		    // The lock is released only when this call obtained it, and before the resources are
		    // closed.
		    if (queueLocked && !LockManager.getInstance().unlockExportQueue())
		    {
		        log.error("Could not unlock the Export Queue");
		    }
			try {
				if (rs != null)
					rs.close();
				if (stmnt != null)
					stmnt.close();
				if (dbcon != null)
					dbcon.close();
			} catch (Exception ex) {
				throw new SQLException("Could not close DB connection: "
						+ ex.getMessage());
			}
			dbcon = null;
			rs = null;
			stmnt = null;
		}
	}

	/**
	 * Adds one package version to the front of the queue for an export location. It first rejects
	 * a duplicate that is queued, in retry or in progress for the same location. The whole check,
	 * time shift and insert run under the export queue lock.
	 */
	public void exportPackage(String packageId, String pkgVersion, int exportLocationId) throws SQLException, ExportInQueueException,
			ExportInProgressException {
	    log.info("Attempting to schedule the package to export with package id:" + packageId);
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String query = "";
		boolean queueLocked = false;
		try 
		{
			// The lock spans the duplicate check, the time shift and the insert. A failed lock is
			// logged and thrown, and only a lock obtained here is released in finally.
			queueLocked = LockManager.getInstance().lockExportQueue();
			if (!queueLocked)
		    {
		        log.error("Could not lock the Export Queue");
		        throw new SQLException("Could not lock the Export Queue");
		    }
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			// see if that package is already queued for this location and with which status
			query = "select STATUS from EXPORT_QUEUE where PACKAGE_ID=UNHEX(?) and PACKAGE_VERSION = (?) and EXPORT_ID = (?)";
			stmnt = dbcon.prepareStatement(query);
			stmnt.setString(1, packageId);
			stmnt.setString(2, pkgVersion);
			stmnt.setInt(3, exportLocationId);
			rs = stmnt.executeQuery();
			// Only the first matching row's status is examined. A row with any other status, or no
			// row at all, lets the insert go ahead.
			Integer status = null;
			if (rs.next()) 
			{
				status = new Integer(rs.getInt(1));
				if (rs.wasNull()) 
				{
					status = null;
				}
			}
			rs.close();
			stmnt.close();
			// The name is only used in the exception messages. The version is read back as a
			// number and stored with setLong. A missing PACKAGE row leaves the name null and the
			// version 0.
			query = "select NAME,VERSION from PACKAGE where ID=UNHEX(?) and VERSION = (?)";
			stmnt = dbcon.prepareStatement(query);
			stmnt.setString(1, packageId);
			stmnt.setString(2, pkgVersion);
			rs = stmnt.executeQuery();
			String packageName = null;
			long packageVersion = 0;
			if (rs.next()) {
				packageName = rs.getString("NAME");
				packageVersion = rs.getLong("VERSION");
				if (rs.wasNull()) {
					packageName = null;
					packageVersion = 0;
				}
			}
			rs.close();
			stmnt.close();
			// Queued or retry gives ExportInQueueException; in progress gives
			// ExportInProgressException; both are thrown before any row is changed.
			if (status != null
					&& (status.equals(PConstants.EXPORT_IN_QUEUE) || status
							.equals(PConstants.EXPORT_RETRY_IN_QUEUE))) {
				throw new ExportInQueueException(packageName
						+ " is already In Queue for the same location");
			} else if (status != null
					&& status.equals(PConstants.EXPORT_IN_PROGRESS)) {
				throw new ExportInProgressException(
						packageName
								+ " is currently Exporting to the same location");
			}

			// earliest schedule time of the queued rows; the new row is put just before it.
			// If nothing is queued, use the latest in-progress time or the current time.
			query = "select min(SCHEDULE_TIME) from EXPORT_QUEUE where (STATUS="
					+ PConstants.EXPORT_IN_QUEUE
					+ " or STATUS="
					+ PConstants.EXPORT_RETRY_IN_QUEUE + ")";
			stmnt = dbcon.prepareStatement(query);
			rs = stmnt.executeQuery();

			String newTime = null;
			boolean foundRowsInQueue = false;
			if (rs.next()) {
				newTime = rs.getString(1);
				if (rs.wasNull()) {
					// there are no rows in queue
					rs.close();
					stmnt.close();
					// max gives NULL when nothing is exporting, and the database time in column 2
					// is used then.
					query = "select max(SCHEDULE_TIME), sysdate() from EXPORT_QUEUE where STATUS="
							+ PConstants.EXPORT_IN_PROGRESS;
					stmnt = dbcon.prepareStatement(query);
					rs = stmnt.executeQuery();
					rs.next();
					newTime = rs.getString(1);
					if (rs.wasNull()) {
						newTime = rs.getString(2);// the current system time
					}
				} else {
					foundRowsInQueue = true;
				}
			}
			rs.close();
			stmnt.close();

			// move the earlier rows 2 seconds down from here,
			// then only the single new item has to be put at the beginning of the list
			if (foundRowsInQueue) {
				// For example, with the earliest queued row at 10:00:10, the new row will sit at
				// 10:00:09. Any row earlier than 10:00:10, such as an in-progress row at 10:00:09,
				// moves to 10:00:07 and stays ahead of it.
				query = "update EXPORT_QUEUE set SCHEDULE_TIME=DATE_SUB(SCHEDULE_TIME, INTERVAL 2 SECOND) where SCHEDULE_TIME<?";
			} else {
				// With no queued rows, newTime is the latest in-progress time itself. <= also
				// moves that row: for example 12:00:00 becomes 11:59:58, and the new row goes to
				// 11:59:59.
				query = "update EXPORT_QUEUE set SCHEDULE_TIME=DATE_SUB(SCHEDULE_TIME, INTERVAL 2 SECOND) where SCHEDULE_TIME<=?";
			}
			stmnt = dbcon.prepareStatement(query);
			stmnt.setString(1, newTime);
			stmnt.executeUpdate();
			stmnt.close();

			// The new row starts with EXPORT_TYPE 0, status EXPORT_IN_QUEUE, retry count 0, and
			// the current time for its start, end, last update and earliest retry.
			query = "insert into EXPORT_QUEUE (PACKAGE_ID,PACKAGE_VERSION,EXPORT_TYPE,STATUS,START_DATE,END_DATE,SCHEDULE_TIME,LAST_UPDATE_TIME,EARLIEST_RETRY_TIME,RETRY_COUNT, EXPORT_ID)"
					+ " values (UNHEX(?),?,?,?,sysdate(),sysdate(),DATE_SUB(?, INTERVAL 1 SECOND), sysdate(),sysdate(),0, ?)";
			stmnt = dbcon.prepareStatement(query);
			if (newTime.equals("")) {
				newTime = "sysdate()";
			}
			stmnt.setString(1, packageId);
			stmnt.setLong(2, packageVersion);
			stmnt.setInt(3, 0);// export type
			stmnt.setInt(4, PConstants.EXPORT_IN_QUEUE);
			stmnt.setString(5, newTime);
			stmnt.setInt(6, exportLocationId);
			stmnt.executeUpdate();
			stmnt.close();
			stmnt = null;
			log.info("scheduling of package to export queue with id:" + packageId + " to export location ID: " + exportLocationId + " success");
			dbcon.close();
			dbcon = null;
		} catch (NamingException ex) {
			throw new SQLException(ex.getMessage()
					+ "\nCould not connect to db with JNDI name of "
					+ "java:comp/env/jdbc/catcherng");
		} catch (SQLException ex) {
			throw new SQLException(ex.getMessage() + "\nLast Query Was:"
					+ query);
		} finally {
		    if (queueLocked && !LockManager.getInstance().unlockExportQueue())
		    {
		        log.error("Could not unlock the Export Queue");
		    }
			try {
				if (rs != null)
					rs.close();
				if (stmnt != null)
					stmnt.close();
				if (dbcon != null)
					dbcon.close();
			} catch (Exception ex) {
				throw new SQLException("Could not close DB connection: "
						+ ex.getMessage());
			}
			dbcon = null;
			rs = null;
			stmnt = null;
		}
	}

	/**
	 * Writes a PACKAGE_TRACK row with ACTION 4 and RESULT 3 for the queue row's package version.
	 * removeRow later excludes ACTION 4 when it picks the status to restore. Failures after the
	 * first load are logged and not rethrown, so the removal goes on without a track entry.
	 */
	private void recordTransactionDeleted(Integer exportQId, int removeType) throws SQLException,
			FinderException {

		ExportQueueValues vals = loadRow(exportQId);
		int action = 4;
		vals.getExportType().intValue();
		String packageId = vals.getPackageId();

		// The stored version must be numeric text; this parse runs outside the try below, so a
		// NumberFormatException, like a FinderException from loadRow, reaches the caller.
		long pkgVersion = Long.parseLong(vals.getPackageVersion());
		Timestamp currentTimeString = new Timestamp(System.currentTimeMillis());
		Timestamp startTimeString = currentTimeString;
		Timestamp endTimeString = currentTimeString;
		Connection conn = null;
		PreparedStatement stmt = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String query = "";

		int pkgAssociated = 0;
		// PACKAGE_ASSOCIATED is copied from the first existing track row for this package version,
		// and stays 0 when there is none.
		query = "select PACKAGE_VERSION, TYPE, PACKAGE_ASSOCIATED from " + " PACKAGE_TRACK where PACKAGE_ID = UNHEX(?)"
				+ " and PACKAGE_VERSION = ?";
		try {
			conn = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			stmt = conn.prepareStatement(query);
			stmt.setString(1, packageId);
			stmt.setLong(2, pkgVersion);
			rs = stmt.executeQuery();
			if (rs.next()) {
				pkgAssociated = rs.getInt(3);
			}
			rs.close();
			stmt.close();

			query = "INSERT INTO PACKAGE_TRACK (PACKAGE_ID,PACKAGE_VERSION,ACTION,TYPE,PACKAGE_ASSOCIATED,START_TIME,END_TIME,RESULT,REASON)"
					+ "values (UNHEX(?),?,?,?,?,?,?,?,?)";
			stmnt = conn.prepareStatement(query);
			stmnt.setString(1, packageId);
			stmnt.setLong(2, pkgVersion);
			stmnt.setInt(3, action);
			// removeType is stored in the TYPE column, and the REASON text below is chosen from
			// it.
			stmnt.setInt(4, removeType);
			stmnt.setInt(5, pkgAssociated);
			stmnt.setTimestamp(6, startTimeString);
			stmnt.setTimestamp(7, endTimeString);
			stmnt.setInt(8, 3);
			// removeType 0 is a manual removal from the UI
			if (removeType == 0) {
				stmnt.setString(9, "Manually removed from Receiver UI");
			} else {
				stmnt.setString(9, "Auto removed from queue due to Package delete");
			}
			log.debug("Query: " + stmnt.toString());
			stmnt.executeUpdate();
			stmnt.close();
			stmnt = null;
			conn.close();
			conn = null;

		} catch (NamingException e) {
			// Connection lookup failures are logged like all others, so they do not stop
			// removeRow.
			log.error("Exception occured while removing package from export queue" + e.getMessage());
		}

		catch (Exception e) {
			log.error("Exception occured while removing package from export queue" + e.getMessage());
		} finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (Exception ex) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
					stmt = null;
				} catch (Exception ex) {
				}
			}
			if (stmnt != null) {
				try {
					stmnt.close();
					stmnt = null;
				} catch (Exception ex) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
					conn = null;
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Removes every queue row of one package, for all versions and export locations, under the
	 * export queue lock. If any row is exporting, nothing is removed and ExportInProgressException
	 * is thrown.
	 */
	public void removeRowsForPackage(String packageId, int removeType) throws SQLException, FinderException,
			ExportInProgressException {
		log.info("Attempting to DELETE from export queue package(s) with package id:" + packageId);
		boolean queueLocked = false;
		try {
		    queueLocked = LockManager.getInstance().lockExportQueue();
		    if (!queueLocked)
		    {
		        log.error("Could not lock the Export Queue");
		        throw new SQLException("Could not lock the Export Queue");
		    }
			// Loaded once, so the check and the removals below see the same set of rows.
			Collection vals = loadRowsForPackage(packageId);
			Iterator iter = vals.iterator();
			while (iter.hasNext()) {
				ExportQueueValues val = (ExportQueueValues) iter.next();
				// fail if EXPORT_QUEUE.STATUS=EXPORT_IN_PROGRESS
				if (val.getStatus().equals(PConstants.EXPORT_IN_PROGRESS)) {
					throw new ExportInProgressException(val.getPackageName()
							 + " is currently Exporting");
				}
			}
			// Each removal runs on its own. If one fails partway, rows already removed stay
			// removed.
			Iterator iter1 = vals.iterator();
			while (iter1.hasNext()) {
				ExportQueueValues val = (ExportQueueValues) iter1.next();
				removeRow(val.getExportQId(), removeType);
			}
			log.info("DELETE from export for packages with package id:" + packageId + " success");
		} finally {
		    // Released only when this call obtained the lock, whether the removal succeeded or
		    // threw.
		    if (queueLocked && !LockManager.getInstance().unlockExportQueue())
		    {
		        log.error("Could not unlock the Export Queue");
		    }
		}
	}
}
