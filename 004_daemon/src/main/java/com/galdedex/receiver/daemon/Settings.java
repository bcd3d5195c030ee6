package com.galdedex.receiver.daemon;

import com.galdedex.receiver.database.DBManager;
import com.galdedex.receiver.util.DBConfig;
import com.galdedex.receiver.util.StringTools;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLTransientException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * In-memory copy of a whole table, kept as column names plus rows of strings. Lookups reload it
 * once it is older than refreshPeriod, or after a change notification.
 */
public class Settings implements SettingsChangeListener {

    private static final int DB_WAIT_SEC = 60;
    private static final int REFRESH_INTERVAL_SECS = 60;

    private static final Logger log = Logger.getLogger(Settings.class);

    private static DBConfig dbConfig;

    private String table;
    private String keyCol;
    private String valCol;

    private long lastRefresh;
    /**
     * 60 s by default, i.e. 60000 ms.
     */
    private long refreshPeriod = REFRESH_INTERVAL_SECS * 1000;

    private ArrayList<String> columns;
    private ArrayList<ArrayList<String>> values;

    public boolean debug = false;

    /**
     * Perform a debug print if debugging is enabled
     */
    private void debug(String s) {
        if (debug) {
            log.debug(s);
        }
    }

    public Settings(String table) {
        this(table, null, null);
    }

    public Settings(String table, String defaultKeyCol) {
        this(table, defaultKeyCol, null);
    }

    /**
     * Blocks until DBConfig is available. Every instance registers itself with SettingsMonitor
     * under its table name, and that registration keeps a reference to it.
     */
    public Settings(String table, String defaultKeyCol, String defaultValCol) {
        getDbConfig(); // Load the DB configuration
        this.table = table;

        if (defaultKeyCol != null) {
            setKey(defaultKeyCol);
        }
        if (defaultValCol != null) {
            setValue(defaultValCol);
        }
        debug(String.format("Constructor: Settings(%s, %s, %s)", table, defaultKeyCol, defaultValCol));
        SettingsMonitor.addListener(table, this);
    }

    /**
     * Force a refresh on the next lookup
     */
    @Override
    public void onSettingsChange() {
        log.info("Received settings change notification");
        // Zero makes any current time exceed lastRefresh + refreshPeriod, so the next getString
        // reloads.
        lastRefresh = 0;
    }

    /**
     * Replace the internal rows/columns with new data from the database
     */
    public void refresh() throws SQLException {
        DBManager dbManager = null;

        // Look up the values
        while (true) {
            try {
                dbManager = getDbManager();
                if (dbManager == null) {
                    throw new SQLTransientException();
                }
                // The table name goes into the SQL unchanged.
                ResultSet rs = dbManager.executeQuery(String.format("select * from %s", table));
                // A null result set retries at once, with no wait.
                if (rs == null) {
                    continue;
                }

                ResultSetMetaData rsm = rs.getMetaData();

                ArrayList<String> newColumns = new ArrayList<String>();
                for (int i = 1; i <= rsm.getColumnCount(); i++) {
                    newColumns.add(rsm.getColumnName(i));
                }
                
                ArrayList<ArrayList<String>> newValues = new ArrayList<ArrayList<String>>();

                while (rs.next()) {
                    ArrayList<String> row = new ArrayList<String>();
                    
                    for (int i = 1; i <= rsm.getColumnCount(); i++) {
                        row.add(rs.getString(i));
                    }
                    
                    newValues.add(row);
                }
                
                columns = newColumns;
                values = newValues;
                // The timestamp is set only after every row has been read.
                lastRefresh = System.currentTimeMillis();
                try {
                    dbManager.freeResources();
                } catch (Exception e2) {
                    // noop
                }
                return;
            } catch (SQLTransientException e) {
                log.error(String.format("update(): e=%s columns=%s", e, columns));
                // With nothing cached yet, waits DB_WAIT_SEC (60 s) and retries. With a cache,
                // keeps the old data and leaves lastRefresh unchanged, so the next lookup tries
                // again.
                if (columns == null) {
                    doze(DB_WAIT_SEC);
                    if (Thread.currentThread().isInterrupted()) {
                        throw e;
                    }
                } else {
                    // Keep using the cached values
                    break;
                }
            } catch (SQLException e) {
                log.error(String.format("update(): e=%s columns=%s", e, columns));
                // If we can't read from the cache, re-throw the exception
                if (columns == null) {
                    throw e;
                }
                break;
            } finally {
                try {
                    dbManager.freeResources();
                } catch (Exception e) {
                    // noop
                }
            }
        }
    }

