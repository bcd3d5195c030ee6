/*
 * Reads package export state from the catcherng JNDI database for a paged status view.
 * getExportStatusValue first loads the whole export queue into allPendingExports, keyed by package
 * name and version. It then pages through the matching packages and calls getExportStatusPackage
 * for each row. That call looks up the package's details, takes its pending exports from the map
 * and adds its latest export history through getHistory. Each query method opens and closes its
 * own connection and logs failures instead of throwing: the paged call returns a partly filled
 * result, the others return null.
 */
package com.galdedex.receiver.bean.receiver.ExportStatus;

import com.galdedex.receiver.ui.util.DBUtils;
import com.galdedex.receiver.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExportStatus {
	/**
	 * Single shared instance, created lazily by getInstance; isInitialized lets init run its body
	 * only once.
	 */
	private static ExportStatus exportStatus = null;
	private static boolean isInitialized = false;
    private static final Logger log = Logger.getLogger(ExportStatus.class);
 
    /**
     * Groups pending exports by a "name-version" package key. Both add and get create an empty
     * list on first use of a key, so get never returns null, and a key that is only looked up
     * stays in the map with its empty list.
     */
    private class ExportQueueHashMap
    {
        private Map<String, List<PendingExport>> map = new HashMap<String, List<PendingExport>>();

        public void add(String key, PendingExport value)
        {
            if (!map.containsKey(key))
                map.put(key, new ArrayList<PendingExport>());

            map.get(key).add(value);
        }

        public List<PendingExport> get(String key)
        {
            if (!map.containsKey(key))
                map.put(key, new ArrayList<PendingExport>());

            return map.get(key);
        }
    }
    /**
     * Queue snapshot rebuilt at the start of each getExportStatusValue call and read by
     * getExportStatusPackage, so that method relies on getExportStatusValue having run first; it
     * is null before the first load and after a failed load.
     */
    private ExportQueueHashMap allPendingExports  = null ;
	/**
	 * Synchronized so that two first callers cannot each create and initialize an instance.
	 */
	public synchronized static ExportStatus getInstance() {
		if (exportStatus == null) {
			exportStatus = new ExportStatus();
			exportStatus.init();
		}
		return exportStatus;
	}

	private ExportStatus() {
	}

	private void init() {
		if (isInitialized)
			return;

		isInitialized = true;
	}
    
	
    /**
     * Returns one page of packages plus the total row count. Example: rowStart 11 and rowCount 10
     * give rows 11 to 20 of the sorted result, or fewer if the result ends first, and totalRows is
     * set to the full number of matching rows.
     */
    public synchronized ExportStatusValue getExportStatusValue (String pkgFilter, int rowStart, int rowCount, String sort, String sortOrder)	throws SQLException, Exception {
	    Connection dbcon = null;
	    PreparedStatement stmnt = null;
	    ResultSet 	rs = null;
	    String queryString = "";
	    ExportStatusValue  esValue = new ExportStatusValue ();
	    ArrayList<ExportStatusValues> esPackageList = new ArrayList<ExportStatusValues>();
	    
	    String sortOrderByDate = "receive_time desc";
	    
        log.debug("Building the export queue hash map");    
		// Loaded before the package query so that each getExportStatusPackage call below finds its
		// pending exports in the fresh map.
		allPendingExports = getPendingExportsList();
	    try {
	    	dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
	    	queryString = "SELECT HEX(ID) AS ID, VERSION  FROM PACKAGE WHERE STATUS >=5 AND STATUS !=12";

	    	// pkgFilter is bound unchanged to LIKE, so any wildcards must come from the caller.
	    	if (pkgFilter != null && pkgFilter.length() > 0) {
	    		queryString += " and NAME like ?";
	    	}
	    	// sort column and order are put into the query text, so only plain names are accepted
	    	if (sort == null || !sort.matches("\\w+")) {
	    		sort = "receive_time";
	    	}
	    	// Any value other than asc or desc, in any letter case, falls back to desc.
	    	if (sortOrder == null || !(sortOrder.equalsIgnoreCase("asc") || sortOrder.equalsIgnoreCase("desc"))) {
	    		sortOrder = "desc";
	    	}
	    	// For a column other than receive_time, the newest receive time breaks ties; for
	    	// example, sort NAME with asc gives "order by NAME asc,receive_time desc".
	    	if (sort!= null && !sort.isEmpty() && !sort.equals("receive_time")) {
	    		queryString += " order by "+sort+" "+sortOrder+","+sortOrderByDate;
	    	}else {
	    		queryString += " order by "+sort+" "+sortOrder;
	    	}
	    	
	        log.debug("queryString :"+ queryString);
	        
	        stmnt = dbcon.prepareStatement(queryString);
	        if (pkgFilter != null && pkgFilter.length() > 0) {
	        	stmnt.setString(1, pkgFilter);
	        }
	    	rs = stmnt.executeQuery();
	    	// absolute is 1-based, so rowStart 1 is the first row; a rowStart past the end makes
	    	// absolute return false and the page stays empty.
	    	if (rs.next() && rs.absolute(rowStart)) {
		    	int currentRow = rowStart;
		    	while (currentRow < (rowStart + rowCount)) {
		    		// Each row runs further queries on new connections through
		    		// getExportStatusPackage, and a null returned from it is added to the list as
		    		// is.
		    		esPackageList.add(getExportStatusPackage(rs.getString(1),rs.getString(2)));
		    		currentRow++;
		    		if(!rs.next()){
		    			break;
		    		}	
		    	}
	    	}
	    	// Moving to the last row makes getRow the count of all matching rows, independent of
	    	// the page; on an empty result getRow gives 0.
	    	rs.last();
	    	
	    	esValue.setStartRow(rowStart);
	    	esValue.setRowCount(rowCount);
	    	esValue.setTotalRows(rs.getRow());
	    	esValue.setExportStatusValues(esPackageList);

	    	rs.close(); 
	    	stmnt.close();
	    	dbcon.close(); dbcon = null;
	    } catch (Exception e) {
			log.error(e.getMessage());
			
		} finally {
			try {
				if (rs!= null) {rs.close();rs = null;}
				if (stmnt!= null) {stmnt.close();stmnt = null;}
				if (dbcon!= null) { dbcon.close(); dbcon = null;}
			} catch (Exception e) { log.error(e); }
		}
		return esValue;
	}
	

	/**
	 * Builds the view for one package from its hex ID and version; any failure, including no row
	 * matching, is logged and gives null.
	 */
	public ExportStatusValues getExportStatusPackage(String packageId, String pkgVersion)	throws SQLException, Exception {
	    Connection dbcon = null;
	    PreparedStatement stmnt = null;
	    ResultSet 	rs = null;
	    String queryString = "";
	    ExportStatusValues sValues = null;
	    
	    
		try {
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			queryString = "SELECT HEX(ID) as ID,VERSION,NAME, TYPE, IS_VOD, RECEIVE_TIME  FROM PACKAGE WHERE ID = UNHEX(?) and VERSION = ? ORDER BY NAME" ;
			
	    	stmnt = dbcon.prepareStatement(queryString);
	    	stmnt.setString(1, packageId);
	    	stmnt.setString(2, pkgVersion);
	    	rs = stmnt.executeQuery();
	    	
			if (rs.next()) {
		    	sValues = new ExportStatusValues();
		    	sValues.setPackageId(rs.getString("ID"));
		    	sValues.setPackageVersion(rs.getString("VERSION"));
		    	sValues.setPackageName(rs.getString("NAME"));
		    	String receive_time="";
			      
		    	receive_time=rs.getString("RECEIVE_TIME");
			    // The received time is cut down to a yyyy-MM-dd date string.
			    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			    String s = formatter.format(StringTools.dateVal(receive_time));
		    	sValues.setReceivedTime(s);
		    	log.debug("Package name : "+rs.getString("NAME"));
		    	
		    	sValues.setPackageType(rs.getString("TYPE"));
		    	sValues.setIsVod(rs.getInt("IS_VOD"));
			}
			   
			rs.close();
			stmnt.close();
			
			log.debug("Getting pending exports for "+sValues.getPackageName()+"-"+sValues.getPackageVersion());
			// The key is built the same way as in getPendingExportsList; a package with nothing
			// queued gets an empty list, since ExportQueueHashMap.get never returns null.
			List<PendingExport> pendingExpList = allPendingExports.get(sValues.getPackageName()+"-"+sValues.getPackageVersion());
			sValues.setPendingExports(pendingExpList);  
			log.debug("Finished getting all pending exports for package "+sValues.getPackageName());
			
			// History is read over a separate connection opened by getHistory, while this method's
			// own connection stays open until after that call returns.
			sValues.setExportHistory(getHistory(sValues.getPackageId(), sValues.getPackageVersion()));
			
			dbcon.close();  dbcon = null;			
			
		} catch (SQLException se) {
			log.error(se);
			return null;				
		} catch (Exception e) {
			log.error(e);
			return null;			
		} finally {
			try {
				if (rs!= null) {rs.close();rs = null;}
				if (stmnt!= null) {stmnt.close();stmnt = null;}
				if (dbcon!= null) { dbcon.close(); dbcon = null;}
			} catch (Exception e) { log.error(e); }
		}		
		return sValues;
	}    
	
	/**
	 * Reads the whole export queue in one query, joined with package and export setting, and
	 * groups it by package; returns null on any error.
	 */
	private ExportQueueHashMap getPendingExportsList()
	{
	    Connection dbcon = null;
	    PreparedStatement stmnt = null;
	    ResultSet 	rs = null;
	    String queryString = "";
	    ExportQueueHashMap pendingExports = new ExportQueueHashMap();
    	    
		try {
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			// rownum numbers the queue entries in schedule order, giving each export its queue position;
			// without the LIMIT the server merges the derived table and drops its ORDER BY
		    queryString = " SELECT @rownum:=@rownum+1 rownum, t.* FROM  (SELECT p.NAME as PKG_NAME, p.ID as PKG_ID, p.VERSION, q.ID AS QUEUE_ID, q.STATUS, s.ID, s.NAME AS EXP_LOC_NAME FROM PACKAGE AS p JOIN EXPORT_QUEUE AS q on q.PACKAGE_VERSION = p.VERSION and HEX(q.PACKAGE_ID) = HEX(p.ID)  JOIN EXPORT_SETTING AS s on q.EXPORT_ID = s.ID ORDER BY q.SCHEDULE_TIME LIMIT 18446744073709551615) t, (SELECT @rownum:=0) r";	    	
			stmnt = dbcon.prepareStatement(queryString);
		   	rs = stmnt.executeQuery();
	    	
		   	PendingExport pendingExport = null;

	    	String key = "";
	    	while (rs.next())
	    	{
	    	  // hash map = <packageName-packageVersion, List<PendingExport>>
	    		key = rs.getString("PKG_NAME")+"-"+rs.getString("VERSION");
	    		pendingExport = new PendingExport(rs.getString("ID"), rs.getString("EXP_LOC_NAME"),rs.getString("QUEUE_ID"),rs.getString("STATUS"));

	    		// rownum counts across the whole queue, not per package: if a package's two
	    		// exports are first and third by schedule time, their positions are "1" and "3".
	    		pendingExport.setPosition(rs.getString("rownum"));
	    		
	    		  pendingExports.add(key, pendingExport);
	    	}
	    	
	    	rs.close(); 
	    	stmnt.close();
	    	dbcon.close(); dbcon = null;
		} catch (SQLException se) {
			log.error(se);
			return null;				
		} catch (Exception e) {
			log.error(e);
			return null;			
		} finally {
			try {
				if (rs!= null) {rs.close();rs = null;}
				if (stmnt!= null) {stmnt.close();stmnt = null;}
				if (dbcon!= null) { dbcon.close(); dbcon = null;}
			} catch (Exception e) { log.error(e); }
		}	
		log.debug("Finished getting all pending exports");
	    return pendingExports;
	}    	
	
	
	/**
	 * Lists export settings that are not deleted and have METHOD above 0, ordered by name; returns
	 * null on any error.
	 */
	public ArrayList<ExportLocation> getExportLocationsList()	throws SQLException, Exception {
	    ArrayList<ExportLocation> expLocList = new ArrayList<ExportLocation>();
	    Connection dbcon = null;
	    PreparedStatement stmnt = null;
	    ResultSet 	rs = null;
	    String queryString = "";
	    ExportLocation expLoc = null;
	    
		try {
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");

			 queryString = "SELECT ID, NAME from EXPORT_SETTING where DELETED = 0 and METHOD > 0 ORDER BY NAME";
	    	stmnt = dbcon.prepareStatement(queryString);
	    	rs = stmnt.executeQuery();
	    	while (rs.next())
	    	{
	    		expLoc = new ExportLocation(rs.getString("ID"), rs.getString("NAME"));
	    		expLocList.add(expLoc);
	    	}
	    	
			rs.close(); 
			stmnt.close();
			dbcon.close(); dbcon = null;
					
		} catch (SQLException se) {
			log.error(se);
			return null;				
		} catch (Exception e) {
			log.error(e);
			return null;			
		} finally {
			try {
				if (rs!= null) {rs.close();rs = null;}
				if (stmnt!= null) {stmnt.close();stmnt = null;}
				if (dbcon!= null) { dbcon.close(); dbcon = null;}
			} catch (Exception e) { log.error(e); }
		}	
		return expLocList;
	}  
	
	/**
	 * Returns the latest export result per export location for one package version, newest
	 * END_TIME first; returns null on any error.
	 */
	public ArrayList<ExportStatusHistory> getHistory(String packageId, String packageVersion)	{
	    Connection dbcon = null;
	    PreparedStatement stmnt = null;
	    ResultSet 	rs = null;
	    String queryString = "";
	    ArrayList<ExportStatusHistory> expHistList = new ArrayList<ExportStatusHistory>();
	    
		try {
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
	    	// keeps for each location only the row with no later END_TIME; rows without an END_TIME
	    	// count as oldest, and of equal END_TIMEs the newest row (highest ID) stays
	    	queryString = "SELECT p.END_TIME, p.REASON, p.RESULT, s.ID, s.NAME FROM PACKAGE_TRACK p JOIN EXPORT_SETTING s on p.EXPORT_ID = s.ID "
	    			+"WHERE p.PACKAGE_ID = UNHEX(?) and p.PACKAGE_VERSION = ? and p.ACTION = 2 "
	    			+"and NOT EXISTS (SELECT 1 FROM PACKAGE_TRACK n WHERE n.PACKAGE_ID = p.PACKAGE_ID and n.PACKAGE_VERSION = p.PACKAGE_VERSION and n.ACTION = 2 and n.EXPORT_ID = p.EXPORT_ID "
	    			+"and (n.END_TIME > p.END_TIME or (p.END_TIME IS NULL and n.END_TIME IS NOT NULL) or (n.END_TIME <=> p.END_TIME and n.ID > p.ID))) ORDER BY p.END_TIME desc";
	    	ExportStatusHistory expHist = null;
	    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    	stmnt = dbcon.prepareStatement(queryString);
	    	stmnt.setString(1, packageId);
	    	// The version is bound as an int, so a non-numeric version throws
	    	// NumberFormatException, which the generic catch turns into null.
	    	stmnt.setInt(2, Integer.valueOf(packageVersion));
	    	rs = stmnt.executeQuery();
	    	String reason = ""; 
	    	while (rs.next())
	    	{
	    		// A null END_TIME, such as an export still running, is shown as an empty time.
	    		Timestamp endTime = rs.getTimestamp("END_TIME");
	    		expHist = new ExportStatusHistory(endTime != null ? df.format(endTime) : "", rs.getString("NAME"), rs.getString("ID"));
	    		
	    		expHist.setResult(rs.getString("RESULT"));
	    		
	    		// A null REASON is not passed on, which leaves the history object's own value in
	    		// place.
	    		if ((reason = rs.getString("REASON"))!= null) {
	    			expHist.setReason(reason);
	    		}
	    		expHistList.add(expHist);
	    	}
	    	rs.close(); 
	    	log.debug("Finished getting all export history");
	    	stmnt.close();
	    	dbcon.close(); dbcon = null;
			
		} catch (SQLException se) {
			log.error(se);
			return null;				
		} catch (Exception e) {
			log.error(e);
			return null;			
		} finally {
			try {
				if (rs!= null) {rs.close();rs = null;}
				if (stmnt!= null) {stmnt.close();stmnt = null;}
				if (dbcon!= null) { dbcon.close(); dbcon = null;}
			} catch (Exception e) { log.error(e); }
		}		
		return expHistList;
	}

	/**
	 * Lists export settings that are not deleted and have METHOD equal to 0, the set that
	 * getExportLocationsList leaves out; the query has no ORDER BY, so the order is not fixed, and
	 * any error gives null.
	 */
	public ArrayList<ExportLocation> getAdiExpLocList() {
	    ArrayList<ExportLocation> expLocList = new ArrayList<ExportLocation>();
	    Connection dbcon = null;
	    PreparedStatement stmnt = null;
	    ResultSet 	rs = null;
	    String queryString = "";
	    ExportLocation expLoc = null;

		try {
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
	    	queryString = "SELECT ID, NAME from EXPORT_SETTING where METHOD = 0 AND DELETED = 0";
	    	stmnt = dbcon.prepareStatement(queryString);
	    	rs = stmnt.executeQuery();
	    	while (rs.next())
	    	{
	    		expLoc = new ExportLocation(rs.getString("ID"), rs.getString("NAME"));
	    		expLocList.add(expLoc);
	    	}
			rs.close(); 
			stmnt.close();
			dbcon.close(); dbcon = null;					
		} catch (SQLException se) {
			log.error(se); return null;				
		} catch (Exception e) {
			log.error(e); return null;			
		} finally {
			try {
				if (rs!= null) {rs.close();rs = null;}
				if (stmnt!= null) {stmnt.close();stmnt = null;}
				if (dbcon!= null) { dbcon.close(); dbcon = null;}
			} catch (Exception e) { log.error(e); }
		}	
		return expLocList;	
	}
}
