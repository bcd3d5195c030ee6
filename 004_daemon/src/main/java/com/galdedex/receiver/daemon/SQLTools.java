/*
 * Builds UPDATE and DELETE statements by string formatting and runs them through dbUpdate, which
 * gets a DBManager from DBConfig and retries every 30 seconds while the database is unavailable.
 * getDbManager reports every failure as SQLTransientException, which is what sends dbUpdate into
 * its retry path. Any other SQLException is logged together with the statement and rethrown. text
 * escapes quote characters and backslashes before a value is placed inside a literal.
 */
package com.galdedex.receiver.daemon;

import com.galdedex.receiver.database.DBManager;
import com.galdedex.receiver.util.DBConfig;

import java.sql.SQLException;
import java.sql.SQLTransientException;

import org.apache.log4j.Logger;

/**
 * Static reusable database methods
 */
public class SQLTools {

    private static final Logger log = Logger.getLogger(SQLTools.class);
    private static final int DB_WAIT_SEC = 30;

    /**
     * Update database records 
     */
    public static int update(String tableSpec, String setClause, String whereClause) throws SQLException {
        // A null whereClause drops the WHERE part, so the statement applies to every row, e.g.
        // update("T", "A=1", null) gives "UPDATE T SET A=1 ".
        String sql = String.format("UPDATE %s SET %s %s",
            tableSpec,
            setClause,
            whereClause == null ? "" : String.format("WHERE %s", whereClause)
        );
        return dbUpdate(sql);
    }

    /**
     * Replace the documented escape characters in the string with the appopriate
     * values
     */
    public static String text(String text) {
        String result = text;
        // Backslashes must be doubled first; otherwise the backslashes this method adds would be
        // doubled again. Example: a'b becomes a''b.
        result = result.replaceAll("\\\\", "\\\\\\\\");
        result = result.replaceAll("\"", "\\\"");
        result = result.replaceAll("'", "''");
        return result;
    }

    /**
     * Delete records from database
     */
    public static int delete(String tableSpec, String whereClause) throws SQLException {
        // As in update, a null whereClause leaves no WHERE, so every row of tableSpec is deleted.
        String sql = String.format("DELETE %s %s",
            tableSpec,
            whereClause == null ? "" : String.format("WHERE %s", whereClause)
        );
        return dbUpdate(sql);
    }
    
    /**
     * Execute an update statement, retrying while the database is unavailable
     */
    public static int dbUpdate(String sql) throws SQLException {
        int result = 0;
        DBManager dbManager = null;
        
        // The loop ends only on success, on a non-transient SQLException, or when the thread is
        // interrupted after a transient failure.
        while (true) {
            try {
                dbManager = getDbManager();
                if (dbManager == null) {
                    throw new SQLTransientException();
                }
                log.debug("dbManager.executeUpdate(" + sql + ")");
                result = dbManager.executeUpdate(sql);
                break;
            } catch (SQLTransientException e) {
                log.warn(e);
                doze(DB_WAIT_SEC);
                // doze restores the interrupt flag, so an interrupted thread rethrows instead of
                // retrying forever.
                if (Thread.currentThread().isInterrupted()) throw e;
            } catch (SQLException e) {
                log.error(String.format("%s, SQL:%s", e, sql));
                throw e;
            } finally {
                try {
                    // This runs after every attempt; when getDbManager failed, dbManager is null
                    // and the resulting exception is swallowed by the empty handler.
                    dbManager.freeResources();
                } catch (Exception e) {
                    // noop
                }
            }
        }

        return result;
    }

    /**
     * Wraps any failure, including a null manager, as SQLTransientException so dbUpdate treats it
     * as retryable.
     */
    public static DBManager getDbManager() throws SQLTransientException {
        DBManager dbManager = null;   
        try {
            dbManager = DBConfig.getInstance().getDBManager();
            if (dbManager == null) {
                throw new SQLTransientException();
            }
        } catch (Exception e) {
            throw new SQLTransientException(e);
        }
        return dbManager;
    }

    private static void doze(int sec) {
        try {
            // Seconds to milliseconds, e.g. 30 gives 30000. An interrupt ends the wait early and
            // is kept, so the retry loop stops.
            Thread.sleep(sec * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
