/*
 * Serializable bean carrying one user's row and settings, with one getter and setter per field.
 */
package com.galdedex.receiver.bean.receiver.User;

import java.io.Serializable;

/**
 * A web user: the USER row (role is the ROLE id, "1" for the administrator) and the user settings
 * refresh time, rows per page and rows per log page (SETTINGS_FOR_USER).
 */
public class User implements Serializable {

	/**
	 * userId is 0 until it is set, since int fields default to zero.
	 */
	private int userId;
	private String loginName = "";
	private String userPw = "";
	/**
	 * Holds the second password entry from a form; nothing in this class compares it with userPw.
	 */
	private String userPwAgain = "";
	private String userName = "";
	private String emailAddress = "";
	private String phoneNumber = "";
	/**
	 * Holds the USER STATUS value; AuthenticationRealm accepts a login only when that column is
	 * 'A'.
	 */
	private String status = "";
	private String role = "";
	/**
	 * canLogin is an int flag rather than a boolean and is 0 until set.
	 */
	private int canLogin;
	/**
	 * rowsPerPage, rowsPerLogPage and refreshtime all start at 0, unlike rowsExportStatusPage,
	 * which starts at 100.
	 */
	private long rowsPerPage;
	private long rowsPerLogPage;
	private long refreshtime;
	/**
	 * User setting 2 (rows per export status history); starts as the export status form's own default.
	 */
	private long rowsExportStatusPage = 100;

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getLoginName() { return loginName; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
	public String getUserPw() { return userPw; }
	public void setUserPw(String userPw) { this.userPw = userPw; }
	public String getUserPwAgain() { return userPwAgain; }
	public void setUserPwAgain(String userPwAgain) { this.userPwAgain = userPwAgain; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getEmailAddress() { return emailAddress; }
	public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
	public String getPhoneNumber() { return phoneNumber; }
	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getRole() { return role; }
	public void setRole(String role) { this.role = role; }
	public int getCanLogin() { return canLogin; }
	public void setCanLogin(int canLogin) { this.canLogin = canLogin; }
	public long getRowsPerPage() { return rowsPerPage; }
	public void setRowsPerPage(long rowsPerPage) { this.rowsPerPage = rowsPerPage; }
	public long getRowsPerLogPage() { return rowsPerLogPage; }
	public void setRowsPerLogPage(long rowsPerLogPage) { this.rowsPerLogPage = rowsPerLogPage; }
	public long getRefreshtime() { return refreshtime; }
	public void setRefreshtime(long refreshtime) { this.refreshtime = refreshtime; }
	public long getRowsExportStatusPage() { return rowsExportStatusPage; }
	/**
	 * The setter stores any long, including 0 or a negative, with no range check.
	 */
	public void setRowsExportStatusPage(long rowsExportStatusPage) { this.rowsExportStatusPage = rowsExportStatusPage; }
}
