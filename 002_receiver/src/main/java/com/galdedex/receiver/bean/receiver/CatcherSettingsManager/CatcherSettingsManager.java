/*
 * Reads and writes the receiver's configuration through a JDBC data source looked up by JNDI, and
 * runs shell scripts to list, inspect and configure network interfaces. Three membership checks
 * route each setting name to one of three stores: columns of CATCHER_ATTRIBUTES, rows of
 * SYSTEM_SETTING keyed by NAME, or per-user rows reached through USER, USER_SETTING and
 * SETTINGS_FOR_USER. Bulk methods loop over fixed name arrays on one connection to fill or persist
 * SystemSettings and GlobalSettings beans. Export destinations live in EXPORT_SETTING, and the
 * SYSTEM_SETTING rows with ID 24 and 25 hold the VOD and non-VOD default export IDs. Each database
 * method takes and releases its own connection.
 */
package com.galdedex.receiver.bean.receiver.CatcherSettingsManager;

import com.galdedex.receiver.bean.receiver.GlobalSettings.ExportType;
import com.galdedex.receiver.bean.receiver.GlobalSettings.GlobalSettings;
import com.galdedex.receiver.bean.receiver.NetworkSettings.NetworkSettings;
import com.galdedex.receiver.bean.receiver.Settings.ExportLocationLite;
import com.galdedex.receiver.bean.receiver.Settings.SettingsValues;
import com.galdedex.receiver.bean.receiver.SystemSettings.SystemSettings;
import com.galdedex.receiver.ui.util.DBUtils;
import com.galdedex.receiver.util.StreamReaderThread;
import com.galdedex.receiver.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * The instance has no fields of its own, so every call reads current values from the database or
 * the scripts; callers obtain the one shared instance through getInstance.
 */
public class CatcherSettingsManager 
{
    private static final Logger log =  Logger.getLogger(CatcherSettingsManager.class);
   
    /**
     * Set by init on its first run so that later init calls return at once; being static, it lives
     * as long as the class rather than the instance.
     */
    private static boolean                  inited = false;
    /**
     * The one shared instance, created on the first getInstance call and never replaced or cleared
     * afterwards.
     */
    private static CatcherSettingsManager   theCatcherSettingsManager=null;
   
	/**
	 * Tag passed to setSettingType by getCatcherGlobalSetting; GLOBAL_SETTING, SYSTEM_SETTING and
	 * CATCHER_SETTING are the three tags this class assigns to values it reads.
	 */
	public static String GLOBAL_SETTING = "GLOBAL_SETTING";
	/**
	 * These names have two roles: for CATCHER_IP, CATCHER_DNS_NAME, CATCHER_VERSION and the
	 * CATCHER_* attribute names, the string is placed into the SQL as a CATCHER_ATTRIBUTES column
	 * name, while other names are matched against SYSTEM_SETTING.NAME. Changing a value therefore
	 * changes which column or row is read and written.
	 */
	public static String CATCHER_IP = "CATCHER_IP";
	public static String CATCHER_DNS_NAME = "CATCHER_DNS_NAME";
	public static String USB_DEVICE = "USB_DEVICE";
	public static String DVD_DEVICE = "DVD_DEVICE";
	public static String MAIL_SERVER = "MAIL_SERVER";
	public static String MSO_NAME = "MSO_NAME";
	public static String MULTICATCHER = "MULTICATCHER";
	public static String EXPORT_DEPENDENCY = "EXPORT_DEPENDENCY";
	public static String IMPORT_DIRECTORY = "IMPORT_DIRECTORY";
	public static String PACKAGE_DIRECTORY = "PACKAGE_DIRECTORY";
	public static String AUTO_ARCHIVE_PERIOD = "AUTO_ARCHIVE_PERIOD";
	public static String AUTO_PURGE_PERIOD = "AUTO_PURGE_PERIOD";
	/**
	 * The constant name and its value differ: lookups and membership tests use the string
	 * SNMP_COMMUNITY.
	 */
	public static String SNMP_COMMUNITY_NAME = "SNMP_COMMUNITY";
    public static String SYSTEM_SETTING = "SYSTEM_SETTING";
    
    /**
     * Names in this block are SYSTEM_SETTING row names accepted by isCatcherSystemSetting, except
     * CATCHER_VERSION, which is a CATCHER_ATTRIBUTES column classed as global, and
     * AUTO_EXPORT_AND_DELETE, which that check does not list.
     */
    public static String EXPORT_DELETE_TYPE = "EXPORT_DELETE_TYPE";
    public static String INSUFFICIENT_DELETE_TYPE = "INSUFFICIENT_DELETE_TYPE";
    public static String AUTO_EXPORT = "AUTO_EXPORT";
    public static String SEND_EXPORT_ACK = "SEND_EXPORT_ACK";
    public static String EXPORT_VOD20_AS_NONVOD = "EXPORT_VOD20_AS_NONVOD";
    public static String SENDER_ADDRESS = "SENDER_ADDRESS";
    public static String REFRESH_TIME = "REFRESH_TIME";
    public static String VOD_EXPORT_TYPE = "VOD_EXPORT_TYPE";
    public static String NONVOD_EXPORT_TYPE = "NONVOD_EXPORT_TYPE";
    public static String DISPLAY_NAME = "DISPLAY_NAME";
    public static String EXPORT_RETRY_INTERVAL = "EXPORT_RETRY_INTERVAL";
    public static String CATCHER_VERSION = "CATCHER_VERSION";
    public static String INACTIVE_TIME = "INACTIVE_TIME";
    public static String MAX_EXPORT_RETRY_COUNT = "MAX_EXPORT_RETRY_COUNT";
    public static String MIN_SPACE_LIST = "MIN_SPACE_LIST";
    public static String AUTO_EXPORT_AND_DELETE = "AUTO_EXPORT_AND_DELETE";
	/**
	 * Tag set on values that getCatcherSettings reads from CATCHER_ATTRIBUTES.
	 */
	public static String CATCHER_SETTING = "CATCHER_SETTING";
	/**
	 * CATCHER1_IP, CATCHER1_DNS_NAME and CATCHER1_VERSION hold the same strings as CATCHER_IP,
	 * CATCHER_DNS_NAME and CATCHER_VERSION, so equals tests cannot tell them apart, and the order
	 * of checks in getCatcherSetting alone decides the path. Example: CATCHER_DNS_NAME passes
	 * isCatcherGlobalSetting first and is tagged GLOBAL_SETTING, while CATCHER_IP fails that check
	 * and ends up tagged CATCHER_SETTING.
	 */
	public static String CATCHER1_IP = "CATCHER_IP";
	public static String CATCHER1_DNS_NAME = "CATCHER_DNS_NAME";
	public static String CATCHER1_VERSION = "CATCHER_VERSION";
	public static String CATCHER_SERIAL = "CATCHER_SERIAL";
	public static String CATCHER_ADDRESS1 = "CATCHER_ADDRESS1";
	public static String CATCHER_ADDRESS2 = "CATCHER_ADDRESS2";
	public static String CATCHER_CITY = "CATCHER_CITY";
	public static String CATCHER__STATE = "CATCHER_STATE";
	public static String CATCHER_POSTAL = "CATCHER_POSTAL";
	public static String CATCHER_COUNTRY = "CATCHER_COUNTRY";
	public static String CATCHER_COMMENT = "CATCHER_COMMENT";
	/**
	 * A CATCHER_ATTRIBUTES column that can be read and written as a single catcher setting through
	 * getCatcherSetting and saveCatcherSetting.
	 */
	public static String CATCHER_NOTIFICATION_PENDING = "CATCHER_NOTIFICATION_PENDING";
	public static String SIMULTANEOUS_EXPORTS = "SIMULTANEOUS_EXPORTS";
	
	/**
	 * Script commands are built as this directory followed by the script name with no separator
	 * added, so the directory value must keep its trailing slash.
	 */
	private static String   INTF_EXE_DIR         = "/opt/cms-dr/scripts/";
	private static String   INTF_LIST_INTERFACES = "get_interfaces.sh";
	private static String   INTF_GET_DETAILS     = "get_interface_details.sh";
	private static String   INTF_CONFIG_INTERFACE= "configure_interface.sh";
	
	// CONSTANTS
	public static final int ADI_METHOD = 0;
	/**
	 * These codes are the values stored in EXPORT_SETTING.METHOD; createExportType tests for the
	 * ADI case with the literal 0 rather than ADI_METHOD, so renumbering these constants would not
	 * change its package-type choice.
	 */
	public static final int FTP_METHOD = 1;
	public static final int SSH_METHOD = 2;
	public static final int COPY_METHOD = 3;
	
	
	
    /**
     * Synchronized so that concurrent first calls create and initialise exactly one instance;
     * after that every call returns the same object.
     */
    public static synchronized CatcherSettingsManager getInstance()
    {
        if (theCatcherSettingsManager==null)
        {
            theCatcherSettingsManager = new CatcherSettingsManager();
            // init runs before the reference is returned and while the lock is still held, so no
            // caller receives an instance that has not been through init.
            theCatcherSettingsManager.init();
        }
        return theCatcherSettingsManager;
    }
    
    private CatcherSettingsManager()
    {
    }
    
