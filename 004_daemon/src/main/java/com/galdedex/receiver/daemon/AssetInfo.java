/*
 * Holds one asset of a package and fills its fields in one of three ways: from an ADI asset node
 * or an ADI2 asset element via XPath, or from rows of the ASSET_INFO table. It writes itself back
 * by assembling INSERT, UPDATE, SELECT and DELETE text. Null references and -1 numbers mark unset
 * values. update(AssetInfo), toString and the colVal/sqlVal pair use that marker to skip fields,
 * and insert and update leave such columns out of the SQL. The package id, package version and
 * asset sequence form the row key, so they must be set before the instance update, select or
 * delete run. The package id travels as hex text: it is stored with UNHEX and read back with HEX.
 */
package com.galdedex.receiver.daemon;

import com.galdedex.receiver.database.DBManager;
import com.galdedex.receiver.util.DBConfig;
import com.galdedex.receiver.util.StringTools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTransientException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AssetInfo {

	/** constant to define insert as a db operation */
	public static final String INSERT = "Insert";
	
	/** constant to define update as a db operation */
	public static final String UPDATE = "Update";

	/** constant to define delete as a db operation */
	public static final String DELETE = "Delete";
	
	/** constant to define associate as a db operation */
	public static final String ASSOCIATE = "Associate";
	
	/**
	 * ADI paths are relative to the asset node passed to setAdiAsset, and every AMS attribute read
	 * there is prefixed with ADI_AMS.
	 */
	private static final String ADI_AMS = "Metadata/AMS";
	private static final String ADI_APP_DATA = "Metadata/App_Data";
	private static final String ADI_CONTENT = "Content";
	
	/**
	 * setAdiAsset keeps a verb equal to this value instead of replacing it with "update" when
	 * App_Data is present. The comparison is case-sensitive.
	 */
	private static final String ADI_DELETE = "DELETE";
	
	/**
	 * stringOf uses this pattern to turn dates into SQL literals: four-digit year, month, day,
	 * 24-hour hour, minutes and seconds.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	private static final String ASSET_PACKAGE_ID = "PACKAGE_ID";
	private static final String ASSET_PACKAGE_VERSION = "PACKAGE_VERSION";
	private static final String ASSET_SEQ = "ASSET_SEQ";
	private static final String ASSET_PROVIDER_ID = "PROVIDER_ID";
	private static final String ASSET_ID = "ASSET_ID";
	private static final String ASSET_VERSION_MAJOR = "VERSION_MAJOR";
	private static final String ASSET_VERSION_MINOR = "VERSION_MINOR";
	private static final String ASSET_PARENT_PROVIDER_ID = "PARENT_PROVIDER_ID";
	private static final String ASSET_PARENT_ASSET_ID = "PARENT_ASSET_ID";
	private static final String ASSET_CONTENT = "ASSET_CONTENT";
	private static final String ASSET_CONTENT_SIZE = "ASSET_CONTENT_SIZE";
	private static final String ASSET_START_DATE = "ASSET_START_DATE";
	private static final String ASSET_END_DATE = "ASSET_END_DATE";
	private static final String ASSET_TYPE = "ASSET_TYPE";
	private static final String ASSET_VERB = "ASSET_VERB";
	private static final String ASSET_DESCRIPTION = "DESCRIPTION";
	private static final String ASSET_CREATE_DATE = "CREATE_DATE";
	private static final String ASSET_PROVIDER = "PROVIDER";
	private static final String ASSET_PRODUCT = "PRODUCT";
	private static final String ASSET_NAME = "NAME";
	
	/**
	 * Comma-joined list of the fifteen stored columns. Its order fixes the column order of insert,
	 * update and selectCols. Provider, product, name, description, creation date, checksum,
	 * encryption flag, run time and app data are not in it. They are therefore never written, and
	 * a select leaves them as they were, because set(ResultSet) ignores columns that are missing.
	 */
	private static final String DB_COLS =
		String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s", ASSET_PACKAGE_ID, ASSET_PACKAGE_VERSION, ASSET_SEQ,
		ASSET_PROVIDER_ID, ASSET_ID, ASSET_VERSION_MAJOR, ASSET_VERSION_MINOR, ASSET_PARENT_PROVIDER_ID, ASSET_PARENT_ASSET_ID,
		ASSET_CONTENT, ASSET_CONTENT_SIZE, ASSET_START_DATE, ASSET_END_DATE, ASSET_TYPE, ASSET_VERB);
		
	private static final Logger log = Logger.getLogger(AssetInfo.class);
	
	/** asset package id */
	private String packageId;
	/** asset package version */
	private int packageVersion;
	/** asset sequence within package */
	private int assetSeq;
	/** asset provider */
	private String provider;
	/** asset product */
	private String product;
	/** asset name */
	private String name;
	/** asset major version */
	private int versionMajor = -1;
	/** asset minor version */
	private int versionMinor = -1;
	/** asset description */
	private String description;
	/** asset creation date */
	private Date creationDate;
	/** asset provider id */
	private String providerId;
	/** asset id */
	private String assetId;
	/** asset type */
	private String type;
	/** asset verb */
	private String verb;
	/** asset main file name */
	private String content;
	/** asset main file size */
	private long contentSize = -1;
	/** asset main file checksum */
	private String contentCheckSum;
	/** asset main file run time */
	private String runTime;
	/** asset main file encrypted */
	private String contentEncrypted;
	/** group asset provider id */
	private String parentProviderId;
	/** group asset asset id */
	private String parentAssetId;
	/** content start date */
	private Date startDate;
	/** content end date */
	private Date endDate;
	/** app data attributes */
	private ArrayList<Attribute> appInfo; 
	
	/**
	 * Constructor
	 */
	public AssetInfo() {
		
	}

	/**
	 * @param val the packageId to set
	 */
	public void setPackageId(String val) {
		this.packageId = val;
	}

	/**
	 * @param val the packageVersion to set
	 */
	public void setPackageVersion(int val) {
		this.packageVersion = val;
	}

	/**
	 * @param val the assetSeq to set
	 */
	public void setAssetSeq(int val) {
		this.assetSeq = val;
	}

	/**
	 * @param val the provider to set
	 */
	public void setProvider(String val) {
		this.provider = val;
	}

	/**
	 * @param val the product to set
	 */
	public void setProduct(String val) {
		this.product = val;
	}

	/**
	 * @param val the name to set
	 */
	public void setName(String val) {
		this.name = val;
	}

	/**
	 * @param val the versionMajor to set
	 */
	public void setVersionMajor(int val) {
		this.versionMajor = val;
	}

	/**
	 * @param val the versionMinor to set
	 */
	public void setVersionMinor(int val) {
		this.versionMinor = val;
	}

	/**
	 * @param val the description to set
	 */
	public void setDescription(String val) {
		this.description = val;
	}

	/**
	 * @param val the creationDate to set
	 */
	public void setCreationDate(Date val) {
		this.creationDate = val;
	}

	/**
	 * @param val the providerId to set
	 */
	public void setProviderId(String val) {
		this.providerId = val;
	}

	/**
	 * @param val the assetId to set
	 */
	public void setAssetId(String val) {
		this.assetId = val;
	}

	/**
	 * @param val the type to set
	 */
	public void setType(String val) {
		this.type = val;
	}

	/**
	 * @param val the verb to set
	 */
	public void setVerb(String val) {
		this.verb = val;
	}

	/**
	 * @param val the content to set
	 */
	public void setContent(String val) {
		this.content = val;
	}

	/**
	 * @param val the contentSize to set
	 */
	public void setContentSize(long val) {
		this.contentSize = val;
	}

	/**
	 * @param val the contentCheckSum to set
	 */
	public void setContentCheckSum(String val) {
		this.contentCheckSum = val;
	}

	/**
	 * @param val the contentEncrypted to set
	 */
	public void setContentEncrypted(String val) {
		this.contentEncrypted = val;
	}

	/**
	 * @param val the runTime to set
	 */
	public void setRunTime(String val) {
		this.runTime = val;
	}

	/**
	 * @param val the parentProviderId to set
	 */
	public void setParentProviderId(String val) {
		this.parentProviderId = val;
	}

	/**
	 * @param val the parentAssetId to set
	 */
	public void setParentAssetId(String val) {
		this.parentAssetId = val;
	}

	/**
	 * @param val the startDate to set
	 */
	public void setStartDate(Date val) {
		this.startDate = val;
	}

	/**
	 * @param val the endDate to set
	 */
	public void setEndDate(Date val) {
		this.endDate = val;
	}

	/**
	 * @param val the appInfo to set, copied element by element
	 */
	public void setAppInfo(ArrayList<Attribute> val) {
		// Each Attribute is cloned into a fresh list, so later changes to the caller's list or its
		// elements do not reach this asset. A null argument yields an empty list rather than null,
		// so a clone of an asset with null app data ends up with an empty list.
		ArrayList<Attribute> result = new ArrayList<Attribute>();
		if (val != null) for (Attribute a : val) result.add(a.clone());
		this.appInfo = result;
	}

	/*
	 * Accessors
	 */
	
	/**
	 * @return the packageId
	 */
	public String getPackageId() {
		return packageId;
	}

	/**
	 * @return the packageVersion
	 */
	public int getPackageVersion() {
		return packageVersion;
	}

	/**
	 * @return the assetSeq
	 */
	public int getAssetSeq() {
		return assetSeq;
	}

	/**
	 * @return the provider
	 */
	public String getProvider() {
		return provider;
	}

	/**
	 * @return the product
	 */
	public String getProduct() {
		return product;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the versionMajor
	 */
	public int getVersionMajor() {
		return versionMajor;
	}

	/**
	 * @return the versionMinor
	 */
	public int getVersionMinor() {
		return versionMinor;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the creationDate
	 */
	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * @return the providerId
	 */
	public String getProviderId() {
		return providerId;
	}

	/**
	 * @return the assetId
	 */
	public String getAssetId() {
		return assetId;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the verb
	 */
	public String getVerb() {
		return verb;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @return the contentSize
	 */
	public long getContentSize() {
		return contentSize;
	}

	/**
	 * @return the contentCheckSum
	 */
	public String getContentCheckSum() {
		return contentCheckSum;
	}

	/**
	 * @return contentEncrypted
	 */
	public String getContentEncrypted() {
		return contentEncrypted;
	}

	/**
	 * @return the runTime
	 */
	public String getRunTime() {
		return runTime;
	}

	/**
	 * @return the parentProviderId
	 */
	public String getParentProviderId() {
		return parentProviderId;
	}

	/**
	 * @return the parentAssetId
	 */
	public String getParentAssetId() {
		return parentAssetId;
	}

	/**
	 * @return the startDate
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * @return the endDate
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * @return the appInfo
	 */
	public ArrayList<Attribute> getAppInfo() {
		// Returns the live list, not a copy. setAdiAsset adds entries through this getter, and any
		// change a caller makes shows up in this asset.
		return appInfo;
	}

	/*
	 * Class Methods
	 */
	
	/**
	 * @return a copy of this asset
	 */
	@Override
	public AssetInfo clone() {
		// The copy goes through set(AssetInfo), so the app data list is rebuilt from clones while
		// the Date fields refer to the same Date objects as this asset.
		AssetInfo result = new AssetInfo();
		result.set(this);
		return result;
	}
	
	/**
	 * @param other asset whose values are all copied into this one
	 */
	public void set(AssetInfo other) {
		// Copies every field, nulls and -1 markers included, unlike update(AssetInfo), which skips
		// unset values.
		this.setPackageId(other.getPackageId());
		this.setPackageVersion(other.getPackageVersion());
		this.setAssetSeq(other.getAssetSeq());
		this.setProvider(other.getProvider());
		this.setProduct(other.getProduct());
		this.setName(other.getName());
		this.setVersionMajor(other.getVersionMajor());
		this.setVersionMinor(other.getVersionMinor());
		this.setDescription(other.getDescription());
		this.setCreationDate(other.getCreationDate());
		this.setProviderId(other.getProviderId());
		this.setAssetId(other.getAssetId());
		this.setType(other.getType());
		this.setVerb(other.getVerb());
		this.setContent(other.getContent());
		this.setContentSize(other.getContentSize());
		this.setContentCheckSum(other.getContentCheckSum());
		this.setContentEncrypted(other.getContentEncrypted());
		this.setRunTime(other.getRunTime());
		this.setParentProviderId(other.getParentProviderId());
		this.setParentAssetId(other.getParentAssetId());
		this.setStartDate(other.getStartDate());
		this.setEndDate(other.getEndDate());
		this.setAppInfo(other.getAppInfo());
	}

	/**
	 * @param other asset whose set (non-null, non-negative) values are copied into this one
	 */
	public void update(AssetInfo other) {
		// Merges only set values: a null reference or a negative number in other leaves this
		// asset's field alone. packageVersion and assetSeq start at 0 rather than -1, so an other
		// that never set them still passes the test. For example, merging a fresh AssetInfo whose
		// only value is assetId "A1" copies assetId plus packageVersion 0 and assetSeq 0.
		if (other.getPackageId() != null) this.setPackageId(other.getPackageId());
		if (other.getPackageVersion() > -1) this.setPackageVersion(other.getPackageVersion());
		if (other.getAssetSeq() > -1) this.setAssetSeq(other.getAssetSeq());
		if (other.getProvider() != null) this.setProvider(other.getProvider());
		if (other.getProduct() != null) this.setProduct(other.getProduct());
		if (other.getName() != null) this.setName(other.getName());
		if (other.getVersionMajor() > -1) this.setVersionMajor(other.getVersionMajor());
		if (other.getVersionMinor() > -1) this.setVersionMinor(other.getVersionMinor());
		if (other.getDescription() != null) this.setDescription(other.getDescription());
		if (other.getCreationDate() != null) this.setCreationDate(other.getCreationDate());
		if (other.getProviderId() != null) this.setProviderId(other.getProviderId());
		if (other.getAssetId() != null) this.setAssetId(other.getAssetId());
		if (other.getType() != null) this.setType(other.getType());
		if (other.getVerb() != null) this.setVerb(other.getVerb());
		if (other.getContent() != null) this.setContent(other.getContent());
		if (other.getContentSize() > -1) this.setContentSize(other.getContentSize());
		if (other.getContentCheckSum() != null) this.setContentCheckSum(other.getContentCheckSum());
		if (other.getContentEncrypted() != null) this.setContentEncrypted(other.getContentEncrypted());
		if (other.getRunTime() != null) this.setRunTime(other.getRunTime());
		if (other.getParentProviderId() != null) this.setParentProviderId(other.getParentProviderId());
		if (other.getParentAssetId() != null) this.setParentAssetId(other.getParentAssetId());
		if (other.getStartDate() != null) this.setStartDate(other.getStartDate());
		if (other.getEndDate() != null) this.setEndDate(other.getEndDate());
		if (other.getAppInfo() != null) this.setAppInfo(other.getAppInfo());
	}	
	
	/**
	 * @param rs
	 * @throws SQLException
	 */
	public void set(ResultSet rs) throws SQLException {
		// Each column is read in its own try, so a column missing from the result set, or a null
		// timestamp, leaves only that field unchanged instead of stopping the load. Rows built
		// from selectCols never carry PROVIDER, PRODUCT, NAME, DESCRIPTION or CREATE_DATE, so
		// those fields keep their prior values. Under JDBC, getInt and getLong return 0 for SQL
		// NULL, so a null number becomes 0, not -1.
		int colnum = rs.getMetaData().getColumnCount();
		try { this.setPackageId(rs.getString(ASSET_PACKAGE_ID)); } catch (Exception e) { ; };
		try { this.setPackageVersion(rs.getInt(ASSET_PACKAGE_VERSION)); } catch (Exception e) { ; };
		try { this.setAssetSeq(rs.getInt(ASSET_SEQ)); } catch (Exception e) { ; };
		try { this.setProvider(rs.getString(ASSET_PROVIDER)); } catch (Exception e) { ; };
		try { this.setProduct(rs.getString(ASSET_PRODUCT)); } catch (Exception e) { ; };
		try { this.setName(rs.getString(ASSET_NAME)); } catch (Exception e) { ; };
		try { this.setVersionMajor(rs.getInt(ASSET_VERSION_MAJOR)); } catch (Exception e) { ; };
		try { this.setVersionMinor(rs.getInt(ASSET_VERSION_MINOR)); } catch (Exception e) { ; };
		try { this.setDescription(rs.getString(ASSET_DESCRIPTION)); } catch (Exception e) { ; };
		try { this.setCreationDate(getDate(rs, ASSET_CREATE_DATE)); } catch (Exception e) { ; };
		try { this.setProviderId(rs.getString(ASSET_PROVIDER_ID)); } catch (Exception e) { ; };
		try { this.setAssetId(rs.getString(ASSET_ID)); } catch (Exception e) { ; };
		try { this.setType(rs.getString(ASSET_TYPE)); } catch (Exception e) { ; };
		try { this.setVerb(rs.getString(ASSET_VERB)); } catch (Exception e) { ; };
		try { this.setContent(rs.getString(ASSET_CONTENT)); } catch (Exception e) { ; };
		try { this.setContentSize(rs.getLong(ASSET_CONTENT_SIZE)); } catch (Exception e) { ; };
		try { this.setParentProviderId(rs.getString(ASSET_PARENT_PROVIDER_ID)); } catch (Exception e) { ; };
		try { this.setParentAssetId(rs.getString(ASSET_PARENT_ASSET_ID)); } catch (Exception e) { ; };
		try { this.setStartDate(getDate(rs, ASSET_START_DATE)); } catch (Exception e) { ; };
		try { this.setEndDate(getDate(rs, ASSET_END_DATE)); } catch (Exception e) { ; };
	}

	private static Date getDate(ResultSet rs, String colName) throws SQLException { 
		// For SQL NULL, getTimestamp returns null and the getTime call throws
		// NullPointerException. The caller's catch turns that into an unchanged field.
		return new Date(rs.getTimestamp(colName).getTime());
	}

	private static Date getDate(ResultSet rs, int colnum) throws SQLException {
		return new Date(rs.getTimestamp(colnum).getTime());
	
}

	/**
	 * Regenerate asset from select statement over a specified package
	 * @param p a Package containing the id/version of the package desired
	 * @return array list of asset read from the package.
	 * @throws SQLException
	 */
	public static ArrayList<AssetInfo> select(Package p) throws SQLException {
		// Builds the package-key condition. The id is quoted and wrapped in UNHEX because the
		// column holds binary while callers pass hex text.
		String where = String.format("PACKAGE_ID=UNHEX(%s) and PACKAGE_VERSION=%s", sqlVal(p.getId()), sqlVal(p.getVersion()));
		return select(where);
	}
	
	/**
	 * @param pkgId nonnull
	 * @param pkgVersion &gt;= 0
	 * @param assetType eg METADATA
	 * @return array list of asset read from the package.
	 * @throws SQLException
	 */
	public static ArrayList<AssetInfo> select(String pkgId, int pkgVersion, String assetType) throws SQLException {
		// Same package-key condition plus an ASSET_TYPE filter. A negative pkgVersion makes sqlVal
		// throw NullPointerException before any query runs.
		return select(String.format("PACKAGE_ID=UNHEX(%s) AND PACKAGE_VERSION=%s AND ASSET_TYPE=%s", sqlVal(pkgId), sqlVal(pkgVersion), sqlVal(assetType)));
	}

	/**
	 * @param where
	 * @return
	 * @throws SQLException
	 */
	public static ArrayList<AssetInfo> select(String where) throws SQLException {
		// A row limit of 0 means every matching row is read.
		return select(where, 0);
	}

	/**
	 * @param where
	 * @param rowLimit maximum rows to read, 0 or less for no limit
	 * @return
	 * @throws SQLException
	 */
	public static ArrayList<AssetInfo> select(String where, int rowLimit) throws SQLException
	{
		// Each row becomes a new AssetInfo through set(ResultSet). The HEX alias from selectCols
		// brings PACKAGE_ID back as hex text under its own name.
		ArrayList<AssetInfo> result = new ArrayList<AssetInfo>();
		String sql = 
			String.format("SELECT %s FROM ASSET_INFO WHERE %s", selectCols(), where);
		DBManager dbManager = null;
		try
		{
			dbManager = DBConfig.getInstance().getDBManager();
			log.debug("asset info select " + sql);
			ResultSet rs = dbManager.executeQuery(sql);
            // A null result set from executeQuery yields an empty list. Rows are counted after
            // they are added, so with rowLimit 2 the loop stops right after the second asset; with
            // 0 or less it reads every row.
            while (rs != null && rs.next()) {
                AssetInfo asset = new AssetInfo();
                asset.set(rs);
                result.add(asset);
                if (rowLimit > 0 && result.size() >= rowLimit) {
                	break;
                }
            }
            if (rs != null) {
            	rs.close();
            }
		}
        catch (SQLException e) {
            log.error(e.getMessage(), e);
            log.debug(StringTools.stackTrace(e));
            throw e;
        } finally {
            // Resources are freed even when the query throws. If getDBManager itself failed,
            // dbManager is null, and the NullPointerException from freeResources is swallowed here
            // so the original exception still propagates.
            try { dbManager.freeResources(); } catch (Exception e2) { ; }
        }
        return result;
	}

	/**
	 * Delete all assets for a package
	 * @param pkgId nonnull
	 * @param pkgVersion &gt;= 0
	 * @return always 0
	 * @throws SQLException
	 */
	public static int delete(String pkgId, int pkgVersion) throws SQLException {
		// Matches every row of one package regardless of sequence or type. A negative pkgVersion
		// throws NullPointerException from sqlVal.
		return delete(String.format("PACKAGE_ID=UNHEX(%s) AND PACKAGE_VERSION=%s", sqlVal(pkgId), sqlVal(pkgVersion)));
	}
	
	/**
	 * Delete all assets for a package of a specified asset type
	 * @param pkgId nonnull
	 * @param pkgVersion &gt;= 0
	 * @param assetType eg METADATA
	 * @return always 0
	 * @throws SQLException
	 */
	public static int delete(String pkgId, int pkgVersion, String assetType) throws SQLException {
		return delete(String.format("PACKAGE_ID=UNHEX(%s) AND PACKAGE_VERSION=%s AND ASSET_TYPE=%s", sqlVal(pkgId), sqlVal(pkgVersion), sqlVal(assetType)));
	}
	
	/**
	 * Delete assets with a where condition
	 * @param where non-empty, valid sql
	 * @return always 0
	 * @throws SQLException
	 */
	public static int delete(String where) throws SQLException {
		int result = 0;
		// The condition is inserted unchanged, so where must be a complete SQL predicate. dbUpdate
		// returns 0 whatever the affected row count, which is why the result is constant.
		String sql = String.format("DELETE FROM ASSET_INFO WHERE %s", where);
		result = dbUpdate(sql);
		return result;
	}

	/**
	 * Insert a single asset row; columns without a value are left out
	 * @return always 0
	 * @throws SQLException
	 */
		public int insert() throws SQLException {
		int result = 0;
		String columns = "";
		String values = "";

		// Only columns whose value can be rendered are written. The colVal call inside
		// String.format runs before either string is appended, so when it throws, the column name
		// and its value are both dropped and the two lists stay aligned. Example: with
		// versionMajor and contentSize still -1, sqlVal(int) and sqlVal(long) throw, and those two
		// columns are absent from the INSERT.
		for (String col : DB_COLS.split(","))
		{
			try {
				// PACKAGE_ID goes in as quoted hex text converted to binary by UNHEX. The other
				// columns use their literal as it is.
				if (ASSET_PACKAGE_ID.equals(col)) {
					values += String.format(",UNHEX(%s)", colVal(col));
					columns += String.format(",%s", col);
				} else {
					values += String.format(",%s", colVal(col));
					columns += String.format(",%s", col);
				}
			} catch (Exception e) {
			}
		}
		// Every fragment starts with a comma, so only the first one is stripped. For example,
		// ",PACKAGE_ID,ASSET_SEQ" becomes "PACKAGE_ID,ASSET_SEQ".
		columns = columns.replaceFirst("^,", "");
		values = values.replaceFirst("^,", "");
		String sql = String.format("INSERT ASSET_INFO (%s) VALUES (%s)", columns, values);
		result = dbUpdate(sql);
		return result;
	}
	
	/**
	 * @return always 0
	 * @throws SQLException
	 */
	public int update() throws SQLException {
		int result = 0;
		try {
			// The three key literals are rendered first. A negative package version or sequence
			// makes sqlVal throw NullPointerException, which the outer catch reports as a
			// SQLException before any SQL is built.
			String id = colVal(ASSET_PACKAGE_ID);
			String version = colVal(ASSET_PACKAGE_VERSION);
			String seq = colVal(ASSET_SEQ);
			String updates = "";

			for (String col : DB_COLS.split(","))
			{
				// Key columns appear only in the WHERE clause, so the SET list never changes the
				// row's key.
				if (!ASSET_PACKAGE_ID.equals(col) && // don't upset keys
				    !ASSET_PACKAGE_VERSION.equals(col) &&
				    !ASSET_SEQ.equals(col)) {	
					try {
						// colVal runs before the assignment, so a column that cannot be rendered
						// is simply absent from the SET list.
						updates = String.format("%s,%s=%s", updates, col, colVal(col));
					} catch (Exception e) {
					}
				}
			}
			updates = updates.replaceFirst("^,", "");
			String sql = String.format(
				"UPDATE \tASSET_INFO" + 
				" SET %s" +
				" WHERE \tPACKAGE_ID=UNHEX(%s)" +
				" AND \tPACKAGE_VERSION=%s" +
				" AND \tASSET_SEQ=%s"
				, updates, id, version, seq);
			// The result comes from dbUpdate and is always 0, so it does not show whether any row
			// matched the key.
			result = dbUpdate(sql);
		} catch (NullPointerException e) {
			throw new SQLException("Update failed: keys values missing: ID/VERSION");
		}
		return result;
	}
	
	/**
	 * Reload this asset from the db row matching its keys
	 * @throws SQLException
	 */
	public void select() throws SQLException {
		try {
			// Keys are rendered as in update. Only the first returned row is loaded, and when no
			// row matches, the fields keep their current values.
			String id = colVal(ASSET_PACKAGE_ID);
			String version = colVal(ASSET_PACKAGE_VERSION);
			String seq = colVal(ASSET_SEQ);
			String sql = String.format(
				"SELECT %s FROM ASSET_INFO" + 
				" WHERE PACKAGE_ID=UNHEX(%s)" +
				" AND PACKAGE_VERSION=%s" +
				" AND ASSET_SEQ=%s"
				, selectCols(), id, version, seq);
			
			DBManager dbManager = null;
			try {
			    dbManager = DBConfig.getInstance().getDBManager();
			    ResultSet rs = dbManager.executeQuery(sql);
			    if (rs != null) {
			    	if (rs.next()) {
			    		this.set(rs);
			    	}
			    	rs.close();
			    }
			} catch (SQLException e) {
			    log.error(e.getMessage(), e);
			    log.debug(StringTools.stackTrace(e));
			    throw e;
			} finally {
			        try { dbManager.freeResources(); } catch (Exception e2) { ; }
			}
		} catch (NullPointerException e) {
			// Reached when a key number is negative and sqlVal throws while the condition is being
			// rendered.
			throw new SQLException("Select failed: keys values missing: ID/VERSION");
		}
	}
	
	/**
	 * @return always 0
	 * @throws SQLException
	 */
	public int delete() throws SQLException {
		int result = 0;
		try {
			// The condition uses this asset's three key values and is handed to delete(String), so
			// only rows with this exact key are removed.
			String id = colVal(ASSET_PACKAGE_ID);
			String version = colVal(ASSET_PACKAGE_VERSION);
			String seq = colVal(ASSET_SEQ);
			String thisRow = String.format(
					"PACKAGE_ID=UNHEX(%s) AND PACKAGE_VERSION=%s AND ASSET_SEQ=%s"
					, id, version, seq);
			result = delete(thisRow);
		} catch (NullPointerException npe) {
			throw new SQLException("Delete failed: keys values missing: ID/VERSION/SEQ");
		}
		return result;
	}
	
	/**
	 * @param regExp
	 * @return app data attributes whose key matches regExp
	 */
	public ArrayList<Attribute> getAppInfo(String regExp) {
		// A null regExp or null app data gives an empty list. The returned Attributes are the
		// stored objects, not copies.
		ArrayList<Attribute> result = new ArrayList<Attribute>();
		if (regExp != null && getAppInfo() != null) {
			ArrayList<Attribute> adi = getAppInfo();
			for (Attribute a : adi) {
				// String.matches requires the whole key to match. With keys "App1:Run_Time" and
				// "App1:Title", the pattern "App1:.*" returns both, while "Run_Time" returns
				// neither.
				if (a.getKey().matches(regExp)) result.add(a);
			}
		}
		return result;
	}

	/**
	 * @param assetNode adi.dtd asset node
	 */
	public void setAdiAsset(Node assetNode) {
		// Without parent ids, both parent fields are set to null.
		setAdiAsset(assetNode, null, null);
	}

	/**
	 * @param assetNode
	 * @param parentProviderId
	 * @param parentAssetId
	 */
	public void setAdiAsset(Node assetNode, String parentProviderId, String parentAssetId) {
		if (assetNode != null) {
			// A null node leaves the asset untouched. Every expression below is evaluated relative
			// to assetNode.
			XPath xp = XPathFactory.newInstance().newXPath();
			this.setParentProviderId(parentProviderId);
			this.setParentAssetId(parentAssetId);
			// The xpath helpers turn a missing or blank AMS attribute into null, or into -1 for
			// the two version numbers.
			this.setProvider(xpathString(xp, ADI_AMS+"/@Provider", assetNode));
			this.setProduct(xpathString(xp, ADI_AMS+"/@Product", assetNode));
			this.setName(xpathString(xp, ADI_AMS+"/@Asset_Name", assetNode));
			this.setVersionMajor(xpathInt(xp, ADI_AMS+"/@Version_Major", assetNode));
			this.setVersionMinor(xpathInt(xp, ADI_AMS+"/@Version_Minor", assetNode));
			this.setDescription(xpathString(xp, ADI_AMS+"/@Description", assetNode));
			// Date text is parsed by StringTools.dateVal, and blank text gives null.
			this.setCreationDate(xpathDate(xp, ADI_AMS+"/@Creation_Date", assetNode));
			this.setProviderId(xpathString(xp, ADI_AMS+"/@Provider_ID", assetNode));
			this.setAssetId(xpathString(xp, ADI_AMS+"/@Asset_ID", assetNode));
			this.setType(xpathString(xp, ADI_AMS+"/@Asset_Class", assetNode));
			this.setVerb(xpathString(xp, ADI_AMS+"/@Verb", assetNode));
			// Content comes from the Content child's Value attribute. Encryption, file size,
			// checksum, run time and the licensing window come from App_Data entries selected by
			// their Name attribute, and a missing size leaves -1.
			this.setContent(xpathString(xp, "Content/@Value", assetNode));
			this.setContentEncrypted(xpathString(xp, "Metadata/App_Data[@Name=\"Encryption\"]/@Value", assetNode));
			this.setContentSize(xpathLong(xp, "Metadata/App_Data[@Name=\"Content_FileSize\"]/@Value", assetNode));
			this.setContentCheckSum(xpathString(xp, "Metadata/App_Data[@Name=\"Content_CheckSum\"]/@Value", assetNode));
			this.setRunTime(xpathString(xp, "Metadata/App_Data[@Name=\"Run_Time\"]/@Value", assetNode));
			this.setStartDate(xpathDate(xp, "Metadata/App_Data[@Name=\"Licensing_Window_Start\"]/@Value", assetNode));
			this.setEndDate(xpathDate(xp, "Metadata/App_Data[@Name=\"Licensing_Window_End\"]/@Value", assetNode));
            // A node-set evaluation yields an empty list when nothing matches, so appNodes is null
            // only when evaluation fails. The block below therefore normally runs even when there
            // is no App_Data.
            NodeList appNodes = xpathNodes(xp, "Metadata/App_Data", assetNode);
            if (appNodes != null) {
            	// Any verb other than exactly "DELETE", null included, is replaced by "update"
            	// here. "Delete" or "delete" is replaced as well, because equals is
            	// case-sensitive.
            	if (!ADI_DELETE.equals(this.getVerb())) {
                	this.setVerb("update");
            	}
            	// The list is reset before the loop, so app data from an earlier call is
            	// discarded. Entries are added through getAppInfo, which returns this same list.
            	this.setAppInfo(new ArrayList<Attribute>());
                for (int i = 0; i < appNodes.getLength(); i++) {
                   Node appNode = appNodes.item(i);
                   NamedNodeMap attrs = appNode.getAttributes();
                   // Keys join the App and Name attributes with a colon: App "App1" and Name
                   // "Run_Time" give "App1:Run_Time". If an App_Data element lacks App, Name or
                   // Value, getNamedItem returns null and the call throws NullPointerException out
                   // of this method, leaving the earlier entries in place.
                   String key = String.format("%s:%s"
                		   , attrs.getNamedItem("App").getNodeValue()
                		   , attrs.getNamedItem("Name").getNodeValue()
                		   );
                   String val = attrs.getNamedItem("Value").getNodeValue();
                   new Attribute(key, val);
                   this.getAppInfo().add(new Attribute(key, val));
                }                                  
            }
		}
	}
	
	/**
	 * @param assetNode adi2 asset node to parse into this asset
	 */
	public void setAdi2Asset(Node assetNode) {
		// A null node leaves the asset untouched. The leading "@" expressions read attributes of
		// the asset element itself.
		if (assetNode != null) {
			XPath xp = XPathFactory.newInstance().newXPath();
			setType(xpathString(xp, "@type", assetNode));
			setProduct(xpathString(xp, "@product", assetNode));
			setParentProviderId(xpathString(xp, "@groupProviderID", assetNode));
			setParentAssetId(xpathString(xp, "@groupAssetID", assetNode));
			// The major version is fixed at 2 for this format. The minor version carries
			// updateNum, or -1 when it is absent or not a number.
			setVersionMajor(2);
			setVersionMinor(xpathInt(xp, "@updateNum", assetNode));
			setContent(xpathString(xp, "@fileName", assetNode));
			setContentSize(xpathLong(xp, "@fileSize", assetNode));
			setContentCheckSum(xpathString(xp, "@mD5CheckSum", assetNode));
			// ".//@providerID" searches the node and all its descendants, and string conversion
			// takes the first match in document order. A nested element's providerID is therefore
			// used when the asset element has none.
			setProviderId(xpathString(xp, ".//@providerID", assetNode));
			setAssetId(xpathString(xp, ".//@assetID", assetNode));
			// Expressions starting with "//" are absolute and search the whole document containing
			// assetNode, not only this asset. With several assets in one document, each therefore
			// gets the first Title, AssetLifetime or Video found anywhere. local-name() ignores
			// namespace prefixes.
			setProvider(xpathString(xp, "//*[local-name()='Title']/*[local-name()='Provider']/text()", assetNode));
			setRunTime(xpathString(xp, "//*[local-name()='Title']/*[local-name()='RunTime']/text()", assetNode));
			setStartDate(xpathDate(xp, "//*[local-name()='AssetLifetime']/@startDateTime", assetNode));
			setEndDate(xpathDate(xp, "//*[local-name()='AssetLifetime']/@endDateTime", assetNode));
			setDescription(xpathString(xp, "//*[local-name()='Video']/*[local-name()='Description']/text()", assetNode));
			setContentEncrypted(xpathString(xp, "//*[local-name()='Video']/*[local-name()='EncryptionRequired']/text()", assetNode));
			// verb from the node name, without its namespace prefix
			String nodeName = assetNode.getNodeName().replaceFirst("^.*:", "");
			// Names are compared case-sensitively after the prefix is dropped, so
			// "ns:AddGroupAsset" gives INSERT. A name not listed here leaves the verb as it was,
			// which is null for a fresh asset.
			if ("AddGroupAsset".equals(nodeName)) setVerb(INSERT);
			if ("ReplaceGroupAsset".equals(nodeName)) setVerb(UPDATE);
			if ("DropGroupAsset".equals(nodeName)) setVerb(DELETE);
			else
			if ("AddMetadataAsset".equals(nodeName)) setVerb(INSERT);
			if ("ReplaceMetadataAsset".equals(nodeName)) setVerb(UPDATE);
			if ("RemoveMetadataAsset".equals(nodeName)) setVerb(DELETE);
			if ("AcceptContentAsset".equals(nodeName)) setVerb(INSERT);
			if ("ReplaceContentAsset".equals(nodeName)) setVerb(UPDATE);
			if ("DestroyContentAsset".equals(nodeName)) setVerb(DELETE);
			if ("AssociateContent".equals(nodeName)) setVerb(ASSOCIATE);
			// Prefix for the app data keys: product "Prod" and type "title" give "Prod:title". A
			// missing product or type appears as "null" in the prefix.
			String prefix = String.format("%s:%s", getProduct(), getType());
			// app data
			ArrayList<Attribute> appInfo = new ArrayList<Attribute>();
			// Each element child of the asset contributes its attributes and the text of its
			// leaves through getAdi2AppInfo. The collected list replaces the previous app data
			// through setAppInfo, which stores clones.
			NodeList appNodes = assetNode.getChildNodes();
			for (int i = 0; i < appNodes.getLength(); i++) {
			   Node n = appNodes.item(i);
			   // only elements, as in getAdi2AppInfo; the whitespace between them has no attributes
			   if (n.getNodeType() == Node.ELEMENT_NODE)
			   appInfo.addAll(getAdi2AppInfo(n, prefix));
			}                                  
			setAppInfo(appInfo);
		}
	}
	
	/**
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Only set fields are listed, one per line, the first unindented and the rest indented by
		// two spaces, followed by each app data entry as appinfo[key]=value. A fresh asset prints
		// only packageVersion=0 and assetSeq=0, because those two start at 0 rather than -1.
		String result = "";
		if (getPackageId() != null) result += String.format("PackageId=%s%n", getPackageId());
		if (getPackageVersion() > -1) result += String.format("  packageVersion=%s%n", getPackageVersion());
		if (getAssetSeq() > -1) result += String.format("  assetSeq=%s%n", getAssetSeq());
		if (getProviderId() != null) result += String.format("  providerId=%s%n", getProviderId());
		if (getAssetId() != null) result += String.format("  assetId=%s%n", getAssetId());
		if (getProvider() != null) result += String.format("  provider=%s%n", getProvider());
		if (getProduct() != null) result += String.format("  product=%s%n", getProduct());
		if (getName() != null) result += String.format("  name=%s%n", getName());
		if (getVersionMajor() > -1) result += String.format("  versionMajor=%s%n", getVersionMajor());
		if (getVersionMinor() > -1) result += String.format("  versionMinor=%s%n", getVersionMinor());
		if (getDescription() != null) result += String.format("  description=%s%n", getDescription());
		if (getCreationDate() != null) result += String.format("  creationDate=%s%n", getCreationDate());
		if (getType() != null) result += String.format("  type=%s%n", getType());
		if (getVerb() != null) result += String.format("  verb=%s%n", getVerb());
		if (getContent() != null) result += String.format("  content=%s%n", getContent());
		if (getContentSize() > -1) result += String.format("  contentSize=%s%n", getContentSize());
		if (getContentCheckSum() != null) result += String.format("  contentCheckSum=%s%n", getContentCheckSum());
		if (getContentEncrypted() != null) result += String.format("  contentEncrypted=%s%n", getContentEncrypted());
		if (getRunTime() != null) result += String.format("  runTime=%s%n", getRunTime());
		if (getParentProviderId() != null) result += String.format("  parentProviderId=%s%n", getParentProviderId());
		if (getParentAssetId() != null) result += String.format("  parentAssetId=%s%n", getParentAssetId());
		if (getStartDate() != null) result += String.format("  startDate=%s%n", getStartDate());
		if (getEndDate() != null) result += String.format("  endDate=%s%n", getEndDate());
		if (getAppInfo() != null) {
			for (Attribute a : getAppInfo()) {
				result += String.format("  appinfo[%s]=%s%n", a.getKey(), a.getValue());
			}
		}
		return result;
	}
	
	/**********************************************************************************************************************************
	 * utility methods 
	 **********************************************************************************************************************************/

	/**
	 * @param n
	 * @return true if n has at least one element child
	 */
	private boolean isComplex(Node n) {
		// Any element child makes the node complex, even when text sits beside it. getAdi2AppInfo
		// then records only its attributes and descendants, not its own text.
		NodeList children = n.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param node
	 * @param prefix
	 * @return the node's attributes as prefixed key/value pairs
	 */
	private ArrayList<Attribute> getAttributes(Node node, String prefix) {
		ArrayList<Attribute> result = new ArrayList<Attribute>();
		// Only elements reach this method, so the attribute map is non-null. Keys use a double
		// colon: prefix "Prod:title" and attribute "fileName" give "Prod:title::fileName".
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node attr = attrs.item(i);
			String key = String.format("%s::%s", prefix, attr.getNodeName());
			String val = attr.getNodeValue();
			Attribute newAttr = new Attribute(key, val);
			log.debug(newAttr);
			result.add(newAttr);
		}
		return result;
	}
	
	/**
	 * @param assetNode
	 * @param prefix
	 * @return attributes and text values of the node and its element descendants
	 */
	private ArrayList<Attribute> getAdi2AppInfo(Node assetNode, String prefix) {
		ArrayList<Attribute> result = new ArrayList<Attribute>();
		// The node's own attributes come first, keyed under the prefix received rather than under
		// the node's name. After them come either its element descendants or its own text.
		result.addAll(getAttributes(assetNode, prefix));
		if (isComplex(assetNode)) {
			NodeList children = assetNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				// The child's name is appended to the prefix before recursing, and a leaf appends
				// its own name again, so nested leaves repeat their name. For example,
				// <Title><Provider>P</Provider></Title> under prefix "Prod:title" gives key
				// "Prod:title::Provider::Provider" with value "P", while a direct leaf
				// <Name>N</Name> gives "Prod:title::Name".
				String type = String.format("%s::%s", prefix, child.getNodeName());
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					result.addAll(getAdi2AppInfo(child, type));
				}
			}
		} else {
			// don't add empty text elements
			String val = assetNode.getTextContent();
			// Whitespace-only text is skipped, but non-blank text is stored untrimmed.
			if (val != null && val.trim().length() > 0) {
				String key = String.format("%s::%s", prefix, assetNode.getNodeName());
				Attribute newAttr = new Attribute(key, val);
				log.debug(newAttr);
				result.add(newAttr);
			}
		}
		return result;
	}
	
	/**********************************************************************************************************************************
	 * private/static methods
	 **********************************************************************************************************************************/
	private static void debug(String s) {
		log.debug(s);
	}
	
	/**
	 * @param xp
	 * @param xpathExpression
	 * @param n
	 * @return the value, or null when blank or on error
	 */
	private static String xpathString(XPath xp, String xpathExpression, Node n) {
		// String conversion of an absent node gives an empty string, which is treated as missing.
		// A blank value such as "  " also returns null, while non-blank text is returned
		// untrimmed. Expression errors are logged at debug level and return null.
		String result = null;
		try {
			String val = (String)xp.evaluate(xpathExpression, n, XPathConstants.STRING);
			if (val != null && val.trim().length() > 0) {
				result = val;
			}
		} catch (XPathExpressionException xpe) {
			debug(String.format("%s: %s - %s"
					, xpe.getClass().getName()
					, xpe.getMessage()
					, xpe.getCause()
					));
		}
		return result;
	}
	
	private static int xpathInt(XPath xp, String xpathExpression, Node n) {
		// Absent, blank or non-numeric text leaves -1, so "3" gives 3 and "abc" gives -1. A parse
		// failure is logged at debug level rather than thrown.
		int result = -1;
		try {
			String val = xpathString(xp, xpathExpression, n);
			if (val != null && val.trim().length() > 0) {
				result = Integer.parseInt(xpathString(xp, xpathExpression, n));
			}
		} catch (NumberFormatException xpe) {
			debug(String.format("%s: %s - %s"
					, xpe.getClass().getName()
					, xpe.getMessage()
					, xpe.getCause()
					));
		} catch (NullPointerException xpe) {
			debug(String.format("%s: %s - %s"
					, xpe.getClass().getName()
					, xpe.getMessage()
					, xpe.getCause()
					));
		}
		return result;
	}
	
	private static long xpathLong(XPath xp, String xpathExpression, Node n) {
		// The text is trimmed before parsing, so " 1024 " gives 1024. Absent or non-numeric text
		// leaves -1.
		long result = -1;
		try {
			String val = xpathString(xp, xpathExpression, n);
			if (val != null && val.trim().length() > 0) {
				result = Long.parseLong(val.trim());
			}
		} catch (NumberFormatException xpe) {
			debug(String.format("%s: %s - %s"
					, xpe.getClass().getName()
					, xpe.getMessage()
					, xpe.getCause()
					));
		} catch (NullPointerException xpe) {
			debug(String.format("%s: %s - %s"
					, xpe.getClass().getName()
					, xpe.getMessage()
					, xpe.getCause()
					));
		}
		return result;
	}
	
	private static Date xpathDate(XPath xp, String xpathExpression, Node n) {
		// Absent or blank text returns null. How the text is parsed is left to
		// StringTools.dateVal.
		Date result = null;
		try {
			String val = xpathString(xp, xpathExpression, n);
			if (val != null && val.trim().length() > 0) {
				result = StringTools.dateVal(val.trim());
			}
		} catch (NullPointerException xpe) {
			debug(String.format("%s: %s - %s"
					, xpe.getClass().getName()
					, xpe.getMessage()
					, xpe.getCause()
					));
		}
		return result;
	}
	
	/**
	 * @param xp
	 * @param xpathExpression
	 * @param n
	 * @return the matching nodes, or null on error
	 */
	private static NodeList xpathNodes(XPath xp, String xpathExpression, Node n) {
		// Returns null only when evaluation throws. A valid expression with no matches returns an
		// empty list.
		NodeList result = null;
		try {
			result = (NodeList)xp.evaluate(xpathExpression, n, XPathConstants.NODESET);
		} catch (XPathExpressionException xpe) {
			debug(String.format("%s: %s - %s"
					, xpe.getClass().getName()
					, xpe.getMessage()
					, xpe.getCause()
					) + xpe.getMessage() + xpe.getCause());
		}
		return result;
	}
	
	/**
	 * @return the configured db manager
	 * @throws SQLException
	 */
	private static DBManager getDbManager() throws SQLException {
		// A null manager and a SQLException from the configuration are both reported as
		// SQLTransientException, the second one wrapping the original.
		DBManager dbManager = null;
		try {
			dbManager = DBConfig.getInstance().getDBManager();
			if (dbManager == null) throw new SQLTransientException();
		} catch (SQLException e) {
			throw new SQLTransientException(e);
		}
		return dbManager;
	}
	
	/**
	 * @param sql
	 * @return always 0
	 * @throws SQLException
	 */
	private static int dbUpdate(String sql) throws SQLException {
		// Every statement built by insert, update and the delete methods runs here. The failing
		// SQL text is logged with the exception, and the executeUpdate count is discarded, so
		// callers always get 0.
		int result = 0;
		DBManager dbManager = null;
		try {
			dbManager = getDbManager();
			dbManager.executeUpdate(sql);
		} catch (SQLException e) {
            log.error(String.format("%s: sql=%s", e, sql));
            log.debug(StringTools.stackTrace(e));
            throw e;
		} finally {
        	// If getDbManager threw, dbManager is null; the NullPointerException from
        	// freeResources is swallowed so the original exception propagates.
        	try { dbManager.freeResources(); } catch (Exception e2) { ; }
    	}
		return result;
	}
	
	/**
	 * @return string for select of all asset table columns, required for getting pkgid in standard hex format
	 */
	private static String selectCols() {
		String result = "";
		for (String col : DB_COLS.split(","))
		{
			if (ASSET_PACKAGE_ID.equals(col)) {
				// PACKAGE_ID is selected as HEX(PACKAGE_ID) aliased back to PACKAGE_ID, so
				// set(ResultSet) finds it by name as hex text. The result starts "HEX(PACKAGE_ID)
				// PACKAGE_ID,PACKAGE_VERSION,ASSET_SEQ,".
				result += String.format(",HEX(%s) %s", col, col);
			} else {
				result += String.format(",%s", col);
			}
		}
		result = result.replaceFirst("^,", "");
		return result;
	}
	
	/**
	 * @param val
	 * @return
	 */
	private static String stringOf(Date val) {
		// A new formatter is built per call and uses the default time zone. A null date makes
		// format throw NullPointerException, which insert and update treat as a missing value,
		// skipping the column.
		return (new SimpleDateFormat(DATE_FORMAT)).format(val);
	}

	/**
	 * @param text
	 * @return
	 */
	public static String text(String text) {
		// Delegates to SQLTools.text. Every string literal that sqlVal builds passes through here.
		return SQLTools.text(text);
	}
	
	private static String sqlVal(String val) {
		// The output of text is wrapped in single quotes to form a SQL string literal.
		return String.format("'%s'", text(val));
	}
	
	private static String sqlVal(Date val) {
		// A date becomes a quoted literal in the DATE_FORMAT pattern.
		return sqlVal(stringOf(val));
	}
	
	private static String sqlVal(boolean val) {
		// true renders as 1 and false as 0.
		return String.format("%s", val ? 1 : 0);
	}
	
	private static String sqlVal(int val) {
		// A negative int is the unset marker. Throwing NullPointerException lets insert and update
		// skip the column, and makes key rendering fail as a SQLException. 0 renders as "0" and 7
		// as "7".
		if (val < 0) throw new NullPointerException();
		return String.format("%s", val);
	}
	
	private static String sqlVal(long val) {
		// Same rule for long values: contentSize -1 throws, so the column is skipped, while 2048
		// renders as "2048".
		if (val < 0) throw new NullPointerException();
		return String.format("%s", val);
	}
	
	/**
	 * @param colName
	 * @return sql value of the column
	 */
	private String colVal(String colName) {
		// Maps a column name to its SQL literal through the matching getter. Unlisted names throw
		// NullPointerException, which callers treat like a missing value. DESCRIPTION,
		// CREATE_DATE, PROVIDER, PRODUCT and NAME are handled here, but they are not in DB_COLS,
		// so insert and update never request them.
		if (ASSET_PACKAGE_ID.equals(colName)) return sqlVal(getPackageId()); 
		if (ASSET_PACKAGE_VERSION.equals(colName)) return sqlVal(getPackageVersion()); 
		if (ASSET_SEQ.equals(colName)) return sqlVal(getAssetSeq()); 
		if (ASSET_PROVIDER_ID.equals(colName)) return sqlVal(getProviderId()); 
		if (ASSET_ID.equals(colName)) return sqlVal(getAssetId()); 
		if (ASSET_VERSION_MAJOR.equals(colName)) return sqlVal(getVersionMajor()); 
		if (ASSET_VERSION_MINOR.equals(colName)) return sqlVal(getVersionMinor()); 
		if (ASSET_PARENT_PROVIDER_ID.equals(colName)) return sqlVal(getParentProviderId()); 
		if (ASSET_PARENT_ASSET_ID.equals(colName)) return sqlVal(getParentAssetId()); 
		if (ASSET_CONTENT.equals(colName)) return sqlVal(getContent()); 
		if (ASSET_CONTENT_SIZE.equals(colName)) return sqlVal(getContentSize()); 
		if (ASSET_START_DATE.equals(colName)) return sqlVal(getStartDate()); 
		if (ASSET_END_DATE.equals(colName)) return sqlVal(getEndDate()); 
		if (ASSET_TYPE.equals(colName)) return sqlVal(getType()); 
		if (ASSET_VERB.equals(colName)) return sqlVal(getVerb()); 
		if (ASSET_DESCRIPTION.equals(colName)) return sqlVal(getDescription()); 
		if (ASSET_CREATE_DATE.equals(colName)) return sqlVal(getCreationDate()); 
		if (ASSET_PROVIDER.equals(colName)) return sqlVal(getProvider()); 
		if (ASSET_PRODUCT.equals(colName)) return sqlVal(getProduct()); 
		if (ASSET_NAME.equals(colName)) return sqlVal(getName()); 
		/* unknown column */
		throw new NullPointerException();
	}
	
}
