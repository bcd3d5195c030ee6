/*
 * Holds one stored package's status record as a serializable bean, with plain getters and setters
 * plus a few derived reads. getEncryptionStatusImgName maps the encryption flag to an image file
 * name. getAssetID and getProviderID split the combined assetProviderID string into its two parts.
 * Equality and hashing rest on packageId alone, so two records with the same id match whatever
 * their other fields hold.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus;

import java.io.Serializable;
import java.util.StringTokenizer;

public class StorageStatusValues implements Serializable {

	public String packageStatus;
	public String packageId;
	public String receiveTime;
	public String packageName;
	public String packageType;
	public int encryptionStatus;	
	private String packagePath;
	private long packageSize;
	private String packageVersion;
	private String packageCompletionStatus;
	private int packageTobeDeleted; 
	private int packageOnceExported;
	private String assetProviderID;
	private int packageAssociated;
	private int containsVerbDelete;
	private int active;
	private int vodStatus;
	private int majorPackageVersion;
	private int minorPackageVersion;
	/**
	 * StringTokenizer treats each character of this string as a separate delimiter, so a single
	 * ':' also splits the value, and runs of colons collapse with no empty tokens returned.
	 */
	private static final String assetProviderDelimiter = "::";


	/**
	 * Every String field starts as "", so getters return non-null until a setter stores null.
	 * Numeric fields not set here, such as packageSize and encryptionStatus, keep the Java default
	 * of 0.
	 */
	public StorageStatusValues() {		
		packageId = "";
		packageStatus = "";
		receiveTime = "";
		packageName = "";
		packageType = "";
		packagePath = "";
		packageVersion = "";
		packageCompletionStatus = "";
		assetProviderID = "";
		vodStatus = 0;
		majorPackageVersion = 0;
		minorPackageVersion = 0;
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

	/**
	 * Only the value 1 gives "encrypted.gif"; 0, a negative number or any other value falls
	 * through to "pix.gif".
	 */
	public String getEncryptionStatusImgName(){		
		if(this.encryptionStatus==1){
			return "encrypted.gif";
		}else{
			return "pix.gif";
		}
		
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

	
	public String getPackageCompletionStatus() {
		return packageCompletionStatus;
	}

	
	public int getPackageTobeDeleted(){
		return packageTobeDeleted;
	}

	public int getPackageOnceExported(){
		return packageOnceExported;
	}

	public int getPackageAssociated(){
		return packageAssociated;
	}

	public void setPackageCompletionStatus(String packageCompletionStatus) {
		this.packageCompletionStatus = packageCompletionStatus;
	}

	public void setPackageTobeDeleted(int packageTobeDeleted) {
		this.packageTobeDeleted = packageTobeDeleted;
	}

	public void setPackageOnceExported(int packageExported) {
		this.packageOnceExported = packageExported;
	}

	public void setPackageAssociated(int packageAssociated) {
		this.packageAssociated = packageAssociated;
	}

	public String getAssetProviderId() {
		return assetProviderID;
	}

	public void setAssetProviderId(String assetProviderID) {
		this.assetProviderID = assetProviderID;
	}

	/**
	 * Returns the first token of assetProviderID, so "A1::P9" gives "A1". A value with no tokens
	 * makes nextToken throw NoSuchElementException.
	 */
	public String getAssetID() {
		if (this.assetProviderID == null) {
			return null;
		}
		StringTokenizer tok = new StringTokenizer(this.assetProviderID, assetProviderDelimiter);
		return tok.nextToken();
	}

	/**
	 * Skips the first token and returns the second, so "A1::P9" gives "P9". A value with fewer
	 * than two tokens, such as "A1", throws NoSuchElementException.
	 */
	public String getProviderID() {
		if (this.assetProviderID == null) {
			return null;
		}
		StringTokenizer tok = new StringTokenizer(this.assetProviderID, assetProviderDelimiter);
		tok.nextToken();
		return tok.nextToken();
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public int getContainsVerbDelete() {
		return containsVerbDelete;
	}

	public void setContainsVerbDelete(int containsVerbDelete) {
		this.containsVerbDelete = containsVerbDelete;
	}

	public String getPackageVersion() {
		return packageVersion;
	}

	public void setPackageVersion(String packageVersion) {
		this.packageVersion = packageVersion;
	}

	public int getMajorPackageVersion() {
		return majorPackageVersion;
	}

	public void setMajorPackageVersion(int majorPackageVersion) {
		this.majorPackageVersion = majorPackageVersion;
	}

	public int getMinorPackageVersion() {
		return minorPackageVersion;
	}

	public void setMinorPackageVersion(int minorPackageVersion) {
		this.minorPackageVersion = minorPackageVersion;
	}

	public int getVodStatus() {
		return vodStatus;
	}

	public void setVodStatus(int vodStatus) {
		this.vodStatus = vodStatus;
		}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		// The identity check sets ret to true before the id is looked at, so an object with a null
		// packageId still equals itself, while two distinct objects with null ids never match.
		if (this == o)
			ret = true;
		if(o instanceof StorageStatusValues)
		{
			if(this.packageId!=null && this.packageId.equals(((StorageStatusValues)o).packageId))
				ret = true;
		}

		return ret;

	} 

	@Override
	public int hashCode() {
		// Uses the same field as equals, so equal objects get equal hash codes; a null id hashes
		// to 0.
		return packageId == null ? 0 : packageId.hashCode();
	}


}
