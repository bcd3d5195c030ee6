/*
 * Serializable bean carrying the display values for one package history row: status, id, receive
 * time, name, type, encryption flag, path, size and versions. Most String getters turn a null
 * field into an empty string, but the getters for packageId and packageVodVersion do not. The
 * encryption image name is computed from encryptionStatus, not read from its own field.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory;

import java.io.Serializable;

public class PackageHistoryValues implements Serializable {

	/**
	 * These fields are public, so callers can write them directly and skip the setters; the
	 * null-to-empty handling happens only in the getters.
	 */
	public String packageStatus = "";
	public String packageId = "";
	public String receiveTime = "";
	public String packageName = "";
	public String packageType = "";
	private String encryptionStatusImgName = "";
	public int encryptionStatus = 0;
	private String packagePath = "";
	private long packageSize  = 0;
	private String packageVersion  = "";
	private String packageVodVersion = "";
	
	public String getPackageId() {
		return packageId;
	}
	
	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
	
	/**
	 * Callers always get a String back, never null, even after setPackageStatus(null).
	 */
	public String getPackageStatus() {
		
		if (packageStatus == null)
			return "";
		
		return packageStatus;
	}
	
	public void setPackageStatus(String pStatus) {
		packageStatus = pStatus;
	}
	
	public String getReceiveTime() {
		
		if (receiveTime == null)
			return "";
		
		return receiveTime;
	}
	
	public void setReceiveTime(String rTime) {
		receiveTime = rTime;
	}
	
	public String getPackageName() {
		
		if (packageName == null)
			return "";
			
		return packageName;
	}
	
	public void setPackageName(String pName) {
		packageName = pName;
	}
	
	public String getPackageType() {
		
		if (packageType == null)
			return "";
		
		return packageType;
	}
	
	public void setPackageType(String pType) {
		packageType = pType;
	}
	
	public int getEncryptionStatus() {
		return encryptionStatus;
	}
	
	public void setEncryptionStatus(int eStatus) {
		encryptionStatus = eStatus;
	}
	
	/**
	 * 1 maps to "encrypted.gif"; any other value, such as 0 or 2, maps to "pix.gif".
	 */
	public String getEncryptionStatusImgName() {
		if (encryptionStatus == 1) 
			return "encrypted.gif";
		else return "pix.gif";
	}

	/**
	 * The stored value is never read by getEncryptionStatusImgName, so setting it does not change
	 * what that getter returns.
	 */
	public void setEncryptionStatusImgName(String encryptionStatusImgName) {
		this.encryptionStatusImgName = encryptionStatusImgName;
	}
	
	public String getPackagePath() {
		
		if (packagePath == null)
			return "";
		
		return packagePath;
	}
	
	public void setPackagePath(String pPath) {
		packagePath = pPath;
	}
	
	public long getPackageSize() {
		return packageSize;
	}
	
	public void setPackageSize(long pSize) {
		packageSize = pSize;
	}
	
	public String getPackageVersion() { 

	    if (packageVersion == null)
	        return "";

	    return packageVersion;
	}

	public void setPackageVersion(String packageVersion) {
	    this.packageVersion = packageVersion;
	}

    /**
     * There is no null guard here, so this returns null if the setter was given null.
     */
    public String getPackageVodVersion() {
        return packageVodVersion;
    }

    public void setPackageVodVersion(String packageVodVersion) {
        this.packageVodVersion = packageVodVersion;
    }
}
