package com.galdedex.receiver.daemon;

import com.galdedex.receiver.database.DBManager;
import com.galdedex.receiver.util.DBConfig;
import com.galdedex.receiver.util.StringTools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTransientException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 *	Package entity class
 */

public class PackageTrack {

	//------------------------------------------------------------------------
	// Public constants
	//------------------------------------------------------------------------

	//	package file names
	public static final String ADI_XML = "ADI.XML";
	public static final String CHANGE_XML = "CHANGE.XML";
	public static final String CHANGE_DTD = "CHANGE.DTD";

	public static final String NON_VOD = "Non-VOD";

	//	package metadata versions
	public static final String TYPE_ADI13 = "ADI 1.3";
	public static final String TYPE_VOD10 = "CableLabsVOD1.0";
	public static final String TYPE_VOD11 = "CableLabsVOD1.1";
	public static final String TYPE_VOD20 = "CableLabsVOD2.0";

	public static final String KEY_FILE = ".key";

	public static final String ELTK_FILE = "/opt/cms-dr/etc/.eltk";
	

	//	Values for ACTION field
	public static final int ACTION_CATCH = 0;		// download package
	public static final int ACTION_IMPORT = 1;	// import package
	public static final int ACTION_EXPORT = 2;	// export package
	public static final int ACTION_DELETE = 3;	// delete package

	//  Values for TYPE field
	public static final int TYPE_MANUAL = 0;
	public static final int TYPE_AUTO = 1;


	//------------------------------------------------------------------------
	// Private fields
	//------------------------------------------------------------------------

	private static final int DB_WAIT_SEC = 30;
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final String ID = "ID";									// id of tuple in db table
	private static final String PACKAGE_ID = "PACKAGE_ID";					// id of the package
	private static final String PACKAGE_VERSION = "PACKAGE_VERSION";		// version of the package
	private static final String ACTION = "ACTION";							// enum action code
	private static final String TYPE = "TYPE";								// enum package type
	private static final String PACKAGE_ASSOCIATED = "PACKAGE_ASSOCIATED";	// associated flag (0=false, 1=true)
	private static final String METADATA = "METADATA";						// source metadata standard (ADI 1.3, CableLabs1.0, etc...)
	private static final String START_TIME = "START_TIME";					// start time for package tasks
	private static final String END_TIME = "END_TIME";						// end time for package tasks
	private static final String RESULT = "RESULT";							// result of tasks (1=true, 0=false)
	private static final String REASON = "REASON";							// reason tasks terminated abnormally
	private static final String EXPORT_ID = "EXPORT_ID";					// ID of export profile or routing system
	private static final String EXPORT_LOCATION = "EXPORT_LOCATION";		// location of exported package

