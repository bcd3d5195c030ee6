/*
 * Reads package records and their action history from the catcherng database, looked up through
 * JNDI on each call, and turns the rows into value beans. One lazily created instance serves all
 * callers through getInstance. getPackageHistory returns a filtered, sorted page of PACKAGE rows
 * with the total match count. getPackageHistoryTracking lists one package version's PACKAGE_TRACK
 * actions and adds settings lookups for export actions, while getPackageHistoryTrackingDetails
 * maps the track rows of one action to import, export or delete beans. The query methods open and
 * close their own connection, log every exception instead of rethrowing it, and return what they
 * gathered before any failure.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory;

import com.galdedex.receiver.bean.receiver.Settings.SettingsManager;
import com.galdedex.receiver.bean.receiver.Settings.SettingsValues;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatus;
import com.galdedex.receiver.ui.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class PackageHistory 
{
	// Private Members

	private static PackageHistory packageHistory = null;
	static private boolean isInitialized = false;
	private static final Logger log = Logger.getLogger(PackageHistory.class);
    /**
     * PACKAGE_ID is returned as hex text, the same form callers pass back through UNHEX(?). The
     * trailing space is needed because the query appends FROM directly after this string.
     */
    private String packageTrackFields = "ID, ACTION, HEX(PACKAGE_ID) AS PACKAGE_ID " +
    										", START_TIME, END_TIME, TYPE, RESULT, REASON, EXPORT_ID"+
    										", EXPORT_LOCATION ";

	public static synchronized PackageHistory getInstance()
	{
		if (packageHistory == null)
		{
			packageHistory = new PackageHistory();
			packageHistory.init();
		}
		
		return packageHistory;
	}

	private PackageHistory() {}

	private void init()
	{
		if (isInitialized) return;

		isInitialized = true;
	}
    
	/**
	 * Empty or null name, product and date strings and a status of -1 add no condition. Name and
	 * product are compared with LIKE, so any wildcards in them act as patterns.
	 */
	public PackageHistoryValue getPackageHistory (	String pName,int pStatus,String product,
														String startDate,String endDate,String sort, 
														String sortOrder,int rowStart,int rowCount	)
	throws NamingException, SQLException, Exception
	{
		Collection stStatus = new ArrayList();
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String queryString = "";
		PackageHistoryValue packageHistoryValue = new PackageHistoryValue();
		
		try
    	{
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
    		String sortOrderByDate = "receive_time desc";
    		queryString = 	"SELECT HEX(ID) AS ID, VERSION, STATUS,RECEIVE_TIME,NAME," +
    							"PRODUCT,IS_ENCRYPTED,PATH,SIZE,ASSET_PROVIDER_ID," +
    							"PACKAGE_ASSOCIATED,PARTIAL,EXPORTED,IS_VOD,VERSION_MAJOR,"+
    							"VERSION_MINOR FROM PACKAGE WHERE ID IS NOT NULL";
			// values bound to the placeholders, in order
			List<String> params = new ArrayList<String>();
			
           	// Each placeholder condition adds its value to params at the same moment, which keeps
           	// the list in placeholder order. Status is an int written into the text, so it takes
           	// no slot.
           	if (pName != null && pName.length() >0 )
			{
				queryString += " and name like ?";
				params.add(pName);
			}
    
			if (pStatus != -1)
				queryString += " and status="+pStatus;
    
    		if (product != null && product.length() >0 )
			{
				queryString += " and product like ?";
				params.add(product);
			}

	 		if (startDate != null && startDate.length() >0 )
			{
				queryString += " and receive_time >= ?";
				params.add(startDate);
			}
    
	 		if (endDate != null && endDate.length() >0 )
			{
				queryString +=" and receive_time <  ?";
				params.add(endDate);
			}
		
			/*query for sorting*/
			if (sort==null || sort=="" || !sort.matches("[A-Za-z_][A-Za-z0-9_]*")) sort="receive_time";
			// The sort column has just been limited to a plain identifier, defaulting to
			// receive_time. The order falls back to desc unless it is asc or desc in any case, and
			// it is kept as given, so "ASC" stays "ASC".
			if (sortOrder==null || sortOrder == "" ||
					!(sortOrder.equalsIgnoreCase("asc") || sortOrder.equalsIgnoreCase("desc"))) sortOrder = "desc";
			// Any column other than receive_time gets receive_time desc as a tie-breaker: sort
			// "name" with order "ASC" gives " order by name ASC,receive_time desc".
			if(sort == null || sort == "" || sort.equals("receive_time")) 
				queryString +=" order by "+sort+" "+sortOrder;
			else
				queryString +=" order by "+sort+" "+sortOrder+","+sortOrderByDate;
			
    		// The scroll-insensitive cursor is needed so that absolute() can jump to the page
    		// start and last() can count all matches afterwards.
    		stmnt = dbcon.prepareStatement(queryString, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			for (int p = 0; p < params.size(); p++)
				stmnt.setString(p + 1, params.get(p));
    		rs  =	stmnt.executeQuery();
    		PackageHistoryValues hValues = null;
    
    		// rowStart is the 1-based number of the page's first row. If absolute(rowStart)
    		// returns false, as for 0 or a start past the last row, the loop is skipped and the
    		// page stays empty. With rowStart 11 and rowCount 10, rows 11 to 20 are read, or fewer
    		// if the results end first.
    		if (rs.next())
    		{
				if (rs.absolute(rowStart))
				for (int i=rowStart;i < (rowStart+rowCount) ;++i)
    			{
					hValues = new PackageHistoryValues();
					hValues.setPackageStatus(getPackageStatus(rs.getInt("STATUS")));
					hValues.setPackageId(rs.getString("ID"));
					hValues.setPackageVersion(rs.getString("VERSION"));
					hValues.setReceiveTime(rs.getString("RECEIVE_TIME"));
					hValues.setPackageName(rs.getString("NAME"));
					hValues.setPackageType(rs.getString("PRODUCT"));
					hValues.setEncryptionStatus(rs.getInt("IS_ENCRYPTED"));
					hValues.setPackagePath(rs.getString("PATH"));
					hValues.setPackageSize(rs.getLong("SIZE"));
					// A VOD row gets "major.minor" only when at least one part is positive. So 2
					// and 0 give "2.0", while 0 and 0, or a non-VOD row, give an empty string.
					int isVod = rs.getInt("IS_VOD");
					String ver = "";
					if ( isVod > 0)
					{
						int v1 = rs.getInt("VERSION_MAJOR");
						int v2 = rs.getInt("VERSION_MINOR");
						if ( (v1 > 0) || (v2 > 0) )
							ver = Integer.toString(v1) + "." + Integer.toString(v2);
					}
					hValues.setPackageVodVersion(ver);
					stStatus.add(hValues);

    				// Advancing at the bottom keeps the cursor on the current row until it is
    				// copied, and ends the page early when the results run out.
    				if (!rs.next()) 
						break;
    			}
    		} 
    
    		// After moving to the last row, getRow gives the total match count regardless of page
    		// size. For an empty result there is no current row, so the count is 0.
    		rs.last();
			packageHistoryValue.setStartRow(rowStart);
			packageHistoryValue.setRowCount(rowCount);
			packageHistoryValue.setTotalRows(rs.getRow());
			
			packageHistoryValue.setPackageHistoryValues(stStatus);
    
    		rs.close();
    		stmnt.close();
    		dbcon.close();
    		dbcon = null;
    	}
    	catch (NamingException ne) {log.error(ne);}
    	catch (SQLException se){log.error(se);}
    	catch (Exception e){log.error(e);}
    	finally 
    	{
    		// Closes whatever a failure left open. dbcon is nulled after a normal close so it is
    		// not closed twice.
    		try 
    		{
    		  if(rs!=null) rs.close();
    		  if(stmnt!=null) stmnt.close();
    		  if(dbcon!=null) {dbcon.close(); dbcon = null;}
    		}
    		catch (Exception e) { log.error(e);}
    	}
    	return packageHistoryValue;
  	} 

	/**
	 * Sets LOG_ACTIVE from '1' to '0' on every PACKAGE_LIST row that has it. Errors are logged and
	 * nothing is returned.
	 */
	public void removeLog()
	{    
    	Connection dbcon = null;
    	Statement stmnt = null;
    	String queryString = "";
    	
    	try
    	{
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
    		stmnt = dbcon.createStatement();
    		queryString = "update PACKAGE_LIST set LOG_ACTIVE='0' where LOG_ACTIVE='1'";
    		stmnt.executeUpdate(queryString);
    		stmnt.close();
    		dbcon.close();
    		dbcon = null;
    	}
    	catch (NamingException ne) {log.error(ne);}
    	catch (SQLException se){log.error(se);}
    	catch (Exception e){log.error(e);}
    	finally 
    	{
    		try 
    		{
    		  if(stmnt!=null) stmnt.close();
    		  if(dbcon!=null) {dbcon.close(); dbcon = null;}
    		}
    		catch (Exception e) { log.error(e);}
    	}
	}
	
	/**
	 * Delegates to the StorageStatus singleton to turn a numeric status into the text stored on
	 * each history row.
	 */
	public String getPackageStatus (int pkgStatus)
	{
		return StorageStatus.getInstance().getPackageStatus(pkgStatus);
	}

	/**
	 * Returns one package version's tracking rows in START_TIME order. packageID must be hex text
	 * because the query converts it with UNHEX.
	 */
	public Collection<PackageHistoryTrackingValues> getPackageHistoryTracking(String packageID, String pkgVersion)
	throws NamingException, SQLException, Exception
	{
		Collection<PackageHistoryTrackingValues> trackingColl = new ArrayList<PackageHistoryTrackingValues>();
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String queryString = "";
		SettingsManager settingsManager = SettingsManager.getInstance();
		try
		{
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			
			log.debug("packageID = " + packageID);
			
			// result 2 is excluded from the tracking list
			queryString = "SELECT " + packageTrackFields + "FROM PACKAGE_TRACK a " + 
							"WHERE a.PACKAGE_ID = UNHEX(?) " +
							"AND a.PACKAGE_VERSION = ? " + 
							"AND a.RESULT !=" + 2 +	" ORDER BY START_TIME";

			stmnt = dbcon.prepareStatement(queryString);
			stmnt.setString(1, packageID);
			stmnt.setString(2, pkgVersion);
			rs = stmnt.executeQuery();
			PackageHistoryTrackingValues phtValues = null;
			
			log.debug("queryString: " + queryString);
			
			while (rs.next())
			{
				phtValues = new PackageHistoryTrackingValues();

				phtValues.setActionID(rs.getLong("ID"));
				phtValues.setAction(rs.getLong("ACTION"));
				phtValues.setPackageID(rs.getString("PACKAGE_ID"));
				phtValues.setActionStart(rs.getString("START_TIME"));
				phtValues.setActionEnd(rs.getString("END_TIME"));
				phtValues.setType(rs.getLong("TYPE"));
				phtValues.setActionResult(rs.getLong("RESULT"));
				String reason = rs.getString("REASON");
				// A REASON longer than 300 characters keeps its first 300 and gains ten dots, so a
				// 450-character reason becomes 310 characters. Shorter or null reasons pass
				// through unchanged.
				if ( (reason != null) && (reason.length() > 300) )
					phtValues.setActionMsg(reason.substring(0, 300) + "..........");
				else
					phtValues.setActionMsg(reason);
				// action 2 carries export details
				if ( phtValues.getAction() == 2L )
				{
					try
					{
						// The first export setting found for EXPORT_ID supplies the location name
						// and a method code. That code then selects the first display text among
						// the EXPORT_METHOD lookup entries. If either lookup fails, the export
						// type becomes empty but the row is still kept.
						Integer expId = new Integer(rs.getInt("EXPORT_ID"));
						String whereClause = " ID = " + expId;
						Collection<SettingsValues> exportLocationColl = settingsManager.getLookup("METHOD", "NAME", whereClause, "EXPORT_SETTING");
						// Default export method when no setting is found
						String exportType = "0";
						if ((exportLocationColl.iterator()).hasNext())
						{
							SettingsValues sv = (SettingsValues)(exportLocationColl.iterator()).next();
							phtValues.setExportLocationName(sv.getVariableName());
							exportType = sv.getVariableValue();
						}
						whereClause = " LOOKUP_VALUE = 'EXPORT_METHOD' and RETURN_VALUE = '" + exportType + "' ";
						Collection<SettingsValues> exportTypeColl = settingsManager.getLookup("DISPLAY_VALUE", "LOOKUP_VALUE", whereClause, "LOOKUP");
						if ((exportTypeColl.iterator()).hasNext())
						{
							SettingsValues sv = (SettingsValues)(exportTypeColl.iterator()).next();
							phtValues.setExportType(sv.getVariableValue());
						}
					}
					catch ( Exception e)
					{
						phtValues.setExportType("");
						log.error("Exception while getting Export Type in getPackageHistoryTracking "+ e);
					}
					phtValues.setExportLocation(rs.getString("EXPORT_LOCATION"));
				}
				trackingColl.add(phtValues);
			}
			rs.close();
			stmnt.close();
			dbcon.close();
			dbcon = null;
		}
		catch (NamingException ne) {log.error(null,ne);}
		catch (SQLException se){log.error(null,se);}
		catch (Exception e){log.error(null,e);}
		finally 
		{
			try 
			{
			  if(rs!=null) rs.close();
			  if(stmnt!=null) stmnt.close();
			  if(dbcon!=null) {dbcon.close(); dbcon = null;}
			}
			catch (Exception e) { log.error(null, e);}
		}
		return trackingColl;
	}

	/**
	 * The PACKAGE_TRACK rows of one ACTION (1 import, 2 export, 3 delete) of a hex package id and a
	 * version, or only the row with ID actionID when that is given, ordered by START_TIME. Each row
	 * becomes the detail value of its action, with the package's name, size and encryption. Errors
	 * are logged, and the rows read so far are returned.
	 */
	public Collection getPackageHistoryTrackingDetails(String packageID, String pkgVersion, String actionID, int action)
	{
		Collection detailColl = new ArrayList();
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		// The LEFT JOIN keeps track rows that have no matching package row. For those rows NAME is
		// null, and SIZE and IS_ENCRYPTED read as 0, so the encryption flags come out false.
		String queryString = "SELECT t.ID, t.TYPE, t.START_TIME, t.END_TIME, t.RESULT, t.REASON, p.NAME, p.SIZE, p.IS_ENCRYPTED " +
						"FROM PACKAGE_TRACK t LEFT JOIN PACKAGE p ON p.ID = t.PACKAGE_ID AND p.VERSION = t.PACKAGE_VERSION " +
						"WHERE t.ACTION = ? AND " + (actionID != null ? "t.ID = ?" : "t.PACKAGE_ID = UNHEX(?) AND t.PACKAGE_VERSION = ?") +
						" ORDER BY t.START_TIME";
		try
		{
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			stmnt = dbcon.prepareStatement(queryString);
			stmnt.setInt(1, action);
			// Slot 2 takes actionID for the t.ID form of the query, or otherwise the hex package
			// id. Only the package form has a third slot, for the version.
			stmnt.setString(2, actionID != null ? actionID : packageID);
			if (actionID == null)
				stmnt.setString(3, pkgVersion);
			rs = stmnt.executeQuery();
			while (rs.next())
			{
				// Any action other than 1 or 2 produces a delete bean.
				if (action == 1)
				{
					PackageHistoryTrackingImportValues iValues = new PackageHistoryTrackingImportValues();
					iValues.setActionID(rs.getLong("ID"));
					iValues.setContentName(rs.getString("NAME"));
					iValues.setContentSize(rs.getLong("SIZE"));
					iValues.setContentEncryptionStatus(rs.getInt("IS_ENCRYPTED") == 1);
					detailColl.add(iValues);
				}
				else if (action == 2)
				{
					PackageHistoryTrackingExportValues eValues = new PackageHistoryTrackingExportValues();
					eValues.setActionID(rs.getLong("ID"));
					eValues.setContentName(rs.getString("NAME"));
					eValues.setExportSize(rs.getLong("SIZE"));
					eValues.setEncryptionStatus(rs.getInt("IS_ENCRYPTED") == 1);
					eValues.setExportStartTime(rs.getTimestamp("START_TIME"));
					eValues.setExportEndTime(rs.getTimestamp("END_TIME"));
					eValues.setExportResult(rs.getInt("RESULT"));
					eValues.setExportFailMsg(rs.getString("REASON"));
					detailColl.add(eValues);
				}
				else
				{
					PackageHistoryTrackingDeleteValues dValues = new PackageHistoryTrackingDeleteValues();
					dValues.setActionID(rs.getLong("ID"));
					dValues.setDeleteID(rs.getLong("TYPE"));
					dValues.setDeleteMsg(rs.getString("REASON"));
					detailColl.add(dValues);
				}
			}
			rs.close();
			stmnt.close();
			dbcon.close();
			dbcon = null;
		}
		catch (NamingException ne) {log.error(null,ne);}
		catch (SQLException se){log.error(null,se);}
		catch (Exception e){log.error(null,e);}
		finally 
		{
			try 
			{
			  if(rs!=null) rs.close();
			  if(stmnt!=null) stmnt.close();
			  if(dbcon!=null) {dbcon.close(); dbcon = null;}
			}
			catch (Exception e) { log.error(null, e);}
		}
		return detailColl;
	}
}
