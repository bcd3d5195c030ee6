package com.galdedex.receiver.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;

public class MySQLDBManager implements DBManager
{
    /**
     * Logger object.
     */
    private static final Category log = Category.getInstance(MySQLDBManager.class.getName());
    
    /**
     * MySQL host.
     */
    private String 		m_host;
    /**
     * Username for database access.
     */
    private String 	m_user;
    /**
     * Password for database access.
     */
    private char[]  m_passwd;

    private String m_dbName;
    
    /**
     * The connection between the application and the MySQL DB.
     */
    private Connection	 m_connection;
    
    /**
     * Statement used to execute SQL queries.
     */
    private Statement  m_statement;
    
    // Constants
    /** Default database. **/
    private static final String DEFAULT_DB = "catcherng";
    
    /** SQL State indicating that the connection failed. **/
    private static final String CONNECTION_FAILED_STATE = "08S01";

    /** Error code indicating that the connection failed. **/
    private static final int CONNECTION_FAILED_ERRORCODE = 0;



    /**
     * Constructs a MySQLDBManager object.
     * @param user the username for db connection.
     * @param passwd the password for db connection.
     * @param host the hostname of the MySQL server to connect to.
     * @param dbName the database to use.
     * @throws SQLException if the init fails.
     */
    public MySQLDBManager (String user, char[] passwd, String host, String dbName) throws SQLException
    {
        m_user = user;
        m_passwd = passwd;
        m_host = host;
        if (m_host == null || m_host.length()==0)
            m_host = "localhost";
        
        m_dbName = dbName;
        init();
    }
    
    
    /**
     * Initializes the connection to the MySql server.
     * @throws SQLException if the database connection setup fails.
     */
    private void init() throws SQLException
    {
        try {
            Class.forName("org.gjt.mm.mysql.Driver").newInstance();
        } catch (Exception e) {
            log.info("Unable to load driver.");
            log.error(e);
        }
        connect();
    }
    /**
     * Connects to the MySql server.
     * @throws SQLException if the DB connection setup fails.
     */
    private void connect() throws SQLException
    {
        String jdbcURL = "jdbc:mysql://" + m_host + "/" + DEFAULT_DB + "?user=" + m_user + 
                                "&autoReconnect=true" + "&password=" + new String(m_passwd);
        jdbcURL = "jdbc:mysql://" + m_host + ":3306/" + DEFAULT_DB + "?useUnicode=yes&characterEncoding=utf8" + 
        		"&autoReconnect=true";
        m_connection = DriverManager.getConnection(jdbcURL, m_user, new String(m_passwd));
        log.debug("MySqlDBManager.connect()=" + m_connection);
        m_statement = m_connection.createStatement();
        log.debug("m_statement=" + m_statement);
        m_statement.executeUpdate("set names utf8;");
        m_statement.executeUpdate("set character_set_server=utf8;");
        m_statement.executeUpdate("use " + m_dbName);        
    }
    
    
    public void freeResources()
    {
       
    }
    
    /**
     * Executes a query, reconnecting once if the connection was lost.
     */
    public ResultSet executeQuery(String queryString) throws SQLException
    {
    	try {
        	ResultSet rs = m_statement.executeQuery(queryString);
        	return rs;
    	} catch(SQLException sqle) {
    		if ((sqle.getSQLState()!=null && sqle.getSQLState().equals(CONNECTION_FAILED_STATE)) && (sqle.getErrorCode() == CONNECTION_FAILED_ERRORCODE)) {
    			connect();
    			return m_statement.executeQuery(queryString);
    		}
    		throw sqle;
    	}
    }
    
    /**
     * Performs the given SQL Update Query.
     * @param updateString the query to perform.
     * @return int
     * @throws SQLException on failure to perform query.
     */
    public int executeUpdate(String updateString) throws SQLException
    {
    	try {
	        int rc = m_statement.executeUpdate(updateString);
	        return rc;
    	} catch(SQLException sqle) {
    		if ((sqle.getSQLState()!=null && sqle.getSQLState().equals(CONNECTION_FAILED_STATE)) && (sqle.getErrorCode() == CONNECTION_FAILED_ERRORCODE)) {
    			connect();
    			return m_statement.executeUpdate(updateString);
    		}
    		throw sqle;
    	}
    }

}
