package com.galdedex.receiver.ui.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Checks the MCAgent callers (other receivers): the login and password of an active web user (USER, as the
 * login realm checks them), and the sessions handed out to them. A session holds for the remote host and
 * address it was given to; sessions live as long as the web application.
 */
public class AuthenticationRealm {

	private static Logger log = Logger.getLogger(AuthenticationRealm.class);

	/** sessionId -> remote host + address it was established for */
	private static Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	private Connection con;

	public AuthenticationRealm(Connection con) {
		this.con = con;
	}

	public boolean isValidSession(String sessionId, String remoteHost, String remoteAddr) {
		return (remoteHost + "|" + remoteAddr).equals(sessions.get(sessionId));
	}

	public boolean authenticate(String login, String pwd) {
		// As the login realm: an active user with that password, not one who only receives alerts.
		return exists("SELECT u.LOGIN FROM USER u WHERE u.LOGIN = ? AND u.PASSWORD = PASSWORD(?) AND u.STATUS = 'A'"
				+ " AND NOT EXISTS (SELECT * FROM ROLES_FOR_USER rfu WHERE rfu.LOGIN = u.LOGIN AND rfu.ROLE_NAME = 'Alert Receiver')", login, pwd);
	}

	public boolean isAdministrator(String login) {
		return exists("SELECT r.ID FROM ROLE r, ROLES_FOR_USER rfu WHERE rfu.LOGIN = ? AND r.NAME = rfu.ROLE_NAME AND r.ID = ?", login, "1");
	}

	public String establishSession(String remoteHost, String remoteAddr, boolean isAdmin, String login) {
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionId, remoteHost + "|" + remoteAddr);
		log.info("session established for " + login + " from " + remoteAddr + (isAdmin ? " (administrator)" : ""));
		return sessionId;
	}

	private boolean exists(String sql, String first, String second) {
		if (first == null || second == null) {
			return false;
		}
		PreparedStatement stmnt = null;
		try {
			stmnt = con.prepareStatement(sql);
			stmnt.setString(1, first);
			stmnt.setString(2, second);
			ResultSet rs = stmnt.executeQuery();
			return rs.next();
		} catch (SQLException se) {
			log.error(se);
			return false;
		} finally {
			try { if (stmnt != null) stmnt.close(); } catch (SQLException se) { log.error(se); }
		}
	}
}
