/*
 * Struts form bean filled through its setters; its strings start empty or at "1", and the receiver
 * list starts null.
 */
package com.galdedex.receiver.struts.multireceiver.configuration;

import java.util.Enumeration;
import org.apache.struts.action.ActionForm;

/**
 * Form bean of the multi-receiver configuration page: the managed receivers of the current page, the selected address, the page (location) and sort order.
 */
public class ConfigurationForm extends ActionForm {

	private String actionField = "";
	private String ipAddress = "";
	/**
	 * Location and sort order are numeric strings starting at "1", the first page; nothing here
	 * parses or bounds them.
	 */
	private String location = "1";
	private String sortOrder = "1";
	private String message = "";
	/**
	 * catchers starts null, unlike the other fields, and an Enumeration has no reset, so a page
	 * that walks it twice finds nothing the second time unless it is set again.
	 */
	private Enumeration catchers;

	public String getActionField() { return actionField; }
	public void setActionField(String actionField) { this.actionField = actionField; }
	public String getIpAddress() { return ipAddress; }
	public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public String getSortOrder() { return sortOrder; }
	public void setSortOrder(String sortOrder) { this.sortOrder = sortOrder; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public Enumeration getCatchers() { return catchers; }
	public void setCatchers(Enumeration catchers) { this.catchers = catchers; }
}
