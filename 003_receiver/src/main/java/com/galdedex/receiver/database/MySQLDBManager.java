/*
 * Runs SQL over one JDBC connection and one shared Statement, opened directly through
 * DriverManager. The constructor loads the driver and connects, and every query and update then
 * uses that same Statement. A failure with the connection-failed state and code triggers one
 * reconnect and retry. freeResources is empty, so the connection stays open for the object's life.
 */
package com.galdedex.receiver.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class MySQLDBManager implements DBManager
{
     private static final Logger log = Logger.getLogger(MySQLDBManager.class.getName());
   
    private String m_host;
    private String m_user;
    private char[] m_passwd;
    private String m_dbName;
    private Connection m_connection;
    private Statement m_statement;
    private static final String DEFAULT_DB = "catcherng";
    private static final String CONNECTION_FAILED_STATE = "08S01";  // From DB Error Codes
    private static final int CONNECTION_FAILED_ERRORCODE = 0;       // From DB Error Codes
    
    public MySQLDBManager(String user, char[] pass, String host, String dbName) throws SQLException 
    {
        this.m_user = user;
        this.m_passwd = pass;
        this.m_host = host;
        if (this.m_host == null || this.m_host.length() == 0) 
        {
            this.m_host = "localhost";
        }
        this.m_dbName = dbName;
        this.init();
    }
    
    private void init() throws SQLException 
    {
         try 
         {
             // Loading the driver class registers it with DriverManager. A failure here is only
             // logged and connect still runs, so the error surfaces in getConnection instead.
             Class.forName("org.gjt.mm.mysql.Driver").newInstance();
         }
         catch (Exception ex) 
         {
              log.info("Unable to load driver.");
              log.error(ex);
         }
         this.connect();
    }
    
    private void connect() throws SQLException 
    {
        String dbUrl = "jdbc:mysql://"+this.m_host+"/"+DEFAULT_DB+"?user="+this.m_user+"&autoReconnect=true&password="+(new String(this.m_passwd));
        // add characterEncoding=utf8 to use utf8 (jdbc-url-style)
	   dbUrl = "jdbc:mysql://"+this.m_host+":3306/"+DEFAULT_DB+"?useUnicode=yes&characterEncoding=utf8&autoReconnect=true";
        
	   // A reconnect closes the old connection first, ignoring errors from it, so the object never
	   // holds two.
	   if (this.m_connection != null) { try { this.m_connection.close(); } catch (SQLException ignore) {} }
	   // The URL always names DEFAULT_DB on port 3306; the requested database is chosen later with
	   // use, and the credentials go as separate arguments.
	   this.m_connection = DriverManager.getConnection(dbUrl, this.m_user, new String(this.m_passwd));
        
	   log.debug("MySqlDBManager.connect()="+this.m_connection);
	    this.m_statement = this.m_connection.createStatement();
    
	   log.debug("m_statement="+this.m_statement);
	    
	   // Set this to utf8
        //this means everything inserted/selected gets converted to utf8?
        //rs.getString("xxx") will then return utf8 ?
        this.m_statement.executeUpdate("set names utf8;");
        this.m_statement.executeUpdate("set character_set_server=utf8;");

        // These session settings and the switch to m_dbName run on every connect, so a reconnect
        // restores them too.
        this.m_statement.executeUpdate("use "+this.m_dbName);
    }
    
    public void freeResources() {}
    
    public ResultSet executeQuery(final String queryString) throws SQLException 
    {
        final ResultSet rs;
        try 
        {
            // Each call reuses the one Statement, and under JDBC rules running it again closes any
            // ResultSet returned earlier. Read a result fully before the next call.
            rs = this.m_statement.executeQuery(queryString);
        }
        catch (SQLException sqle) 
        {
            // Only this exact state and error code cause a reconnect and one retry. An error from
            // the retry propagates, and any other error is rethrown unchanged.
            if (MySQLDBManager.CONNECTION_FAILED_STATE.equals(sqle.getSQLState()) && sqle.getErrorCode() == MySQLDBManager.CONNECTION_FAILED_ERRORCODE) 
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
            if (MySQLDBManager.CONNECTION_FAILED_STATE.equals(sqle.getSQLState()) && sqle.getErrorCode() == MySQLDBManager.CONNECTION_FAILED_ERRORCODE) 
            {
                this.connect();
                return this.m_statement.executeUpdate(updateString);
            }
            throw sqle;
        }
        return rc;
    }
}
