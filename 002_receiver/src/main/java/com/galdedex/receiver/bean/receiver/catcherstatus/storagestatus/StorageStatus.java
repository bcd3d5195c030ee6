/*
 * Reads and changes package rows in the catcherng database through JNDI connections and turns them
 * into display values for a storage status view. A lazily created single instance is shared by
 * callers. It keeps no per-request state, so each public method opens, uses and closes its own
 * connection. The paged list query runs a second single-package query for every row it keeps. The
 * delete paths soft-delete a row by setting STATUS 12, which every list query then filters out.
 * Most methods log failures instead of throwing, and those that return a value return null when a
 * database or lookup error occurs.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus;

import com.galdedex.receiver.backend.Capacity;
import com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue.ExportQueue;
import com.galdedex.receiver.bean.receiver.common.CommonBean;
import com.galdedex.receiver.struts.exceptions.ExportInProgressException;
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
import java.util.List;
import java.util.StringTokenizer;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class StorageStatus {

	/**
	 * Holds the single shared instance, created on the first getInstance call.
	 */
	private static StorageStatus storageStatus=null;
	/**
	 * Static, so init does its work only once per class loader, even if more instances were made.
	 */
	private static boolean isInitialized=false;
	
	private static final Logger log = Logger.getLogger(StorageStatus.class); 
	/**
	 * StringTokenizer treats each character here as its own delimiter, so a single ':' splits a
	 * value just as "::" does.
	 */
	private static final String assetProviderDelimiter="::";	

	/**
	 * Synchronized so that two first calls cannot both see null and build two instances.
	 */
	public synchronized static StorageStatus getInstance() 
	{
    	if (storageStatus == null) 
		{
    		storageStatus = new StorageStatus();
    		storageStatus.init();
    	}
    	return storageStatus;
	}
    
	private StorageStatus () 
    {
	}
	
    private void init()
    {
    	if (isInitialized)
			return;
    	
    	isInitialized = true;
    }
    
    /**
     * Returns one page of packages that are not deleted, plus the total match count, or null after
     * any logged error. Each text filter is applied only when non-empty and is bound with LIKE, so
     * callers must supply their own wildcards. pStatus -1 means any status. rowStart is a 1-based
     * result row.
     */
    public StorageStatusValue getStorageStatus(String pName,int pStatus,String product,String startDate,String endDate,String sort,String sortOrder,int rowStart, int rowCount, boolean hideIncoming) throws NamingException,SQLException,Exception
	{	
		Collection stStatus = new ArrayList();
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String queryString = "";
		String sortOrderByDate="receive_time desc";
		List<String> params = new ArrayList<String>();

		StorageStatusValue storageStatusValue = new StorageStatusValue();
		
		try
		{
			// get the dbcon object for the database
			dbcon =  DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			// STATUS 12 is the deleted code in getPackageStatus, so soft-deleted packages never
			// show.
			queryString = "SELECT HEX(ID), VERSION FROM PACKAGE WHERE STATUS != '12'";
			
			
	
			if (pName != null && pName.length() > 0) 
			{
				queryString= queryString + " and NAME like ?"; 
				// Values go into params in the same order their '?' markers are appended, which
				// the binding loop below relies on.
				params.add(pName);
			}

			// pStatus is an int, so it is concatenated directly rather than bound.
			if (pStatus != -1) 
				queryString= queryString + " and STATUS=" + pStatus;
			else if (hideIncoming)
				queryString= queryString + " and STATUS > 4";
			
			if (product != null && product.length() > 0) 
			{
				queryString= queryString + " and PRODUCT like ?"; 
				params.add(product);
			}
			if (startDate != null && startDate.length() > 0) 
			{
				queryString= queryString + " and RECEIVE_TIME >= ?"; 
				params.add(startDate);
			}
			if (endDate != null && endDate.length() > 0) 
			{
				queryString= queryString + " and RECEIVE_TIME <  ?"; 
				params.add(endDate);
			}
			
			if (sort == null || sort.length() == 0)
				sort = "receive_time";
			
			if (sortOrder == null || sortOrder.length() == 0)
				sortOrder = "desc";			
			
			// sort and sortOrder are placed into the SQL text, so only plain column names and asc/desc are accepted
			if (!sort.matches("[A-Za-z_][A-Za-z0-9_]*"))
				sort = "receive_time";
			if (!sortOrder.equalsIgnoreCase("asc") && !sortOrder.equalsIgnoreCase("desc"))
				sortOrder = "desc";
			
			// When sorting by another column, receive_time desc is added as a tiebreaker, so sort
			// "name" with order "asc" gives "ORDER BY name asc,receive_time desc".
			if ((sort != null && sort != "") && !sort.equals("receive_time"))
			queryString= queryString + " ORDER BY " + sort + " " + sortOrder + "," + sortOrderByDate;
			else
				queryString= queryString + " ORDER BY " + sort + " " + sortOrder;

			stmnt = dbcon.prepareStatement(queryString);
			for (int i = 0; i < params.size(); i++)
				stmnt.setString(i + 1, params.get(i));
	
			log.debug("queryString : " + queryString);
			
			rs = stmnt.executeQuery();
							
		    log.debug("Total rows returned : " + rs.getFetchSize());
		    int currentRow;
		    if(rs.next()){
		    	 log.debug("rowStart : " + rowStart);
			     log.debug("rowCount : " + rowCount);
		    	 // Jumps to the 1-based row rowStart. Under JDBC, absolute(0) leaves the cursor
		    	 // before the first row and returns false, so a rowStart of 0 yields an empty
		    	 // page.
		    	 boolean onRow = rs.absolute(rowStart);
		    	 currentRow = rowStart;
		    	 while(onRow){
		    		
		    		 log.debug("Inside do loop");
		    		 log.debug("currentRow : " + currentRow);
		    		
		    		 // Stops after rowCount rows. For example, rowStart 11 with rowCount 10
		    		 // collects rows 11 to 20, leaving the loop when currentRow reaches 21.
		    		 if(currentRow >= (rowStart+rowCount))
		    			 break;
		    		 
		    		 log.debug("PackageID : " + rs.getString(1));
			    	 
		    		 // Each kept row is loaded in full through the two-argument getStorageStatus,
		    		 // which opens its own connection.
		    		 stStatus.add(getStorageStatus(rs.getString(1),rs.getString(2)));
			    	 currentRow = currentRow + 1;
			    	 if(!rs.next())
			    		 break;
		    	 }
		     }
		    // Moving to the last row makes getRow the number of matching rows, used below as the
		    // page total.
		    rs.last();
		     
		     storageStatusValue.setStartRow(rowStart);
		     storageStatusValue.setRowCount(rowCount);
		     storageStatusValue.setTotalRows(rs.getRow());
		     storageStatusValue.setStorageStatusValues(stStatus);
			
			// End rs
			rs.close();
			stmnt.close();
			dbcon.close();
			dbcon = null;
		}
		catch (NamingException ne)
		{
			log.error(ne);
			return null;
		}
		catch (SQLException se)
		{
			log.error(se);
			return null;
		}
		catch (Exception e)
		{
			log.error(e);
			return null;
		}
		finally
		{
			try 
			{
				if (rs != null)
					rs.close();
				if (stmnt != null) 
					stmnt.close();
				if (dbcon != null) 
				{
					dbcon.close();
					dbcon = null;
				}
			}
			catch (Exception e)
			{
				log.error(e);
			}
		}
		
		return storageStatusValue;
	}

   
   /**
    * Delete Package
    *
    */

	public void deletePackage(String packageId, int deleteType,String pkgVersion)
	{
		log.debug("StorageStatus: entering deletePackage");
		log.debug("StorageStatus: packageId= " + packageId);
		log.debug("StorageStatus: pkgVersion= " + pkgVersion);
		// Both timestamps are taken at the same moment, so the track row records equal start and
		// end times.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startTime = new Date();
        Date endTime = new Date();
        String startTimeString = formatter.format(startTime);
		String endTimeString = formatter.format(endTime);

		Connection dbcon = null;
		PreparedStatement pstmnt = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		
		try
		{
			// get the dbcon object for the database
			dbcon =  DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			String package_version="";
			String package_associated="";
			String queryString = "SELECT * FROM PACKAGE WHERE ID = UNHEX(?) and VERSION = ?";
			stmnt = dbcon.prepareStatement(queryString);
			stmnt.setString(1, packageId);
			stmnt.setString(2, pkgVersion);
			rs = stmnt.executeQuery();
			// VERSION and PACKAGE_ASSOCIATED are read from the stored row because they are spliced
			// into the insert text below.
			if(rs.next())
			{
				package_version = Long.toString(rs.getLong("VERSION"));
				package_associated = Integer.toString(rs.getInt("PACKAGE_ASSOCIATED"));
			}
			// This update matches the one in markPackageToBeDeleted, and both set DELETE_INITIATED
			// alongside the deleted status.
			String updateString = "UPDATE PACKAGE SET STATUS = 12, DELETE_INITIATED=1 where ID = UNHEX(?) and VERSION = ?"; 
			log.debug(updateString);
			pstmnt = dbcon.prepareStatement(updateString);
			pstmnt.setString(1, packageId);
			pstmnt.setString(2, pkgVersion);
			pstmnt.executeUpdate();
			// The track row stores ACTION 3, TYPE from deleteType and RESULT 1. Only the package
			// id is bound; the other values are concatenated into the text.
			String insertString = "INSERT INTO PACKAGE_TRACK (PACKAGE_ID,PACKAGE_VERSION,ACTION,TYPE,PACKAGE_ASSOCIATED,START_TIME,END_TIME,RESULT,REASON) values (UNHEX(?)," + package_version + "," +
	3 + "," + deleteType + "," + package_associated + ",'" + startTimeString + "','" + endTimeString + "'," + 1 + ",'MANUALY DELELTED FROM CATCHER UI')";
			log.debug(insertString);
			pstmnt.close();
			// The update statement is closed before the variable is reused, since the finally
			// block closes only the last statement held in pstmnt.
			pstmnt = dbcon.prepareStatement(insertString);
			pstmnt.setString(1, packageId);
			pstmnt.executeUpdate();
			pstmnt.close();
			rs.close();
			stmnt.close();
			dbcon.close();
			dbcon = null;
		}
		catch (NamingException ne)
		{
			log.error(ne);
		}
		catch (SQLException se)
		{
			log.error(se);
		}
		catch (Exception e)
		{
			log.error(e);
		}
		finally
		{
			try 
			{
				if (pstmnt != null)
					pstmnt.close();
				if (rs != null)
					rs.close();
				if (stmnt != null) 
					stmnt.close();
				if (dbcon != null) 
					dbcon.close();
					dbcon = null;
				}
			catch (Exception e)
			{
				log.error(e);
			}
			
		}
	}
	
	/**
	 * Loads all displayed fields of one package version into a StorageStatusValues. If no row
	 * matches, the bean comes back unfilled rather than null; null is returned only after a logged
	 * error.
	 */
	public StorageStatusValues getStorageStatus(String packageId, String pkgVersion) 
	{
		StorageStatusValues sValues = new StorageStatusValues();
		
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String queryString = "";
		
		try
		{
			// get the dbcon object for the database
			dbcon =  DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			queryString = "SELECT HEX(ID) AS ID, VERSION, STATUS,RECEIVE_TIME,NAME,PRODUCT,IS_ENCRYPTED,IS_VOD,PATH,SIZE,ASSET_PROVIDER_ID,PACKAGE_ASSOCIATED,PARTIAL,EXPORTED, VERSION_MAJOR, VERSION_MINOR from PACKAGE WHERE ID = " +
			 "UNHEX(?) and VERSION = ? ORDER BY NAME";
			stmnt = dbcon.prepareStatement(queryString);
			stmnt.setString(1, packageId);
			stmnt.setString(2, pkgVersion);
			rs = stmnt.executeQuery();
					
			if (rs.next() )
			{
					// The numeric status is stored as its display label, so callers never see the
					// raw code.
					sValues.setPackageStatus(getPackageStatus(rs.getInt("STATUS")));
					sValues.setPackageId(rs.getString("ID"));
					sValues.setPackageVersion(rs.getString("VERSION"));
					sValues.setReceiveTime(rs.getString("RECEIVE_TIME"));
					sValues.setPackageName(rs.getString("NAME"));
					log.debug("Package name : " + rs.getString("NAME"));
					sValues.setPackageType(rs.getString("PRODUCT"));
					sValues.setEncryptionStatus(rs.getInt("IS_ENCRYPTED"));
					sValues.setVodStatus(rs.getInt("IS_VOD"));
					sValues.setPackagePath(rs.getString("PATH"));
					sValues.setPackageSize(rs.getLong("SIZE"));
					sValues.setAssetProviderId(rs.getString("ASSET_PROVIDER_ID"));
					sValues.setPackageAssociated(rs.getInt("PACKAGE_ASSOCIATED"));
					sValues.setPackageCompletionStatus(rs.getString("PARTIAL"));
					sValues.setPackageOnceExported(rs.getInt("EXPORTED"));
					sValues.setMajorPackageVersion(rs.getInt("VERSION_MAJOR"));
					sValues.setMinorPackageVersion(rs.getInt("VERSION_MINOR"));
			}
			
			// End rs
			rs.close();
			stmnt.close();
			dbcon.close();
			dbcon = null;
		}
		catch (NamingException ne)
		{
			log.error(ne);
			return null;
		}
		catch (SQLException se)
		{
			log.error(se);
			return null;
		}
		catch (Exception e)
		{
			log.error(e);
			return null;
		} 
		finally
		{
				try 
				{
					if (rs != null)
						rs.close();
					if (stmnt != null) 
						stmnt.close();
					if (dbcon != null) 
						dbcon.close();
						dbcon = null;
				}
				catch (Exception e)
				{
					log.error(e);
				}
		} 
	
		return sValues;
	
	}


	/**
	* Method: getPackageStatus 
	* params: int
	* returns: String 
	* description: returns the status of package in form of string
	*/
	public String getPackageStatus(int pkgStatus)
	{
	        CommonBean.getInstance();
			String pStatus ="";
			// get the package status
	        if (pkgStatus == 0)
	        	pStatus = "Catching"; 
	        else if (pkgStatus == 1 || pkgStatus == 2)
	        	pStatus = "Waiting To Be Imported";
	        else if (pkgStatus == 3)
	        	pStatus = "Importing";
	        else if (pkgStatus == 4)
	        	pStatus = "Import Failed";
	        else if (pkgStatus == 5)
	        	pStatus = "On Disk";
	        else if (pkgStatus == 6)
	        	pStatus = "In Queue";
	        else if (pkgStatus == 7)
	        	pStatus = "Exporting";
	        else if (pkgStatus == 8)
	        	pStatus = "Exported";
	        else if (pkgStatus == 9)
	        	pStatus = "Exported With Errors";
	        else if (pkgStatus == 10)
	        	pStatus = "Export Failed";
	        else if (pkgStatus == 11)
	        	pStatus = "Exported";
	        else if (pkgStatus == 12)
	        	pStatus = "Deleted";
	        
	        return pStatus;
	}

	/**
	 * Returns the text before the first ':' of the combined id, so "A::B" gives "A". An empty or
	 * all-colon value throws NoSuchElementException from nextToken.
	 */
	public String getAssetID(String assetProviderID)
	{
		if (assetProviderID == null)
			return null;
		StringTokenizer tok = new StringTokenizer(assetProviderID,assetProviderDelimiter);
		return tok.nextToken();
	}

	/**
	 * Returns the second token, so "A::B" gives "B". A value with no second part, such as "A",
	 * throws NoSuchElementException.
	 */
	public String getProviderID(String assetProviderID)
	{
		if (assetProviderID == null)
			return null;
		StringTokenizer tok = new StringTokenizer(assetProviderID,assetProviderDelimiter);
		tok.nextToken();
		return tok.nextToken();
	}

	/**
	 * Gives free space as a whole-number percentage of the total, truncated by the int cast. For
	 * example, 250 available of 1000 total is 100 × 250 / 1000 = 25, or "25%". A null Capacity
	 * from a lookup error, or a zero total, yields "0%" instead of dividing.
	 */
	public String getStorageAvailable() 
	{
		Capacity c = getCapacity();
		if (c == null || c.getTotal() == 0)
			return "0%";
		int capacity = (int)(100L * c.getAvailable() / c.getTotal());
		return "" + capacity + "%";
	}

	/**
	 * Sums capacity over every package directory listed in the PACKAGE_DIRECTORY setting.
	 */
	private Capacity getCapacity() 
	{
		String roots ="";
		Capacity capacity = new Capacity();
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String queryString = "SELECT SETTING_VALUE from SYSTEM_SETTING WHERE NAME = 'PACKAGE_DIRECTORY'";

		try
		{
			// get the dbcon object for the database
			dbcon =  DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			stmnt = dbcon.prepareStatement(queryString);
			rs = stmnt.executeQuery();
			if (rs.next())
			{
				roots = rs.getString("SETTING_VALUE");
			}
				
			// close the statements
			rs.close();
			stmnt.close();
			dbcon.close();
			dbcon = null;
		}
		catch (NamingException ne)
		{
			log.error(ne);
			return null;
		}
		catch (SQLException se)
		{
			log.error(se);
			return null;
		}
		catch (Exception e)
		{
			log.error(e);
			return null;
		}
		finally
		{
				try 
				{
					if (rs != null)
						rs.close();
					if (stmnt != null) 
						stmnt.close();
					if (dbcon != null) 
					{
						dbcon.close();
						dbcon = null;
					}
				}
				catch (Exception e)
				{
					log.error(e);
				}
		}

		// The setting holds ':'-separated paths, so "/a:/b" adds the figures for /a and for /b. If
		// the setting row is missing, roots stays empty, the loop never runs and the Capacity is
		// returned as constructed.
		StringTokenizer tok = new StringTokenizer(roots,":");
		while (tok.hasMoreTokens()) 
		{
			String packageDir = tok.nextToken();
			capacity.setTotal(capacity.getTotal() + capacity.getCapacityTotal(packageDir));
			capacity.setAvailable(capacity.getAvailable() + capacity.getCapacityAvailable(packageDir));
		}
		
		return capacity;
	}
	
	/**
	 * Soft-deletes without writing a track row. Used when the export queue reports an export in
	 * progress. SQL errors are logged with the query and rethrown.
	 */
	private void markPackageToBeDeleted(String packageId, String pkgVersion) throws NamingException,SQLException
	{

		Connection dbcon = null;
		PreparedStatement stmnt = null;
		String queryString = "UPDATE PACKAGE SET STATUS = 12, DELETE_INITIATED=1 where ID = UNHEX(?) and VERSION = ?";
		
		try
		{
			// get the dbcon object for the database
			dbcon =  DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			stmnt = dbcon.prepareStatement(queryString);
			stmnt.setString(1, packageId);
			stmnt.setString(2, pkgVersion);
			stmnt.executeUpdate();
			stmnt.close();
			dbcon.close();
			dbcon = null;
		}
		catch (SQLException se)
		{
			log.error("Last query was:" + queryString);
			throw se;
		}
		finally
		{
				try 
				{
					if (stmnt != null) 
						stmnt.close();
					if (dbcon != null) 
					{
						dbcon.close();
						dbcon = null;
					}
				}
				catch (Exception e)
				{
					log.error(e);
				}
		} 
	}
	
	
	/**
	 * Soft-deletes every package that is not yet deleted and has PARTIAL 0 or 1. Each package's
	 * export-queue rows are cleared first, then it is deleted with type 8. SQL errors from the
	 * outer query are logged and rethrown.
	 */
	public void removePartialPackages() throws NamingException,SQLException
	{
		log.info("Starting the process of removing the partial, delete " +
				"and packages that contain the verb delete");
		Connection dbcon = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String queryString = "select HEX(ID), VERSION from PACKAGE where STATUS != '12' AND (PARTIAL='0' or PARTIAL='1')";
		
		try
		{
			// get the dbcon object for the database
			dbcon =  DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			stmnt = dbcon.prepareStatement(queryString);
			
			rs = stmnt.executeQuery();
			
			// One ExportQueue is shared by all rows while the outer result set stays open. Each
			// delete opens a connection of its own.
			ExportQueue eq = new ExportQueue();
			while (rs.next())
			{
				String packageId = rs.getString(1);
				String packageVersion = rs.getString(2);
				try
				{
					// remove rows from export queue
					eq.removeRowsForPackage(packageId,1);
					// mark the import as delete
					deletePackage(packageId,8,packageVersion);
				}
				catch (FinderException fe2)
				{
					// A missing package is logged and skipped, and the loop goes on to the next
					// row.
					log.error("Package not found with id:" + packageId,fe2);
				}
				catch (ExportInProgressException eip2)
				{
					log.info("Package is in progress. Marking it to be deleted. Id:" + packageId);
					markPackageToBeDeleted(packageId,packageVersion);
				}
			}
			
			// close the statements
			rs.close();
			stmnt.close();
			dbcon.close();
			dbcon = null;
		}
		catch (SQLException se)
		{
			log.error("Last query was:" + queryString);
			throw se;
		}
		finally
		{
				try 
				{
					if (rs != null)
						rs.close();
					if (stmnt != null) 
						stmnt.close();
					if (dbcon != null) 
					{
						dbcon.close();
						dbcon = null;
					}
				}
				catch (Exception e)
				{
					log.error(e);
				}
		} 
		
		log.info("Finished the process of removing the partial, delete and " +
				"packages that contain the verb delete");

	}

    /**
     * Sets a package version to status 6, shown as "In Queue" by getPackageStatus. Failures are
     * logged and swallowed.
     */
    public void setStatus(String packageId, String pkgVersion)
    {
	    Connection dbcon = null;
	    PreparedStatement stmnt = null;
	    String updateString="";
	    try
		{
			// get the dbcon object for the database
	    	dbcon =  DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			updateString = "update PACKAGE set status = '6' where ID = " + 
			"UNHEX(?) and VERSION = ?";
										
			stmnt = dbcon.prepareStatement(updateString);
			stmnt.setString(1, packageId);
			stmnt.setString(2, pkgVersion);
			stmnt.executeUpdate();
			stmnt.close();			
			dbcon.close();
			dbcon = null;
		}
		catch (NamingException ne)
		{
			log.error(ne);
		}
		catch (SQLException se)
		{
			log.error(se);
		}
		catch (Exception e)
		{
			log.error(e);
		}
		finally
		{
				try 
				{
					if (stmnt != null) 
						stmnt.close();
					if (dbcon != null) 
					{
						dbcon.close();
						dbcon = null;
					}
				}
				catch (Exception e)
				{
					log.error(e);
				}
		} 
    }
	
}
