/*
 * Maps one row of the PACKAGE_TRACK_ARCHIVE table to an object and back. Instances are filled from
 * a Package or PackageArchive, from another instance, or from a JDBC ResultSet, and are written
 * with insert, update or delete. SQL text is built by string formatting: colVal turns each field
 * into a literal through the sqlVal overloads, and a negative int throws, so insert and update
 * drop that column. PACKAGE_ID is held as a hex string in memory, converted with UNHEX on write
 * and HEX on read. Reads go through select, which sleeps and retries while the database manager is
 * transiently unavailable; writes go through SQLTools.dbUpdate.
 */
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
 * An int field of -1 marks it unset: update(PackageTrackArchive) keeps the current value, toString
 * prints nothing for it, and insert and update leave that column out of their SQL.
 */
public class PackageTrackArchive {
    public static final String ADI_XML = "ADI.XML";
    public static final String CHANGE_XML = "CHANGE.XML";
    public static final String CHANGE_DTD = "CHANGE.DTD";
    public static final String NON_VOD = "Non-VOD";

    public static final String TYPE_ADI13     = "ADI 1.3";
    public static final String TYPE_VOD10    = "CableLabsVOD1.0";
    public static final String TYPE_VOD11    = "CableLabsVOD1.1";
    public static final String TYPE_VOD20    = "CableLabsVOD2.0";

    public static final String KEY_FILE = ".key";
    public static final String ELTK_FILE = "/opt/cms-dr/etc/.eltk";

    /**
     * Action codes stored in the ACTION column; the constructors, set and the static insert take
     * them as their action argument.
     */
    public static final int ACTION_CATCH  = 0;
    public static final int ACTION_IMPORT = 1;
    public static final int ACTION_EXPORT = 2;
    public static final int ACTION_DELETE = 3;

    /**
     * Seconds that select sleeps before retrying after a SQLTransientException.
     */
    private static final int DB_WAIT_SEC = 30;

    /**
     * Pattern stringOf uses for START_TIME and END_TIME literals; HH is the 24-hour clock and
     * milliseconds are dropped.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    //database columns
    private static final String ID                 = "ID";
    private static final String PACKAGE_ID         = "PACKAGE_ID";
    private static final String PACKAGE_VERSION    = "PACKAGE_VERSION";
    private static final String ACTION             = "ACTION";
    private static final String TYPE               = "TYPE";
    private static final String PACKAGE_ASSOCIATED = "PACKAGE_ASSOCIATED";
    private static final String METADATA           = "METADATA";
    private static final String START_TIME         = "START_TIME";
    private static final String END_TIME           = "END_TIME";
    private static final String RESULT             = "RESULT";
    private static final String REASON             = "REASON";
    private static final String EXPORT_TYPE        = "EXPORT_TYPE";
    private static final String EXPORT_LOCATION    = "EXPORT_LOCATION";

    /**
     * Column order for the INSERT column list, the UPDATE SET clause and the SELECT list. A new
     * column also needs a field, a branch in colVal and a line in set(ResultSet), or colVal throws
     * for it and insert and update silently leave it out.
     */
    private static final String[] DB_COLUMNS =
    {
        ID,
        PACKAGE_ID,
        PACKAGE_VERSION,
        ACTION,
        TYPE,
        PACKAGE_ASSOCIATED,
        METADATA,
        START_TIME,
        END_TIME,
        RESULT,
        REASON,
        EXPORT_TYPE,
        EXPORT_LOCATION
    };

    private static final Logger log = Logger.getLogger(PackageTrackArchive.class);

    //class members
    private int     id       = -1;
    private String  pkgId; //set to null if unknown
    private int     pkgVersion = -1;
    private int     action     = -1;
    private int     type       = -1;
    private int     pkgAssociated  = -1;
    private String  metadata;
    private Date    startTime;
    private Date    endTime;
    private boolean result     = false;
    private String  reason;
    private int     expType      = -1;
    private String  expLocation;

    //constructors
    public PackageTrackArchive()
    {
    }

    public PackageTrackArchive(Package p, int action, int type)
    {
        set(p, action, type);
    }

    public PackageTrackArchive(PackageArchive p, int action, int type)
    {
        set(p, action, type);
    }