    /**
     * Sets only the inited flag and loads nothing, so no settings are cached and each getter
     * queries the database afresh.
     */
    private void init()
    {
        if (inited)
            return ;
        inited = true;
        
        
    }
    
    
    /**
     * Runs the interface-listing script and turns its standard output into one SettingsValues per
     * interface name, with the name passed as both constructor arguments. A non-zero exit status
     * or any exception yields the list collected so far, usually empty; exceptions are logged
     * rather than thrown, so callers cannot tell a failure from a host reporting no interfaces.
     */
    public Collection getInterfaces()
    {
        String              interfaces = "";
        Process             p = null;

        Collection          interfaceList = new ArrayList();       

        try
        {
            Runtime rt = Runtime.getRuntime();
            String commandString = INTF_EXE_DIR + INTF_LIST_INTERFACES;

            // Runtime.exec with a single string splits it on whitespace and starts the program
            // directly without a shell, so the script path must contain no spaces.
            p = rt.exec(commandString);

            // Both output streams are drained on their own threads so the child cannot stall on a
            // full pipe while this thread waits for it to exit.
            StreamReaderThread inSrt  = new StreamReaderThread(p.getInputStream());
            inSrt.start();
            StreamReaderThread errSrt = new StreamReaderThread(p.getErrorStream());
            errSrt.start();

            // waitFor has no timeout, so a script that never exits blocks the calling thread
            // indefinitely.
            p.waitFor();
            int ret = p.exitValue();
            if (ret==0) 
            {
                interfaces = inSrt.getString();
                // The reader thread runs apart from this one and may not have collected the output
                // when the process ends, so an empty result is retried once after one second; a
                // second empty read produces an empty list.
                if (interfaces.length() == 0) 
                {
                    Thread.sleep(1000);
                    interfaces = inSrt.getString();
                }           

                // Only the space character is a delimiter, so other whitespace such as a trailing
                // newline stays inside a token. Example: output "eth0 eth1" yields two entries,
                // eth0 and eth1.
                StringTokenizer tok = new StringTokenizer(interfaces, " ");
                while (tok.hasMoreTokens()) 
                {
                    String interface_ = tok.nextToken();
                    SettingsValues sv = new SettingsValues(interface_, interface_);
                    interfaceList.add(sv);
                }
            }
        }
        catch (Exception e) 
        {
            // Every exception, including InterruptedException from waitFor or sleep, is logged
            // here and not rethrown; the method still returns the list.
            log.error(e);
        }
        finally 
        {
            try 
            {
                // Closes the pipe feeding the child's standard input; errors here are ignored so
                // they cannot replace the list being returned.
                if(p!=null)
                    p.getOutputStream().close();
            }
            catch(Exception e)
            {
            }
        }
        return interfaceList;
    }
    
    
    /**
     * Reads one CATCHER_ATTRIBUTES column named by the setting and tags the value CATCHER_SETTING.
     * The names in the condition below are the same eleven that isCatcherSetting accepts, so when
     * reached through getCatcherSetting the query text is never empty. When no row exists, the
     * object comes back as freshly constructed, with none of its three setters called.
     */
    private CatcherSetting getCatcherSettings(String setting) throws SQLException, Exception
    {
    	CatcherSetting catcherSetting = new CatcherSetting();
    	
		Connection			        con = null;
        PreparedStatement           stmnt = null;
        ResultSet                   rs = null;
        String queryString = "";

		
		// for catcher only
		if ( (setting.equals(CATCHER1_IP)) || (setting.equals(CATCHER1_VERSION)) || (setting.equals(CATCHER1_DNS_NAME)) || (setting.equals(CATCHER_ADDRESS1)) || (setting.equals(CATCHER_ADDRESS2)) || (setting.equals(CATCHER_CITY)) || (setting.equals(CATCHER__STATE)) || (setting.equals(CATCHER_POSTAL))|| (setting.equals(CATCHER_COUNTRY))
		   || (setting.equals(CATCHER_SERIAL)) || (setting.equals(CATCHER_NOTIFICATION_PENDING))
		  )
        {
        	// The setting name becomes the selected column, so the constant's string must match an
        	// existing CATCHER_ATTRIBUTES column.
        	queryString = "SELECT " + setting +" FROM CATCHER_ATTRIBUTES";
        	log.debug("CATCHER QUERY STRING = "+queryString);
        }

        try
        {
             con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");                  
             stmnt = con.prepareStatement(queryString);
            
             rs = stmnt.executeQuery();
             // Only the first row is read; the table is treated as holding a single row of catcher
             // attributes.
             if (rs.next())
             {
            	 catcherSetting.setSetting(setting);
            	 catcherSetting.setSettingValue(rs.getString(1));
            	 catcherSetting.setSettingType(CATCHER_SETTING);
             }
             // Resources are closed on the success path and again in finally; closing an already
             // closed JDBC object has no effect, and con is nulled so finally skips it.
             rs.close();
             stmnt.close();
             con.close();
             con = null;
            
        }
        catch (SQLException se)
        {
            log.error(null,se);
            // SQL errors are logged and rethrown unchanged, so getCatcherSetting and its callers
            // receive the original exception.
            throw se;
        }
        
        catch (Exception e) 
        {
        	log.error(null,e);
            throw e;
        }
        finally
        {   
            try
            {               
                if (rs != null)
                    rs.close();
                if (stmnt != null)
                    stmnt.close();
                if(con != null)
                    con.close();
                con=null;
            }
            catch(Exception e)
            {
                log.error(e);
            }               
        }
    
    	return catcherSetting;

    }
    
    
    
    /**
     * Reads a setting classed as global: CATCHER_IP, CATCHER_DNS_NAME and CATCHER_VERSION come
     * from the matching CATCHER_ATTRIBUTES column, every other name from
     * SYSTEM_SETTING.SETTING_VALUE for the row with that NAME. A found value is tagged
     * GLOBAL_SETTING whichever table supplied it; with no row, the object is returned unfilled.
     */
    private CatcherSetting getCatcherGlobalSetting(String setting) throws SQLException, Exception
    {
    	CatcherSetting catcherSetting = new CatcherSetting();
    	
		Connection			con = null;
        PreparedStatement   stmnt = null;
        ResultSet           rs = null;
        String queryString ;

        
        if ( (setting.equals(CATCHER_IP)) || (setting.equals(CATCHER_DNS_NAME))
        	 || (setting.equals(CATCHER_VERSION))
           )
        {   // these are read from the CATCHER_ATTRIBUTES table
        	queryString = "SELECT " + setting +" FROM CATCHER_ATTRIBUTES";
        }
        else
        {   // everything else is read from the SYSTEM_SETTING table
        	queryString = "SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE NAME='"+setting+"'";
        }
        
        try
        {
        	con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.prepareStatement(queryString);
            
            rs = stmnt.executeQuery();
            if (rs.next())
            {
           	   catcherSetting.setSetting(setting);
           	   catcherSetting.setSettingValue(rs.getString(1));
           	   // The tag records how the name was classified, not which table the value came from.
           	   catcherSetting.setSettingType(GLOBAL_SETTING);
            }
            rs.close();
            stmnt.close();
            con.close();
            con = null;
         }
        catch (SQLException se)
        {
           log.error(null,se);
           throw se;
        }
        
        catch (Exception e) 
        {
           log.error(null,e);
           throw e;
        }
        finally
        {   
            try
            {               
                if (rs != null)
                    rs.close();
                if (stmnt != null)
                    stmnt.close();
                if(con != null)
                    con.close();
                con=null;
            }
            catch(Exception e)
            {
                log.error(e);
            }               
        }
    
    	return catcherSetting;
        
    }
    
    
    
    /**
     * Reads SETTING_VALUE for the name from SYSTEM_SETTING and tags it SYSTEM_SETTING;
     * getCatcherSetting(String) uses it for names accepted by isCatcherSystemSetting. A missing
     * row leaves the returned object unfilled.
     */
    private CatcherSetting getCatcherSystemSetting(String setting) throws SQLException, Exception
    {
    	CatcherSetting catcherSetting = new CatcherSetting();
    	
		Connection			con = null;
        PreparedStatement   stmnt = null;
        ResultSet           rs = null;
        String queryString;
        
        queryString = "SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE NAME='"+setting+"'";
        
       
        try
        {
        	con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.prepareStatement(queryString);
            rs = stmnt.executeQuery();
            if (rs.next())
            {
           	   catcherSetting.setSetting(setting);
           	   catcherSetting.setSettingValue(rs.getString(1));
           	   catcherSetting.setSettingType(SYSTEM_SETTING);
            }
            rs.close();
            stmnt.close();
            con.close();
            con = null;
         }
        catch (SQLException se)
        {
           log.error(se);
           throw se;
        }
        
        catch (Exception e) 
        {
           log.error(e);
           throw e;
        }
        finally
        {   
            try
            {               
                if (rs != null)
                    rs.close();
                if (stmnt != null)
                    stmnt.close();
                if(con != null)
                    con.close();
                con=null;
            }
            catch(Exception e)
            {
                log.error(e);
            }               
        }
    
    	return catcherSetting;
        
    }
   
    /**
     * Retrieve the maximum permitted value for this setting.
     * @param setting String name of the system setting to retrieve.
     * @return the CatcherSetting object it retrieves.
     * @throws SQLException when querying goes wrong.
     * @throws Exception for generic exception.
     */
    public CatcherSetting getSystemSettingMaxValue(String setting) throws SQLException, Exception 
    {
    	CatcherSetting catcherSetting = new CatcherSetting();
    	
		Connection			con = null;
        PreparedStatement   stmnt = null;
        ResultSet           rs = null;
        String queryString;
        
        // The name is bound as a parameter and MAX_VALUE is returned in the settingValue field,
        // tagged SYSTEM_SETTING like an ordinary value, so callers must remember the value is a
        // limit rather than the setting itself. With no row the object stays unfilled; with a NULL
        // MAX_VALUE the value is null.
        queryString = "SELECT MAX_VALUE FROM SYSTEM_SETTING WHERE NAME=?";
        
        try
        {
        	con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.prepareStatement(queryString);
            stmnt.setString(1, setting);
            rs = stmnt.executeQuery();
            if (rs.next())
            {
           	   catcherSetting.setSetting(setting);
           	   catcherSetting.setSettingValue(rs.getString(1));
           	   catcherSetting.setSettingType(SYSTEM_SETTING);
            }
            rs.close();
            stmnt.close();
            con.close();
            con = null;
         }
        catch (SQLException se)
        {
           log.error(se);
           throw se;
        }
        
        catch (Exception e) 
        {
           log.error(e);
           throw e;
        }
        finally
        {   
            try
            {               
                if (rs != null)
                    rs.close();
                if (stmnt != null)
                    stmnt.close();
                if(con != null)
                    con.close();
                con=null;
            }
            catch(Exception e)
            {
                log.error(e);
            }               
        }
        return catcherSetting;
    }
    
    /**
     * Retrieve the minimum permitted value for this setting.
     * @param setting String name of the system setting to retrieve.
     * @return the CatcherSetting object it retrieves.
     * @throws SQLException when querying goes wrong.
     * @throws Exception for generic exception.
     */
    public CatcherSetting getSystemSettingMinValue(String setting) throws SQLException, Exception 
    {
    	CatcherSetting catcherSetting = new CatcherSetting();
    	
		Connection			con = null;
        PreparedStatement   stmnt = null;
        ResultSet           rs = null;
        String queryString;
        
        // Mirror of getSystemSettingMaxValue that reads MIN_VALUE; the same outcomes apply for a
        // missing row or a NULL column.
        queryString = "SELECT MIN_VALUE FROM SYSTEM_SETTING WHERE NAME=?";
        
        try
        {
        	con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.prepareStatement(queryString);
            stmnt.setString(1, setting);
            rs = stmnt.executeQuery();
            if (rs.next())
            {
           	   catcherSetting.setSetting(setting);
           	   catcherSetting.setSettingValue(rs.getString(1));
           	   catcherSetting.setSettingType(SYSTEM_SETTING);
            }
            rs.close();
            stmnt.close();
            con.close();
            con = null;
         }
        catch (SQLException se)
        {
           log.error(se);
           throw se;
        }
        
        catch (Exception e) 
        {
           log.error(e);
           throw e;
        }
        finally
        {   
            try
            {               
                if (rs != null)
                    rs.close();
                if (stmnt != null)
                    stmnt.close();
                if(con != null)
                    con.close();
                con=null;
            }
            catch(Exception e)
            {
                log.error(e);
            }               
        }
        return catcherSetting;
    }
    