	private static final String DB_COLS =  String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
		ID, PACKAGE_ID, PACKAGE_VERSION, ACTION, TYPE, PACKAGE_ASSOCIATED, METADATA, START_TIME,
		END_TIME, RESULT, REASON, EXPORT_ID, EXPORT_LOCATION);

	private static final Logger log = Logger.getLogger(PackageTrack.class);

	private int id = -1;
	private String pkgId;
	private int pkgVersion = -1;
	private int action = -1;
	private int type = -1;
	private int pkgAssociated = -1;
	private String metadata;
	private Date startTime;
	private Date endTime;

	private boolean result = false;
	private String reason;
	private int expId = -1;
	private String expLocation;


	//------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------

	public PackageTrack() {
	}

	/**
	 *	Builds a PackageTrack object from a Package object.  Automatically inserts record
	 *	into the db.
	 *	@param	expPkg		Descriptor of the package just exported or navigated
	 *	@param	action		Package Track action code
	 *	@param	type		Package Track type code
	 *	@param	start		Start time of process
	 *	@param	end			End time of process
	 *	@param	result		True / False indicator of completeion success
	 *	@param	reason		Reason for unsuccessful completein
	 *	@param	expId		ID of export profile or routing system
	 *	@param	expLocation	Local path of exported package
	 */
	public static PackageTrack insert(final Package expPkg, final int action, final int type,
		final Date start, final Date end, final boolean result, final String reason, final int expId,
		final String expLocation) {
		PackageTrack pkgTrack = new PackageTrack();
		pkgTrack.set(expPkg, action, type);
		pkgTrack.setStartTime(start);
		pkgTrack.setEndTime(end);
		pkgTrack.setResult(result);
		pkgTrack.setReason(reason);
		pkgTrack.setExpId(expId);
		pkgTrack.setExpLocation(expLocation);
		pkgTrack.insert();
		return pkgTrack;
	}

	/**
	 *	Constructor that builds a PackageTrack object from a Package object.  Does not auto-insert a record
	 *	into the db.
	 *	@param	p			Descriptor of the package
	 *	@param	action		Package-Track action code
	 *	@param	type		Package-Track type code
	 */
	public PackageTrack(final Package p, final int action, final int type) {
		this.set(p, action, type);
	}

	@Override
	public PackageTrack clone() {
		PackageTrack result = new PackageTrack();
		result.set(this);
		return result;
	}	


	//------------------------------------------------------------------------
	// Setters
	//------------------------------------------------------------------------

	/**
	 *	Sets the id value.
	 */
	public void setId(final int val) {
		this.id = val;
	}

	/**
	 *	Sets the pkgId value.
	 */
	public void setPackageId(final String val) {
		this.pkgId = val;
	}

	/**
	 *	Sets the pkgVersion value.
	 */
	public void setPackageVersion(final int val) {
		this.pkgVersion = val;
	}

	/**
	 *	Sets the action value.
	 */
	public void setAction(final int val) {
		this.action = val;
	}

	/**
	 *	Sets the type value.
	 */
	public void setType(final int val) {
		this.type = val;
	}

	/**
	 *	Sets the pkgAssociated value.
	 */
	public void setPackageAssociated(final int val) {
		this.pkgAssociated = val;
	}

	/**
	 *	Sets the metadata value.
	 */
	public void setMetadata(final String val) {
		this.metadata = val;
	}

	/**
	 *	Sets the startTime value.
	 */
	public void setStartTime(final Date val) {
		this.startTime = val;
	}

	/**
	 *	Sets the endTime value.
	 */
	public void setEndTime(final Date val) {
		this.endTime = val;
	}

	/**
	 *	Sets the result value.
	 */
	public void setResult(final boolean val) {
		this.result = val;
	}

	/**
	 *	Sets the reason value.
	 */
	public void setReason(final String val) {
		this.reason = val;
	}

	/**
	 *	Sets the expId value.
	 */
	public void setExpId(final int val) {
		this.expId = val;
	}

	/**
	 *	Sets the expLocation value.
	 */
	public void setExpLocation(final String val) {
		this.expLocation = val;
	}


	//------------------------------------------------------------------------
	// Getters
	//------------------------------------------------------------------------

	/**
	 *	Gets the id value.
	 */
	public int getId() {
		return this.id;
	}

	/**
	 *	Gets the pkgId value.
	 */
	public String getPackageId() {
		return this.pkgId;
	}

	/**
	 *	Gets the pkgVersion value.
	 */
	public int getPackageVersion() {
		return this.pkgVersion;
	}

	/**
	 *	Gets the action value.
	 */
	public int getAction() {
		return this.action;
	}

	/**
	 *	Gets the type value.
	 */
	public int getType() {
		return this.type;
	}

	/**
	 *	Gets the pkgAssociated value.
	 */
	public int getPackageAssociated() {
		return this.pkgAssociated;
	}

	/**
	 *	Gets the metadata value.
	 */
	public String getMetadata() {
		return this.metadata;
	}

	/**
	 *	Gets the startTime value.
	 */
	public Date getStartTime() {
		return this.startTime;
	}

	/**
	 *	Gets the endTime value.
	 */
	public Date getEndTime() {
		return this.endTime;
	}

	/**
	 *	Gets the result value.
	 */
	public boolean getResult() {
		return this.result;
	}

	/**
	 *	Gets the reason value.
	 */
	public String getReason() {
		return this.reason;
	}

	/**
	 *	Gets the expId value.
	 */
	public int getExpId() {
		return this.expId;
	}

	/**
	 *	Gets the expLocation value.
	 */
	public String getExpLocation() {
		return this.expLocation;
	}


	//------------------------------------------------------------------------
	// Public methods
	//------------------------------------------------------------------------

	/**
	 *	Sets attributes of this instance based on values from a ResultSet object.  Columns that cannot be
	 *	read leave the respective variables unchanged.
	 *	@param  rs           used to determine column values
	 *	@throws SQLException thrown if unexpected error with rs
	 */
	public void set(final ResultSet rs) throws SQLException {

		//  some JDBC drivers throw an SQLException if an invalid column is referenced
		rs.getMetaData().getColumnCount();

		try { this.setId(rs.getInt(ID)); } catch (Exception e) { }
		try { this.setPackageId(rs.getString(PACKAGE_ID)); } catch (Exception e) { }
		try { this.setPackageVersion(rs.getInt(PACKAGE_VERSION)); } catch (Exception e) { }
		try { this.setAction(rs.getInt(ACTION)); } catch (Exception e) { }
		try { this.setType(rs.getInt(TYPE)); } catch (Exception e) { }
		try { this.setPackageAssociated(rs.getInt(PACKAGE_ASSOCIATED)); } catch (Exception e) { }
		try { this.setMetadata(rs.getString(METADATA)); } catch (Exception e) { }
		try { this.setStartTime(getDate(rs, START_TIME)); } catch (Exception e) { }
		try { this.setEndTime(getDate(rs, END_TIME)); } catch (Exception e) { }
		try { this.setResult(rs.getBoolean(RESULT)); } catch (Exception e) { }
		try { this.setReason(rs.getString(REASON)); } catch (Exception e) { }
		try { this.setExpId(rs.getInt(EXPORT_ID)); } catch (Exception e) { }
		try { this.setExpLocation(rs.getString(EXPORT_LOCATION)); } catch (Exception e) { }

	}


	/**
	 *	Get a Date object
	 */
	private static Date getDate(final ResultSet rs, final String colName) throws SQLException {
		return new Date(rs.getTimestamp(colName).getTime());
	}


	/**
	 *	Get a Date object
	 */
	private static Date getDate(final ResultSet rs, final int colnum) throws SQLException {
		return new Date(rs.getTimestamp(colnum).getTime());
	}


	/**
	 *	Sets attributes of this instance based on a passed-in PackageTrack object.
	 *	@param  other  passed-in object
	 */
	public void set(final PackageTrack other) {
		this.setId(other.getId());
		this.setPackageId(other.getPackageId());
		this.setPackageVersion(other.getPackageVersion());
		this.setAction(other.getAction());
		this.setType(other.getType());
		this.setPackageAssociated(other.getPackageAssociated());
		this.setMetadata(other.getMetadata());
		this.setStartTime(other.getStartTime());
		this.setEndTime(other.getEndTime());
		this.setResult(other.getResult());
		this.setReason(other.getReason());
		this.setExpId(other.expId);
		this.setExpLocation(other.getExpLocation());
	}


	/**
	 *	Sets attributes of this instance based on a passed-in Package object.
	 *	@param  p       passed-in object
	 *	@param  action  Package-Track action value
	 *	@param  type    Package-Track type value
	 */
	public void set(final Package p, final int action, final int type) {
		this.setPackageId(p.getId());
		this.setPackageVersion(p.getVersion());
		this.setMetadata(p.getMetadata());
		this.setPackageAssociated(p.isAssociated() ? 1 : 0);
		this.setStartTime(new Date());
		this.setAction(action);
		this.setType(type);
	}


	/**
	 *	Updates the variables of this instance that are set (non-null / non-negative) in the passed-in object.
	 *	@param  other  passed-in object
	 */
	public void update(final PackageTrack other) {

		if (other.getId() > -1) this.setId(other.getId());
		if (other.getPackageId() != null) this.setPackageId(other.getPackageId());
		if (other.getPackageVersion() > -1) this.setPackageVersion(other.getPackageVersion());
		if (other.getAction() > -1) this.setAction(other.getAction());
		if (other.getType() > -1) this.setType(other.getType());
		if (other.getPackageAssociated() > -1) this.setPackageAssociated(other.getPackageAssociated());
		if (other.getMetadata() != null) this.setMetadata(other.getMetadata());
		if (other.getStartTime() != null) this.setStartTime(other.getStartTime());
		if (other.getEndTime() != null) this.setEndTime(other.getEndTime());

		this.setResult(other.getResult());

		if (other.getReason() != null) this.setReason(other.getReason());
		if (other.expId > -1) this.setExpId(other.expId);
		if (other.getExpLocation() != null) this.setExpLocation(other.getExpLocation());
	}


	/**
	 *	INSERTs a tuple representing this object into a DB, then if the insert success, re-select the object
	 *	as a double-check for return value.
	 *	NOTE: Java method has no concept of SQL enumerated values.  All non-negative ints are assumed to
	 *	have valid values.
	 *	@return Number of rows actually inserted
	 */
	public int insert() {

		String columns = "";
		String values = "";
		String sql;

		if (this.getEndTime() == null) this.setEndTime(new Date());

		//  columns without a value are left out
		for (String col : DB_COLS.split(",")) {
			try {
				if (PACKAGE_ID.equals(col)) {
					values += String.format(",UNHEX(%s)", colVal(col));
					columns += String.format(",%s", col);
				}
				else {
					values += String.format(",%s", colVal(col));
					columns += String.format(",%s", col);
				}
			}
			catch (Exception e) {
			}
		}
		columns = columns.replaceFirst("^,", "");
		values = values.replaceFirst("^,", "");
		sql = String.format("INSERT PACKAGE_TRACK (%s) VALUES (%s)", columns, values);

		try { 
			if (dbUpdate(sql) > 0) {
				//  insert probably worked
				String pkgid = String.format("PACKAGE_ID=UNHEX(%s)", colVal(PACKAGE_ID));
				String version = getPackageVersion() < 0 ? "1=1" : String.format("PACKAGE_VERSION=%s", colVal(PACKAGE_VERSION));
				String action = getAction() < 0 ? "1=1" : String.format("ACTION=%s", colVal(ACTION));
				String type = getType() < 0 ? "1=1" : String.format("TYPE=%s", colVal(TYPE));
				Iterator iterator = select(String.format("%s and %s and %s and %s ORDER BY ID DESC",
					pkgid, version, action, type)).iterator();
				if (iterator.hasNext()) {
					PackageTrack pt = (PackageTrack) iterator.next();
					this.set(pt);
				}
				else {
					return 0;
				}
			}
			else {
				return 0;
			}
			return 1;
		}
		catch (SQLException e) { 
			log.error(String.format("insert(%s): %s", sql, e.getMessage() + e.getCause())); 
			log.debug(StringTools.stackTrace(e));
			return 0;
		} 
	}


	/**
	 *	UPDATEs the tuple currently represented by this instance's ID.
	 *	NOTE: Java method has no concept of SQL enumerated values.  All non-negative ints are assumed to
	 *	have valid values.
	 *	@return Number of rows actually updated.
	 */
	public int update() {
		try {
			String setClause = "";
			String sql;
	
			for (String col : DB_COLS.split(",")) {
				if (!ID.equals(col)) {
					try {
						if (PACKAGE_ID.equals(col)) {
							setClause += String.format(",%s=UNHEX(%s)", col, colVal(col));
						}
						else {
							setClause += String.format(",%s=%s", col, colVal(col));
						}
					}
					catch (Exception e) {
					}
				}
			}
			setClause = setClause.replaceFirst("^,", "");
			sql = String.format("UPDATE PACKAGE_TRACK SET %s WHERE ID=%s", setClause, getId());
			return dbUpdate(sql);
		}
		catch (Exception e) {
			log.error(String.format("update() failed - %s", e.getMessage()));
			return 0;
		}
	}


	/**
	 *	DELETEs the tuple representing this object from the DB that matches the key values of this object.
	 */
	public int delete() throws SQLException {

		try {
			String thisRow = String.format("ID=%s", colVal("ID"));
			return delete(thisRow);
		}
		catch (Exception e) {
			log.error(String.format("delete() failed - %s", e.getMessage()));
			return 0;
		}

	}


	/**
	 *	"Texts" obscure SQL characters by preceding the character with an escape character.
	 */
	public static String text(final String text) {
		return SQLTools.text(text);
	}


	/**
	 *	Returns a String representation of an int.
	 *	@return  the indented name-value pair String representation (empty if attribute is uninitialized)
	 */
	private String toString(final String name, final int value ) {
		return (value < 0) ? "" : toString(name, Integer.toString(value));
	}


	/**
	 *	Returns a String representation of a long.
	 *	@return  the indented name-value pair String representation (empty if attribute is uninitialized)
	 */
	private String toString(final String name, final long value) {
		return (value < 0) ? "" : toString(name, Long.toString(value));
	}


	/**
	 *	Returns a String representation.
	 *	@return  the indented name-value pair String representation (empty if attribute is uninitialized)
	 */
	private String toString(final String name, final String value) {
		return (null == value) ? "" : String.format("%-40.40s %s%n", name, value);
	}

		
	/**
	 *	Returns a String representation of a Date.
	 *	@return  the indented name-value pair String representation (empty if attribute is uninitialized)
	 */
	private String toString(final String name, final Date value ) {
		return (null == value) ? "" : toString(name, StringTools.stringOf(value));
	}


	/**
	 *	Returns a String representation of a boolean.
	 *	@return  the indented name-value pair String representation
	 */
	private String toString(final String name, final boolean value) {
		return toString(name, Boolean.toString(value));
	}


	/**
	 *	Provides an indented list of all the object's attribute names and respective values.
	 *	This method is useful only for troubleshooting, since it provides minimal
	 *	amount of text formatting.  Assumes attribute value Strings do not contain embedded CRs.
	 */
	@Override
	public String toString() {

		StringBuffer result = new StringBuffer();

		result.append(this.toString(ID, this.getId()));
		result.append(this.toString(PACKAGE_ID, this.getPackageId()));
		result.append(this.toString(PACKAGE_VERSION, this.getPackageVersion()));
		result.append(this.toString(ACTION, this.getAction()));
		result.append(this.toString(TYPE, this.getType()));
		result.append(this.toString(PACKAGE_ASSOCIATED, this.getPackageAssociated()));
		result.append(this.toString(METADATA, this.getMetadata()));
		result.append(this.toString(START_TIME, this.getStartTime()));
		result.append(this.toString(END_TIME, this.getEndTime()));
		result.append(this.toString(RESULT, this.getResult()));
		result.append(this.toString(REASON, this.getReason()));
		result.append(this.toString(EXPORT_ID, this.expId));
		result.append(this.toString(EXPORT_LOCATION, this.getExpLocation()));

		return result.toString();

	}


	//------------------------------------------------------------------------
	// Private methods
	//------------------------------------------------------------------------

	/**
	 *	Returns a correctly formatted String representation of the named column's value in this object.
	 */
	private String colVal(final String colName) {
		if (ID.equals(colName)) return sqlVal(this.getId());
		else if (PACKAGE_ID.equals(colName)) return sqlVal(this.getPackageId());
		else if (PACKAGE_VERSION.equals(colName)) return sqlVal(this.getPackageVersion());
		else if (ACTION.equals(colName)) return sqlVal(this.getAction());
		else if (TYPE.equals(colName)) return sqlVal(this.getType());
		else if (PACKAGE_ASSOCIATED.equals(colName)) return sqlVal(this.getPackageAssociated());
		else if (METADATA.equals(colName)) return sqlVal(this.getMetadata());
		else if (START_TIME.equals(colName)) return sqlVal(this.getStartTime());
		else if (END_TIME.equals(colName)) return sqlVal(this.getEndTime());
		else if (RESULT.equals(colName)) return sqlVal(this.getResult());
		else if (REASON.equals(colName)) return sqlVal(this.getReason());
		else if (EXPORT_ID.equals(colName)) return sqlVal(this.expId);
		else if (EXPORT_LOCATION.equals(colName)) return sqlVal(this.getExpLocation());
		else throw new NullPointerException();
	}


	/**
	 *	Returns String representation of a Date value.
	 */
	private static String stringOf(final Date val) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		return sdf.format(val);
	}


	/**
	 *	Returns String representation.
	 */
	private static String sqlVal(final String val) {
		return String.format("'%s'", text(val));
	}


	/**
	 *	Returns String representation.
	 */
	private static String sqlVal(final Date val) {
		return sqlVal(stringOf(val));
	}


	/**
	 *	Returns boolean representation.
	 */
	private static String sqlVal(final boolean val) {
		return String.format("%s", (val) ? 1 : 0);
	}


	/**
	 *	Returns integer representation.
	 */
	private static String sqlVal(final int val) {
		if (val < 0) throw new NullPointerException();
		return String.format("%s", val);
	}


	/**
	 *	Returns long representation.
	 */
	private static String sqlVal(final long val) {
		if (val < 0) throw new NullPointerException();
		return String.format("%s", val);
	}


	/**
	 *	Returns String formatted for the list of columns to SELECT.
	 */
	private static String selectCols() {
		String result = "";
		for (String s : DB_COLS.split(",")) {
			//  if column value is binary, return in Hex format
			if (PACKAGE_ID.equals(s)) {
				result += String.format(",HEX(%s) %s", s, s);
			}
			else {
				result += String.format(",%s", s);
			}
		}
		result = result.replaceFirst("^,", "");
		return result;
	}


	/**
	 *	Calls DBConfig static method to get a DBManager instance.
	 *	@return  DBManager instance
	 *	@throws  SQLException  if dbManager is null, or problem with database connection
	 */
	private static DBManager getDbManager() throws SQLException {
		DBManager dbManager = null;
		try { 
			dbManager = DBConfig.getInstance().getDBManager();
			if (null == dbManager) throw new SQLTransientException();
		}
		catch (SQLException e) {
			throw new SQLTransientException(e);
		}
		return dbManager;
	}


	//------------------------------------------------------------------------
	// Static methods
	//------------------------------------------------------------------------

	/**
	 *	Builds a PackageTrack object from a Package object.  Automatically inserts record
	 *	into the db.
	 *	@param	p			Descriptor of the package
	 *	@param	action		Package-Track action code
	 *	@param	type		Package-Track type code
	 *	@param	result		True / False indicator of completeion success
	 *	@param	reason		Reason for unsuccessful completein
	 *	@param	expId		ID of export profile or routing system
	 *	@param	expLocation	Local path of exported package
	 */
	public static PackageTrack insert(final Package p, final int action, final int type, final boolean result,
		final String reason, final int expId, final String expLocation) {
		PackageTrack ptrack = new PackageTrack();
		ptrack.set(p, action, type);
		ptrack.setResult(result);
		ptrack.setReason(reason);
		ptrack.setEndTime(new Date());
		ptrack.setExpId(expId);
		ptrack.setExpLocation(expLocation);
		ptrack.insert();
		return ptrack;
	}


	/**
	 *	SELECTs tuple(s) from a DB that match the passed-in WHERE clause.
	 *	@param  whereClause  string such as "PROFILEID in (1, 2, 3) AND ACTIVE=1 ORDER BY BEGINTIME DESC"
	 *	@return ArrayList of populated class instances
	 */
	public static ArrayList<PackageTrack> select(final String whereClause) throws SQLException {
		return select(whereClause, 0);
	}


	/**
	 *	SELECTs tuple(s) from a DB that match the passed-in WHERE clause.
	 *	@param  whereClause  string such as "PROFILEID in (1, 2, 3) AND ACTIVE=1 ORDER BY BEGINTIME DESC"
	 *	@param  rowLimit     maximum number of rows to return; 0 (zero) means return all
	 *	@return ArrayList of populated class instances
	 */
	public static ArrayList<PackageTrack> select(final String whereClause, final int rowLimit) throws SQLException {

		ArrayList<PackageTrack> result = new ArrayList<PackageTrack>();
		String sql;

		//	an empty whereClause selects nothing
		if (null == whereClause || whereClause.trim().length() <= 0) return result;

		sql = String.format("SELECT %s FROM PACKAGE_TRACK", selectCols());
		if (null != whereClause && whereClause.trim().length() > 0) sql += String.format(" WHERE %s", whereClause);

		//  build a list of objects while looping through the result set
		for (DBManager dbManager = null;;) {
			try {
				dbManager = getDbManager();
				ResultSet rs = dbManager.executeQuery(sql);
				while (null != rs && rs.next()) {
					PackageTrack p = new PackageTrack();
					p.set(rs);
					result.add(p);
					if (rowLimit > 0 && result.size() >= rowLimit) break;
				}
				break;	// from for-loop
			}
			catch (SQLTransientException e) {
				//	problem with database connection
				log.warn("dbManager=" + dbManager + "  " + e);
				doze(DB_WAIT_SEC);
				if (Thread.currentThread().isInterrupted()) throw e;
			}
			catch (SQLException e) {
				//	no point in continuing with a loop - a statement more likely is the problem
				log.warn("dbManager=" + dbManager + "  " + e);
				log.error(String.format("%s - SQL:%s", e, sql));
				log.debug(StringTools.stackTrace(e));
				throw e;
			}
			finally {
				//	release statement and result set
				try { dbManager.freeResources(); } catch (Exception e2) { };
			}
		}

		return result;

	}


	/**
	 *	DELETEs tuple(s) from a DB that match the passed-in WHERE clause.
	 *	For a single-object delete based on primary key column values, use delete().
	 *	@param  where  String such as "AIRDATE=128 and PROGRAM like 'Gilligan%' and SERIALNUM in (31, 32, 33)"
	 */
	public static int delete(final String where) throws SQLException {

		int result = 0;
		String sql;

		sql = String.format("DELETE FROM PACKAGE_TRACK WHERE %s", where);
		result = dbUpdate(sql);

		return result;
	}


	/**
	 *	Runs an UPDATE, INSERT or DELETE statement.
	 *	@return Number of rows actually updated / inserted / deleted
	 */
	private static int dbUpdate(final String sql) throws SQLException {
		return SQLTools.dbUpdate(sql);
	}


	/**
	 *	Snooze period wrapper.
	 */
	private static void doze(final int sec) {
		try { Thread.sleep(sec * 1000); } catch (InterruptedException e ) { Thread.currentThread().interrupt(); }
	}


}