    /**
     * Set the default key column to use for subsequent queries
     */
    public void setKey(String keyCol) {
        this.keyCol = keyCol;
    }

    /**
     * Set the default value column to use for subsequent queries
     */
    public void setValue(String valCol) {
        this.valCol = valCol;
    }

    /**
     * Parse an integer, returning -1 if it is not a number
     */
    private int intVal(String val) {
        // Integer.parseInt throws NumberFormatException for null too, so both a missing value and
        // a non-numeric value give -1.
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            // not a number
        }
        return -1;
    }

    /**
     * Convert a non-negative integer to a string, or null for negative values
     */
    private String strVal(int val) {
        // A negative key becomes null. A null key never equals a cell, so getString returns null
        // for it.
        if (val > -1) {
            return Integer.toString(val);
        }
        return null;
    }

    /**
     * Map the integer value in the key column to the value column, and return
     * the integer mapped value
     */
    public int getInt(int keyVal) throws SQLException {
        return intVal(getString(keyCol, strVal(keyVal), valCol));
    }

    /**
     * Map the integer value in the key column to the value column, and return
     * the mapped value
     */
    public int getInt(int keyVal, String valCol) throws SQLException {
        return intVal(getString(keyCol, strVal(keyVal), valCol));
    }

    /**
     * Map the integer value in the integer key column to the integer value
     * column, and return the integer mapped value
     */
    public int getInt(String keyCol, int keyVal, String valCol) throws SQLException {
        return intVal(getString(keyCol, strVal(keyVal), valCol));
    }

    /**
     * Map the string in the key column to the string mapped value in the value
     * column, and return the integer mapped value
     */
    public int getInt(String keyVal) throws SQLException {
        return intVal(getString(keyCol, keyVal, valCol));
    }

    public int getInt(String keyVal, String valCol) throws SQLException {
        return intVal(getString(keyCol, keyVal, valCol));
    }

    /**
     * Map the string value in the key column to the value column, and return
     * the integer mapped value
     */
    public int getInt(String keyCol, String keyVal, String valCol) throws SQLException {
        return intVal(getString(keyCol, keyVal, valCol));
    }

    /**
     * Map the integer value in the key column to the value column, and return
     * the mapped string
     */
    public String getString(int keyVal) throws SQLException {
        return getString(keyCol, strVal(keyVal), valCol);
    }

    /**
     * Map the integer value from the key column to the value column, and return
     * the mapped string
     */
    public String getString(int keyVal, String valCol) throws SQLException {
        return getString(keyCol, strVal(keyVal), valCol);
    }

    /**
     * Map the integer value from the integer key column to the value column,
     * and return the mapped string
     */
    public String getString(String keyCol, int keyVal, String valCol) throws SQLException {
        return getString(keyCol, strVal(keyVal), valCol);
    }

    /**
     * Map the string value from the key column to the value column, and return
     * the mapped string
     */
    public String getString(String keyVal) throws SQLException {
        return getString(keyCol, keyVal, valCol);
    }

    public String getString(String keyVal, String valCol) throws SQLException {
        return getString(keyCol, keyVal, valCol);
    }

    /**
     * Map the string value from the key column to the value column, and return
     * the mapped string
     */
    public String getString(String keyCol, String keyVal, String valCol) throws SQLException {
        String result = null;

        // lastRefresh starts at 0, so the first lookup always loads the table.
        if (System.currentTimeMillis() > (lastRefresh + refreshPeriod)) {
            refresh();
        }

        // The caller just wanted to look up a single value
        if (keyCol == null && valCol == null) {
            int col = columns.indexOf(keyVal);
            if (col > -1 && !values.isEmpty()) {
                ArrayList<String> row = values.get(0);
                debug(StringTools.join(row, ","));
                result = row.get(col);
                debug("result=" + result);
            }
        } else {
            // Map value from the key column to the value column
            int col = columns.indexOf(keyCol);
            int val = columns.indexOf(valCol);
            // Only if both columns were found
            if (val > -1 && col > -1) {
                // Iterate over all the rows in the table
                for (ArrayList<String> row : values) {
                    if (row.get(col) != null && row.get(col).equals(keyVal)) {
                        result = row.get(val);
                       break;
                    }
                }
            }
        }
        debug(String.format("%s.getString(%s,%s,%s)=%s", table, keyCol, keyVal, valCol, result));
        // Values are returned trimmed. A null value stays null.
        return result == null ? result : result.trim();
    }

    /**
     * Wait until the DB configuration is available
     */
    private static synchronized void getDbConfig() {
        dbConfig = DBConfig.getInstance();
        while (dbConfig == null && !Thread.currentThread().isInterrupted()) {
            dbConfig = DBConfig.getInstance();
            if (dbConfig == null) {
                doze(10);
            }
        }
    }

    /**
     * Wait until a DB manager can be obtained
     */
    private static synchronized DBManager getDbManager() throws SQLException {
        if (dbConfig == null) {
            getDbConfig();
        }
        DBManager dbManager = null;
        // Never returns null. After an exception it retries every 10 s until the thread is interrupted.
        while (dbManager == null) {
            try {
                dbManager = dbConfig.getDBManager();
            } catch (Exception e) {
                doze(10);
                if (Thread.currentThread().isInterrupted()) {
                    throw new SQLException("Interrupted while waiting for the database");
                }
            }
        }
        return dbManager;
    }

    public int lookupInt(String typeCol, String typeVal, String lookupCol, int lookupVal, String resultCol) {
        return intVal(lookupString(typeCol, typeVal, lookupCol, strVal(lookupVal), resultCol));
    }

    public int lookupInt(String typeCol, String typeVal, String lookupCol, String lookupVal, String resultCol) {
        return intVal(lookupString(typeCol, typeVal, lookupCol, lookupVal, resultCol));
    }

    /**
     * Look for a record with typeVal in typeCol and lookupVal in lookupCol and
     * then return the value in resultCol, and return the mapped string
     */
    public String lookupString(String typeCol, String typeVal, String lookupCol, int lookupVal, String resultCol) {
        return lookupString(typeCol, typeVal, lookupCol, strVal(lookupVal), resultCol);
    }

    /**
     * Look for a record with typeVal in typeCol and lookupVal in lookupCol and
     * then return the value in resultCol, and return the mapped string
     */
    public String lookupString(String typeCol, String typeVal, String lookupCol, String lookupVal, String resultCol) {
        if (System.currentTimeMillis() > (lastRefresh + refreshPeriod)) {
            try {
                refresh();
            } catch (SQLException e) {
                log.error(String.format("lookupString(): e=%s", e));
            }
        }
        if (columns == null) {
            return null;
        }
        // Map value from the key column to the value column
        int tCol = columns.indexOf(typeCol);
        int lCol = columns.indexOf(lookupCol);
        int rCol = columns.indexOf(resultCol);

        // Iterate over all the rows in the table
        for (ArrayList<String> row : values) {
            try {
                if (row.get(tCol).equals(typeVal) && row.get(lCol).equals(lookupVal)) {
                    return row.get(rCol);
                }
            } catch (Exception e) {
                // noop
            }
        }

        return null;
    }

    private static void doze(int sec) {
        try {
            Thread.sleep(sec * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Change the refresh interval to the new interval given
     */
    public void setRefreshInterval(int sec) {
        // Seconds to milliseconds, e.g. 300 gives 300000. With 0, nearly every lookup reloads the
        // table.
        refreshPeriod = sec * 1000;
    }
}