    /**
     * Copies every field through set(PackageTrackArchive); the Date fields are assigned by
     * reference there, so the clone shares the same Date objects.
     */
    public PackageTrackArchive clone()
    {
        PackageTrackArchive result = new PackageTrackArchive();
        result.set(this);
        return result;
    }

    //column property setter methods
    public void setId(int val)                  { id = val; }
    public void setPackageId(String val)        { pkgId = val; }
    public void setPackageVersion(int val)      { pkgVersion = val; }
    public void setAction(int val)              { action = val; }
    public void setType(int val)                { type = val; }
    public void setPackageAssociated(int val)   { pkgAssociated = val; }
    public void setMetadata(String val)         { metadata = val; }
    public void setStartTime(Date val)          { startTime = val; }
    public void setEndTime(Date val)            { endTime = val; }
    public void setResult(boolean val)          { result = val; }
    public void setReason(String val)           { reason = val; }
    public void setExpType(int val)             { expType = val; }
    public void setExpLocation(String val)      { expLocation = val; }

    public int getId()                   { return id; }
    public String getPackageId()         { return pkgId; }
    public int getPackageVersion()       { return pkgVersion; }
    public int getAction()               { return action; }
    public int getType()                 { return type; }
    public int getPackageAssociated()    { return pkgAssociated; }
    public String getMetadata()          { return metadata; }
    public Date getStartTime()           { return startTime; }
    public Date getEndTime()             { return endTime; }
    public boolean getResult()           { return result; }
    public String getReason()            { return reason; }
    public int getExpType()              { return expType; }
    public String getExpLocation()       { return expLocation; }


    /**
     * Each column is read in its own try, so a column that fails to read, such as a NULL
     * timestamp, leaves only that field at its previous value. PACKAGE_ID arrives as the hex text
     * that selectCols asks for.
     */
    public void set(ResultSet rs)
            throws SQLException
    {
        rs.getMetaData().getColumnCount();

        try { setId(rs.getInt(ID)); } catch (Exception e) { }
        try { setPackageId(rs.getString(PACKAGE_ID)); } catch (Exception e) { }
        try { setPackageVersion(rs.getInt(PACKAGE_VERSION)); } catch (Exception e) { }
        try { setAction(rs.getInt(ACTION)); } catch (Exception e) { }
        try { setType(rs.getInt(TYPE)); } catch (Exception e) { }
        try { setPackageAssociated(rs.getInt(PACKAGE_ASSOCIATED)); } catch (Exception e) { }
        try { setMetadata(rs.getString(METADATA)); } catch (Exception e) { }
        try { setStartTime(getDate(rs, START_TIME)); } catch (Exception e) { }
        try { setEndTime(getDate(rs, END_TIME)); } catch (Exception e) { }
        try { setResult(rs.getBoolean(RESULT)); } catch (Exception e) { }
        try { setReason(rs.getString(REASON)); } catch (Exception e) { }
        try { setExpType(rs.getInt(EXPORT_TYPE)); } catch (Exception e) { }
        try { setExpLocation(rs.getString(EXPORT_LOCATION)); } catch (Exception e) { }
    }

    /**
     * Turns the JDBC Timestamp into a plain java.util.Date with the same millisecond value; for
     * SQL NULL getTimestamp returns null and this throws NullPointerException, which
     * set(ResultSet) swallows.
     */
    private static Date getDate(final ResultSet rs, final String colName) throws SQLException {
        return new Date(rs.getTimestamp(colName).getTime());
    }

    private static Date getDate(final ResultSet rs, int colnum) throws SQLException {
        return new Date(rs.getTimestamp(colnum).getTime());
    }

    /**
     * Copies all thirteen fields, unset ones included, unlike update(PackageTrackArchive), which
     * skips unset values.
     */
    public void set(PackageTrackArchive other) {
        setId(other.getId());
        setPackageId(other.getPackageId());
        setPackageVersion(other.getPackageVersion());
        setAction(other.getAction());
        setType(other.getType());
        setPackageAssociated(other.getPackageAssociated());
        setMetadata(other.getMetadata());
        setStartTime(other.getStartTime());
        setEndTime(other.getEndTime());
        setResult(other.getResult());
        setReason(other.getReason());
        setExpType(other.getExpType());
        setExpLocation(other.getExpLocation());
    }

