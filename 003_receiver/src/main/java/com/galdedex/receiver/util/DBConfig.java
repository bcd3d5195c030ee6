package com.galdedex.receiver.util;

import com.galdedex.receiver.database.DBManager;
import com.galdedex.receiver.database.DbConnectionBroker;
import com.galdedex.receiver.database.MySQLDBManager;
import com.galdedex.receiver.database.MySQLDBManager2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This Class gives the configuration parameters from the configuration table
 */
public class DBConfig {

	private String m_catcherName;
	private String m_user; // DB user
	private char[] m_passwd; // DB password
	private String m_host; // DB host (may also include port number)
	private String m_dbName; // DB name 
	private int m_brokerLogLevel; // Broker log level
	/**
	 * Static so that one broker is shared by the singleton and every manager it hands out; the
	 * constructor creates one only if none was supplied.
	 */
	private static DbConnectionBroker m_broker; // Preexisting broker instance

	/**
	 * DB manager used to read the configuration tables
	 */
	private DBManager m_dbManager;

	/**
	 * Time of the last refresh of the config table in ms
	 */
	private long m_lastUpdated = 0;

	/**
	 * Time of the last refresh of the CatcherAttributes table in ms
	 */
	private long m_lastCatcherSettingsUpdated = 0;

	/**
	 * The refresh time of the config table in ms
	 */
	private long m_refreshTime = 15000; // default as 15 seconds
	
	/**
	 * Map holding the key/value (name/setting_value) pairs from the system_setting table
	 */
	private HashMap<String, String> m_dataMap = new HashMap<String, String>();
	
	/**
	 * Map holding the catcher values for Name/catcherVersion/catcherIP from CatcherAttributes table
	 */
	private HashMap<String, String> m_catcherDataMap = new HashMap<String, String>();

	private static final Logger log = Logger.getLogger(DBConfig.class);
	
	
	/**
	 * Static method to get the Singleton - allocates the instance on the
	 * first call.
	 * 
	 * @param user
	 *            DB user
	 * @param passwd
	 *            DB password
	 * @param host
	 *            DB host (may also include port number)
	 * @param dbName
	 *            DB name
	 * @param catcherName
	 *            catcher name
	 * @param brokerLogLevel
	 *            Broker log level
	 * @param poolingLog
	 *            Broker pool log file
	 * @return the singleton reference to the Config object
	 * @throws SQLException  if there is an error connecting to the db
	 */
	public synchronized static DBConfig instance(String user, char[] passwd,
			String host, String dbName, String catcherName, int brokerLogLevel, String poolingLog)
			throws SQLException, Exception {
		// Only the first call's arguments take effect; later calls return the existing instance
		// and ignore theirs. Both overloads lock the class, so two first calls cannot build two
		// instances.
		if (m_instance == null) {
			m_instance = new DBConfig(user, passwd, host, dbName, catcherName, brokerLogLevel, poolingLog);
		}
		return m_instance;
	}


	/**
	 * Static method to get the Singleton - allocates the instance on the
	 * first call.  This version allows using an already created Broker.
	 * 
	 * @param user
	 *            DB user
	 * @param passwd
	 *            DB password
	 * @param host
	 *            DB host (may also include port number)
	 * @param dbName
	 *            DB name
	 * @param catcherName
	 *            catcher name
	 * @param broker
	 *            preexisting connection broker
	 * @param poolingLog
	 *            Broker pool log file
	 * @return the singleton reference to the Config object
	 * @throws SQLException  if there is an error connecting to the db
	 */
	public synchronized static DBConfig instance(String user, char[] passwd,
			String host, String dbName, String catcherName, DbConnectionBroker broker, String poolingLog)
			throws SQLException, Exception {
		if (m_instance == null) {
			// Must be set before the constructor runs so that it skips creating its own pool; the
			// log level passed then is only stored. A broker passed once the singleton exists is
			// ignored.
			m_broker = broker;
			m_instance = new DBConfig(user, passwd, host, dbName, catcherName, DEFAULT_BROKER_LOGLEVEL, poolingLog);
		}
		return m_instance;
	}


	/**
	 * Static method to get the already allocated Singleton.
	 * 
	 * @return the singleton reference to the Config object, or null if not
	 *         yet allocated
	 */
	public static DBConfig getInstance() {
		// Returns null until one of the instance methods has succeeded.
		return m_instance;
	}

