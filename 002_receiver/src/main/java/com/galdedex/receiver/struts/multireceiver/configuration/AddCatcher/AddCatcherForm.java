/*
 * Struts fills these fields from the posted request through the setters, and all of them start
 * empty.
 */
package com.galdedex.receiver.struts.multireceiver.configuration.AddCatcher;

import org.apache.struts.action.ActionForm;

/**
 * Form bean of the add-receiver page.
 */
public class AddCatcherForm extends ActionForm {

	private String actionField = "";
	private String ipAddress = "";
	private String login = "";
	private String password = "";
	/**
	 * message carries text back to the page; nothing in this class sets it.
	 */
	private String message = "";

	public String getActionField() { return actionField; }
	public void setActionField(String actionField) { this.actionField = actionField; }
	public String getIpAddress() { return ipAddress; }
	public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
	public String getLogin() { return login; }
	public void setLogin(String login) { this.login = login; }
	/**
	 * Login and password are kept exactly as posted; this form neither checks nor stores them
	 * anywhere else.
	 */
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
}