    /**
     * Takes id, version, metadata and association from the package, with association stored as 1
     * or 0, and stamps startTime with the current time; id, endTime, result, reason and the export
     * fields keep their current values.
     */
    public void set(Package p, int action, int type) {
        setPackageId(p.getId());
        setPackageVersion(p.getVersion());
        setMetadata(p.getMetadata());
        setPackageAssociated(p.isAssociated()
                                ? 1 : 0);
        setStartTime(new Date());
        setAction(action);
        setType(type);
    }

    /**
     * Same mapping as set(Package, int, int), applied to an archived package.
     */
    public void set(PackageArchive p, int action, int type) {
        setPackageId(p.getId());
        setPackageVersion(p.getVersion());
        setMetadata(p.getMetadata());
        setPackageAssociated(p.isAssociated()
                                ? 1 : 0);
        setStartTime(new Date());
        setAction(action);
        setType(type);
    }

    /**
     * Merges another record into this one: only fields the other has set (int not negative,
     * reference not null) overwrite ours, so a partial record can patch a full one. For example,
     * an other with pkgVersion -1 and reason "x" changes only reason, plus result.
     */
    public void update(PackageTrackArchive other) {
        if (other.getId() > -1)
            setId(other.getId());

        if (other.getPackageId() != null)
            setPackageId(other.getPackageId());

        if (other.getPackageVersion() > -1)
            setPackageVersion(other.getPackageVersion());

        if (other.getAction() > -1)
            setAction(other.getAction());

        if (other.getType() > -1)
            setType(other.getType());

        if (other.getPackageAssociated() > -1)
            setPackageAssociated(other.getPackageAssociated());

        if (other.getMetadata() != null)
            setMetadata(other.getMetadata());

        if (other.getStartTime() != null)
            setStartTime(other.getStartTime());

        if (other.getEndTime() != null)
            setEndTime(other.getEndTime());

        // result has no unset marker, so it is always copied; an other left at its defaults resets
        // it to false.
        setResult(other.getResult());

        if (other.getReason() != null)
            setReason(other.getReason());

        if (other.getExpType() > -1)
            setExpType(other.getExpType());

        if (other.getExpLocation() != null)
            setExpLocation(other.getExpLocation());
    }

    //dbActions
    public int insert() {
        // Returns 1 only when the row was inserted and then found again by the select below; a
        // SQLException from either step is logged and leaves 0.
        int           result = 0;
        String        columns   = "";
        String        values     = "";
        String        sql;

        // just in case the end time is not set, use the current time
        if (getEndTime() == null)
            setEndTime(new Date());

        // A column whose colVal throws is dropped from both lists together. With id -1 the ID
        // column is skipped, so the database assigns it, and an expType of -1 likewise leaves
        // EXPORT_TYPE out.
        for (String col : DB_COLUMNS) {
            try {
                // PACKAGE_ID is stored binary, the hex value is converted via UNHEX
                if (PACKAGE_ID.equals(col)) {
                    // colVal quotes the hex string, so the value becomes UNHEX('...') around it.
                    values  = String.format("%s,UNHEX(%s)", values, colVal(col));
                    columns = String.format("%s,%s", columns, col);
                }
                else {
                    values  = String.format("%s,%s", values, colVal(col));
                    columns = String.format("%s,%s", columns, col);
                }
            }
            catch (Exception e)
            {
            }
        }
        // Every element was prefixed with a comma, so only the leading one is removed;
        // ",ID,ACTION" becomes "ID,ACTION".
        columns = columns.replaceFirst("^,", "");
        values  = values.replaceFirst("^,", "");

        // UNHEX, HEX and INSERT without INTO are MySQL syntax.
        sql = String.format("INSERT PACKAGE_TRACK_ARCHIVE (%s) VALUES (%s)", columns, values);
        try {
            int rows = dbUpdate(sql);
            if (rows > 0) {

                // read the inserted row back to pick up the id assigned by the database
                String pkgid    = String.format("%s=UNHEX(%s)", PACKAGE_ID, colVal(PACKAGE_ID));
                // An unset version, action or type becomes the always-true 1=1, so the WHERE
                // clause stays well formed. ORDER BY ID DESC puts the highest matching ID first,
                // and only that first row is used.
                String version  = getPackageVersion() < 0 ? "1=1" : String.format("%s=%s", PACKAGE_VERSION, colVal(PACKAGE_VERSION));
                String action   = getAction() < 0 ? "1=1" : String.format("%s=%s", ACTION, colVal(ACTION));
                String type     = getType() < 0 ? "1=1" : String.format("%s=%s", TYPE, colVal(TYPE));
                Iterator<PackageTrackArchive> it = select(String.format("%s and %s and %s and %s ORDER BY ID DESC", pkgid, version, action, type)).iterator();
                if (it.hasNext()) {
                    // set copies every field of the stored row, so this object now holds the
                    // database id and the values as stored, for example times cut to whole seconds
                    // by DATE_FORMAT.
                    PackageTrackArchive pt = it.next();
                    set(pt);
                    result = 1;
                }
            }
        }
        catch (SQLException e) {
            log.error(String.format("%s - SQL: %s", e, sql));
            log.debug(StringTools.stackTrace(e));
        }
        return result;
    }


