/*
 * Maps one row of the EXPORT_QUEUE table to an object and back, building SQL text by hand to
 * select, insert, update and delete rows and to copy them into EXPORT_QUEUE_HISTORY. The row
 * statements take their columns from DB_COLUMNS and their literals from colVal. colVal throws
 * NullPointerException for negative numbers, null dates and unknown names, and the writers catch
 * it to leave those columns out, so negative ints and nulls act as "not set". PACKAGE_ID is
 * written through UNHEX and read through HEX, so the object holds the package id as hex text.
 * select, select(where) and getMinScheduleTime wait DB_WAIT_SEC seconds and retry on
 * SQLTransientException until the thread is interrupted; other SQL errors are logged and rethrown.
 */
package com.galdedex.receiver.daemon;

import com.galdedex.receiver.database.DBManager;
import com.galdedex.receiver.util.DBConfig;
import com.galdedex.receiver.util.StringTools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTransientException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class Export
{
	public static final int TYPE_MANUAL = 0;
	public static final int TYPE_AUTOMATIC = 1;
	public static final int TYPE_AUTO_RETRY = 2;
	public static final int STAT_IN_QUEUE = 0;
	public static final int STAT_IN_PROGRESS = 1;
	public static final int STAT_RETRY_IN_QUEUE = 2;
	public static final int STAT_SUCCESS = 3;
	public static final int STAT_FAILED = 4;
	public static final int STAT_SENT_WITH_ERRORS = 5;
	public static final int STAT_RETRY_PAUSED = 6;
	public static final int STAT_FAILED_FOR_DEPENDENCY = 7;

	/**
	 * Seconds each retry loop sleeps after a transient database error before trying the query
	 * again.
	 */
	private static final int DB_WAIT_SEC = 30;
	/**
	 * Pattern stringOf uses to render every Date as a quoted SQL literal.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// DB columns
	private static final String ID = "ID";
	private static final String PACKAGE_ID = "PACKAGE_ID";
	private static final String PACKAGE_VERSION = "PACKAGE_VERSION";
	private static final String EXPORT_TYPE = "EXPORT_TYPE";
   private static final String STATUS = "STATUS";
   private static final String START_DATE = "START_DATE";
   private static final String END_DATE = "END_DATE";
   private static final String SCHEDULE_TIME = "SCHEDULE_TIME";
   private static final String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
   private static final String EARLIEST_RETRY_TIME = "EARLIEST_RETRY_TIME";
   private static final String RETRY_COUNT = "RETRY_COUNT";
   private static final String EXPORT_ID = "EXPORT_ID";
	/**
	 * This order sets the column order of every generated SELECT, INSERT and UPDATE. Each entry
	 * must be known to colVal, or the writers drop it after a logged warning.
	 */
	private static final String[] DB_COLUMNS = new String[] {
		ID,
		PACKAGE_ID,
		PACKAGE_VERSION,
		EXPORT_TYPE,
		STATUS,
		START_DATE,
		END_DATE,
		SCHEDULE_TIME,
		LAST_UPDATE_TIME,
		EARLIEST_RETRY_TIME,
		RETRY_COUNT,
      EXPORT_ID
	};

	private static final Logger log = Logger.getLogger(Export.class);

	private int id;
	private String packageId;
	/**
	 * -1 marks the version as unset: sqlVal rejects negatives, so insert and update leave the
	 * column out and toString hides it. The other int fields start at 0, which counts as a real
	 * value.
	 */
	private int packageVersion = -1;
	private int exportType;
   private int status;
   private Date startDate;
   private Date endDate;
   private Date scheduleTime;
   private Date lastUpdateTime;
   private Date earliestRetryTime;
   private int retryCount;
   private int exportId;

	public Export()
	{
	}

	/**
	 * Copies field by field through set(Export), so the Date objects are shared with the source
	 * rather than duplicated.
	 */
	public Export clone()
	{
		Export result = new Export();
		result.set(this);
		return result;
	}


	public void setId(int val)
	{
		this.id = val;
	}
	public void setPackageId(String val)
	{
		this.packageId = val;
	}
	public void setPackageVersion(int val)
	{
		this.packageVersion = val;
	}
	public void setExportType(int val)
	{
		this.exportType = val;
	}
	public void setStatus(int val)
	{
		this.status = val;
	}
	public void setStartDate(Date val)
	{
		this.startDate = val;
	}
	public void setEndDate(Date val)
	{
		this.endDate = val;
	}
	public void setScheduleTime(Date val)
	{
		this.scheduleTime = val;
	}
	public void setLastUpdateTime(Date val)
	{
		this.lastUpdateTime = val;
	}
	public void setEarliestRetryTime(Date val)
	{
		this.earliestRetryTime = val;
	}
	public void setRetryCount(int val)
	{
		this.retryCount = val;
	}

	public int getId()
	{
		return this.id;
	}
	public String getPackageId()
	{
		return this.packageId;
	}
	public int getPackageVersion()
	{
		return this.packageVersion;
	}
	public int getExportType()
	{
		return this.exportType;
	}
	public int getStatus()
	{
		return this.status;
	}
	public Date getStartDate()
	{
		return this.startDate;
	}
	public Date getEndDate()
	{
		return this.endDate;
	}
	public Date getScheduleTime()
	{
		return this.scheduleTime;
	}
	public Date getLastUpdateTime()
	{
		return this.lastUpdateTime;
	}
	public Date getEarliestRetryTime()
	{
		return this.earliestRetryTime;
	}
	public int getRetryCount()
	{
		return this.retryCount;
	}


	/**
	 * Each column is read in its own try, so a missing column or a failed read leaves only that
	 * field at its previous value. A SQL NULL in an int column comes back from getInt as 0, while
	 * a NULL date makes getDate throw, so the old date is kept.
	 */
	public void set(ResultSet rs)
		throws SQLException
	{
		rs.getMetaData().getColumnCount();
		try
		{
			setId(rs.getInt(ID));
		}
		catch(Exception e)
		{
		}
		try
		{
			setPackageId(rs.getString(PACKAGE_ID));
		}
		catch(Exception e)
		{
		}
		try
		{
			setPackageVersion(rs.getInt(PACKAGE_VERSION));
		}
		catch(Exception e)
		{
		}
		try
		{
			setExportType(rs.getInt(EXPORT_TYPE));
		}
		catch(Exception e)
		{
		}
		try
		{
			setStatus(rs.getInt(STATUS));
		}
		catch(Exception e)
		{
		}
		try
		{
			setStartDate(getDate(rs, START_DATE));
		}
		catch(Exception e)
		{
		}
		try
		{
			setEndDate(getDate(rs, END_DATE));
		}
		catch(Exception e)
		{
		}
		try
		{
			setScheduleTime(getDate(rs, SCHEDULE_TIME));
		}
		catch(Exception e)
		{
		}
		try
		{
			setLastUpdateTime(getDate(rs, LAST_UPDATE_TIME));
		}
		catch(Exception e)
		{
		}
		try
		{
			setEarliestRetryTime(getDate(rs, EARLIEST_RETRY_TIME));
		}
		catch(Exception e)
		{
		}
		try
		{
			setRetryCount(rs.getInt(RETRY_COUNT));
		}
		catch(Exception e)
		{
		}
		try
		{
			this.exportId = rs.getInt(EXPORT_ID);
		}
		catch(Exception e){
		}

	} // set(ResultSet)

	/**
	 * Not null-tolerant: for a NULL column getTimestamp returns null and getTime() throws
	 * NullPointerException, which set(ResultSet) swallows.
	 */
	private static Date getDate(ResultSet rs, String colName)
		throws SQLException
	{
		return new Date(rs.getTimestamp(colName).getTime());
	}

	/**
	 * Index-based variant that returns null for a NULL column; getMinScheduleTime reads through it
	 * and then checks wasNull.
	 */
	private static Date getDate(ResultSet rs, int colnum)
		throws SQLException
	{
		Timestamp ts = rs.getTimestamp(colnum);
		return ts == null ? null : new Date(ts.getTime());
	}

	/**
	 * Overwrites every field, nulls and negatives included, unlike update(Export), which merges.
	 */
	public void set(Export other)
	{
		this.setId(other.getId());
		this.setPackageId(other.getPackageId());
		this.setPackageVersion(other.getPackageVersion());
		this.setExportType(other.getExportType());
		this.setStatus(other.getStatus());
		this.setStartDate(other.getStartDate());
		this.setEndDate(other.getEndDate());
		this.setScheduleTime(other.getScheduleTime());
		this.setLastUpdateTime(other.getLastUpdateTime());
		this.setEarliestRetryTime(other.getEarliestRetryTime());
		this.setRetryCount(other.getRetryCount());
		this.exportId = other.exportId;
	} // set(Export)

	/**
	 * Copies only the fields of other that look set: ints above -1 and non-null strings and dates.
	 * exportId is always copied. A new Export holds 0 in id, export type, status and retry count,
	 * so merging one writes those zeros; only packageVersion starts at -1 and is skipped.
	 */
	public void update(Export other)
	{
		if (other.getId() > (-1)) {
		  this.setId(other.getId());
		}
		if (other.getPackageId() != null) {
			this.setPackageId(other.getPackageId());
		}
		if (other.getPackageVersion() > (-1)) {
			this.setPackageVersion(other.getPackageVersion());
		}
		if (other.getExportType() > (-1)) {
			this.setExportType(other.getExportType());
		}
		if (other.getStatus() > (-1)) {
			this.setStatus(other.getStatus());
		}
		if (other.getStartDate() != null) {
			this.setStartDate(other.getStartDate());
		}
		if (other.getEndDate() != null) {
			this.setEndDate(other.getEndDate());
		}
		if (other.getScheduleTime() != null) {
			this.setScheduleTime(other.getScheduleTime());
		}
		if (other.getLastUpdateTime() != null) {
			this.setLastUpdateTime(other.getLastUpdateTime());
		}
		if (other.getEarliestRetryTime() != null) {
			this.setEarliestRetryTime(other.getEarliestRetryTime());
		}
		if (other.getRetryCount() > (-1)) {
			this.setRetryCount(other.getRetryCount());
		}
		this.exportId = other.exportId;
	} // update(Export)

	public void select()
		throws SQLException
	{
		try
		{
			// colVal(ID) runs before the loop, so a negative id throws NullPointerException here,
			// and the outer catch turns it into SQLException.
			String sql = String.format("SELECT %s FROM EXPORT_QUEUE WHERE ID=%s", selectCols(), colVal(ID));
			DBManager dbManager = null;
			while (true)
			{
				try
				{
					// Fetched on every pass because the finally block frees the manager's
					// resources after each attempt, including the pass that retries when
					// executeQuery returns no ResultSet.
					dbManager = getDbManager();
					ResultSet rs = dbManager.executeQuery(sql);
					// no result set: query again
					if (rs == null) continue;
					// With no matching row the fields stay untouched and the method still returns
					// normally.
					if (rs.next()) set(rs);
					rs.close();
					return;
				}
				catch (SQLTransientException e)
				{
					log.error(e.getMessage(), e);
					// Checked after the sleep, so an interrupt during the wait rethrows the
					// transient error instead of starting another pass.
					doze(DB_WAIT_SEC);
					if (Thread.currentThread().isInterrupted()) throw e;
				}
				catch (SQLException e)
				{
					log.warn(String.format("%s - SQL: %s", e, sql));
					log.debug(StringTools.stackTrace(e));
					throw e;
				}
				finally
				{
					// dbManager is still null if getDbManager failed on the first pass; the empty
					// catch absorbs the NullPointerException that follows.
					try {dbManager.freeResources();} catch (Exception e2){}
				}
			}	// while(true)
		}
		catch (NullPointerException npe)
		{
			throw new SQLException("Select failed: keys values missing: ID/VERSION");
		}
	} // select()

	/**
	 * @return number of rows added: normally 1
	 * @throws SQLException
	 * as a side-effect, the current object will be update to the
	 * values of the row just inserted.
	 */
	public int insert()
		throws SQLException
	{
		int result = 0;
		// Stamped before the column loop so LAST_UPDATE_TIME is always among the inserted columns.
		this.setLastUpdateTime(new Date());
		String columns = "";
		String values = "";
		for (String col : DB_COLUMNS)
		{
			try
			{
				// packageId is held as hex text, so UNHEX turns it back into binary for the stored
				// row.
				if (PACKAGE_ID.equals(col))
				{
					values += String.format(",UNHEX(%s)", colVal(col));
					columns += String.format(",%s", col);
				}
				else
				{
					values += String.format(",%s", colVal(col));
					columns += String.format(",%s", col);
				}
			}
			catch (Exception e)
			{
				// ignore missing col
			}
		}
		// Every column was appended with a leading comma; removing the first gives, for id 0 and
		// version 3, columns starting "ID,PACKAGE_ID,PACKAGE_VERSION" and values starting
		// "0,UNHEX(...),3".
		columns = columns.replaceFirst("^,", "");
		values = values.replaceFirst("^,", "");
		String sql = String.format("INSERT EXPORT_QUEUE (%s) VALUES (%s)", columns, values);
		// The generated ID is not returned, so the newest row with the same package id and version
		// (when the version is set) is read back to fill in ID and the other fields.
		if (dbUpdate(sql) > 0)
		{
			String pkgid = String.format("PACKAGE_ID=UNHEX(%s)", colVal(PACKAGE_ID));
			String version = getPackageVersion() > (-1) ? String.format(" and PACKAGE_VERSION=%s", colVal(PACKAGE_VERSION)) : "";
			// Descending ID order puts the highest matching ID first, and only that first row is
			// used.
			Iterator<Export> iterator = select(String.format("%s%s ORDER BY ID DESC", pkgid, version)).iterator();
			if (iterator.hasNext()) {
				Export e = iterator.next();
				//update the current object's fields to the values, which just got inserted
				this.set(e);
				// 1 is returned only when the read-back finds a row; an insert whose row cannot be
				// found again returns 0.
				result = 1;
			}
		}
		return result;
	} // insert()

	/**
	 * @return number of rows added: normally 1
	 * @throws SQLException
	 */
	public int archive()
		throws SQLException
	{
		int result = 0;
		String columns = "";
		String values = "";
		//first remove prior archive entry if it exists
		String sql = String.format("DELETE FROM EXPORT_QUEUE_HISTORY WHERE ID=%s", this.getId());
		log.debug("archive(): " + sql);
		try
		{
			// A failed delete is only logged, and its count is replaced by the insert's below, so
			// the history insert runs either way.
			result = dbUpdate(sql);
		}
		catch (Exception e)
		{
			log.warn(e);
		}
		//then archive
		for (String col : DB_COLUMNS)
		{
			try
			{
				// The same UNHEX conversion as insert, so the history row stores PACKAGE_ID in the
				// same binary form as the queue.
				if (PACKAGE_ID.equals(col))
				{
					values = String.format("%s,UNHEX(%s)", values, colVal(col));
					columns = String.format("%s,%s", columns, col);
				}
				else
				{
					values = String.format("%s,%s", values, colVal(col));
					columns = String.format("%s,%s", columns, col);
				}
			}
			catch (Exception e)
			{
				// ignore missing col
			}
		}
		columns = columns.replaceFirst("^,", "");
		values = values.replaceFirst("^,", "");
		// The queue row itself stays in EXPORT_QUEUE; only a copy is written to history.
		sql = String.format("INSERT INTO EXPORT_QUEUE_HISTORY (%s) VALUES (%s)", columns, values);
		log.debug("archive(): SQL: " + sql);
		result = dbUpdate(sql);
		return result;
	} // archive()

	public int update()
		throws SQLException
	{
		// Stamping first means the SET clause always contains LAST_UPDATE_TIME, so the static
		// update never receives an empty clause.
		this.setLastUpdateTime(new Date());
		int result = 0;
		try
		{
			String thisRow = String.format("ID=%s", colVal(ID));
			String setClause = "";
			for (String col : DB_COLUMNS)
			{
				// can't update key column
				if (!ID.equals(col))
				{
					try
					{
						if (PACKAGE_ID.equals(col))
						{
							setClause += String.format(",%s=UNHEX(%s)", col, colVal(col));
						}
						else
						{
							setClause += String.format(",%s=%s", col, colVal(col));
						}
					}
					catch (Exception e)
					{
						// ignore NullPointerExcecption for columns with null
						// values
					} // catch
				} // if not ID
			} // for loop for DB_COLUMNS
			// Null or negative fields are missing from the clause, so the database keeps their old
			// values; this method cannot set a column to NULL.
			setClause = setClause.replaceFirst("^,", "");
			result = update(setClause, thisRow);
		}
		catch (NullPointerException e)
		{
			// Reached only when colVal(ID) rejects a negative id, because the other columns'
			// exceptions are caught inside the loop.
			throw new SQLException("Update failed: keys values missing: ID");
		}
		return result;
	} // update()

	/**
	 * @return number of rows deleted -- should only be 1
	 * @throws SQLException
	 */
	public int delete()
		throws SQLException
	{
		int result = 0;
		try
		{
			// A negative id makes colVal throw; the catch turns that into SQLException, and no
			// DELETE is issued.
			String id = colVal(ID);
			String thisRow = String.format("ID=%s", id);
			result = delete(thisRow);
		}
		catch (NullPointerException npe)
		{
			throw new SQLException("Delete failed: keys values missing: ID/VERSION");
		}
		return result;
	} // delete()

	/**********************************
	 * toString functions
	 **********************************/
	private String toString(String name, int value)
	{
		// Negative ints print nothing, in line with the -1 "unset" convention.
		return value < 0 ? "" : toString(name, Integer.toString(value));
	}

	private String toString(String name, long value)
	{
		return value < 0L ? "" : toString(name, Long.toString(value));
	}

	private String toString(String name, String value)
	{
		// The name is padded or cut to exactly 40 characters, then the value and a line separator
		// follow; STATUS 3 prints "STATUS", 34 spaces, then " 3".
		return value == null ? "" : String.format("%-40.40s %s%n", name, value);
	}

	private String toString(String name, Date value)
	{
		return value == null ? "" : toString(name, StringTools.stringOf(value));
	}

	private String toString(String name, boolean value)
	{
		return toString(name, Boolean.toString(value));
	}

	/**
	 * Lists only fields that hold values. A default object still shows lines for its zero-valued
	 * ints, which are id, export type, status, retry count and export id.
	 */
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append(toString(ID, getId()));
		result.append(toString(PACKAGE_ID, getPackageId()));
		result.append(toString(PACKAGE_VERSION, getPackageVersion()));
		result.append(toString(EXPORT_TYPE, getExportType()));
		result.append(toString(STATUS, getStatus()));
		result.append(toString(START_DATE, getStartDate()));
		result.append(toString(END_DATE, getEndDate()));
		result.append(toString(SCHEDULE_TIME, getScheduleTime()));
		result.append(toString(LAST_UPDATE_TIME, getLastUpdateTime()));
		result.append(toString(EARLIEST_RETRY_TIME, getEarliestRetryTime()));
		result.append(toString(RETRY_COUNT, getRetryCount()));
		result.append(toString(EXPORT_ID, this.exportId));
		return result.toString();
	}

	/**************************************************************
	 * colVal(colName) and the sqlVal functions convert values
	 * of column to SQL level values suitable for INSERT or UPDATE.
	 * Unrecognized column names will cause
	 * NullPointerException to be thrown
	 ***************************************************************/
	private String colVal(String colName)
	{
		// Upper-casing makes the lookup case-insensitive, so "status" and "STATUS" resolve the
		// same way.
		String col = colName.toUpperCase();
		if (ID.equals(col))
			return sqlVal(getId());
		if (PACKAGE_ID.equals(col))
			return sqlVal(getPackageId());
		if (PACKAGE_VERSION.equals(col))
			return sqlVal(getPackageVersion());
		if (EXPORT_TYPE.equals(col))
			return sqlVal(getExportType());
		if (STATUS.equals(col))
			return sqlVal(getStatus());
		if (START_DATE.equals(col))
			return sqlVal(getStartDate());
		if (END_DATE.equals(col))
			return sqlVal(getEndDate());
		if (SCHEDULE_TIME.equals(col))
			return sqlVal(getScheduleTime());
		if (LAST_UPDATE_TIME.equals(col))
			return sqlVal(getLastUpdateTime());
		if (EARLIEST_RETRY_TIME.equals(col))
			return sqlVal(getEarliestRetryTime());
		if (RETRY_COUNT.equals(col))
			return sqlVal(getRetryCount());
		// The else pairs only with this check; every matched branch returns, so falling through
		// means the name is unknown.
		if (EXPORT_ID.equals(col))
         return sqlVal(this.exportId);
      else
			log.warn("unrecognized column name: '" + colName + "'");
		// NullPointerException is the shared "no value" signal: callers catch it either to skip a
		// column or to report missing keys.
		throw new NullPointerException();
	} // colVal(colName)

	private static String stringOf(Date val)
	{
		// A null date makes format throw NullPointerException, which the writers treat the same as
		// a missing value.
		return new SimpleDateFormat(DATE_FORMAT).format(val);
	}

	/**
	 * return the sql-level representation where characters such as "'"
	 * are escaped
	 */
	public static String text(String text)
	{
		// returns the SQL-escaped representation of the string
		return SQLTools.text(text);
	}

	private static String sqlVal(String val)
	{
		// Escaping is delegated to text before the value is wrapped in single quotes.
		return String.format("'%s'", text(val));
	}

	private static String sqlVal(Date val)
	{
		return sqlVal(stringOf(val));
	}

	private static String sqlVal(boolean val)
	{
		// Booleans are written as 1 or 0.
		return String.format("%s", (val ? 1 : 0));
	}

	private static String sqlVal(int val)
	{
		// Negative values, such as the default packageVersion of -1, throw so the column counts as
		// absent; 0 is accepted and written.
		if (val < 0)
			throw new NullPointerException();
		return String.format("%s", val);
	}

	private static String sqlVal(long val)
	{
		if (val < 0L)
			throw new NullPointerException();
		return String.format("%s", val);
	}

	/**
	 * HEX(PACKAGE_ID) is aliased back to PACKAGE_ID so set(ResultSet) can read it by name; the
	 * list begins "ID,HEX(PACKAGE_ID) PACKAGE_ID,PACKAGE_VERSION".
	 */
	private static String selectCols()
	{
		String result = "";
		for (String s : DB_COLUMNS)
		{
			if (PACKAGE_ID.equals(s))
			{
				result += String.format(",HEX(%s) %s", s, s);
			}
			else
			{
				result += String.format(",%s", s);
			}
		}
		result = result.replaceFirst("^,", "");
		return result;
	}

	private static DBManager getDbManager()
		throws SQLException
	{
		DBManager dbManager = null;
		try
		{
			dbManager = DBConfig.getInstance().getDBManager();
			// A missing manager is raised as transient so the callers' retry loops wait and try
			// again instead of failing.
			if (dbManager == null) throw new SQLTransientException();
		}
		catch (SQLException e)
		{
			// Any SQLException from getting the manager is rewrapped as transient for the same
			// reason.
			throw new SQLTransientException(e);
		}
		return dbManager;
	} // getDbManager()

	public static Date getMinScheduleTime()
		throws SQLException
	{
		Date result = null;
		DBManager dbManager = null;
		// Column 1 is the earliest schedule time minus 2 seconds; column 2 is the database clock
		// minus 2 seconds.
		String qry = "SELECT DATE_SUB(MIN(SCHEDULE_TIME), " +
			"\tINTERVAL 2 SECOND), DATE_SUB(sysdate(), " +
			"\t\t\tINTERVAL 2 SECOND)  FROM EXPORT_QUEUE";
		while (true)
		{
			try
			{
				dbManager = getDbManager();
				ResultSet rs = dbManager.executeQuery(qry);
				// no row: query again
				if (rs == null || !rs.next()) continue;
				result = getDate(rs, 1);
				// wasNull refers to column 1, just read. With an empty queue MIN is NULL, so the
				// clock minus 2 seconds is returned; otherwise an earliest schedule of T gives T
				// minus 2 seconds.
				if (rs.wasNull()) {
					result = getDate(rs, 2);
				}
				return result;
			}
			catch (SQLTransientException e)
			{
				// retry on DB errors
				log.warn(e.getMessage(), e);
				doze(DB_WAIT_SEC);
				if (Thread.currentThread().isInterrupted()) throw e;
			}
			catch (SQLException e)
			{
				log.error(String.format("%s - SQL:%s", e, qry));
				log.debug(StringTools.stackTrace(e));
				throw e;
			}
			finally
			{
				try {dbManager.freeResources();} catch (Exception e2){}
			}
		}
	}

	/**
	 * where-clause is SQL expression in text format, to be included after
	 * the WHERE keyword
	 */
	public static ArrayList<Export> select(String whereClause)
		throws SQLException
	{
		return select(whereClause, 0);
	}

	public static ArrayList<Export> select(String whereClause, int rowLimit)
		throws SQLException
	{
		ArrayList<Export> result = new ArrayList<Export>();
		String sql = String.format("SELECT %s FROM EXPORT_QUEUE", selectCols());
		// A null or blank clause selects the whole table.
		if (whereClause != null && whereClause.trim().length() > 0)
			sql = String.format("%s WHERE %s", sql, whereClause);
		// A rowLimit of 0 or below adds no LIMIT.
		if (rowLimit > 0)
			sql = String.format("%s LIMIT %s", sql, rowLimit);
		DBManager dbManager = null;
		while (true)
		{
			try
			{
				dbManager = getDbManager();
				ResultSet rs = dbManager.executeQuery(sql);
				// A null ResultSet yields an empty list rather than another attempt.
				while (rs != null && rs.next())
				{
					Export e = new Export();
					e.set(rs);
					result.add(e);
				}
				return result;
			}
			catch (SQLTransientException e)
			{
				// retry on DB errors
				log.warn(e.getMessage(), e);
				doze(DB_WAIT_SEC);
				if (Thread.currentThread().isInterrupted()) throw e;
			}
			catch (SQLException e)
			{
				log.error(String.format("%s - SQL:%s", e, sql));
				log.debug(StringTools.stackTrace(e));
				throw e;
			}
			finally
			{
				try {dbManager.freeResources();} catch (Exception e2){}
			}
		}
	}

	/**
	 * Unlike the other reads there is no retry loop: a transient error is logged and rethrown like
	 * any other SQLException.
	 */
	public static String selectLocation(String id)
		throws SQLException
	{
		String result = "";
		// A null id becomes the literal NULL, and ID=NULL matches no row in SQL, so the empty
		// string is returned.
		String sql = String.format("SELECT NAME FROM EXPORT_SETTING WHERE ID=%s",
			id == null ? "NULL" : sqlVal(id));
		DBManager dbManager = null;
        try
		{
        	dbManager = getDbManager();
			ResultSet rs = dbManager.executeQuery(sql);
			while (rs != null && rs.next())
			{
				// With several rows the last NAME wins; with none the empty string is returned.
				result = rs.getString(1);
			}
			return result;
		}
		catch (SQLException e)
		{
			log.error(String.format("%s - SQL:%s", e, sql));
			log.debug(StringTools.stackTrace(e));
			throw e;
		}
		finally
		{
			try {dbManager.freeResources();} catch (Exception e2){}
		}
	}

	public static ArrayList<Export> select(Package p)
		throws SQLException
	{
		// UNHEX turns the hex package id back into the stored binary form for the comparison.
		String where = String.format("PACKAGE_ID=UNHEX(%s) and PACKAGE_VERSION = %s",
			sqlVal(p.getId()), sqlVal(p.getVersion()));
		return select(where);
	}

	/**
	 * USE CAREFULLY: this method has no 'are you sure' to make extra
	 * sure that the whereClause is valid: so please verify by calling select
	 * first
	 */
	public static int archive(String whereClause)
	{
		// Copies each matching row to history one at a time. The first SQLException ends the loop
		// and is only logged. The queue rows are not deleted.
		try
		{
			for (Export e : select(whereClause))
			{
				e.archive();
			}
		}
		catch (SQLException e)
		{
			log.warn(String.format("Archive failed: %s WHERE: %s", e, whereClause));
		}
		return -1;
	}

	/**
	 * USE CAREFULLY: this method has no 'are you sure' to make extra
	 * sure that the whereClause is valid: so please verify by calling select
	 * first
	 */
	public static int delete(String whereClause)
		throws SQLException
	{
		// A blank clause returns -1 without running anything, so a DELETE without WHERE is never
		// issued.
		if (whereClause == null || whereClause.trim().length() == 0) return -1;
		String sql = String.format("DELETE FROM EXPORT_QUEUE WHERE %s", whereClause);
		return dbUpdate(sql);
	}

	public static int update(String setClause, String whereClause)
		throws SQLException
	{
		// If either clause is blank, -1 is returned and no statement runs, so an UPDATE without
		// WHERE is never issued.
		if (setClause == null || setClause.trim().length() == 0 ||
			whereClause == null || whereClause.trim().length() == 0) return -1;
		String sql = String.format("UPDATE EXPORT_QUEUE SET %s WHERE %s", setClause, whereClause);
		return dbUpdate(sql);
	}

	private static int dbUpdate(String sql)
		throws SQLException
	{
		// Passes the count returned by SQLTools back to insert, update, delete and archive.
		return SQLTools.dbUpdate(sql);
	}

	private static void doze(int sec)
	{
		// An interrupt ends the wait early and is kept, so the retry loop stops.
		try {Thread.sleep(sec*1000);} catch (InterruptedException e){ Thread.currentThread().interrupt(); }
	}

	public static void main(String[] arg)
	{
	}

	public int getExportId() {
		return exportId;
	}

	public void setExportId(int exportId) {
		this.exportId = exportId;
	}
}