    /**
     * Per-user variant: reads the value that the given login holds for a USER_SETTING name through
     * SETTINGS_FOR_USER, with login and name both bound as parameters. A found value is tagged
     * SYSTEM_SETTING like the shared values; a login without its own row gives an unfilled object
     * rather than a fallback to SYSTEM_SETTING.
     */
    private CatcherSetting getCatcherSystemSetting(String setting, String username) throws SQLException, Exception
    {
    	CatcherSetting catcherSetting = new CatcherSetting();
    	
		Connection			con = null;
        PreparedStatement   stmnt = null;
        ResultSet           rs = null;
        String queryString;
        
        // USER links to SETTINGS_FOR_USER by user ID and USER_SETTING by setting ID; if several
        // rows match, only the first is read.
        queryString = "select SETTINGS_FOR_USER.SETTING_VALUE from USER join USER_SETTING join SETTINGS_FOR_USER"
        	+ " on USER.ID=SETTINGS_FOR_USER.USER_ID and USER_SETTING.ID=SETTINGS_FOR_USER.SETTING_ID"
        	+ " where USER.LOGIN = ? and USER_SETTING.NAME = ?";
    
        
        try
        {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.prepareStatement(queryString);
            stmnt.setString(1, username);
            stmnt.setString(2, setting);

            rs = stmnt.executeQuery();
            if (rs.next())
            {
            	catcherSetting.setSetting(setting);
            	catcherSetting.setSettingValue(rs.getString(1));
            	catcherSetting.setSettingType(SYSTEM_SETTING);
            }
            rs.close();
            stmnt.close();
            con.close();
            con = null;
        	
        }
        catch (SQLException se)
        {
        	log.error(se);
		    throw se;
        }
        catch (Exception e) 
        {
        	log.error(e);
        	throw e;
        }
        finally
	    {
            try
            {
                if (rs != null)
                    rs.close();
                if (stmnt != null)
                    stmnt.close();
                if(con != null)
                    con.close();
                con=null;
            }
            catch(Exception e)
            {
        	  log.error(e);
            }
        }
    
    	return catcherSetting;
    }
    
    
    
    /**
     * True for names that getCatcherGlobalSetting reads. CATCHER_DNS_NAME and CATCHER_VERSION are
     * listed here and also in isCatcherSetting, and because this check runs first they are treated
     * as global; CATCHER_IP is not listed, so it falls through to isCatcherSetting.
     */
    private boolean isCatcherGlobalSetting(String setting)
    {
    	boolean saveFlag = false;
    	
    	if ( (setting.equals(CATCHER_DNS_NAME)) || (setting.equals(USB_DEVICE)) || (setting.equals(DVD_DEVICE)) || (setting.equals(AUTO_ARCHIVE_PERIOD)) || (setting.equals(AUTO_PURGE_PERIOD))
    		 || (setting.equals(MAIL_SERVER)) || (setting.equals(MSO_NAME)) || (setting.equals(MULTICATCHER)) 
    		 || (setting.equals(CATCHER_VERSION))
    		 || (setting.equals(EXPORT_DEPENDENCY))
    		 || (setting.equals(PACKAGE_DIRECTORY))
    		 || (setting.equals(IMPORT_DIRECTORY))
    		 || (setting.equals(SNMP_COMMUNITY_NAME))
    	)
    		saveFlag = true;
    	
    	return saveFlag;
    }
   
    /**
     * True for names read from SYSTEM_SETTING, or from the per-user tables when getCatcherSetting
     * receives a username. SEND_EXPORT_ACK and EXPORT_VOD20_AS_NONVOD are reachable only through
     * this single-setting path, since none of the bulk name arrays list them.
     */
    private boolean isCatcherSystemSetting(String setting)
    {
    	boolean saveFlag = false;
    	
    	if ( (setting.equals(EXPORT_DELETE_TYPE)) || (setting.equals(AUTO_EXPORT)) 
    		 || (setting.equals(SENDER_ADDRESS))
    		 || (setting.equals(REFRESH_TIME))
    		 || (setting.equals(DISPLAY_NAME))
    		 || (setting.equals(EXPORT_RETRY_INTERVAL))
             || (setting.equals(INSUFFICIENT_DELETE_TYPE))
             || (setting.equals(VOD_EXPORT_TYPE))
             || (setting.equals(NONVOD_EXPORT_TYPE))
             || (setting.equals(INACTIVE_TIME))
             || (setting.equals(MAX_EXPORT_RETRY_COUNT))
             || (setting.equals(MIN_SPACE_LIST))
             || (setting.equals(SIMULTANEOUS_EXPORTS))
             || (setting.equals(SEND_EXPORT_ACK))
             || (setting.equals(EXPORT_VOD20_AS_NONVOD))
    	)
    		saveFlag = true;
    	
    	return saveFlag;
    }
    
    /**
     * True for the eleven CATCHER_ATTRIBUTES columns that getCatcherSettings can query;
     * CATCHER_COMMENT is not among them and is read and written by getComments and setComments
     * instead.
     */
    private boolean isCatcherSetting(String setting)
    {
    	boolean saveFlag = false;
    	
    	if ( (setting.equals(CATCHER1_IP)) || (setting.equals(CATCHER1_DNS_NAME)) || (setting.equals(CATCHER1_VERSION)) || (setting.equals(CATCHER_SERIAL)) || (setting.equals(CATCHER_ADDRESS1)) || (setting.equals(CATCHER_ADDRESS2)) || (setting.equals(CATCHER_CITY)) || (setting.equals(CATCHER_COUNTRY)) || (setting.equals(CATCHER__STATE)) || (setting.equals(CATCHER_POSTAL)) || (setting.equals(CATCHER_NOTIFICATION_PENDING))
    		 
    	)
    		saveFlag = true;
    	
    	return saveFlag;
    }
    
    
    /**
     * Classifies the name and delegates; the checks run in the order global, system, catcher, so
     * the first match wins for a name listed twice. Returns null for a name none of the checks
     * accept, and an unfilled CatcherSetting when the row is missing, so callers need to handle
     * both cases.
     */
    public CatcherSetting getCatcherSetting(String setting) throws SQLException, Exception
    {
    	CatcherSetting catcherSetting         = null;
    	
    	log.debug("SETTING = "+setting);
    	
    	{
	    	try 
	    	{
	    		// Example: REFRESH_TIME fails the global check, passes the system check and is
	    		// read from SYSTEM_SETTING; CATCHER_CITY fails the first two checks and is read as
	    		// a CATCHER_ATTRIBUTES column.
	    		if (isCatcherGlobalSetting(setting))
	    			catcherSetting = getCatcherGlobalSetting(setting);
	    		else
	    			if (isCatcherSystemSetting(setting))
	    				catcherSetting = getCatcherSystemSetting(setting);
	    			else
	    				if (isCatcherSetting(setting))	
	    					catcherSetting = getCatcherSettings(setting);
	    	}
	    	catch (SQLException se)
	    	{
	    		log.error(se);
			    throw se;
	    	}
	    	catch (Exception e) 
	    	{
	    		log.error(e);
	    		throw e;
	    	}
    	}

    	return catcherSetting;
    }
    
    /**
     * Same routing as getCatcherSetting(String), except that system-class names are read from the
     * per-user tables for the given login instead of SYSTEM_SETTING; global and catcher names
     * ignore the username.
     */
    public CatcherSetting getCatcherSetting(String setting, String username) throws SQLException, Exception
    {
    	CatcherSetting catcherSetting         = null;
    	
    	{
    		try 
	    	{

	    		if (isCatcherGlobalSetting(setting))
	    			catcherSetting = getCatcherGlobalSetting(setting);
	    		else
	    			if (isCatcherSystemSetting(setting))
	    				catcherSetting = getCatcherSystemSetting(setting, username);
	    			else
	    				if (isCatcherSetting(setting))	
	    					catcherSetting = getCatcherSettings(setting);
	    		
	    	}
	    	catch (SQLException se)
	    	{
	    		log.error(se);
			    throw se;
	    	}
	    	catch (Exception e) 
	    	{
	    		log.error(e);
	    		throw e;
	    	}
    	}

    	return catcherSetting;
    }
    
      
    /**
     * Writes the CATCHER_ATTRIBUTES column named by the setting and sets
     * CATCHER_REGISTRATION_PENDING to 1 in the same statement. With no WHERE clause every row of
     * the table is updated, which keeps the first row that the readers use in step. Returns true
     * once executeUpdate completes, even if no row changed.
     */
    private boolean saveCatcherSettings(CatcherSetting catcherSetting) throws SQLException, Exception
	{
    	boolean saveFlag = false;
    	
    	Connection			con = null;
        PreparedStatement   stmnt = null;
        
    	// Only the value is bound; the column name comes from the setting name, so that name must
    	// be an existing column.
    	String queryString = "UPDATE CATCHER_ATTRIBUTES SET "+catcherSetting.getSetting()+" = ?"+ ", CATCHER_REGISTRATION_PENDING = 1";

    	log.debug("UPDATE CATCHER SETTING = "+queryString);
    	
        try 
        {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.prepareStatement(queryString);
            stmnt.setString(1,catcherSetting.getSettingValue());
            stmnt.executeUpdate();
            saveFlag = true;

            stmnt.close();
            con.close();
            con = null;
        }
        catch (SQLException se)
        {
           log.error(se);
           throw se;
        }
        catch (Exception e) 
        {
           log.error(e);
           throw e;
        }
        finally
        {   
            try
            {               
                // Unlike the getters, a failure while closing is rethrown here, and an exception
                // thrown from finally replaces any exception already propagating from the try
                // block.
                if (stmnt != null)
                    stmnt.close();
                if(con != null)
                    con.close();
            }
            catch(Exception e)
            {
            	log.error(e);
                throw e;
            }               
            con=null;
        }

    	return saveFlag;

	}
    
