package com.galdedex.receiver.mr;

import java.util.Date;

/**
 * A managed receiver (MC_AGENT row): its address, the login used on it, and the session (null until one is given) and display name its
 * MCAgent servlet last gave. The request threads share one instance per receiver.
 */
public class MCAgent {

	private String ipAddress;
	private String login;
	private String password;
	private volatile String sessionId;
	private volatile String displayName;
	private volatile Date lastAccess = new Date(0);

	public MCAgent(String ipAddress, String login, String password) {
		this.ipAddress = ipAddress;
		this.login = login;
		this.password = password;
	}

	public String getIpAddress() { return ipAddress; }
	public String getLogin() { return login; }
	public String getPassword() { return password; }
	public String getSessionId() { return sessionId; }
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public Date getLastAccess() { return lastAccess; }

	/**
	 * Stamps the last access with now.
	 */
	public void accessed() {
		lastAccess = new Date();
	}
}
