/*
 * Reads lookup entries and the APPLICATIONS system setting from the catcherng database, and writes
 * that setting back. Callers get one shared instance from the synchronized getInstance. Each
 * method opens its own JNDI connection, closes it on success, and closes whatever is still open in
 * finally. SQLExceptions are logged and rethrown. In the read methods other exceptions are only
 * logged, so the caller gets whatever result had been built so far. setApplication logs and
 * rethrows every exception.
 */
package com.galdedex.receiver.bean.receiver.Settings;

import com.galdedex.receiver.ui.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class SettingsManager {
	private final static Logger log = Logger.getLogger( SettingsManager.class );
	private static boolean inited = false;
	private static SettingsManager theSettingsManager = null;

	public static synchronized SettingsManager getInstance() {
		if (theSettingsManager == null) {
			theSettingsManager = new SettingsManager();
			theSettingsManager.init();
		}
		return theSettingsManager;
	}

	private SettingsManager() {
	}

	/**
	 * Only sets the static flag on the first call; no other setup happens here.
	 */
	private void init() {
		if (inited) {
			return;
		}
		inited = true;
	}

	/**
	 * Returns DISPLAY_VALUE from the first row matching both keys. If no row matches, or a non-SQL
	 * exception occurs, the result stays "". A matching row whose column is SQL NULL returns null.
	 */
	public String getDisplayValueFromLookup(String lookUpValue, String returnValue) throws SQLException, Exception {

		String displayvalue = "";
		Connection con = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String queryString = "SELECT DISPLAY_VALUE FROM LOOKUP WHERE LOOKUP_VALUE = ? AND RETURN_VALUE = ?";
		try {
			con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			stmnt = con.prepareStatement(queryString);
			stmnt.setString(1, lookUpValue);
			stmnt.setString(2, returnValue);

			rs = stmnt.executeQuery();
			if (rs.next()) {
				displayvalue = rs.getString(1);
			}
			rs.close();
			stmnt.close();
			con.close();
			// Clearing the reference stops finally from closing the connection twice.
			con = null;

		} catch (SQLException se) {
			log.error(se);
			throw se;
		} catch (Exception e) {
			// Non-SQL failures, such as a NamingException from the connection lookup, are logged
			// only.
			log.error(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmnt != null) {
					stmnt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {
				log.error(e);
			}
		}
		return displayvalue;
	}

	/**
	 * Maps each row to a SettingsValues, with DISPLAY_VALUE as the name and RETURN_VALUE as the
	 * value, sorted by display value. A null, empty or over-1024-character column makes the setter
	 * throw IllegalArgumentException. The catch below logs it and the method returns only the rows
	 * read before that row.
	 */
	public Collection getLookup(String lookUpValue) throws SQLException, Exception {

		Connection con = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String queryString = "SELECT DISPLAY_VALUE, RETURN_VALUE FROM LOOKUP WHERE LOOKUP_VALUE = ? ORDER BY DISPLAY_VALUE";
		Collection settingsValuesColl = new ArrayList();
		try {
			con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			stmnt = con.prepareStatement(queryString);
			stmnt.setString(1, lookUpValue);
			rs = stmnt.executeQuery();
			while (rs.next()) {
				SettingsValues settingsValues = new SettingsValues();
				settingsValues.setVariableName(rs.getString(1));
				settingsValues.setVariableValue(rs.getString(2));
				settingsValuesColl.add(settingsValues);
			}
			rs.close();
			stmnt.close();
			con.close();
			con = null;

		} catch (SQLException se) {
			log.error(se);
			throw se;
		} catch (Exception e) {
			log.error(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmnt != null) {
					stmnt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {
				log.error(e);
			}
		}
		return settingsValuesColl;
	}

	public Collection getLookup(String returnValue, String displayValue, String tableName) throws SQLException,
			Exception {

		Connection con = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		// Both column names are wrapped in backticks and the table name is inserted as given, so
		// the statement takes no parameters.
		String queryString = "SELECT `" + displayValue + "`, `" + returnValue + "` FROM " + tableName
				+ " ORDER BY `" + displayValue + "`";
		Collection settingsValuesColl = new ArrayList();
		try {
			con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			stmnt = con.prepareStatement(queryString);
			log.info("queryString : " + queryString);
			rs = stmnt.executeQuery();
			while (rs.next()) {
				SettingsValues settingsValues = new SettingsValues();
				String tmpValue = rs.getString(1);
				// Null or empty columns become a single space so the SettingsValues setters do not
				// reject them. For example, a row (NULL, "7") gives the name " " and the value
				// "7".
				if (tmpValue == null || tmpValue.length() == 0) {
					settingsValues.setVariableName(" ");
				} else {
					settingsValues.setVariableName(tmpValue);
				}
				tmpValue = rs.getString(2);
				if (tmpValue == null || tmpValue.length() == 0) {
					settingsValues.setVariableValue(" ");
				} else {
					settingsValues.setVariableValue(tmpValue);
				}
				log.info(settingsValues.toString());
				settingsValuesColl.add(settingsValues);
			}
			rs.close();
			stmnt.close();
			con.close();
			con = null;
		} catch (SQLException se) {
			log.error(se);
			throw se;
		} catch (Exception e) {
			log.error(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmnt != null) {
					stmnt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {
				log.error(e);
			}
		}
		return settingsValuesColl;
	}
	
	// Lookup restricted by an additional where clause
	public Collection<SettingsValues> getLookup(String returnValue, String displayValue, String whereClause, String tableName) throws SQLException, Exception {
		
		Connection con = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		// The where clause is inserted verbatim after WHERE, so it must be a complete SQL
		// condition. It is otherwise handled like the three-argument lookup, including the
		// blank-to-space replacement.
		String queryString = "SELECT `" + displayValue + "`, `" + returnValue + "` FROM " + tableName
				+ " WHERE "  + whereClause + " ORDER BY `" + displayValue + "`";	
		log.debug("lookup queryString: " + queryString);
		Collection<SettingsValues> settingsValuesColl = new ArrayList<SettingsValues>();
		try {
			con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			stmnt = con.prepareStatement(queryString);
			log.info("queryString : " + queryString);
			rs = stmnt.executeQuery();
			while (rs.next()) {
				SettingsValues settingsValues = new SettingsValues();
				String tmpValue = rs.getString(1);
				if (tmpValue == null || tmpValue.length() == 0) {
					settingsValues.setVariableName(" ");
				} else {
					settingsValues.setVariableName(tmpValue);
				}
				tmpValue = rs.getString(2);
				if (tmpValue == null || tmpValue.length() == 0) {
					settingsValues.setVariableValue(" ");
				} else {
					settingsValues.setVariableValue(tmpValue);
				}
				log.info(settingsValues.toString());
				settingsValuesColl.add(settingsValues);
			}
			rs.close();
			stmnt.close();
			con.close();
			con = null;
		} catch (SQLException se) {
			log.error(se);
			throw se;
		} catch (Exception e) {
			log.error(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmnt != null) {
					stmnt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {
				log.error(e);
			}
		}
		return settingsValuesColl;
		
	}

	/**
	 * Returns the first SETTING_VALUE of the APPLICATIONS row, or " " when there is no row or the
	 * value is null or empty. If a non-SQL exception occurs before that check, the method returns
	 * null instead.
	 */
	public String getApplication() throws SQLException, Exception {
		Connection con = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String queryString = "SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE NAME='APPLICATIONS'";
		String  application = null;
		try {
			con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			stmnt = con.prepareStatement(queryString);
			rs = stmnt.executeQuery();
			if (rs.next()) {
				application  = rs.getString(1);
			}
			if (application == null || application.length() == 0) {
				application = " ";
			}
			rs.close();
			stmnt.close();
			con.close();
			con = null;
		} catch (SQLException se) {
			log.error(se);
			throw se;
		} catch (Exception e) {
			log.error(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmnt != null) {
					stmnt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {
				log.error(e);
			}
		}
		return application;
	}

	/**
	 * Rejects null values and values longer than 1024 characters before touching the database.
	 * Only an existing APPLICATIONS row is updated; if the row is absent the update changes zero
	 * rows and nothing is inserted.
	 */
	public void setApplication(String application) throws NamingException, SQLException, Exception {
		String applicationValue; 
		if (application == null) {
			throw new IllegalArgumentException("Illegal null parameter passed to setVariableValue");
		}
		if (application != null && application.length() > 1024) {
			throw new IllegalArgumentException("Illegal parameter value too long passed to setApplicatin,application="
					+ application);
		}
		applicationValue = application;
		Connection con = null;
		PreparedStatement stmnt = null;
		final String queryString;
		try {
			con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			queryString = "UPDATE SYSTEM_SETTING SET SETTING_VALUE=? WHERE NAME='APPLICATIONS'";
			stmnt = con.prepareStatement(queryString);
			stmnt.setString(1, applicationValue);
			stmnt.executeUpdate();
			stmnt.close();
			con.close();
			con = null;
		} catch (NamingException ne) {
			log.error(ne);
			throw ne;
		} catch (SQLException se) {
			log.error(se);
			throw se;
		} catch (Exception e) {
			log.error(e);
			throw e;
		} finally {
			try {
				if (stmnt != null) {
					stmnt.close();
				}
				if (con != null) {
					con.close();
				}
				con = null;
			} catch (Exception e) {
				log.error(e);
			}
		}
	}
}