    /**
     * Writes SETTING_VALUE for the named SYSTEM_SETTING row with value and name both bound. An
     * unknown name updates no rows and still returns true. The SQL is identical to
     * saveCatcherSystemSettings; only the routing that leads here differs.
     */
    private boolean saveCatcherGlobalSettings(CatcherSetting catcherSetting) throws SQLException, Exception
	{
    	boolean saveFlag = false;
    	
    	Connection			con = null;
        PreparedStatement   stmnt = null;
        
    	String queryString = "UPDATE SYSTEM_SETTING SET SETTING_VALUE = ? WHERE NAME=?";
    	
        try 
        {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.prepareStatement(queryString);
            stmnt.setString(1,catcherSetting.getSettingValue());
            stmnt.setString(2,catcherSetting.getSetting());
            stmnt.executeUpdate();
            saveFlag = true;

            stmnt.close();
            con.close();
            con = null;
        }
        catch (SQLException se)
        {
           log.error(se);
           throw se;
        }
        catch (Exception e) 
        {
           log.error(e);
           throw e;
        }
        finally
        {   
            try
            {               
                if (stmnt != null)
                    stmnt.close();
                if(con != null)
                    con.close();
            }
            catch(Exception e)
            {
            	log.error(e);
                throw e;
            }               
            con=null;
        }

    	return saveFlag;

	}
    
    
    /**
     * Same update as saveCatcherGlobalSettings, with the value and name written to the debug log
     * before the statement runs.
     */
    private boolean saveCatcherSystemSettings(CatcherSetting catcherSetting) throws SQLException, Exception
	{
    	boolean saveFlag = false;
    	
    	Connection			con = null;
        PreparedStatement   stmnt = null;
        
        String queryString;
        queryString = "UPDATE SYSTEM_SETTING SET SETTING_VALUE = ? WHERE NAME=?";
        
        log.debug("CatcherSettingManager: saveCatcherSystemSettings:: Update Query= UPDATE SYSTEM_SETTING SET SETTING_VALUE =" + catcherSetting.getSettingValue() + " WHERE NAME=" + catcherSetting.getSetting());
    	
        try 
        {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.prepareStatement(queryString);
            stmnt.setString(1,catcherSetting.getSettingValue());
            stmnt.setString(2,catcherSetting.getSetting());
            stmnt.executeUpdate();
            saveFlag = true;

            stmnt.close();
            con.close();
            con = null;
        }
        catch (SQLException se)
        {
           log.error(se);
           throw se;
        }
        catch (Exception e) 
        {
           log.error(e);
           throw e;
        }
        finally
        {   
            try
            {               
                if (stmnt != null)
                    stmnt.close();
                if(con != null)
                    con.close();
            }
            catch(Exception e)
            {
            	log.error(e);
                throw e;
            }               
            con=null;
        }

    	return saveFlag;

	}

    
    
    /**
     * Dispatches on the setting's own flags in the order global, system, catcher; if none of them
     * is set, nothing is written and false is returned. Errors from the chosen save are logged
     * again here and rethrown.
     */
    public boolean saveCatcherSetting(CatcherSetting catcherSetting) throws SQLException, Exception
	 {
		 boolean saveFlag = false;
		
	     {

		    try 
		    {
		    	if (catcherSetting.isGlobalSetting())
		    		saveFlag = saveCatcherGlobalSettings(catcherSetting);
		    	else
		    		if (catcherSetting.isSystemSetting())
		    			saveFlag = saveCatcherSystemSettings(catcherSetting);
		    		else
		    			if (catcherSetting.isCatcherSetting())
		    			{
		    				saveFlag = saveCatcherSettings(catcherSetting);
		    			}
			}
			catch (SQLException se)
			{
				log.error(se);
				throw se;
			}
			catch (Exception e) 
			{
			    log.error(e);
		        throw e;
			}
	   
		
	     }

	     return saveFlag;

	 }

    
    
    /**
     * Retrieve the system settings stored in the SYSTEM_SETTING table.
     * @return a SystemSettings object
     * @throws SQLException if retrieval fails
     * @throws Exception for generic problem
     */
    public SystemSettings getSystemSettings() throws SQLException, Exception 
    {
    	// Builds a SystemSettings bean from SYSTEM_SETTING with one query per name on a single
    	// connection. A missing row only logs a warning and leaves that field as SystemSettings
    	// starts with; any SQL error aborts the whole read and is rethrown.
    	Connection			con = null;
        PreparedStatement   stmnt = null;
        ResultSet           rs = null;

        // The thirteen names read here; REFRESH_TIME is not among them, unlike in the username
        // overload. IMPORTORY_DIRECTORY is not written back by saveSystemSettings, so a value read
        // here for the receive location is not persisted by a bulk save.
        String[] settingnamearray =  {EXPORT_DELETE_TYPE,INSUFFICIENT_DELETE_TYPE,AUTO_EXPORT,SENDER_ADDRESS,DISPLAY_NAME,EXPORT_RETRY_INTERVAL, IMPORT_DIRECTORY,
        		INACTIVE_TIME, VOD_EXPORT_TYPE,NONVOD_EXPORT_TYPE, MAX_EXPORT_RETRY_COUNT, MIN_SPACE_LIST,SIMULTANEOUS_EXPORTS};
        
        SystemSettings systemSettings=null;
        
        try
        {
        	con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
        	systemSettings = new SystemSettings();
        	
            //query for each setting separately
            for ( int i = 0 ; i<settingnamearray.length; i++ )
            {
            	String queryString;
            	
            	queryString = "SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE NAME='"+settingnamearray[i]+"'";

                // The previous iteration's result set and statement are closed before the next
                // prepare, so only one pair is open on the shared connection at a time.
                if (rs != null)
                    rs.close();
                if (stmnt != null)
                    stmnt.close();
                stmnt = con.prepareStatement(queryString);
                rs = stmnt.executeQuery();

                if (rs.next())
                {
                	// The else-if chain maps each name to its bean setter; SIMULTANEOUS_EXPORTS is
                	// read with getInt, so a SQL NULL arrives as 0.
                	if (settingnamearray[i].equals(EXPORT_DELETE_TYPE))
                		systemSettings.setSpaceMgmt(rs.getString(1));
                	else 
                		if (settingnamearray[i].equals(AUTO_EXPORT))
                			systemSettings.setAutoExport(rs.getString(1));
                		else
                			if (settingnamearray[i].equals(SENDER_ADDRESS))
                				systemSettings.setSenderAddress(rs.getString(1));

                			else
                				if (settingnamearray[i].equals(DISPLAY_NAME))
                					systemSettings.setDisplayName((rs.getString(1)));
                				else
                					if (settingnamearray[i].equals(EXPORT_RETRY_INTERVAL))
                						systemSettings.setExportRetryInt((rs.getString(1)));
                					else
                						if (settingnamearray[i].equals(IMPORT_DIRECTORY))
                							systemSettings.setReceiveLoc((rs.getString(1)));
                						else 
                							if (settingnamearray[i].equals(VOD_EXPORT_TYPE))
                								systemSettings.setVodExportType(rs.getString(1));
                							else 
                								if (settingnamearray[i].equals(NONVOD_EXPORT_TYPE))
                								{
                									systemSettings.setNonVodExportType(rs.getString(1));
                								}
                								else 
                									if (settingnamearray[i].equals(INACTIVE_TIME))
                										systemSettings.setInactiveTime(rs.getString(1));
                									else 
                										if (settingnamearray[i].equals(MAX_EXPORT_RETRY_COUNT))
                											systemSettings.setMaxExportRetries(rs.getString(1));
                										else 
                											if (settingnamearray[i].equals(MIN_SPACE_LIST))
                												systemSettings.setMinimumSpaceList(rs.getString(1));
                											else 
                												if (settingnamearray[i].equals(SIMULTANEOUS_EXPORTS))
                													systemSettings.setMaxExports(rs.getInt(1));
                												else 
                													if (settingnamearray[i].equals(INSUFFICIENT_DELETE_TYPE))
                														systemSettings.setInsufficientDiskSpaceMgmt(rs.getString(1));
                }
                else
                {
                	// A missing row is not fatal: the warning is logged and the loop moves on to
                	// the next name.
                	log.warn(settingnamearray[i]+" not found in SYSTEM_SETTING table");
                }
            }

            // Normal-path cleanup; finally repeats it, which has no further effect because con is
            // nulled here and closing a closed statement or result set does nothing.
            if (rs != null)
                rs.close();
            if (stmnt != null)
                stmnt.close();
            if (con != null)
                con.close();
            con=null;
         }
        catch (SQLException se)
        {
           log.error(se);
           throw se;
        }
        
        catch (Exception e) 
        {
           log.error(e);
           throw e;
        }
        finally
        {   
            try
            {               
                if (rs != null)
                    rs.close();
                if (stmnt != null)
                    stmnt.close();
                if (con != null)
                    con.close();
                con=null;
            }
            catch(Exception e)
            {
                log.error(e);
            }               
        }
    
    	return systemSettings;
 	        
    }
    
    
    /**
     * Like getSystemSettings(), plus REFRESH_TIME, which is read per user from SETTINGS_FOR_USER
     * for the given login while every other name still comes from SYSTEM_SETTING. Fourteen names
     * are read in all, on one connection.
     */
    public SystemSettings getSystemSettings(String username) throws SQLException, Exception 
    {
    	
    	Connection			con = null;
        PreparedStatement   stmnt = null;
        ResultSet           rs = null;

        String[] settingnamearray =  {EXPORT_DELETE_TYPE,INSUFFICIENT_DELETE_TYPE,AUTO_EXPORT,SENDER_ADDRESS,REFRESH_TIME,DISPLAY_NAME,EXPORT_RETRY_INTERVAL,IMPORT_DIRECTORY,SIMULTANEOUS_EXPORTS, VOD_EXPORT_TYPE,NONVOD_EXPORT_TYPE,
            INACTIVE_TIME, MAX_EXPORT_RETRY_COUNT, MIN_SPACE_LIST};
        
        SystemSettings systemSettings=null;
        
        
        try
        {
        	con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
        

        	systemSettings = new SystemSettings();
             
            //query for each setting separately
            for ( int i = 0 ; i<settingnamearray.length; i++ )
            {
            	String queryString=null;
            	 // Only the REFRESH_TIME query has a placeholder, for the login, so setString must
            	 // be called for that name and no other; binding a parameter for the other names
            	 // would fail because their SQL has none.
            	 if (settingnamearray[i].equals(REFRESH_TIME))
                     queryString = "select SETTINGS_FOR_USER.SETTING_VALUE from USER join USER_SETTING join SETTINGS_FOR_USER"
                          +" on USER.ID=SETTINGS_FOR_USER.USER_ID and USER_SETTING.ID=SETTINGS_FOR_USER.SETTING_ID"
                          +" where USER.LOGIN = ? and USER_SETTING.NAME = '"+settingnamearray[i]+"'";
            	 else
            		 queryString = "SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE NAME='"+settingnamearray[i]+"'";
                if (rs != null)
                    rs.close();
                if (stmnt != null)
                    stmnt.close();
                stmnt = con.prepareStatement(queryString);
                // The condition repeats the one that chose the query, keeping parameter binding in
                // step with the SQL text.
                if (settingnamearray[i].equals(REFRESH_TIME))
                    stmnt.setString(1, username);
                rs = stmnt.executeQuery();

                if (rs.next())
                {
                	if (settingnamearray[i].equals(EXPORT_DELETE_TYPE))
                		systemSettings.setSpaceMgmt(rs.getString(1));
                	else 
                		if (settingnamearray[i].equals(AUTO_EXPORT))
                			systemSettings.setAutoExport(rs.getString(1));
                		else
                			if (settingnamearray[i].equals(SENDER_ADDRESS))
                				systemSettings.setSenderAddress(rs.getString(1));
                			else
                				if (settingnamearray[i].equals(REFRESH_TIME))
                  				systemSettings.setRefreshTime((rs.getString(1)));

                			else
                				if (settingnamearray[i].equals(DISPLAY_NAME))
                					systemSettings.setDisplayName((rs.getString(1)));
                				else
                					if (settingnamearray[i].equals(EXPORT_RETRY_INTERVAL))
                						systemSettings.setExportRetryInt((rs.getString(1)));
                					else
                						if (settingnamearray[i].equals(IMPORT_DIRECTORY))
                							systemSettings.setReceiveLoc((rs.getString(1)));
                						else 
                							if (settingnamearray[i].equals(VOD_EXPORT_TYPE))
                								systemSettings.setVodExportType(rs.getString(1));
                							else 
                								if (settingnamearray[i].equals(NONVOD_EXPORT_TYPE))
                								{
                									systemSettings.setNonVodExportType(rs.getString(1));
                								}
                								else 
                									if (settingnamearray[i].equals(INACTIVE_TIME))
                										systemSettings.setInactiveTime(rs.getString(1));
                									else 
                										if (settingnamearray[i].equals(MAX_EXPORT_RETRY_COUNT))
                											systemSettings.setMaxExportRetries(rs.getString(1));
                										else 
                											if (settingnamearray[i].equals(MIN_SPACE_LIST))
                												systemSettings.setMinimumSpaceList(rs.getString(1));
                											else 
                												if (settingnamearray[i].equals(SIMULTANEOUS_EXPORTS))
                													systemSettings.setMaxExports(rs.getInt(1));
                												else 
                													if (settingnamearray[i].equals(INSUFFICIENT_DELETE_TYPE))
                														systemSettings.setInsufficientDiskSpaceMgmt(rs.getString(1));
                }
                else
                {
                	// For REFRESH_TIME a miss means the login has no per-user value, and the
                	// bean's refresh time keeps the value SystemSettings starts with.
                	log.warn(settingnamearray[i]+" not found in SYSTEM_SETTING table");
                }
            }

            if (rs != null)
                rs.close();
            if (stmnt != null)
                stmnt.close();
            if (con != null)
                con.close();
            con=null;
         }
        catch (SQLException se)
        {
           log.error(se);
           throw se;
        }
        
        catch (Exception e) 
        {
           log.error(e);
           throw e;
        }
        finally
        {   
            try
            {               
                if (rs != null)
                    rs.close();
                if (stmnt != null)
                    stmnt.close();
                if (con != null)
                    con.close();
                con=null;
            }
            catch(Exception e)
            {
                log.error(e);
            }               
        }
    
    	return systemSettings;
 	        
    }
   
    
    /**
     * Writes thirteen SystemSettings fields back to SYSTEM_SETTING with one UPDATE per name. It
     * reports failure by logging and returning false rather than throwing, and updates executed
     * before a failure are not undone by this method. REFRESH_TIME is written to the shared
     * SYSTEM_SETTING row, not to the per-user table that the username getter reads.
     */
    public boolean saveSystemSettings(SystemSettings systemSettings) throws SQLException, Exception
	{
    	Connection			con = null;
        PreparedStatement   stmnt = null;
        
        String[] settingnamearray =  {EXPORT_DELETE_TYPE, INSUFFICIENT_DELETE_TYPE,AUTO_EXPORT,SENDER_ADDRESS,REFRESH_TIME,DISPLAY_NAME,EXPORT_RETRY_INTERVAL, INACTIVE_TIME, VOD_EXPORT_TYPE,NONVOD_EXPORT_TYPE,MAX_EXPORT_RETRY_COUNT, MIN_SPACE_LIST,SIMULTANEOUS_EXPORTS};
  
    	 try 
         {
                con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
                 
                //update for each setting individually
                for ( int i = 0 ; i<settingnamearray.length; i++ )
                {                       
                	// Each name is matched to its getter by the chain below; a name without a
                	// branch would run the UPDATE with its parameter unbound, so a new name needs
                	// both an array entry and a branch.
                	String queryString  = "UPDATE SYSTEM_SETTING SET SETTING_VALUE = ? WHERE NAME = '"+settingnamearray[i]+"'";

                	stmnt = con.prepareStatement(queryString);

                	// SIMULTANEOUS_EXPORTS is bound with setInt from getMaxExports; every other
                	// name is bound as a string.
                	if (settingnamearray[i].equals(EXPORT_DELETE_TYPE))
                		stmnt.setString(1, systemSettings.getSpaceMgmt());
                	else 
                		if (settingnamearray[i].equals(AUTO_EXPORT))
                			stmnt.setString(1, systemSettings.getAutoExport());
                		else
                			if (settingnamearray[i].equals(SENDER_ADDRESS))
                				stmnt.setString(1, systemSettings.getSenderAddress());
                			else
                				if (settingnamearray[i].equals(REFRESH_TIME))
                					stmnt.setString(1, systemSettings.getRefreshTime());
                				else
                					if (settingnamearray[i].equals(DISPLAY_NAME))
                						stmnt.setString(1, systemSettings.getDisplayName());
                					else
                						if (settingnamearray[i].equals(EXPORT_RETRY_INTERVAL))
                							stmnt.setString(1, systemSettings.getExportRetryInt());
                						else 
                							if (settingnamearray[i].equals(VOD_EXPORT_TYPE))
                								stmnt.setString(1, systemSettings.getVodExportType());
                							else 
                								if (settingnamearray[i].equals(NONVOD_EXPORT_TYPE))
                									stmnt.setString(1, systemSettings.getNonVodExportType());
                								else 
                									if (settingnamearray[i].equals(INACTIVE_TIME))
                										stmnt.setString(1, systemSettings.getInactiveTime());
                									else 	
                										if (settingnamearray[i].equals(MAX_EXPORT_RETRY_COUNT))
                											stmnt.setString(1, systemSettings.getMaxExportRetries());
                										else 
                											if (settingnamearray[i].equals(MIN_SPACE_LIST))
                												stmnt.setString(1, systemSettings.getMinimumSpaceList());
                											else
                												if (settingnamearray[i].equals(SIMULTANEOUS_EXPORTS))
                													stmnt.setInt(1, systemSettings.getMaxExports());
                												else 
                													if (settingnamearray[i].equals(INSUFFICIENT_DELETE_TYPE))
                														stmnt.setString(1, systemSettings.getInsufficientDiskSpaceMgmt());
                	stmnt.executeUpdate();
                	// Each statement is closed inside the loop, so the close after the loop acts
                	// on the last, already closed statement and has no effect.
                	stmnt.close();
                }

                if (stmnt != null)
                    stmnt.close();
                if (con != null)
                    con.close();
                con=null;
                return true;
         }
         catch (SQLException se)
         {
        	 log.error(se);
         // Returning false instead of rethrowing means callers learn only that the save failed;
         // the cause is recorded only in the log.
         return false;
         }
         
         catch (Exception e) 
         {
        	 log.error(e);
         return false;
         }
	
         finally
         {   
                 // A failure while closing returns false, and a return from finally overrides the
                 // true already returned by the try block.
                 try
                 {               
                     if (stmnt != null)
                         stmnt.close();
                     if (con != null)
                         con.close();
                 }
                 catch(Exception e)
                 {
                     log.error(e);
	                 return false;
                 }               
                 con=null;
         }
	 }


