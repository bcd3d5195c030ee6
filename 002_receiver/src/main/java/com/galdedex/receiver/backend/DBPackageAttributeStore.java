/*
 * Keeps package records in a MySQL PACKAGE table, and their asset rows in ASSET_INFO, behind the
 * PackageAttributeStore interface. All of its public methods are synchronized on the store, so
 * lookups, the update-then-insert done by replaceAttribute and the soft delete do not interleave
 * between threads. getAttributeFromRS maps each result row to a PackageAttribute, and IDs and text
 * fields pass through escapeSingleQuote before they are placed into SQL text. Except in the
 * constructor, SQL and other exceptions are logged and come back as null, an empty list or false.
 */
package com.galdedex.receiver.backend;

import com.galdedex.receiver.adiparser.AssetDetails;
import com.galdedex.receiver.adiparser.PackageAssetsDetails;
import com.galdedex.receiver.database.DBManager;
import com.galdedex.receiver.database.MySQLDBManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Category;

public class DBPackageAttributeStore implements PackageAttributeStore {
public DBPackageAttributeStore(String user, char[] passwd, String host, String dbName, String catcherId)
		throws SQLException, Exception {
	m_dbManager = new MySQLDBManager(user, passwd, host, dbName);
	m_catcherId = catcherId;
	// init must run here so the query prefixes exist before the first lookup; they are built once
	// and reused by every call.
	init();
}

private void init() {
	// Leaves out rows with STATUS 12 (STAT_DELETED, written by deletePackageAttribute), sorts the
	// oldest RECEIVE_TIME first, and LIMIT 1 returns at most one row; HEX(ID) is the first column,
	// so getString(1) reads the ID as hex text.
	m_defaultQuery = "select HEX(ID) as ID , NAME, TYPE, IS_ENCRYPTED, STATUS, SIZE, PATH, RECEIVE_TIME,ASSET_PROVIDER_ID, PARTIAL, EXPORTED,IS_VOD,VERSION,IMPORT_TYPE,PRODUCT, RETRY_COUNT,ACK_PENDING from PACKAGE l WHERE STATUS != '12' ORDER BY RECEIVE_TIME LIMIT 1";
	// The prefix ends at "WHERE ID =" so that callers append UNHEX(...) AND VERSION=...; it has no
	// status filter, so soft-deleted rows are still found.
	m_preQuery = "select HEX(ID) as ID , NAME, TYPE, IS_ENCRYPTED, STATUS, SIZE, PATH, RECEIVE_TIME,ASSET_PROVIDER_ID, PARTIAL, EXPORTED,IS_VOD,VERSION,IMPORT_TYPE,PRODUCT, RETRY_COUNT,ACK_PENDING from PACKAGE l WHERE ID =";
	m_likeQuery = "select HEX(ID) as ID , NAME, TYPE, IS_ENCRYPTED, STATUS, SIZE, PATH, RECEIVE_TIME,ASSET_PROVIDER_ID, PARTIAL, EXPORTED,IS_VOD,VERSION,IMPORT_TYPE,PRODUCT, RETRY_COUNT,ACK_PENDING from PACKAGE l WHERE NAME LIKE '";
}

/**
 * No connection state is held here, so open and close have nothing to do.
 */
public synchronized boolean open() {
	return true;
}

public synchronized void close() {
}

// Create the iterator class to go around the
// Link objects one by one.

public synchronized Iterator iterator() {
	Iterator it = null;

	// Because of LIMIT 1, the list and therefore the iterator hold zero or one package, the oldest
	// one not marked deleted, taken as a snapshot.
	ArrayList packageList = getPackageAttributeList();
	it = new DBPackageStoreIterator(packageList);

	return it;
}

// Get a reference to the link with a particular ID

public synchronized PackageAttribute getAttribute(String packageId, long version) {
	PackageAttribute attr = getPackageAttribute(packageId, version);
	return attr;
}

// Replace an attribute for an object with a another one
// This includes a change of status and linkName

public synchronized boolean replaceAttribute(PackageAttribute pattr) {
	boolean result = false;
	// A null attribute gives false without touching the database.
	if (pattr == null) {
		return result;
	}
	log.debug("In Replace Attribute");
	result = modifyPackageAttribute(pattr);

	return result;
}

// Delete an attribute for an object

public synchronized boolean deleteAttribute(String packageId, long version) {
	boolean result = false;
	// A row already soft-deleted still passes this check, so deleting it again rewrites STATUS 12
	// and returns true.
	if (!packageExists(packageId, version))
		return false;
	result = deletePackageAttribute(packageId, version);
	return result;
}

private PackageAttribute getPackageAttribute(String packageId, long version) {
	PackageAttribute attr = null;
	ResultSet rs = null;

	try {
		// Example: packageId "0A1B" and version 3 give "... WHERE ID =UNHEX('0A1B') AND
		// VERSION=3"; only the first row is used.
		String queryString = m_preQuery + "UNHEX('" + escapeSingleQuote(packageId) + "') AND VERSION=" + version;
		rs = m_dbManager.executeQuery(queryString);
		if (rs.next()) {
			attr = getAttributeFromRS(rs);
		}
	} catch (SQLException sqle) {
		log.error(sqle.getMessage(), sqle);
	} catch (Exception e) {
		log.error(e.getMessage(), e);
	} finally {
		// Closing in finally releases the result set even when mapping throws; a failure to close
		// is ignored.
		if (rs != null)
			try {
				rs.close();
			} catch (Exception ignore) {
			}
	}
	return attr;
}

private ArrayList getPackageAttributeList() {
	ArrayList list = new ArrayList();

	PackageAttribute attr = null;
	ResultSet rs = null;

	try {
		String queryString = m_defaultQuery;
		rs = m_dbManager.executeQuery(queryString);

		while (rs.next()) {
			attr = getAttributeFromRS(rs);
			list.add(attr);
		}

	} catch (Exception e) {
		log.error(e.getMessage(), e);
	} finally {
		if (rs != null)
			try {
				rs.close();
			} catch (Exception ignore) {
			}
	}
	return list;
}

private synchronized PackageAttribute getAttributeFromRS(ResultSet rs) throws SQLException, Exception {
	PackageAttribute attr = null;
	// The pattern must match the one modifyPackageAttribute writes; a parse failure throws, and
	// the caller logs it.
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	String rcvDateString = rs.getString("RECEIVE_TIME");
	Date rcvDate = formatter.parse(rcvDateString);

	attr = new PackageAttribute(rs.getString(1), rs.getString("NAME"), rcvDate, rs.getString("PATH"), rs.getInt("STATUS"),
			rs.getBoolean("IS_VOD"));
	attr.setPackageType(rs.getString("TYPE"));
	attr.setSize(rs.getLong("SIZE"));
	// PARTIAL is read twice, as an int into partial and as a string into the completion status.
	attr.setPartial(rs.getInt("PARTIAL"));
	attr.setAssetProviderID(rs.getString("ASSET_PROVIDER_ID"));
	attr.setPackageCompletionStatus(rs.getString("PARTIAL"));
	attr.setPackageOnceExported(rs.getInt("EXPORTED"));
	attr.setVersion(rs.getLong("VERSION"));
	attr.setImportType(rs.getInt("IMPORT_TYPE"));
	attr.setProduct(rs.getString("PRODUCT"));
	attr.setRetryCount(rs.getInt("RETRY_COUNT"));
	attr.setAckPending(rs.getInt("ACK_PENDING"));
	attr.setEncrypted(rs.getBoolean("IS_ENCRYPTED"));
	return attr;
}

private boolean updateAssetInfo(PackageAttribute pattr) throws SQLException {
	boolean result = true;
	PackageAssetsDetails pkgAssetDetails = (PackageAssetsDetails) pattr.getPackageAssetsDetails();

	// With no asset details nothing is written and the result is true.
	if (pkgAssetDetails == null)
		return result;

	Collection assetDetailsColl = pkgAssetDetails.getPackageAssetsDetails();
	Iterator iter = assetDetailsColl.iterator();
	while (iter.hasNext()) {
		AssetDetails assetDetails = (AssetDetails) iter.next();
		// getType must not be null; for the "package" entry, its identifiers are copied onto the
		// attribute.
		if (assetDetails.getType().equals("package")) {
			pattr.setProviderID(assetDetails.getProviderID());
			pattr.setAssetID(assetDetails.getAssetID());
			pattr.setVersionMajor(assetDetails.getVersionMajor());
			pattr.setVersionMinor(assetDetails.getVersionMinor());
		}
		// persist comes before && so that every asset is inserted even after a failure. Example:
		// the results true, false, true leave result false, and the third row is still inserted.
		result = persist(pattr, assetDetails) && result;
	}

	if (!result)
		log.error("Could not persist the Asset Info");

	return result;
}

private boolean persist(PackageAttribute pattr, AssetDetails assetDetails) throws SQLException {
	String query = "insert into ASSET_INFO (PACKAGE_ID, PACKAGE_VERSION, PROVIDER_ID, ASSET_ID, VERSION_MAJOR, VERSION_MINOR, ASSET_TYPE) VALUES"
			+ " (UNHEX('" + escapeSingleQuote(pattr.getID()) + "'), " + pattr.getVersion() + " , " + " '"
			+ escapeSingleQuote(assetDetails.getProviderID()) + "', " + "'"
			+ escapeSingleQuote(assetDetails.getAssetID()) + "', " + "'" + escapeSingleQuote(assetDetails.getVersionMajor()) + "', " + "'"
			+ escapeSingleQuote(assetDetails.getVersionMinor()) + "', " + "'" + escapeSingleQuote(assetDetails.getType()) + "'" + ")";
	log.debug("DBPackageAttributeStore:persist >> query = " + query);
	int rows = m_dbManager.executeUpdate(query);

	// True only when exactly one row was inserted.
	return (rows == 1);
}

// Checks if a package with the given ID and version exists in the table and returns true or false.

private boolean packageExists(String packageId, long version) {
	boolean result = (getAttribute(packageId, version) != null);
	return result;
}

/**
 * Example: it's becomes it\'s and a\b becomes a\\b; null returns null, which string concatenation
 * writes as the text null.
 */
private String escapeSingleQuote(String value) {
	if (value == null)
		return null;
	// The extra 8 chars give room for a few escapes; the buffer grows if more are needed.
	StringBuffer sb = new StringBuffer(value.length() + 8);
	for (int i = 0; i < value.length(); i++) {
		char c = value.charAt(i);
		if (c == '\'' || c == '\\')
			sb.append('\\');
		sb.append(c);
	}
	return sb.toString();
}

// Updates the package row matching the attribute's ID and version.

private boolean modifyPackageAttribute(PackageAttribute pattr) {
	boolean result = false;
	try {
		log.debug("In modifyPackageAttribute Attribute");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Same pattern that getAttributeFromRS parses, so the stored time reads back the same.
		String receiveDate = formatter.format(pattr.getDateReceived());

		String updateString = "update PACKAGE set TYPE = '" + escapeSingleQuote(pattr.getPackageType()) + "', STATUS = '" + pattr.getStatus()
				+ "', SIZE = '" + pattr.getSize() + "', PATH = '" + escapeSingleQuote(pattr.getPath()) + "', RECEIVE_TIME = '" + receiveDate
				+ "', PRODUCT = '" + escapeSingleQuote(pattr.getProduct()) + "', IS_ENCRYPTED = '" + (pattr.isEncrypted() ? 1 : 0)
				+ "', PARTIAL = '" + escapeSingleQuote(pattr.getPackageCompletionStatus()) + "', EXPORTED = '" + pattr.getPackageOnceExported()
				+ "', RETRY_COUNT = '" + pattr.getRetryCount() + "',ACK_PENDING =" + pattr.getAckPending()
				+ ", ASSET_PROVIDER_ID = '" + escapeSingleQuote(pattr.getAssetProviderID()) + "', PACKAGE_ASSOCIATED = '"
				+ pattr.getPackageAssociated()
				+ "' where ID = UNHEX('" + escapeSingleQuote(pattr.getID()) + "') " + "and VERSION =" + pattr.getVersion() + "";

		// The update count is not checked, and the result becomes true once both calls return
		// without throwing, even when updateAssetInfo returns false.
		m_dbManager.executeUpdate(updateString);
		updateAssetInfo(pattr);
		result = true;
	} catch (SQLException sqle) {
		log.error(sqle.getMessage(), sqle);
	} catch (Exception e) {
		log.error(e.getMessage(), e);
	}
	return result;
}

private boolean deletePackageAttribute(String packageId, long version) {
	boolean result = false;
	try {
		// This is a soft delete: the row stays but the default query no longer returns it.
		String updateString = "update PACKAGE set STATUS = '12' where ID =UNHEX('" + escapeSingleQuote(packageId) + "') AND VERSION=" + version;

		m_dbManager.executeUpdate(updateString);
		result = true;
	} catch (SQLException sqle) {
		log.error(sqle.getMessage(), sqle);
	} catch (Exception e) {
		log.error(e.getMessage(), e);
	}
	return result;
}

/**
 * Every query and update in this class goes through this manager.
 */
private DBManager m_dbManager;
private String m_defaultQuery;
private String m_preQuery;
private String m_likeQuery;
private String m_catcherId;

// Set up a category to log into.
private static final Category log = Category.getInstance(DBPackageAttributeStore.class.getName());
}
