/*
 * Carries the displayed fields of one stored package as a plain mutable bean: a subset of the
 * status record with no equality, serialization or derived values.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus;

public class StorageStatusView {

	public String packageId;
	public String packageStatus;
	public String receiveTime;
	public String packageName;
	public String packageType;
	public int encryptionStatus;	
	private String packagePath;
	private long packageSize;
	
	/**
	 * packageId starts as null, and packageStatus and packagePath are not set here, so they are
	 * also null. The other strings start as "" and the numeric fields at 0. Readers must handle
	 * null until the setters run.
	 */
	public StorageStatusView() {		
		this.packageId = null;
		this.receiveTime = "";
		this.packageName = "";
		this.packageType = "";
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getPackageStatus() {
		return packageStatus;
	}

	public void setPackageStatus(String pStatus) {
		this.packageStatus = pStatus;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String rTime) {
		this.receiveTime = rTime;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String pName) {
		this.packageName = pName;
	}

	public String getPackageType() {
		return this.packageType;
	}

	public void setPackageType(String pType) {
		this.packageType = pType;
	}

		public int getEncryptionStatus() {
		return encryptionStatus;
	}

	public void setEncryptionStatus(int eStatus) {
		this.encryptionStatus = eStatus;
	}

	public String getPackagePath() {
		return packagePath;
	}

	public void setPackagePath(String pPath) {
		this.packagePath = pPath;
	}

	public long getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(long pSize) {
		this.packageSize = pSize;
	}
	
	
}