    /**
     * Soft delete: sets DELETED to 1 on the EXPORT_SETTING row instead of removing it, so
     * getExportTypes and getLocationLiteList stop listing it while getExportType by ID still
     * returns it with the deleted flag set. Returns true when at least one row changed; an unknown
     * ID gives 0 affected rows and false.
     */
    public boolean deleteExportType(int id) throws SQLException, Exception
	{
    	log.debug("Deleting export type for ID: " + id);
    	boolean deleted = false;
    	Connection			con = null;
    	PreparedStatement   stmnt = null;
    	ResultSet           rs = null;
    	String queryString  = "update EXPORT_SETTING set DELETED = 1 where ID = ? ";
    	try 
    	{
    		con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
    		stmnt = con.prepareStatement(queryString);
    		stmnt.setInt(1, id);

    		deleted = stmnt.executeUpdate() > 0;
    	}
    	catch (SQLException se)
    	{
    		log.error(se);
    		throw se;
    	}
    	catch (Exception e) 
    	{
    		log.error(e);
    		throw e;
    	}
    	finally
    	{   
    		try 
    		{
    			if (rs != null)
    				rs.close();
    		}
    		catch (Exception ignore) {}
    		try 
    		{
    			if (stmnt != null)
    				stmnt.close();
    		}
    		catch (Exception ignore) {}
    		try
    		{
    			if (con != null)
    				con.close();
    		}
    		catch (Exception ignore) {}
    		con=null;
    	}
    	return deleted;
	}

    /**
     * Loads one export destination by ID, soft-deleted ones included, then marks whether it is the
     * current VOD or non-VOD default. Returns null when no EXPORT_SETTING row has that ID.
     */
    public ExportType getExportType(int id) throws SQLException, Exception
    {
    	log.debug("Getting export type for ID: " + id);
        ExportType  exportType = null;
        Connection			con = null;
        PreparedStatement   stmnt = null;
        ResultSet           rs = null;
        String queryString  = "SELECT ID, NAME, REMOTE_HOST, LOCATION, LOGIN, PASSWORD, PROTOCOL, ISA_VERSION, EXEC_COMMAND, PORT, METHOD, DELETED "
                + " FROM EXPORT_SETTING where ID = ?";
        
        try 
        {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.prepareStatement(queryString);
            stmnt.setInt(1, id);
            
            rs = stmnt.executeQuery();
            // With a unique ID at most one row matches; if several did, the last one read would
            // win because each pass builds a new object.
            while (rs.next()) 
            {
                exportType = new ExportType();
                exportType.setExportID(rs.getInt(1));
                exportType.setName(rs.getString(2));
                exportType.setRemoteHost(rs.getString(3));
                exportType.setLocation(rs.getString(4));
                exportType.setUser(rs.getString(5));
                exportType.setUserPW(rs.getString(6));
                exportType.setProtocol(rs.getString(7));
                exportType.setIsaVersion(rs.getString(8));
                exportType.setExec_Command(rs.getString(9));
                exportType.setPort(rs.getInt(10));
                exportType.setMethod(rs.getInt(11));
                // DELETED is read as an integer and any positive value counts as deleted; zero
                // leaves the flag as ExportType starts with.
                if (rs.getInt(12) > 0)
                {
                	exportType.setDeleted(true);
                }
            }
            // Closed before reuse so the second query can take the same variables on the same
            // connection.
            rs.close();
            stmnt.close();
            
            // SYSTEM_SETTING rows 24 and 25 store the VOD and non-VOD default export IDs in
            // SETTING_VALUE; the ID bound with setInt is compared against that stored value. A
            // destination that is default for both matches both rows.
            stmnt = con.prepareStatement("select ID from SYSTEM_SETTING where ID in (24,25) and SETTING_VALUE = ?");
            stmnt.setInt(1, id);
            rs = stmnt.executeQuery();
            int ssid = -1;
            while (rs.next()) {
            	ssid = rs.getInt(1);
            	// 24 and 25 are the same IDs as VOD_DEFAULT_TYPE and NON_VOD_DEFAULT_TYPE below,
            	// written here as literals.
            	if (ssid == 24) {
            		exportType.setVodDefault(true);
            	} else if (ssid == 25) {
            		exportType.setNonVodDefault(true);
            	}
            }
        }
        catch (SQLException se)
        {
            log.error(se);
            throw se;
        }
        catch (Exception e) 
        {
            log.error(e);
            throw e;
        }
        finally
        {   
            try 
            {
                if (rs != null)
                    rs.close();
            }
            catch (Exception ignore) {}
            try 
            {
                if (stmnt != null)
                    stmnt.close();
            }
            catch (Exception ignore) {}
            try
            {
                if (con != null)
                    con.close();
            }
            catch (Exception ignore) {}
            con=null;
        }
        return exportType;
    }