    /**
     * Writes every column except ID to the row whose ID equals getId() and returns the affected
     * row count, or 0 after logging any failure. Unset int columns are left out of SET, so their
     * stored values stay as they are.
     */
    public int update() {
        int result    = 0;
        String setClause = "";
        try {
            for (String col : DB_COLUMNS) {
                // ID is only used in the WHERE clause
                if (!ID.equals(col)) {
                    try {
                        // PACKAGE_ID is stored binary, the hex value is converted via UNHEX
                        if (PACKAGE_ID.equals(col))
                            setClause = setClause + String.format(",%s=UNHEX(%s)", col, colVal(col));
                        else
                            setClause = setClause + String.format(",%s=%s", col, colVal(col));
                    }
                    catch (Exception e) {  }
                }
            }
            setClause = setClause.replaceFirst("^,", "");
            String sql = String.format("UPDATE PACKAGE_TRACK_ARCHIVE SET %s WHERE ID=%s", setClause, getId());
            result = dbUpdate(sql);
        }
        catch (Exception e) {
            log.error(String.format("update() failed - %s", e.getMessage()));
        }
        return result;
    }

    /**
     * Removes the row whose ID equals this object's id through the static delete(String) and
     * returns the number removed; a SQLException or other failure inside the try is logged and
     * gives 0.
     */
    public int delete()
    throws SQLException
    {
        int           result = 0;
        String    thisRow = String.format("%s=%s", ID, colVal(ID));
        try {
            result = delete(thisRow);
        }
        catch (SQLException e) {
                log.error(String.format("%s - SQL: %s", e, thisRow));
                log.debug(StringTools.stackTrace(e));
        }
        catch (Exception e) {
            log.error(String.format("delete() failed - %s", e));
        }
        return result;
    }

    /**
     * Delegates to SQLTools.text, the same conversion sqlVal applies before quoting.
     */
    public static String text(String text) {
        return SQLTools.text(text);
    }

    //printable interface
    private String toString(String name, int value) {
        return (value < 0 ? "" : toString(name, Integer.toString(value)));
    }
    private String toString(String name, long value) {
        return (value < 0 ? "" : toString(name, Long.toString(value)));
    }

    /**
     * One line per field: the name left-aligned and padded or cut to exactly 40 characters, then
     * the value; null prints nothing.
     */
    private String toString(String name, String value) {
        return ( (value == null) ? "" : String.format("%-40.40s %s%n", name, value) );
    }
    private String toString(String name, Date value) {
        return ( (value == null) ? "" : toString(name, StringTools.stringOf(value)) );
    }
    /**
     * Booleans have no unset marker and always print.
     */
    private String toString(String name, boolean value) {
        return toString(name, Boolean.toString(value));
    }