	/**
	 * This method returns the value of a configuration parameter from the
	 * configuration table.
	 * 
	 * @param propertyName
	 *            parameter of which value is to be fetched
	 * 
	 * @return value of parameter
	 */

	public synchronized String getString(String propertyName) {
		return getProperty(propertyName);
	}

	/**
	 * This method returns the integer value of a configuration parameter from
	 * the configuration table. However if the value is not an integer then -1
	 * is returned.
	 * 
	 * @param propertyName
	 *            parameter of which value is to be fetched
	 * 
	 * @return value of parameter if it is integer else "-1"
	 */
	public synchronized int getInt(String propertyName) {
		// A missing key also gives -1, since parseInt throws NumberFormatException for null, so it
		// cannot be told apart from a stored "-1".
		int result = -1;
		try {
			result = Integer.parseInt(getString(propertyName));
		} catch (NumberFormatException ex) {
			// Bad number format, must be a string, return -1;
		}
		return result;
	}
	
	/**
	 * This method takes in a property name and returns the value of that
	 * configuration parameter from the private member m_dataMap. If the
	 * refresh time has elapsed it first runs a query to update the member
	 * variable. If it is not available in configuration table then the value
	 * is NULL. If there is a SQLException then it is logged and null is
	 * returned.
	 * 
	 * @param propertyName
	 *            parameter of which value is to be fetched
	 * 
	 * @return value of parameter
	 */
	public synchronized String getProperty(String propertyName) {
		String value = null;
		try {
			long currTime = System.currentTimeMillis();
			// The table is queried at most once per m_refreshTime (15 s). m_lastUpdated starts at
			// 0, so the first call always queries. The stamp moves only after a successful query:
			// after an SQLException this call returns null even if the map holds a value, and the
			// next call queries again.
			if (currTime - m_lastUpdated > m_refreshTime) {
				updateData();
				m_lastUpdated = currTime;
			}
			// Rows are only added or overwritten, never removed, so a setting deleted from the
			// table keeps its last value here.
			value = m_dataMap.get(propertyName);
		} catch (SQLException e) {
			log.error(e);
		}
		return value;
	}

	/**
	 * This method takes in a property name and returns the value of that
	 * catcher parameter from the private member m_catcherDataMap. If the
	 * refresh time has elapsed it first runs a query to update the member
	 * variable. If it is not available in the CatcherAttributes table then the
	 * value is NULL. If there is a SQLException then it is logged and null is
	 * returned.
	 * 
	 * @param propertyName
	 *            parameter of which value is to be fetched
	 * 
	 * @return value of parameter
	 */
	public synchronized String getCatcherProperty(String propertyName) {
		String value = null;
		try {
			long currTime = System.currentTimeMillis();
			// Timed separately from the config table, so each table is refreshed independently.
			if (currTime - m_lastCatcherSettingsUpdated > m_refreshTime) {
				updateCatcherData();
				m_lastCatcherSettingsUpdated = currTime;
			}
			value = m_catcherDataMap.get(propertyName);
		} catch (SQLException e) {
			log.error(e);
		}
		return value;
	}

	/**
	 * Private constructor that takes required arguments
	 * 
	 * @param user
	 *            DB user
	 * @param passwd
	 *            DB password
	 * @param host
	 *            DB host (may also include port number)
	 * @param dbName
	 *            DB name
	 * @param catcherName
	 *            catcher name
	 * @param brokerLogLevel
	 *            Broker log level
	 * @param poolingLog
	 *            Broker pool log file
	 */
	private DBConfig(String user, char[] passwd, String host, String dbName, String catcherName, 
					int brokerLogLevel, String poolingLog) throws SQLException, Exception {
		m_user = user;
		m_passwd = passwd;
		m_host = host;
		m_dbName = dbName;
		// Settings are read through this direct manager on DEFAULT_DB, not through the pooled
		// broker; dbName is used only by getDBManager().
		m_dbManager = new MySQLDBManager(user, passwd, host, DEFAULT_DB);
		m_catcherName = catcherName;
		m_brokerLogLevel = brokerLogLevel;
		// A null or empty value keeps the default pool log path.
		if (poolingLog != null && poolingLog.length() > 0) {
			m_poolLog = poolingLog;
		}
		
		// If broker has not already been created, then create it
		if (m_broker == null) {
			// The pool always connects to DEFAULT_DB, holds 20 to 50 connections and has a
			// 60-second checkout limit.
			m_broker = new DbConnectionBroker("org.gjt.mm.mysql.Driver", 
					"jdbc:mysql://" + m_host + "/" + DEFAULT_DB, m_user, new String(m_passwd), m_poolMin, m_poolMax, 
					m_poolLog, 1.0, false, MAXCHECKOUTSECONDS, m_brokerLogLevel);
		}
	}


