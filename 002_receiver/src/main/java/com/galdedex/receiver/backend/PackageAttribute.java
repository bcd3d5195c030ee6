package com.galdedex.receiver.backend;

import com.galdedex.receiver.adiparser.PackageAssetsDetails;

import java.util.Date;

///
/// PackageAttribute
///
// The attribute class for the Link object.
// It contains the current status of the link obtained from
// the backend and other related fields.
//
// These object classes are used by the iterator to be returned
// to the calling class.
//
/////////////////////////////////////////////////////////////////////////////
public class PackageAttribute implements Cloneable {

	/**
	 * Fields not passed here keep their defaults: type "MOD", empty provider ID and completion
	 * status, size 0, and encrypted true until setEncrypted is called.
	 */
	public PackageAttribute(String id, String n, Date dateGot, String path, int stat, boolean isVOD) {
		packageID = id;
		packageName = n;
		dateReceived = dateGot;
		this.path = path;
		status = stat;
		this.isVOD = isVOD;

	}

	/////
	// Clone method
	//
	// Copies the package fields into a new attribute object
	//
	/////
	protected Object clone() {
		// Copies through the setters without super.clone(). The asset details, ack pending,
		// verb-delete flag, provider/asset IDs and major/minor versions are not copied. The Date
		// object is shared with the original.
		PackageAttribute pattr = new PackageAttribute(packageID, packageName, dateReceived, path, status, isVOD);
		pattr.setPackageType(getPackageType());
		pattr.setSize(getSize());
		pattr.setAssetProviderID(getAssetProviderID());
		pattr.setPackageAssociated(getPackageAssociated());
		pattr.setPackageCompletionStatus(getPackageCompletionStatus());
		pattr.setPackageOnceExported(getPackageOnceExported());
		pattr.setPackageToBeDeleted(getPackageToBeDeleted());
		pattr.setProduct(this.getProduct());
		pattr.setVersion(this.getVersion());
		pattr.setImportType(this.getImportType());
		pattr.setPartial(this.getPartial());
		pattr.setRetryCount(this.getRetryCount());
		pattr.setEncrypted(this.isEncrypted());
		return pattr;
	}

	public String toString() {
		return packageName;
	}

	// Return the ID of the link.

	public String getID() {
		return packageID;
	}

	// Return the name of the link.
	public String getName() {
		return packageName;
	}

	// Return the date that was originally obtained.
	public Date getDateReceived() {
		return dateReceived;
	}

	// Return the path of the file of the link.
	public String getPath() {
		return path;
	}

	// Return the current status of the link.
	public int getStatus() {
		return status;
	}

	// Return whether the package is encrypted.
	public boolean isEncrypted() {
		return isEncrypted;
	}

	// Setter method for encryption.
	public void setEncrypted(boolean isEnc) {
		isEncrypted = isEnc;
	}

	// returns true if the package is marked for delete
	public boolean isMarkedForDelete() {
		// Only status 11 counts. A package already at STAT_DELETED (12) is not reported as marked.
		return (status == PackageAttribute.STAT_WAITING_TOBE_DELETED);
	}

	// Set the packageID of the object.
	public void setID(String id) {
		packageID = id;
	}

	// Set the packagename of the object.

	public void setName(String n) {
		packageName = n;
	}

	// Set the date of the construct of the object.
	public void setDateReceived(Date d) {
		dateReceived = d;
	}

	// Set the path of package in the DIR
	public void setPath(String p) {
		path = p;
	}

	// Set the status of the object.
	public void setStatus(int stat) {
		status = stat;
	}

	// Check for equality of two PackageAttribute objects.

	public boolean isEqual(PackageAttribute other) {
		// Compares only name, date, path, status, provider ID, associated flag, completion status
		// and the exported flag. ID, version, size and type are ignored. A null name, date, path,
		// provider ID or completion status on this object throws NullPointerException.
		return ((packageName.equals(other.packageName)) && (dateReceived.equals(other.dateReceived)) && (status == other.status)
				&& (path.equals(other.path)) && (status == other.status) && (assetProviderID.equals(other.assetProviderID))
				&& (packageAssociated == other.packageAssociated)
				&& (packageCompletionStatus.equals(other.packageCompletionStatus)) && (packageOnceExported == other.packageOnceExported));
	}

	public void setSize(long size) {
		m_size = size;
	}

	public void setPackageType(String type) {
		m_packageType = type;
	}

	public long getSize() {
		return m_size;
	}

	public boolean isVOD() {
		return isVOD;
	}

	public void setVOD(boolean isVOD) {
		this.isVOD = isVOD;
	}

	public String getPackageType() {
		return m_packageType;
	}