    /**
     * Lists every destination not soft-deleted, ordered by NAME, on its own connection. The
     * default flags are not filled in here; getExportType and getLocationLiteList set them.
     * Returns an empty list when there are none.
     */
    public Collection<ExportType> getExportTypes() throws SQLException, Exception
    {
        Collection<ExportType>  exportTypeColl = new ArrayList();
        Connection			con = null;
        PreparedStatement   stmnt1= null;
        ResultSet           rs1 = null;
        
        String queryString1  = "SELECT ID, NAME, REMOTE_HOST, LOCATION, LOGIN, PASSWORD, PROTOCOL, ISA_VERSION, EXEC_COMMAND, PORT, METHOD, DELETED "
                + " FROM EXPORT_SETTING WHERE DELETED = 0 ORDER BY NAME";
        
        try 
        {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt1 = con.prepareStatement(queryString1);
            
            rs1 = stmnt1.executeQuery();
            while (rs1.next())
            {
                ExportType exportType = new ExportType();
                exportType.setExportID(rs1.getInt(1));
                exportType.setName(rs1.getString(2));
                exportType.setRemoteHost(rs1.getString(3));
                exportType.setLocation(rs1.getString(4));
                exportType.setUser(rs1.getString(5));
                exportType.setUserPW(rs1.getString(6));
                exportType.setProtocol(rs1.getString(7));
                exportType.setIsaVersion(rs1.getString(8));
                exportType.setExec_Command(rs1.getString(9));
                exportType.setPort(rs1.getInt(10));
                exportType.setMethod(rs1.getInt(11));
                if (rs1.getInt(12) > 0)
                {
                	exportType.setDeleted(true);
                }
                exportTypeColl.add(exportType);
            }
            rs1.close();
            stmnt1.close();
            con.close();
            con=null;
        }
        catch (SQLException se)
        {
        	log.error(se);
            throw se;
        }
    
        catch (Exception e) 
        {
        	log.error(e);
            throw e;
        }
        finally
        {   
            try 
            {
                if (rs1 != null)
                    rs1.close();
                if (stmnt1 != null)
                    stmnt1.close();
                if (con != null)
                    con.close();
                con=null;
           }
            catch (Exception e)
            {
               log.error(e);
            }
        }
      return exportTypeColl;
    }
    
    
    /**
     * Builds a GlobalSettings bean: twelve names are read one by one on a single connection, then
     * the export-destination list is attached. A missing value is logged and skipped, leaving that
     * field as GlobalSettings starts with; any SQL error aborts the read and is rethrown.
     */
    public GlobalSettings getGlobalSettings()  throws SQLException, Exception
	{
        GlobalSettings globalSettings     = null;
        Connection			con = null;
        PreparedStatement   stmnt = null;
        ResultSet           rs = null;
        
        
        // IMPORT_DIRECTORY and SNMP_COMMUNITY_NAME are classed global by isCatcherGlobalSetting
        // but are not part of this bulk read.
        String[] settingnamearray =  { CATCHER_IP, CATCHER_DNS_NAME, USB_DEVICE, DVD_DEVICE, MAIL_SERVER, MSO_NAME, AUTO_ARCHIVE_PERIOD, AUTO_PURGE_PERIOD, MULTICATCHER , CATCHER_VERSION, EXPORT_DEPENDENCY, PACKAGE_DIRECTORY};
        	
        try 
        {
        	globalSettings = new GlobalSettings();
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            
           for ( int i = 0 ; i<settingnamearray.length; i++ )
           {
        	   String queryString ;
        	   
        	   // Same table choice as getCatcherGlobalSetting, repeated inline so that all twelve
        	   // reads share one connection.
        	   if ( (settingnamearray[i].equals(CATCHER_IP)) || (settingnamearray[i].equals(CATCHER_DNS_NAME))
        	       || (settingnamearray[i].equals(CATCHER_VERSION))  
        		  )
        	   {   // these are read from the CATCHER_ATTRIBUTES table
        		   queryString = "SELECT " + settingnamearray[i] + " FROM CATCHER_ATTRIBUTES";
        	   }
        	   else
        	   {   // everything else is read from the SYSTEM_SETTING table
        		   queryString = "SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE NAME='"+settingnamearray[i]+"'";
        	   }
        	   if (rs != null)
        		   rs.close();
        	   if (stmnt != null)
        		   stmnt.close();
           
        	   stmnt = con.prepareStatement(queryString);	
        	   rs = stmnt.executeQuery();

        	   if(rs.next())
        	   {
        		   // EXPORT_DEPENDENCY is the only value read with getInt, so a SQL NULL there
        		   // becomes 0; all other values are kept as strings.
        		   if (settingnamearray[i].equals(CATCHER_IP))
        			   globalSettings.setIp(rs.getString(1));
        		   else
        			   if (settingnamearray[i].equals(CATCHER_DNS_NAME))
        				   globalSettings.setDns(rs.getString(1));
        			   else
        				   if (settingnamearray[i].equals(CATCHER_VERSION))
        					   globalSettings.setCatcher_version(rs.getString(1));
        				   else
        					   if (settingnamearray[i].equals(USB_DEVICE))
        						   globalSettings.setUSBDevice(rs.getString(1));
        					   else
        						   if (settingnamearray[i].equals(DVD_DEVICE))
        							   globalSettings.setDVDDevice(rs.getString(1));
        						   else
        							   if (settingnamearray[i].equals(AUTO_ARCHIVE_PERIOD))
        								   globalSettings.setArchivePeriod(rs.getString(1));
        							   else
        								   if (settingnamearray[i].equals(AUTO_PURGE_PERIOD))
        									   globalSettings.setPurgePeriod(rs.getString(1));
        								   else
        									   if (settingnamearray[i].equals(PACKAGE_DIRECTORY))
        										   globalSettings.setStorageLoc(rs.getString(1));
        									   else
        										   if (settingnamearray[i].equals(MAIL_SERVER))
        											   globalSettings.setMail(rs.getString(1));
        										   else
        											   if (settingnamearray[i].equals(MSO_NAME))
        												   globalSettings.setMso(rs.getString(1));
        											   else
        												   if (settingnamearray[i].equals(MULTICATCHER))
        													   globalSettings.setMulticatcher(rs.getString(1));
        												   else
        													   if (settingnamearray[i].equals(EXPORT_DEPENDENCY))
        													   {
        														   globalSettings.setExportDependency(rs.getInt(1));
        													   }
        	   }
        	   else
        	   {
        		   log.warn("Cannot find "+settingnamearray[i] + " in SYSTEM_SETTING or CATCHER_ATTRIBUTES");
        	   }

           }

           // Now, deal with export types
           Collection<ExportType> exportTypeColl = getExportTypes();
           // getExportTypes takes its own connection, so this method briefly holds two connections
           // at once.
           globalSettings.setExportTypesColl(exportTypeColl);
            
           if (rs != null)
               rs.close();
           if (stmnt != null)
               stmnt.close();
           if (con != null)
               con.close();
           con=null;
        }
        catch (SQLException se)
        {
            log.error(null,se);
            throw se;
        }
        
        catch (Exception e) 
        {
            log.error(null,e);
            throw e;
        }
        finally
        {   
           try
           {               
               if (rs != null)
                   rs.close();
               if (stmnt != null)
                   stmnt.close();
               if (con != null)
                   con.close();
               con=null;
           }
           catch(Exception e)
           {
               log.error(e);
           }               
        }

       return globalSettings;

	}   
   
   
   /**
    * Chooses insert or update from the ID: a negative ID creates a new row, zero or above updates
    * the row with that ID. Example: -1 inserts and receives a generated ID, while 0 is treated as
    * an existing ID and updated. A null argument is rejected before any database work.
    */
   public ExportType saveExportType(ExportType exportType)  throws SQLException, Exception
   {
       ExportType  et = null;
       if (exportType == null)
       {
           throw new Exception("Error during save: invalid (null) export type received");
       }
       
       if (exportType.getExportID() < 0)
       {
       		log.debug("Creating export type: " + exportType.getName());
           et = createExportType(exportType);
       } else {
       		log.debug("Updateing existing export type: " + exportType.getName());
           et = updateExportType(exportType);
       }
       
       return et;
   }
    
    /**
     * Inserts the destination, copies the generated ID into the given object and, where it is
     * flagged as VOD or non-VOD default, points the matching SYSTEM_SETTING value at the new ID.
     * Synchronized on the shared instance, so creates and updates through it run one at a time.
     * The object passed in is the one returned.
     */
    protected synchronized ExportType createExportType(ExportType exportType)  throws SQLException, Exception
    {
         
          Connection              con = null;
          PreparedStatement exStmnt = null;
          ResultSet         res = null;
          String sql_1 = "insert into EXPORT_SETTING (LOCATION, LOGIN, PASSWORD, PROTOCOL, ISA_VERSION, REMOTE_HOST, PORT, METHOD, NAME, EXEC_COMMAND, PACKAGE_TYPES ) "
          + "values (       ?,     ?,         ?,       ?,           ?,           ?,     ?,     ?,     ?,           ?,             ? )";
          
          try
          {
              con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
              
              exStmnt = con.prepareStatement(sql_1, Statement.RETURN_GENERATED_KEYS);

              exStmnt.setString(1, exportType.getLocation());
              exStmnt.setString(2, exportType.getUser());
              exStmnt.setString(3, exportType.getUserPW());
              exStmnt.setString(4, exportType.getProtocol());
              exStmnt.setString(5, exportType.getIsaVersion());
              exStmnt.setString(6, exportType.getRemoteHost());
              exStmnt.setInt(7, exportType.getPort());
              exStmnt.setInt(8, exportType.getMethod());
              exStmnt.setString(9, exportType.getName());
              exStmnt.setString(10, exportType.getExec_Command());
              // PACKAGE_TYPES is derived from the method: 1 for method 0, the ADI code, and 3 for
              // any other method. Example: FTP_METHOD (1) stores 3.
              int pkgType = 3;
              if (exportType.getMethod() == 0) { // ADI
              	pkgType = 1;
              }
              exStmnt.setInt(11, pkgType);

              exStmnt.executeUpdate();
              res = exStmnt.getGeneratedKeys();
              if (res.next()) {
              	exportType.setExportID(res.getInt(1));
              }
              String idStr = Integer.toString(exportType.getExportID());
              CatcherSetting def = null;
              // The defaults are changed through getCatcherSetting and saveCatcherSetting, each
              // taking its own connection after the insert has run; an error there is rethrown
              // even though the insert has already executed.
              if (exportType.isVodDefault()) {
              	def = getCatcherSetting(VOD_EXPORT_TYPE);
              	if (idStr != null) {
								def.setSettingValue(idStr);
							  	log.debug("Updating vod default to " + idStr);
                  saveCatcherSetting(def);
							} 
						}
              // A destination flagged for both defaults sets both settings to the same ID.
              if (exportType.isNonVodDefault()) {
              	def = getCatcherSetting(NONVOD_EXPORT_TYPE);
              	if (idStr != null) {
              		def.setSettingValue(idStr);
									log.debug("Updating non-vod default to " + idStr);
                  saveCatcherSetting(def);
								}
            	}
          } catch (SQLException se) {
             log.error(se);
             throw se;
          } catch (Exception e) {
             log.error(e);
             throw e;
          } finally {
      			 // Each resource is closed in its own try so that one failing close does not skip
      			 // the others; close errors are ignored.
      			 try {
               if (res != null)
                   res.close();
      			 } catch (Exception ignore) {
      			 }

              try {
                  if (exStmnt != null)
                      exStmnt.close();
      			 } catch (Exception ignore) {}

              try {
                  if (con != null)
                      con.close();
      			 } catch (Exception ignore) {}
              con=null;
          }
  
          return exportType;
    }