	/**
	 * This method is called to update the member variable m_dataMap of configuration
	 * key, value pairs from the Database.
	 * 
	 * @throws SQLException  if there is an error connecting to the db
	 */
	private synchronized void updateData() throws SQLException {
		ResultSet rs = null;
		String queryString = "SELECT NAME,SETTING_VALUE FROM SYSTEM_SETTING";
		try {
			rs = m_dbManager.executeQuery(queryString);
			String columnName;
			String columnValue;
			// A null result set is treated as no rows and leaves the map as it was.
			if (rs != null) {
				while (rs.next()) {
					columnName = rs.getString(1);
					columnValue = rs.getString(2);
					// If a NAME repeats, the row read last wins.
					m_dataMap.put(columnName, columnValue);
				}
			}
		} finally {
			if (rs != null) {
				try {
					// Close errors are swallowed so that they cannot replace an exception thrown
					// by the query.
					rs.close();
				} catch (Exception ignore) {
					// Exception in the finally block, do nothing
				}
			}
		}
	}
	
	/**
	 * This method is called to update the member variable m_catcherDataMap of CatcherAttributes
	 * key, value pairs from the Database. Only the first row of this table is read.
	 * 
	 * @throws SQLException  if there is an error connecting to the db
	 */
	private synchronized void updateCatcherData() throws SQLException {
		ResultSet rs = null;
		String queryString = "SELECT CATCHER_DNS_NAME,CATCHER_VERSION,CATCHER_IP FROM CATCHER_ATTRIBUTES";
		try {
			rs = m_dbManager.executeQuery(queryString);
			String columnName;
			String columnValue;
			// only the first row is used
			if (rs != null && rs.next()) {
					// These fixed keys are the names callers pass to getCatcherProperty.
					columnName = "CATCHER_DNS_NAME";
					columnValue = rs.getString(1);
					m_catcherDataMap.put(columnName, columnValue);
					columnName = "CATCHER_VERSION";
					columnValue = rs.getString(2);
					m_catcherDataMap.put(columnName, columnValue);
					columnName = "CATCHER_IP";
					columnValue = rs.getString(3);
					m_catcherDataMap.put(columnName, columnValue);			
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
					// Exception in the finally block, do nothing
				}
			}
		}
	}


	/**
	 * Returns a new DBManager object referencing the configured database
	 * 
	 * @return A reference to a DBManager object for the database name given
	 *         when the DBConfig object was initialized
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public DBManager getDBManager() throws SQLException {
		// Every call builds a new manager; all of them share the single static broker.
		return (new MySQLDBManager2(m_broker, m_dbName));
	}

	/**
	 * Returns a DBManager object that references the default database
	 * 
	 * @return A reference to a DBManager object for the default database
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public DBManager getDefaultDBManager() throws SQLException {
		return (new MySQLDBManager2(m_broker, DEFAULT_DB));
	}
	
	/**
	 * Returns a DBManager object that references a database name passed in
	 * 
	 * @return A reference to a DBManager object for the dbName Database
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public DBManager getDBManager(String dbName) throws SQLException {
		return (new MySQLDBManager2(m_broker, dbName));
	}

	
	/**
	 * Singleton instance of Config class
	 */
	private static DBConfig m_instance = null;

	private static DBManager m_dbManagerInstance = null;

	private static final String DEFAULT_DB = "catcherng";
	
	/*
	 * Parameters for the connection broker
	 */
	private final int m_poolMin = 20;
	private final int m_poolMax = 50;
	private String m_poolLog = "/opt/cms-dr/log/DaemonPool.log";
	private static final int MAXCHECKOUTSECONDS = 60;
	private static final int DEFAULT_BROKER_LOGLEVEL = 60;
	
	private boolean UPDATECATCHERSETTING = false;
}
