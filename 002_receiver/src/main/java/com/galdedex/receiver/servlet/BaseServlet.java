/*
 * Shared base for the package servlets. It finds an asset's package in the catcherng database,
 * builds an access URL with credentials from the export settings, and can remove the package from
 * the export queue and storage status. Subclasses call getCLabsPackage first and pass the path it
 * returns to getURL. Each call opens, uses and closes its own JNDI connection, so no database
 * state carries over between calls. Failures are logged, not thrown, so callers get an empty
 * string instead of an exception.
 */
package com.galdedex.receiver.servlet;

import com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue.ExportQueue;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatus;
import com.galdedex.receiver.ui.util.DBUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

public class BaseServlet extends HttpServlet {
	
	private static final Logger log = Logger.getLogger(BaseServlet.class);
	
	/**
	 * Looks up the path of the package belonging to the given asset and, if requested, deletes the package afterwards.
	 */
	protected String getCLabsPackage( String assetId, String providerId, String versionMajor, String versionMinor, boolean isDelete)
	{
		// All three results start empty, so a missing row, a SQL error or a null connection gives
		// an empty path and an empty package id.
		String packagePath="", packageId = "",packageVersion="";

		Connection con = null;

		PreparedStatement stmt = null;

		ResultSet rs = null;
		try {
			con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			// A null connection is only logged; prepareStatement below then throws, and the
			// generic catch logs that too.
			if (con == null) {
				log.error("connection is null");
			}
			// A package row qualifies only if its version equals the asset's package version and
			// its status is not '12'; HEX turns the package id into a string for deletePackage.
			String queryString = "SELECT HEX(B.PACKAGE_ID) AS PACKAGE_ID,A.PATH, A.VERSION FROM PACKAGE A ,ASSET_INFO B WHERE B.ASSET_ID=? AND " +
					"B.PROVIDER_ID=?  AND B.VERSION_MAJOR=? AND B.VERSION_MINOR=? AND " +
					"B.ASSET_TYPE='package' AND A.ID=B.PACKAGE_ID AND A.VERSION=B.PACKAGE_VERSION AND A.STATUS != '12'";
			stmt = con.prepareStatement(queryString);
			stmt.setString(1, assetId);
			stmt.setString(2, providerId);
			stmt.setString(3, versionMajor);
			stmt.setString(4, versionMinor);
			rs = stmt.executeQuery();
			// Only the first matching row is read.
			if(rs.next())
			{
				packageId = rs.getString("PACKAGE_ID");
				packagePath = rs.getString("PATH");
				packageVersion = rs.getString("VERSION");
			}
			rs.close();
			stmt.close();
			con.close();
		}catch(SQLException sqle)
		{
			log.error(sqle.getMessage() , sqle );
		}catch(Exception e)
		{
			log.error(e.getMessage() , e );
		}finally {
			// The finally block closes whatever the try left open after an exception; errors from
			// a second close are ignored.
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (Exception e) {}
			}

			if (stmt != null) {
				try {
					stmt.close();
					stmt = null;
				} catch (Exception e) {}
			}

			if (con != null) {
				try {
					con.close();
					con = null;
				} catch (Exception e) {}
			}
		}
		// Deletion runs after the connection is released and uses the id and version read above;
		// with no match the id is empty and deletePackage skips all removal.
		if(isDelete)
		{
			deletePackage(packageId, packageVersion);
		}
		return packagePath;
	}
	
	protected String getURL(String packagePath)
	{
		String strURLName="";

		String ip="", port="", userName="",userPw="", protocol="";
		Connection con = null;

		PreparedStatement stmt = null;

		ResultSet rs = null;
		try {
			con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			if (con == null) {
				log.error("connection is null");
			}
			// The export setting is chosen through the id stored under VOD_EXPORT_TYPE; only the
			// first row returned is used.
			String queryString = "SELECT A.CATCHER_IP,B.PORT,B.LOGIN,B.PASSWORD,B.PROTOCOL FROM CATCHER_ATTRIBUTES A,EXPORT_SETTING B," +
					" SYSTEM_SETTING C WHERE C.NAME = 'VOD_EXPORT_TYPE' AND C.SETTING_VALUE = B.ID";
			stmt = con.prepareStatement(queryString);
			rs = stmt.executeQuery();
			if(rs.next())
			{
				ip = rs.getString("CATCHER_IP");
				port = rs.getString("PORT");
				userName = rs.getString("LOGIN");
				userPw = rs.getString("PASSWORD");
				protocol = rs.getString("PROTOCOL");
			}
			strURLName=protocol+"://" + userName + ":" + userPw + "@" + ip + ":" + port + packagePath + File.separator;
			rs.close();
			stmt.close();
			con.close();con = null;
		}catch(SQLException sqle)
		{
			log.error(sqle.getMessage() , sqle );
		}catch(Exception e)
		{
			log.error(e.getMessage() , e );
		}finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (Exception e) {}
			}

			if (stmt != null) {
				try {
					stmt.close();
					stmt = null;
				} catch (Exception e) {}
			}

			if (con != null) {
				try {
					con.close();
					con = null;
				} catch (Exception e) {}
			}
		}

		// the password is masked in the log
		log.info("strURLName = " + protocol + "://" + userName + ":****@" + ip + ":" + port + packagePath + File.separator);

		return strURLName;
	}
	/**
	 * This method deletes the package-id which are associated with asset_id and asset-type.
	 * @param pkgId
	 * @param packageVersion
	 */
	private void deletePackage(String pkgId, String packageVersion) {
		try {
			String packageId = pkgId;
			String pkgVersion = packageVersion;
			log.debug("deletepackage method : " + pkgId);
			StorageStatus st =StorageStatus.getInstance();
			ExportQueue eq = new ExportQueue();
			// An empty id means the lookup found nothing, so neither the export queue nor the
			// storage status is touched.
			if(packageId.length()>0) {
				String packageIdValue = packageId;
				// The export queue rows are removed first, then the storage status entry for this
				// id and version.
				eq.removeRowsForPackage(packageIdValue,1);
				st.deletePackage(packageId,4,pkgVersion);
				log.debug("after deletion from storage status  "+pkgId);
			}
		} catch (Exception e) {
			log.error("e.getMessage() = " + e.getMessage());
			log.error(null, e);
		}

	}
}