    /**
     * Rewrites the EXPORT_SETTING row with the object's ID, all columns except DELETED and
     * PACKAGE_TYPES, which keep their stored values. It then moves the VOD and non-VOD defaults to
     * this ID where the object is flagged. A false flag leaves the stored default unchanged, so a
     * default moves away only when another destination is saved with that flag.
     */
    protected synchronized ExportType updateExportType(ExportType exportType)  throws SQLException, Exception
    {
       Connection			con = null;
       PreparedStatement exportStmnt = null;
      
      String exportSql 
      = "UPDATE EXPORT_SETTING " 
      + "SET  LOCATION = ?, LOGIN = ?, PASSWORD = ?, PROTOCOL = ?, ISA_VERSION = ?,  REMOTE_HOST = ?, PORT = ? , METHOD = ?, NAME = ?, EXEC_COMMAND = ?  WHERE ID = ?";
      
      try 
      {
          con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
          exportStmnt = con.prepareStatement(exportSql);

          exportStmnt.setString(1, exportType.getLocation());
          exportStmnt.setString(2, exportType.getUser());
          exportStmnt.setString(3, exportType.getUserPW());
          exportStmnt.setString(4, exportType.getProtocol());
          exportStmnt.setString(5, exportType.getIsaVersion());
          exportStmnt.setString(6, exportType.getRemoteHost());
          exportStmnt.setInt(7, exportType.getPort());
          exportStmnt.setInt(8, exportType.getMethod());
          exportStmnt.setString(9, exportType.getName());
          exportStmnt.setString(10, exportType.getExec_Command());
          exportStmnt.setInt(11, exportType.getExportID());

          // An ID with no row updates nothing and raises no error; the default updates below still
          // run.
          exportStmnt.executeUpdate();

          // Statement and connection are released before the default updates, which open their own
          // connections through getCatcherSetting; finally closes them again to no effect.
          if (exportStmnt != null)
          {
              exportStmnt.close();
          }

          if (con != null)
          {
              con.close();
          }
          con=null;
          log.debug("Completed export setting update");
          String idStr = Integer.toString(exportType.getExportID());
          CatcherSetting def = null;
          if (exportType.isVodDefault()) {
            def = getCatcherSetting(VOD_EXPORT_TYPE);
            // The comparison is on text: the stored setting value against the decimal ID. Example:
            // ID 7 against a stored "7" skips the save, while against "12" or a null value it
            // writes "7".
            if (!idStr.equals(def.getSettingValue())) { 
              def.setSettingValue(idStr);
              log.debug("Updating vod default to " + idStr);
              saveCatcherSetting(def);
            }
        }
          if (exportType.isNonVodDefault()) {
            def = getCatcherSetting(NONVOD_EXPORT_TYPE);
            if (!idStr.equals(def.getSettingValue())) { 
              def.setSettingValue(idStr);
              log.debug("Updating non-vod default to " + idStr);
              saveCatcherSetting(def);
            }
          }

      }
      catch (SQLException se) 
      {
          log.error(se);
          throw se;
      }
      catch (Exception e) 
      {
          log.error(e);
          throw e;
      }
      finally
      {
        
          try
          {   
              if (exportStmnt != null)
              {
                  exportStmnt.close();
              }
      
              if (con != null)
              {
                  con.close();
              }
          }
          catch(Exception e) 
          {
              log.error(e);
              // A failure while closing returns the object normally, and this return inside
              // finally also discards any exception the try block was propagating.
              return exportType;
          }               
      
          con=null;
      }
      return exportType;
      
    }
    
    
    
    /**
     * Persists only MAIL_SERVER and MULTICATCHER from the bean; the other GlobalSettings fields
     * are not written by this method. Like saveSystemSettings it logs failures and returns false
     * instead of throwing, and an earlier update stays executed if a later one fails.
     */
    public boolean saveGlobalSettings(GlobalSettings globalSettings)  throws SQLException, Exception
	{
        Connection				con = null;
        PreparedStatement       stmnt = null;
        
        String[] settingnamearray =  {MAIL_SERVER, MULTICATCHER};
        
    	 try 
         {
                con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
                 
                //update for each setting individually
                for ( int i = 0 ; i<settingnamearray.length; i++ )
                {                       
                	String queryString  = "UPDATE SYSTEM_SETTING SET SETTING_VALUE = ? WHERE NAME = '"+settingnamearray[i]+"'";

                	stmnt = con.prepareStatement(queryString);

                	if (settingnamearray[i].equals(MAIL_SERVER))
                		stmnt.setString(1, globalSettings.getMail());
                	else 
                		if (settingnamearray[i].equals(MULTICATCHER))
                			stmnt.setString(1, globalSettings.getMulticatcher());
                	stmnt.executeUpdate();
                	stmnt.close();
                }

                if (stmnt != null)
                    stmnt.close();
                if (con != null)
                    con.close();
                con=null;
                return true;
         }
         catch (SQLException se)
         {
        	 log.error(se);
         return false;
         }
         
         catch (Exception e) 
         {
        	 log.error(e);
         return false;
         }
	
         finally
         {   
                 try
                 {               
                     if (stmnt != null)
                         stmnt.close();
                     if (con != null)
                         con.close();

                 }
                 catch(Exception e)
                 {
                     log.error(e);
	                 return false;
                 }               
                 con=null;
         }
	 }
    
    /**
     * Runs the interface-details script for one interface and parses its output into a
     * NetworkSettings. On success the setDisplaySafe flag is set true; any exception, including a
     * short output line, sets it false. A non-zero exit status leaves every field, that flag
     * included, as NetworkSettings starts with, and exceptions are logged rather than thrown.
     */
    public NetworkSettings getNetworkSettings(String interface_) throws Exception
    {
        log.debug("Entering getNetworkSettings");
        NetworkSettings     networkSettings = new NetworkSettings();
        Process             p = null;

        try {
            Runtime rt = Runtime.getRuntime();
            // An argument array runs the script directly with the interface as a single argument;
            // a null interface is passed as the text "null" by String.valueOf.
            String[] commandString = { INTF_EXE_DIR + INTF_GET_DETAILS, String.valueOf(interface_) };


            p = rt.exec(commandString);

            StreamReaderThread inSrt  = new StreamReaderThread(p.getInputStream());
            inSrt.start();
            StreamReaderThread errSrt = new StreamReaderThread(p.getErrorStream());
            errSrt.start();

            p.waitFor();
            if(p.exitValue() == 0) 
            {
                String line = inSrt.getString();
                // Same one-second retry as getInterfaces, for output the reader thread has not yet
                // collected.
                if (line.length() == 0) {
                    Thread.sleep(1000);
                    line = inSrt.getString();
                }
                log.debug("LINE: " + line);

                // output fields: interface|mac|ipv4|ipv6|gateway
                String[] details = line.split("\\|");
                // Five pipe-separated fields are expected; fewer raise
                // ArrayIndexOutOfBoundsException, caught below, and extra fields are ignored.
                // Example: a|b|c|d|e gives interface a, MAC b, IPv4 c, IPv6 d and gateway e. split
                // drops trailing empty strings, so a|b|c|d| with an empty gateway also leaves too
                // few elements.
                networkSettings.setInterfac(details[0]);
                networkSettings.setMacAddress(details[1]);
                networkSettings.setIpv4(details[2]);
                networkSettings.setIpv6(details[3]);
                networkSettings.setGateway(details[4]);
                networkSettings.setDisplaySafe(true);
            }
        }
        catch (Exception e) { 
            log.error(e);
            networkSettings.setDisplaySafe(false);
        }
        finally 
        {
            try 
            {
                if (p != null) {
                    p.getOutputStream().close();
                }
            } 
            catch(Exception e)
            {
            }
        }
        
        log.debug("Exiting getNetworkSettings");
        return networkSettings;
    }
    
    
    /**
     * Runs the configure script with interface, IPv4, IPv6 and gateway, waiting for it to finish
     * without examining its exit status or output. For eth1 only, it then reads the interface
     * details back and, when a third token is present, records it as the new catcher address in
     * CATCHER_ATTRIBUTES and in matching MC_AGENT rows. Returns true when no exception occurred,
     * otherwise logs the cause and returns false.
     */
    public boolean saveNetworkSettings(NetworkSettings networkSettings) throws SQLException, Exception 
    {
        
        String      interface_         = networkSettings.getInterfac();
        String      ip4Address         = networkSettings.getIpv4();
        String      ip6Address         = networkSettings.getIpv6();
        String      defaultGateway     = networkSettings.getGateway();
    
        Connection          con = null;
        PreparedStatement   stmnt = null;
        ResultSet           rs = null;
        Process             p = null;

        try 
        {        
             Runtime rt = Runtime.getRuntime();
             // Each value goes through String.valueOf, so a null field reaches the script as the
             // word null rather than as an empty argument.
             String[] commandString = { INTF_EXE_DIR + INTF_CONFIG_INTERFACE, String.valueOf(interface_),
                   String.valueOf(ip4Address), String.valueOf(ip6Address), String.valueOf(defaultGateway) };
             
             try {

                p = rt.exec(commandString);

                StreamReaderThread inSrt  = new StreamReaderThread(p.getInputStream());
                inSrt.start();
                StreamReaderThread errSrt = new StreamReaderThread(p.getErrorStream());
                errSrt.start();

                p.waitFor();
            }
            finally {
                try {
                    if (p != null)
                        p.getOutputStream().close();
                }
                catch(Exception ignore) {}
            }

            // Only eth1 triggers the read-back and database update; changes to any other interface
            // touch no table.
            if (interface_ != null && interface_.equals("eth1")) 
            {            	

                // Runs the details script again; p is reset first so the inner finally closes only
                // this second process.
                commandString = new String[] { INTF_EXE_DIR + INTF_GET_DETAILS, interface_ };
                
                p = null;
                try {

                    p = rt.exec(commandString);

                    StreamReaderThread inSrt  = new StreamReaderThread(p.getInputStream());
                    inSrt.start();
                    StreamReaderThread errSrt = new StreamReaderThread(p.getErrorStream());
                    errSrt.start();

                    p.waitFor();
                    if(p.exitValue() == 0) 
                    {
                        String      line     = inSrt.getString();
                        StringTokenizer     details = new StringTokenizer(line);
                        String value = "";
                        boolean valueFound = false;
                        // the new address is the third whitespace-separated token
                        for (int i = 0; i < 3; i++) {
                            // The loop keeps the last token read and sets valueFound only on the
                            // third; tokens are split on any whitespace. Example: output "A B C D"
                            // yields C, while "A B" leaves valueFound false and no table is
                            // changed.
                            if (details.hasMoreTokens()) {
                                value = details.nextToken();
                                if (i == 2) {
                                    valueFound = true;
                                }
                            }
                        }
                        if (valueFound) 
                        {
                            String queryString = "SELECT CATCHER_IP FROM CATCHER_ATTRIBUTES";
                            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
                            stmnt = con.prepareStatement(queryString);
                            rs = stmnt.executeQuery();
                            if(rs.next())
                            {
                                String oldIpAddress = rs.getString("CATCHER_IP");
                                // MC_AGENT rows are repointed only when a previous address is
                                // stored; an empty or null address skips that step, but
                                // CATCHER_ATTRIBUTES is still updated below.
                                if (oldIpAddress != null && oldIpAddress.length() > 0) 
                                {
                                    String updateAgentString = "UPDATE MC_AGENT SET CATCHER_IP = '" + value
                                              + "' WHERE CATCHER_IP = '" + oldIpAddress + "'";
                                    // The select's result set and statement are closed before the
                                    // variable is reused for the MC_AGENT update.
                                    rs.close();
                                    stmnt.close();
                                    stmnt = con.prepareStatement(updateAgentString);
                                    stmnt.executeUpdate();
                                }

                            }
                            // No WHERE clause, so every CATCHER_ATTRIBUTES row gets the new
                            // address, keeping the first row that the getters read in step.
                            String updateString = "UPDATE CATCHER_ATTRIBUTES SET CATCHER_IP = '" + value + "'";
                            // Closes whichever statement is current, the select or the MC_AGENT
                            // update, before preparing the final one; the result set stays open
                            // when the MC_AGENT step was skipped and is closed at the end.
                            stmnt.close();
                            stmnt = con.prepareStatement(updateString);
                            stmnt.executeUpdate();
                        }
                    }
                }
                finally {
                    try {
                        if (p != null) {
                            p.getOutputStream().close();
                        }
                    }
                    catch(Exception ignore) {}
                }
            }

            if (rs != null)
                rs.close();
            if (stmnt != null)
                stmnt.close();
            if (con != null)
                con.close();
            con=null;
            // Reached even when the configure script exited with an error, since only exceptions
            // lead to false.
            return true;
        }
        catch (Exception e) 
        {
            log.error(e);
            return false;
        }
        finally
        {   
            try
            {               
                if (rs != null)
                    rs.close();
                if (stmnt != null)
                    stmnt.close();
                if (con != null)
                    con.close();
            }
            catch(Exception e)
            {
                log.error(e);
                return false;
            }               
            con=null;
        }
        
    }
    