    /**
     * Lists only the fields that are set, one per line in DB_COLUMNS order; a freshly constructed
     * object prints only the RESULT line, showing false.
     */
    public String toString()
    {
        StringBuffer  result = new StringBuffer();

        result.append(toString(ID,                 getId()));
        result.append(toString(PACKAGE_ID,         getPackageId()));
        result.append(toString(PACKAGE_VERSION,    getPackageVersion()));
        result.append(toString(ACTION,             getAction()));
        result.append(toString(TYPE,               getType()));
        result.append(toString(PACKAGE_ASSOCIATED, getPackageAssociated()));
        result.append(toString(METADATA,           getMetadata()));
        result.append(toString(START_TIME,         getStartTime()));
        result.append(toString(END_TIME,           getEndTime()));
        result.append(toString(RESULT,             getResult()));
        result.append(toString(REASON,             getReason()));
        result.append(toString(EXPORT_TYPE,        getExpType()));
        result.append(toString(EXPORT_LOCATION,    getExpLocation()));

        return result.toString();
    }

    /**
     * Renders one field as a SQL literal, chosen by column name. Ints are bare digits, strings and
     * dates are quoted, and result is 1 or 0. A negative int or an unknown column name throws
     * NullPointerException, which insert and update catch to leave that column out.
     */
    private String colVal(String colName)
    {
        if (ID.equals(colName))
            return sqlVal(getId());
        else if (PACKAGE_ID.equals(colName))
            return sqlVal(getPackageId());
        else if (PACKAGE_VERSION.equals(colName))
            return sqlVal(getPackageVersion());
        else if (ACTION.equals(colName))
            return sqlVal(getAction());
        else if (TYPE.equals(colName))
            return sqlVal(getType());
        else if (PACKAGE_ASSOCIATED.equals(colName))
            return sqlVal(getPackageAssociated());
        else if (METADATA.equals(colName))
            return sqlVal(getMetadata());
        else if (START_TIME.equals(colName))
            return sqlVal(getStartTime());
        else if (END_TIME.equals(colName))
            return sqlVal(getEndTime());
        else if (RESULT.equals(colName))
            return sqlVal(getResult());
        else if (REASON.equals(colName))
            return sqlVal(getReason());
        else if (EXPORT_TYPE.equals(colName))
            return sqlVal(getExpType());
        else if (EXPORT_LOCATION.equals(colName))
            return sqlVal(getExpLocation());
        else
            throw new NullPointerException();
    }

    /**
     * A new SimpleDateFormat is built on each call because SimpleDateFormat instances are not
     * thread-safe, and sharing one would need locking.
     */
    private static String stringOf(Date val)
    {
        return new SimpleDateFormat(DATE_FORMAT).format(val);
    }

    /**
     * Wraps the output of SQLTools.text in single quotes.
     */
    private static String sqlVal(String val)
    {
        return String.format("'%s'", SQLTools.text(val));
    }
    /**
     * Dates become quoted text in the DATE_FORMAT pattern.
     */
    private static String sqlVal(Date val)
    {
        return sqlVal(stringOf(val));
    }

    /**
     * Booleans are stored as 1 for true and 0 for false.
     */
    private static String sqlVal(boolean val)
    {
        return String.format("%s", (val
                ? 1 : 0));
    }

    /**
     * A negative value means unset; the NullPointerException is the signal insert and update catch
     * to drop the column. Zero and above are written as plain digits.
     */
    private static String sqlVal(int val)
    {
        if (val < 0)
            throw new NullPointerException();

        return String.format("%s", val);
    }

    private static String sqlVal(long val)
    {
        if (val < 0)
            throw new NullPointerException();

        return String.format("%s", val);
    }

    /**
     * Builds the SELECT list in DB_COLUMNS order, reading PACKAGE_ID as HEX(PACKAGE_ID) aliased
     * back to PACKAGE_ID so that set(ResultSet) finds it by name. The result looks like
     * "ID,HEX(PACKAGE_ID) PACKAGE_ID,PACKAGE_VERSION,...".
     */
    private static String selectCols()
    {
        String        result  = "";

        for (String s : DB_COLUMNS) {
            if (PACKAGE_ID.equals(s)) // PACKAGE_ID is binary, it means we need to convert all back to HEX
                result = result + String.format(",HEX(%s) %s", s, s);
            else
                result = result + String.format(",%s", s);
        }

        result = result.replaceFirst("^,", "");

        return result;
    }

    /**
     * Fetches the shared manager from DBConfig and reports both a null manager and any
     * SQLException as SQLTransientException, which select treats as a reason to wait and retry.
     */
    private static DBManager getDbManager()
    throws SQLTransientException
    {
        DBManager  dbManager = null;

        try {
            dbManager = DBConfig.getInstance().getDBManager();
            if (dbManager == null)
                throw new SQLTransientException();

            return dbManager;
        }
        catch (SQLException e) {
            throw new SQLTransientException(e);
        }
    }

