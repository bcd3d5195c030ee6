/*
 * Holds the receiver's system settings as a serializable value object, with every setting stored
 * as a String except the export count, which is an int. Callers fill it through setters and read
 * it back through the matching getters. No method checks or converts anything, so numeric-looking
 * settings such as times or retry values stay text for the reader to parse. A fresh instance has
 * no null fields, because the constructor sets every String to empty and the count to zero.
 */
package com.galdedex.receiver.bean.receiver.SystemSettings;

import java.io.Serializable;

public class SystemSettings implements Serializable {

	/**
	 * The constructor runs after these initializers and assigns the same defaults, so the
	 * constructor's values are the ones that take effect.
	 */
	private String spaceMgmt = "";
	private String autoExport = "";
	private String senderAddress = "";
	private String refreshTime = "";
	private String displayName = "";
	private String exportRetryInt = "";
	private String receiveLoc = "";
	private String storageLoc = "";
	private String catcherVersion = "";
	private String inactiveTime = "";
	private String maxExportRetries = "";
	/**
	 * This is the only numeric field; it starts at zero.
	 */
	private int maxExports = 0;
	/**
	 * These four have no initializer and rely on the constructor to avoid starting as null.
	 */
	private String minimumSpaceList ;
	private String vodExportType ;
	private String nonVodExportType ;

	private String insufficientDiskSpaceMgmt;

	/**
	 * Every getter returns empty text rather than null until a setter is called, though a setter
	 * given null still stores null.
	 */
	public SystemSettings() {

		this.spaceMgmt = "";
		this.autoExport = "";
		this.senderAddress = "";
		this.refreshTime = "";
		this.displayName = "";
		this.exportRetryInt = "";
		this.receiveLoc = "";
		this.storageLoc = "";
		this.catcherVersion = "";
		this.inactiveTime = "";
		this.maxExportRetries = "";
		this.maxExports = 0;
		this.minimumSpaceList = "";
		this.vodExportType = "";
		this.nonVodExportType = "";
		this.insufficientDiskSpaceMgmt = "";
	}

	public String getSpaceMgmt() {
		return spaceMgmt;
	}

	public void setSpaceMgmt(String spaceMgmt) {
		this.spaceMgmt = spaceMgmt;
	}

	public String getAutoExport() {
		return autoExport;
	}

	public void setAutoExport(String autoExport) {
		this.autoExport = autoExport;
	}

	public String getSenderAddress() {
		return senderAddress;
	}

	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}

	public String getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getExportRetryInt() {
		return exportRetryInt;
	}

	public void setExportRetryInt(String exportRetryInt) {
		this.exportRetryInt = exportRetryInt;
	}

	public String getReceiveLoc() {
		return receiveLoc;
	}

	public void setReceiveLoc(String receiveLoc) {
		this.receiveLoc = receiveLoc;
	}

	public String getInactiveTime() {
		return inactiveTime;
	}

	public void setInactiveTime(String inactiveTime) {
		this.inactiveTime = inactiveTime;
	}

	public String getMaxExportRetries() {
		return maxExportRetries;
	}

	/**
	 * Returns the int as is, unlike the String-valued retry settings.
	 */
	public int getMaxExports() {
		return this.maxExports;
	}

	public void setMaxExports(int maxExports) {
		this.maxExports = maxExports;
	}

	public void setMaxExportRetries(String maxExportRetries) {
		this.maxExportRetries = maxExportRetries;
	}

	public String getMinimumSpaceList() {
		return minimumSpaceList;
	}
	
	public void setMinimumSpaceList(String minimumSpaceList) {
		this.minimumSpaceList = minimumSpaceList;
	}

	public String getCatcherVersion() {
		return catcherVersion;
	}

	public void setCatcherVersion(String catcherVersion) {
		this.catcherVersion = catcherVersion;
	}

	public String getVodExportType() {
		return vodExportType;
	}

	public void setVodExportType(String vodExportType) {
		this.vodExportType = vodExportType;
	}

	public String getNonVodExportType() {
		return nonVodExportType;
	}

	public void setNonVodExportType(String nonVodExportType) {
		this.nonVodExportType = nonVodExportType;
	}

	public String getInsufficientDiskSpaceMgmt() {
		return insufficientDiskSpaceMgmt;
	}

	public void setInsufficientDiskSpaceMgmt(String insufficientDiskSpaceMgmt) {
		this.insufficientDiskSpaceMgmt = insufficientDiskSpaceMgmt;
	}
	
}