    /**
     * Returns CATCHER_COMMENT from the first CATCHER_ATTRIBUTES row, substituting a single space
     * when it is null or empty. On an error it logs and returns whatever was read before the
     * failure, usually null, instead of throwing.
     */
    public String getComments()  throws SQLException, Exception
    {
        Connection          con = null;
        PreparedStatement   stmnt = null;
        ResultSet           rs = null;
        String queryString = "SELECT CATCHER_COMMENT FROM CATCHER_ATTRIBUTES";
        String comments = null;

        try
        {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.prepareStatement(queryString);

            rs = stmnt.executeQuery();
            if (rs.next() )
            {
                comments = rs.getString(1);
            }

            // Example: a NULL column and an empty string both come back as " ", so the success
            // path never returns null or an empty string.
            if (comments == null || comments.length() == 0)
                comments = " ";
            rs.close();
            stmnt.close();
            con.close();
            con = null;
            return comments;
        }
        catch (SQLException se)
        {
            log.error(se);
            return comments;
        }
        catch (Exception e) 
        {
            log.error(e);
            return comments;
        }
        finally
        {   
            try
            {               
                if (rs != null)
                    rs.close();
                if (stmnt != null)
                    stmnt.close();
                if(con != null)
                    con.close();
                con=null;
            }
            catch(Exception e)
            {
                log.error(e);
            }               
        }
    }
    
    /**
     * Stores the comment in every CATCHER_ATTRIBUTES row and sets CATCHER_REGISTRATION_PENDING to
     * 1 in the same statement. Null is rejected with IllegalArgumentException before any database
     * work.
     */
    public void setComments(String comments) throws SQLException, Exception
    {
        if (comments == null)
        {
            throw new IllegalArgumentException("Illegal null parameter passed to setVariableValue");
        }
        // The limit counts Java chars: 1024 is accepted, 1025 is rejected, and the rejected text
        // is repeated in the exception message.
        if (comments != null && comments.length() > 1024)
        {
            throw new IllegalArgumentException(
                  "Illegal parameter value too long passed to setComments,comments=" + comments);
        }
        String commentsValue = comments;

        Connection			con = null;
        PreparedStatement   stmnt = null;
        String queryString = null;

        try
        {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            
            // The pending flag is set in the same statement as the comment, as saveCatcherSettings
            // does for the other attribute columns.
            queryString = "UPDATE CATCHER_ATTRIBUTES SET CATCHER_COMMENT=?" + " , CATCHER_REGISTRATION_PENDING = 1";
            stmnt = con.prepareStatement(queryString);
            stmnt.setString(1, commentsValue);
            stmnt.executeUpdate();

            stmnt.close();
            con.close();
            con = null;

        }
        catch (SQLException se)
        {
            log.error(se);
            throw se;
        }
        
        catch (Exception e) 
        {
            log.error(e);
            throw e;
        }
        finally
        {   
            try
            {               
                if (stmnt != null)
                    stmnt.close();
                if (con != null)
                    con.close();
                con = null;
            }
            catch(Exception e)
            {
                log.error(e);
            }
        }

    }

    
    /**
     * Yields one row per non-deleted destination and per default it holds: EXPORT_SETTING joins
     * LOOKUP rows of kind EXPORT_METHOD on METHOD to get a display name, and the outer join adds
     * the SYSTEM_SETTING row 24 or 25 whose value equals the destination ID. A destination without
     * a matching LOOKUP row is left out, one with no default gives a single row with a NULL
     * default_type, and one that is both defaults gives two rows.
     */
    private static final String LOC_LITE_LIST_SQL = 
    	"select e.ID, e.NAME, p.DISPLAY_VALUE, s.ID as default_type from " 
    	+ " LOOKUP p join EXPORT_SETTING e on e.METHOD = p.RETURN_VALUE and p.LOOKUP_VALUE = 'EXPORT_METHOD' and e.DELETED = 0"
    	+ " left outer join SYSTEM_SETTING s on e.ID = s.SETTING_VALUE and s.ID in (24,25) order by e.NAME";
    
    /**
     * These must match the SYSTEM_SETTING IDs written into LOC_LITE_LIST_SQL and the literals used
     * in getExportType.
     */
    private static final int VOD_DEFAULT_TYPE = 24;
    private static final int NON_VOD_DEFAULT_TYPE = 25;
    /**
     * Collapses the query rows into one ExportLocationLite per destination with both default flags
     * merged, then sorts the result. The HashMap drops the SQL ordering by name, so the final
     * order is whatever ExportLocationLite's compareTo defines. Returns an empty list when nothing
     * matches; only SQLException is logged here, other exceptions pass through unlogged.
     */
    public Collection<ExportLocationLite> getLocationLiteList() throws SQLException, Exception
    {
    	log.debug("Entering getLocationLiteList");
    	List<ExportLocationLite> locs = new ArrayList<ExportLocationLite>();
    	Map<Integer, ExportLocationLite> locmap = new HashMap<Integer, ExportLocationLite>();
    	Connection			con = null;
        PreparedStatement   stmnt = null;
        ResultSet           rs = null;
        
        try 
        {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.prepareStatement(LOC_LITE_LIST_SQL);
            rs = stmnt.executeQuery();
            if (rs != null)
            {
            	Integer id = null;
            	ExportLocationLite   loc = null;
            	// a location can appear once per default type it holds
            	while (rs.next()) {
            		// Example: destination 5 that is default for both gives rows (5, ..., 24) and
            		// (5, ..., 25); the first creates the object and sets the VOD flag, the second
            		// finds it in the map and sets the non-VOD flag.
            		id = new Integer(rs.getInt(1));
            		loc = locmap.get(id);
            		if (loc == null) {
            			loc = new ExportLocationLite();
            			loc.setId(id);
            			loc.setName(rs.getString(2));
            			loc.setMethod(rs.getString(3));
            		}
            		// getInt reads a NULL default_type as 0, which matches neither constant, so a
            		// destination with no default gets no flag.
            		int type = rs.getInt(4);
            		if (type == VOD_DEFAULT_TYPE) {
            			loc.setVodDefault(true);
            		} else if(type == NON_VOD_DEFAULT_TYPE) {
            			loc.setNonVodDefault(true);
            		}
            		// Putting an object that is already in the map has no further effect; the put
            		// matters only the first time an ID is seen.
            		locmap.put(id, loc);
            	}
            	locs = new ArrayList<ExportLocationLite>(locmap.values());
            	// Collections.sort needs ExportLocationLite to be Comparable, and the order comes
            	// entirely from its compareTo.
            	Collections.sort(locs);
            }
        }
        catch (SQLException e)
        {
        	// The message and cause are logged, with a full stack trace at debug level, before the
        	// exception is rethrown to the caller.
        	log.error(e.getMessage(), e);
        	log.debug(StringTools.stackTrace(e));
        	throw e;
        }
        finally 
        {
            try {
               if (rs != null)
               rs.close();
            }
            catch (Exception ignore) {}
            try {
               if (stmnt != null)
               stmnt.close();
           }
            catch (Exception ignore) {}
            try {
               if (con != null)
               con.close();
           }
            catch (Exception ignore) {}
            con = null;    
        }
    	return locs;
    }
}