    /**
     * Builds a finished record from a package in one call, with endTime set to now, and inserts
     * it. The returned object holds the database id when the insert and read-back succeeded;
     * otherwise its id stays -1.
     */
    public static PackageTrackArchive insert(Package p, int action, int type, boolean result, String reason, int expType, String expLocation) {
        PackageTrackArchive ptrack = new PackageTrackArchive();
        ptrack.set(p, action, type);
        ptrack.setResult(result);
        ptrack.setReason(reason);
        ptrack.setEndTime(new Date());
        ptrack.setExpType(expType);
        ptrack.setExpLocation(expLocation);
        ptrack.insert();
        return ptrack;
    }

    /**
     * A row limit of 0 means no limit.
     */
    public static ArrayList<PackageTrackArchive> select(String whereClause)
    throws SQLException
    {
        return select(whereClause, 0);
    }

    /**
     * Returns an empty list without querying when whereClause is null or blank, so reading every
     * row needs a condition such as 1=1. A rowLimit above 0 stops reading after that many rows.
     */
    public static ArrayList<PackageTrackArchive> select(String whereClause, int rowLimit)
    throws SQLException
    {
        ArrayList<PackageTrackArchive>   result = new ArrayList<PackageTrackArchive>();

        if ( (whereClause != null) && (whereClause.trim().length() > 0) )
        {
            String        sql   = String.format("SELECT %s FROM PACKAGE_TRACK_ARCHIVE", selectCols());

            if ( (whereClause != null) && (whereClause.trim().length() > 0) )
                sql = String.format("%s WHERE %s", sql, whereClause);

            DBManager  dbManager = null;
            // retry as long as the database is only transiently unavailable
            while (true) {
                // Each attempt fetches the manager again. The finally block frees resources after
                // every attempt, whether it succeeds, retries or fails, and ignores any failure
                // while doing so.
                try {
                    dbManager = getDbManager();

                    ResultSet rs = dbManager.executeQuery(sql);

                    while (rs != null && rs.next()) {
                        PackageTrackArchive p = new PackageTrackArchive();
                        p.set(rs);
                        result.add(p);

                        // The limit is checked after adding, so a rowLimit of 3 returns exactly 3
                        // rows when more match.
                        if (rowLimit > 0 && result.size() >= rowLimit) {
                            break;
                        }
                    }
                    return result;
                }
                catch (SQLTransientException e) {
                    // A transient failure is logged, the loop sleeps DB_WAIT_SEC and tries again.
                    // An interrupt during the wait ends the retries by rethrowing, because doze
                    // restores the interrupt flag.
                    log.warn(e.getMessage(), e);
                    doze(DB_WAIT_SEC);
                    if (Thread.currentThread().isInterrupted())
                        throw e;
                }
                catch (SQLException e) {
                    // Any other SQL error is logged with the statement and rethrown without a
                    // retry.
                    log.error(String.format("%s - SQL: %s", e, sql));
                    log.debug(StringTools.stackTrace(e));
                    throw e;
                }
                finally {
                    try { dbManager.freeResources(); } catch (Exception e) {}
                }
            }
        }

        // Reached only for a null or blank whereClause, giving an empty list.
        return result;
    }

    /**
     * Deletes every row matching the given text, placed after WHERE unchanged, and returns what
     * dbUpdate returns.
     */
    public static int delete(String where)
    throws SQLException
    {
        String    sql;
        int           result = 0;

        sql = String.format("DELETE FROM PACKAGE_TRACK_ARCHIVE WHERE %s", where);

        result = dbUpdate(sql);

        return result;
    }

    /**
     * All writes go through SQLTools.dbUpdate; insert treats its int result as the number of rows
     * written.
     */
    private static int dbUpdate(String sql)
    throws SQLException
    {
        return SQLTools.dbUpdate(sql);
    }

    private static void doze(int sec)
    {
        // 30 s becomes 30000 ms. An interrupt ends the sleep early and the interrupt flag is
        // restored.
        try { Thread.sleep(sec * 1000); }
        catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

}
