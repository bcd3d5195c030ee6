/*
 * Struts form bean filled through its setters; strings start empty and the file list starts as an
 * empty ArrayList, so a page can iterate it before anything is set.
 */
package com.galdedex.receiver.struts.multireceiver.metadata;

import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.PackageFileDetails;
import java.util.ArrayList;
import java.util.Collection;
import org.apache.struts.action.ActionForm;

/**
 * Form bean of the multi-receiver package content page: the package, the receiver it is on, and its files.
 */
public class MultiCatcherMetadataForm extends ActionForm {

	private String actionField = "";
	/**
	 * packageId is a string; nothing here parses it or checks it against packageName.
	 */
	private String packageId = "";
	private String packageName = "";
	private String catcherIP = "";
	private String packageStatus = "";
	/**
	 * Each entry is a PackageFileDetails, the bean the storage status screens also use, with name,
	 * path, size, date and the XML and directory flags.
	 */
	private Collection<PackageFileDetails> packageFileList = new ArrayList<PackageFileDetails>();

	public String getActionField() { return actionField; }
	public void setActionField(String actionField) { this.actionField = actionField; }
	public String getPackageId() { return packageId; }
	public void setPackageId(String packageId) { this.packageId = packageId; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public String getCatcherIP() { return catcherIP; }
	public void setCatcherIP(String catcherIP) { this.catcherIP = catcherIP; }
	public String getPackageStatus() { return packageStatus; }
	public void setPackageStatus(String packageStatus) { this.packageStatus = packageStatus; }
	public Collection<PackageFileDetails> getPackageFileList() { return packageFileList; }
	/**
	 * The setter keeps the caller's collection rather than a copy, so later changes by the caller
	 * show through on the form.
	 */
	public void setPackageFileList(Collection<PackageFileDetails> packageFileList) { this.packageFileList = packageFileList; }
}