	public void setAssetProviderID(String id) {
		assetProviderID = id;
	}

	public String getAssetProviderID() {
		return assetProviderID;
	}

	public void setPackageAssociated(int i) {
		packageAssociated = i;
	}

	public int getPackageAssociated() {
		return packageAssociated;
	}

	public void setPackageCompletionStatus(String i) {
		packageCompletionStatus = i;
	}

	public String getPackageCompletionStatus() {
		return packageCompletionStatus;
	}

	public void setPackageOnceExported(int i) {
		packageOnceExported = i;
	}

	public void setContainsVerbDelete(int i) {
		containsVerbDelete = i;
	}

	public int getPackageOnceExported() {
		return packageOnceExported;
	}

	public void setPackageToBeDeleted(int i) {
		packageToBeDeleted = i;
	}

	public int getPackageToBeDeleted() {
		return packageToBeDeleted;
	}

	public int getContainsVerbDelete() {
		return containsVerbDelete;
	}

	public String getProviderID() {
		return providerID;
	}

	public void setProviderID(String providerID) {
		this.providerID = providerID;
	}

	public String getAssetID() {
		return assetID;
	}

	public void setAssetID(String assetID) {
		this.assetID = assetID;
	}

	public String getVersionMajor() {
		return versionMajor;
	}

	public void setVersionMajor(String versionMajor) {
		this.versionMajor = versionMajor;
	}

	public String getVersionMinor() {
		return versionMinor;
	}

	public void setVersionMinor(String versionMinor) {
		this.versionMinor = versionMinor;
	}

	public void setPackageAssetsDetails(PackageAssetsDetails pkgAssetDetails) {
		// Stores a clone, so later changes to the caller's object do not affect this one. A null
		// argument throws NullPointerException.
		this.pkgAssetDetails = (PackageAssetsDetails) pkgAssetDetails.clone();
	}

	public PackageAssetsDetails getPackageAssetsDetails() {
		return pkgAssetDetails;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public int getImportType() {
		return importType;
	}

	public void setImportType(int importType) {
		this.importType = importType;
	}

	/**
	 * @return the partial
	 */
	public int getPartial() {
		// Kept separately from the string completion status. The database store fills both from
		// the same PARTIAL column.
		return Partial;
	}

	/**
	 * @param partial
	 *            the partial to set
	 */
	public void setPartial(int partial) {
		Partial = partial;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getAckPending() {
		return ackPending;
	}

	public void setAckPending(int ackPending) {
		this.ackPending = ackPending;
	}

	// The actual data members.

	private String packageID;

	private String packageName;

	private Date dateReceived;

	private String path;

	private int status;

	/**
	 * Always overwritten by the constructor.
	 */
	private boolean isVOD = true;

	// Flag determines if the package is encrypted or not
	private boolean isEncrypted = true;

	private int retryCount;

	private int ackPending;

	// Fields to differentiate different types of packages.

	private String product;

	private long version;

	private int importType;

	private String providerID;
	private String assetID;
	private String versionMajor;
	private String versionMinor;

	// The asset provider id.
	private String assetProviderID = "";

	// Whether the package is an associated package.

	private int packageAssociated = 0;

	// The completion status of the package.
	private String packageCompletionStatus = "";

	// This field specifies whether the package has been once exported or
	// not.
	private int packageOnceExported = 0;

	// This field specifies whether the package has been marked for deletion.
	private int packageToBeDeleted = 0;

	// This field specifies whether the package contains the Verb DELETE.
	private int containsVerbDelete = 0;

	private int packageMODVOD10 = 0;

	// This field determines if a MOD is partial or not
	private int Partial;

	private PackageAssetsDetails pkgAssetDetails = null;

	/**
	 * Default package type when none is set.
	 */
	private String m_packageType = "MOD";

	private long m_size = 0;

	// Constants for the status of the link<Object>

	public static final int STAT_CATCHING = 0;
	public static final int STAT_WAITING_TOBE_IMPORTED = 1;
	public static final int STAT_ALLOCATED = 2;
	public static final int STAT_IMPORTING = 3;
	public static final int STAT_IMPORT_FAILED = 4;
	public static final int STAT_ON_DISK = 5;
	public static final int STAT_INQUEUE = 6;
	public static final int STAT_EXPORTING = 7;
	public static final int STAT_EXPORTED = 8;
	public static final int STAT_EXPORTED_WITH_ERRORS = 9;
	public static final int STAT_EXPORT_FAILED = 10;
	public static final int STAT_WAITING_TOBE_DELETED = 11;
	/**
	 * This value is the '12' that DBPackageAttributeStore writes on delete and excludes from its
	 * default query.
	 */
	public static final int STAT_DELETED = 12;

}
