/*
 * Looks up the packages that share an asset provider with a given package, reading the catcherng
 * database and turning each row into storage status values through StorageStatus. Callers get the
 * shared instance from getInstance. Lookups by package ID and version first require that package's
 * storage status to have its associated flag equal to 1, and throw FinderException otherwise. They
 * then use its asset provider ID to list that provider's packages. getNonExportedDependOnPackages
 * narrows that list to lower-versioned packages that are not the package itself, have never been
 * exported and are not deleted.
 */
package com.galdedex.receiver.bean.receiver.PackagesAssociated;

import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatus;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatusValues;
import com.galdedex.receiver.struts.exceptions.FinderException;
import com.galdedex.receiver.ui.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class PackagesAssociated {

	private static final Logger log = Logger.getLogger(PackagesAssociated.class);

	private PackagesAssociated() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PackagesAssociated getInstance() {
		if (instance_ == null)
			instance_ = new PackagesAssociated();
		return instance_;

	}

	/**
	 * Returns the package's storage status only when its associated flag is exactly 1; any other
	 * value raises FinderException, which every public lookup by package ID and version relies on.
	 */
	private StorageStatusValues getAssociatedStorageStatusValues(
			String packageID, String packageVersion) throws FinderException {
		StorageStatus stStatus = StorageStatus.getInstance();

		if (stStatus.getStorageStatus(packageID, packageVersion)
				.getPackageAssociated() != 1)
			throw new FinderException("Package with package id:" + packageID
					+ " is not an associated package");

		return stStatus.getStorageStatus(packageID,
				packageVersion);
	}

	/**
	 * Selects the hex ID and VERSION of every PACKAGE row for the asset provider whose STATUS is
	 * not 12, and resolves each pair through StorageStatus. The list therefore follows ascending
	 * VERSION order, and it is empty when no row matches.
	 */
	private Collection loadRows(String assetProviderID) throws SQLException,
			FinderException {
		ArrayList ret = new ArrayList();

		Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String query = "";
		try {
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			query = "select HEX(ID), VERSION from PACKAGE where ASSET_PROVIDER_ID=? and STATUS!=12 order by VERSION asc";
			stmnt = dbcon.prepareStatement(query);
			stmnt.setString(1, assetProviderID);
			rs = stmnt.executeQuery();

			while (rs.next()) {
				StorageStatus stStatus = StorageStatus.getInstance();
				ret
						.add(stStatus.getStorageStatus(rs.getString(1), rs
								.getString(2)));
			}
			rs.close();
			stmnt.close();
			dbcon.close();
			// Setting the connection to null after a successful close keeps the finally block from
			// closing it a second time.
			dbcon = null;
		} catch (NamingException ex) {
			// A JNDI lookup failure is rethrown as SQLException with the JNDI name added, so
			// callers only have to handle SQL and finder errors.
			throw new SQLException(ex.getMessage()
					+ "\nCould not connect to db with JNDI name of "
					+ "java:comp/env/jdbc/catcherng");
		} catch (SQLException ex) {
			// The rethrown message carries the query text to help trace which statement failed.
			throw new SQLException(ex.getMessage() + "\nLast Query Was:"
					+ query);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmnt != null) {
					stmnt.close();
				}
				if (dbcon != null) {
					dbcon.close();
				}
			} catch (Exception ex) {
				// An exception thrown here replaces any exception already leaving the try block,
				// so a close failure can hide the original error.
				throw new SQLException("Could not close DB connection: "
						+ ex.getMessage());
			}
		}
		return ret;
	}

	public Collection getPackagesAssociated(String assetProviderID)
			throws SQLException, FinderException {
		return loadRows(assetProviderID);
	}

	/**
	 * The listing covers every package under the same asset provider, so it can include the given
	 * package itself.
	 */
	public Collection getPackagesAssociatedByPackageID(String packageID,
			String packageVersion) throws SQLException, FinderException {
		StorageStatusValues stValues = getAssociatedStorageStatusValues(
				packageID, packageVersion);
		return getPackagesAssociated(stValues.getAssetProviderId());
	}

	public String getAssetID(String packageID, String packageVersion)
			throws SQLException, FinderException {
		StorageStatusValues stValues = getAssociatedStorageStatusValues(
				packageID, packageVersion);
		return stValues.getAssetID();
	}

	public String getProviderID(String packageID, String packageVersion)
			throws SQLException, FinderException {
		StorageStatusValues stValues = getAssociatedStorageStatusValues(
				packageID, packageVersion);
		return stValues.getProviderID();
	}

	/**
	 * Keeps the provider's packages whose version is strictly lower than the given one, comparing
	 * major first and then minor. For example, if the given package is 3.2, then 3.1 and 2.9 are
	 * kept, while 3.2, 3.5 and 4.0 are skipped.
	 */
	public Collection<StorageStatusValues> getNonExportedDependOnPackages(String packageID, String packageVersion) throws SQLException {
		ArrayList<StorageStatusValues> result = new ArrayList<StorageStatusValues>();
		Date pkgReceiveTime = null;
		String pkgname = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Collection<StorageStatusValues> coll = new ArrayList<StorageStatusValues>();
		int majorVer = 0;
		int minorVer = 0;
		
		try {
			StorageStatusValues stValues = getAssociatedStorageStatusValues(packageID, packageVersion);
			// A receive time that does not fit "yyyy-MM-dd HH:mm:ss" makes parse throw. That
			// exception reaches the generic catch below and becomes an SQLException.
			pkgReceiveTime = df.parse(stValues.getReceiveTime());
			pkgname = stValues.getPackageName();
			log.debug("Package [" + pkgname + "] receive time : "
					+ stValues.getReceiveTime());
			log.debug("Package [" + pkgname + "] AssetProviderId :"
					+ stValues.getAssetProviderId());
			coll = getPackagesAssociated(stValues.getAssetProviderId());
			majorVer = stValues.getMajorPackageVersion();
			minorVer = stValues.getMinorPackageVersion();
		} catch (FinderException fe) {
			log.debug("Did not find assoc packages for id: '" + packageID + "' ver: '" + packageVersion + "'");
			// A package that is not associated yields an empty list rather than an error.
			return coll; // return empty collection if unable to find packages
		} catch (Exception pe) {
			log.error("Error parsing RECEIVE_TIME", pe);
			// SQLExceptions pass through unchanged; any other failure is wrapped with the package
			// ID and version.
			if (pe instanceof SQLException)
				throw (SQLException) pe;
			throw new SQLException("Could not load associated packages for id: '" + packageID
					+ "' ver: '" + packageVersion + "': " + pe.getMessage());
		}
		
		Iterator iter = coll.iterator();
		StorageStatusValues val;
		log.debug("Package [" + pkgname + "] Associated packages : ");
		
		int depMajorVer = 0;
		int depMinorVer = 0;
		
		while (iter.hasNext()) {
			
			val = (StorageStatusValues) iter.next();
			log.debug(val.getPackageName());
			// Comparing by package ID alone skips every version that shares the given ID, not only
			// the exact version asked about.
			if ((val == null) || (packageID.equals(val.getPackageId())) || (val.getPackageOnceExported() == 1)
					|| (val.getPackageStatus().equals("Deleted"))) {
				continue;
			}
			
			depMajorVer = val.getMajorPackageVersion();
			depMinorVer = val.getMinorPackageVersion();
			
			// Ties on both major and minor fall to the else branch, so an equal version is never
			// returned.
			if (majorVer >  depMajorVer || (majorVer ==  depMajorVer && minorVer >  depMinorVer))
				result.add(val);
			else
				log.debug("Skipping dep pkg major version: "  + depMajorVer + "\t minor version: " + depMinorVer);
		}
		return result;
		
	}
	/**
	 * Stays null until the first getInstance call.
	 */
	private static PackagesAssociated instance_ = null;
}
