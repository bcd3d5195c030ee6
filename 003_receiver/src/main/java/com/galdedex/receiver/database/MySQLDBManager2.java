/*
 * Same query and update contract as MySQLDBManager, but the connection is borrowed from a
 * DbConnectionBroker and handed back in freeResources. connect gives back any held connection,
 * borrows another and repeats the utf8 and database setup on a new Statement. The
 * connection-failed retry therefore runs on a freshly borrowed connection.
 */
package com.galdedex.receiver.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MySQLDBManager2 implements DBManager 
{
    private String m_dbName;
    private Connection m_connection;
    private Statement m_statement;
    private static final String CONNECTION_FAILED_STATE = "08S01";  // From DB Error Codes
    private static final int CONNECTION_FAILED_ERRORCODE = 0;       // From DB Error Codes
    private DbConnectionBroker m_broker;
    
    public MySQLDBManager2(DbConnectionBroker broker, String dbName) throws SQLException 
    {
        this.m_broker = broker;
        this.m_dbName = dbName;
        this.init();
    }
    
    private void init() throws SQLException 
    {
        this.connect();
    }
    
    private void connect() throws SQLException 
    {
	   if (m_broker != null)
	   {
		   // Handing back the current connection first keeps this object holding at most one
		   // borrowed connection.
		   this.freeResources();
		   m_connection = m_broker.getConnection();
	   }
        this.m_statement = this.m_connection.createStatement();
    
        //this means everything inserted/selected gets converted to utf8?
        //rs.getString("xxx") will then return utf8 ?
        this.m_statement.executeUpdate("set names utf8;");
        this.m_statement.executeUpdate("set character_set_server=utf8;");

        // The database choice belongs to the connection, so it is set again after every borrow.
        this.m_statement.executeUpdate("use "+this.m_dbName);
    }
    
    public void freeResources() 
    {
	   // When no connection is held nothing happens, so a repeated call does nothing.
	   if (m_connection != null)
	   {
		   if (m_statement != null)
		   {
			   try
			   {
				   m_statement.close();
			   }
			   catch (Exception e) {}
		   }
		   // m_connection is cleared so the same connection is not handed back twice; m_statement
		   // keeps the closed Statement until the next connect.
		   m_broker.freeConnection(m_connection);
		   m_connection = null;
	   }
    }
    
    public ResultSet executeQuery(final String queryString) throws SQLException 
    {
        final ResultSet rs;
        try 
        {
            rs = this.m_statement.executeQuery(queryString);
        }
        catch (SQLException sqle) 
        {
            // A matching failure borrows a new connection through connect and retries once; the
            // retry's own error propagates.
            if (MySQLDBManager2.CONNECTION_FAILED_STATE.equals(sqle.getSQLState()) && sqle.getErrorCode() == MySQLDBManager2.CONNECTION_FAILED_ERRORCODE) 
            {
                this.connect();
                return this.m_statement.executeQuery(queryString);
            }
            throw sqle;
        }
        return rs;
    }
    
    public int executeUpdate(final String updateString) throws SQLException 
    {
        final int rc;
        try 
        {
            rc = this.m_statement.executeUpdate(updateString);
        }
        catch (SQLException sqle) 
        {
            if (MySQLDBManager2.CONNECTION_FAILED_STATE.equals(sqle.getSQLState()) && sqle.getErrorCode() == MySQLDBManager2.CONNECTION_FAILED_ERRORCODE) 
            {
                this.connect();
                return this.m_statement.executeUpdate(updateString);
            }
            throw sqle;
        }
        return rc;
    }
}
