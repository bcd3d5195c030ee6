/*
 * Carries the notification settings page between the browser and NotificationAction: nine boolean
 * flags, the requested action, the viewer's role, the selected user name and the list of users to
 * choose from. On update NotificationAction reads the flags, and on every successful path it then
 * overwrites them with the stored values before the page is rendered.
 */
package com.galdedex.receiver.struts.receiver.notifications;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class NotificationForm extends ActionForm {

	private static final Category log = Category.getInstance(NotificationForm.class.getName());

	/**
	 * The value "update" makes NotificationAction save the flags; the action clears this field as
	 * soon as it has read it.
	 */
	private String actionField = "";
	/**
	 * All flags start false, so a new form shows nothing selected until the action loads the
	 * stored values.
	 */
	private boolean packageReceiveSuccesful = false;
	private boolean packageReceiveFailure = false;
	private boolean packageExportSuccesful = false;
	private boolean packageExportFailure = false;
	private boolean packageManualExportSuccesful = false;
	private boolean packageManualExportFailure = false;
	private boolean packageForcedDelete = false;
	private boolean packageDelete = false;
	private boolean diskSpace = false;
	/**
	 * Set from the logged-in user's model, not from the selected user.
	 */
	private String role = "";
	/**
	 * Left empty, it makes the action use the logged-in principal's settings.
	 */
	private String userName = "";
	/**
	 * Null until the action fills it from the LOGIN lookup; the element type is not declared here.
	 */
	private Collection users = null;

	public boolean isPackageReceiveSuccesful() {
		return packageReceiveSuccesful;
	}
	public void setPackageReceiveSuccesful(boolean packageReceiveSuccesful) {
		this.packageReceiveSuccesful = packageReceiveSuccesful;
	}
	public boolean isPackageReceiveFailure() {
		return packageReceiveFailure;
	}
	public void setPackageReceiveFailure(boolean packageReceiveFailure) {
		this.packageReceiveFailure = packageReceiveFailure;
	}
	public boolean isPackageExportSuccesful() {
		return packageExportSuccesful;
	}
	public void setPackageExportSuccesful(boolean packageExportSuccesful) {
		this.packageExportSuccesful = packageExportSuccesful;
	}
	public boolean isPackageExportFailure() {
		return packageExportFailure;
	}
	public void setPackageExportFailure(boolean packageExportFailure) {
		this.packageExportFailure = packageExportFailure;
	}
	public boolean isPackageManualExportSuccesful() {
		return packageManualExportSuccesful;
	}
	public void setPackageManualExportSuccesful(boolean packageManualExportSuccesful) {
		this.packageManualExportSuccesful = packageManualExportSuccesful;
	}
	public boolean isPackageManualExportFailure() {
		return packageManualExportFailure;
	}
	public void setPackageManualExportFailure(boolean packageManualExportFailure) {
		this.packageManualExportFailure = packageManualExportFailure;
	}
	public boolean isPackageForcedDelete() {
		return packageForcedDelete;
	}
	public void setPackageForcedDelete(boolean packageForcedDelete) {
		this.packageForcedDelete = packageForcedDelete;
	}
	public boolean isPackageDelete() {
		return packageDelete;
	}
	public void setPackageDelete(boolean packageDelete) {
		this.packageDelete = packageDelete;
	}
	public boolean isDiskSpace() {
		return diskSpace;
	}
	public void setDiskSpace(boolean diskSpace) {
		this.diskSpace = diskSpace;
	}
	public String getActionField() {
		return actionField;
	}
	public void setActionField(String actionField) {
		this.actionField = actionField;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public Collection getUsers() {
		return users;
	}
	public void setUsers(Collection users) {
		this.users = users;
	}
	/**
	 * Does nothing, so fields keep whatever values they held before the request is applied.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {

	}

	/**
	 * Always returns an empty ActionErrors, so every submission reaches NotificationAction.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		return errors;
	}
}
