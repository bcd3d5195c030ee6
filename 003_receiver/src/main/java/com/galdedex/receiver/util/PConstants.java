/*
 * Gathers the receiver's shared constants in one class. These include request parameter and action
 * names, display labels, SQL sort column names, and integer codes for package, transfer, export
 * and log states. Nested enums turn numeric satellite and multicast codes into message keys, and
 * return null for any code they do not list. Static helpers read a servlet request to find which
 * rows or packages a form selected: from the suffix of a parameter name, from a parameter's value,
 * or from one caret-separated parameter. The class keeps no mutable state, so the helpers work on
 * each request alone and can be called in any order.
 */
package com.galdedex.receiver.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public final class PConstants {

	/**
	 * The java:comp/env/ prefix is the standard JNDI environment context of a Java EE component,
	 * so this name is looked up through the container's naming context rather than as a plain
	 * global name.
	 */
	public static final String JNDI_DB_NAME = "java:comp/env/jdbc/catcherng";
	
    public static final String catcherId    = "id";
    public static final String catcherMethod  = "method";
	public static final String catcherName = "catcherName";
	public static final String catcherIp = "catcherIp";
	public static final String applications = "applications";

 
    public static final String ADI_XML = "ADI.XML";  // represents ADI XML
    public static final String ADI_DTD = "ADI.DTD";  // represents ADI DTD
    
    public static final String CABLELABS11    = "CABLELABS1_1";
    public static final String CABLELABS10    = "CABLELABS1_0";
    public static final String ADI13			    = "ADI1_3";	
    public static final String MOD13			    = "MOD1_3";	


    public static final String userAttribute  = "user";
    public static final String adminName      = "Admin";
    /**
     * Admin holds the string "1", not the text of adminName, so a check must use whichever of the
     * two matches the value being compared.
     */
    public static final String Admin          = "1";
  
    public static final String actionField         = "actionField";
    /**
     * sortField and actionSort both hold "sort". In the same way, searchField and ACTION_SEARCH
     * share "search", and defaultField and ACTION_DEFAULT share "default", so each pair cannot be
     * told apart by value.
     */
    public static final String sortField         = "sort";

    public static final String actionEdit          = "edit";
    public static final String actionUpdate        = "update";
    public static final String actionDelete        = "delete";
    public static final String actionRefresh        = "refresh";
    public static final String actionDeleteSelected = "delete_selected";
    public static final String actionDeleteAll = "delete_all";
    public static final String actionMoveToTop = "move_to_top";
    public static final String actionPause = "pause";
    public static final String actionUnPause = "unpause";
    public static final String actionCreate        = "create";
    public static final String actionSave          = "save";
    public static final String actionSort          = "sort";
    public static final String actionCancel        = "cancel";
    public static final String actionConfirm       = "confirm";
    public static final String actionSortAsc       = "ascending";
    public static final String actionSortDesc      = "descending";
    
    public static final String actionHideIncomingPackages = "hideIncomingPackages";
    public static final String actionUnHideIncomingPackages = "unHideIncomingPackages";
    
    /**
     * actionExport holds "actionExport", while ACTION_EXPORT further down holds "export", so the
     * two are not interchangeable when matching a request value.
     */
    public static final String actionExport = "actionExport";
    
    public static final String actionPage = "actionPage";

    /**
     * Used as the elementPrefix of getSelectedIds, this makes a parameter named "checkbox_42"
     * select row 42, because the helper appends "_" to the prefix.
     */
    public static final String rowLabelPrefix = "checkbox";

    public static final String actionChangeStatus = "changeStatus";    
    public static final int SLEEPTIME = 300000; 


    public static final String packageDeleted  = "DELETED";
    public static final String packageImported = "IMPORTED";
    public static final String packageExported = "EXPORTED";
    public static final String packageExportFailed = "EXPORT FAILED";
    public static final String exportSuccess = "SUCCESS";

    public static final String AMSRemoteHost = "NameServer";
    public static final int AMSPort = 80;
    
    // package status
    public static final int PACKAGE_STATUS_CATCHING       = 0;
    public static final int PACKAGE_STATUS_WAITING_TO_BE_IMPORTED     = 1;
    public static final int PACKAGE_STATUS_SPACE_ALLOCATED    = 2;
    public static final int PACKAGE_STATUS_IMPORTING    = 3;
    public static final int PACKAGE_STATUS_IMPORT_FAILED = 4;
    public static final int PACKAGE_STATUS_ON_DISK = 5;
    public static final int PACKAGE_STATUS_IN_QUEUE = 6;
    public static final int PACKAGE_STATUS_EXPORTING = 7;
    public static final int PACKAGE_STATUS_EXPORTED = 8;
    public static final int PACKAGE_STATUS_EXPORTED_WITH_ERRORS = 9;
    public static final int PACKAGE_STATUS_EXPORT_FAILED = 10;
    /**
     * No constant takes 11: the codes run 0 to 10 and then jump to 12. Code must not treat package
     * states as a dense range, for example by sizing or indexing an array by them.
     */
    public static final int PACKAGE_STATUS_DELETED = 12;
    
    /**
     * Several label names differ from their text: LOADING_STATUS reads "Importing", SENT_STATUS
     * reads "Exported", SENDING_STATUS reads "Exporting" and SEND_FAILED_STATUS reads "Export
     * Failed".
     */
    public static final String CATCHING_STATUS = "Catching";
    public static final String WAITING_TO_BE_IMPORTED_STATUS = "Waiting To Be Imported";
    public static final String LOADING_STATUS = "Importing";
    public static final String IMPORT_FAILED_STATUS = "Import Failed";
    public static final String ON_DISK_STATUS = "On Disk";
    public static final String SENT_STATUS = "Exported";
    public static final String IN_QUEUE_STATUS = "In Queue";
    public static final String SENDING_STATUS = "Exporting";
    public static final String SEND_FAILED_STATUS = "Export Failed";
    
    public static final String PAUSED_QUEUE_STATUS = "Paused";
    
    public static final String SEND_FAILED_FOR_DEPENDENCY = "Dependency Failure";
    public static final String SENT_WITH_ERRORS_STATUS = "Exported With Errors";
    public static final String RETRY_QUEUE_STATUS = "Retry";
    public static final String DELETED_STATUS = "Deleted";
    /**
     * PACKAGE_ASSOCIATED, PACKAGE_TOBE_DELETED, PACKAGE_ONCE_EXPORTED and PACKAGE_DELETE_STATUS
     * all equal 1, so a stored 1 means something only together with the field it was read from.
     */
    public static final int PACKAGE_ASSOCIATED=1;
	public static final int PACKAGE_TOBE_DELETED = 1;
    public static final int PACKAGE_ONCE_EXPORTED = 1;
	/**
	 * In numeric order, PACKAGE_PARTIAL_STATUS is 0, PACKAGE_DELETE_STATUS is 1 and
	 * PACKAGE_COMPLETE_STATUS is 2, which differs from the order they are declared in.
	 */
	public static final int PACKAGE_COMPLETE_STATUS = 2;
	public static final int PACKAGE_PARTIAL_STATUS = 0;
	public static final int PACKAGE_DELETE_STATUS = 1;

	public static final String PACKAGE_DELETE_VERB = "DELETE";
	public static final int EXPORT_DEPENDENCY_ON = 1;
	public static final int CONTAINS_VERB_DELETE = 1;
	public static final int PACKAGE_CABLELABS11_OR_MORE = 2;
	
    public static final String PROTOCOL_FTP = "ftp";
    public static final String PROTOCOL_HTTP = "http";

    //package content type names
    public static final String PACKAGE_TYPE = "package";
    public static final String TITLE_TYPE = "title";
    public static final String MOVIE_TYPE = "movie";
    public static final String POSTER_TYPE = "poster";
    public static final String PREVIEW_TYPE = "preview";
    public static final String AD_TYPE = "ad";
    /**
     * This type name contains a space, unlike the other content type names, so it cannot be split
     * out of a space-separated list.
     */
    public static final String BOXCOVER_TYPE = "box cover";
    public static final int PACKAGE_ACTIVE = 1;
    //package table field names
    public static final String PACKAGE_STATUS = "status";
    /**
     * PACKAGE_NAME is "packageName" and PACKAGE_PATH is "packagePath". The MulticatcherConstants
     * fields with the same names hold "packagename" and "packagepath", and servlet parameter names
     * are case-sensitive, so the two sets do not match each other.
     */
    public static final String PACKAGE_NAME = "packageName";
    public static final String PRODUCT = "product";
    public static final String ENCRYPTION_STATUS = "EncryptionStatus";
    public static final String PACKAGE_PATH = "packagePath";
    public static final String PACKAGE_SIZE = "packageSize";
    
    //sql clause variables for sorting
    public static final String SORT_BY_DATE = "receive_time";
    /**
     * Unlike the upper-case names here, SORT_BY_DATE is lower case. Further down, SORT_BY_LOGIN
     * holds "login" while SORT_BY_USERNAME holds "LOGIN", so a comparison that is meant to match
     * either must ignore case.
     */
    public static final String SORT_BY_PACKAGE = "NAME";
    public static final String SORT_BY_PRODUCT = "TYPE";  
    public static final String SORT_BY_STATUS = "STATUS";
    public static final String SORT_BY_USERNAME = "LOGIN"; 
    public static final String SORT_BY_FIRSTNAME = "FIRST_NAME";
    public static final String SORT_BY_LASTNAME = "LAST_NAME";
    public static final String SORT_BY_EMAIL = "EMAIL_ADDRESS";
    public static final String SORT_BY_ROLE = "ROLE";
    public static final String SORT_BY_CONTENT_SIZE = "SIZE";
    public static final String SORT_BY_ENCRYPTION = "IS_ENCRYPTED";
    
    /**
     * These are the short SQL forms. actionSortAsc and actionSortDesc hold "ascending" and
     * "descending", so a value taken from one set never equals its partner in the other without a
     * mapping step.
     */
    public static final String SORT_ASCENDING = "asc";
    public static final String SORT_DESCENDING = "desc";
    
    public static final String ACTION_SEARCH = "search"; 
    public static final String ACTION_DEFAULT = "default";
    public static final String ACTION_EXPORT = "export";
    
    //Default log level
    public static final int DEFAULT_BROKER_LOG = 2;

    public static final String TapeImport = "tapeimport";
    public static final String USBImport = "usbimport";
    public static final String DVDImport = "dvdimport";

    public static final String prevSort = "prevSort";
    public static final String prevSortOrder = "prevSortOrder";
    public static final String searchField = "search";
    public static final String defaultField = "default";

    /**
     * The L suffix makes this a long literal, so it can be passed to long-typed wait or sleep
     * parameters without a cast.
     */
    public static final long DEFAULT_TAR_FILE_WAIT_TIME = 30L;

    public static final String encryptedImage = "encrypted.gif";
    public static final String notEncryptedImage = "pix.gif";

    public static final String actionVerify = "verify";
    
   
    /**
     * Each constant pairs a numeric multicast status with a message key. The keys are read only
     * through the static lookup below.
     */
    public enum MulticastStatus {
		Initializing(1,"settings.network.multicaststatus.initializing"), 
		Connected(2,"settings.network.multicaststatus.connected"), 
		NotConnected(3,"settings.network.multicaststatus.notconnected");

		private int statusCode;
		private String key;

		MulticastStatus(int statusCode,String key) {
			this.statusCode = statusCode;
			this.key = key;
		}

		/**
		 * The switch tests literal codes rather than the statusCode field, so the numbers here
		 * must be kept in step with the constructor arguments above. A new constant also needs its
		 * own case. For example, 2 returns Connected.key, while 0 or 4 fall to default and return
		 * null.
		 */
		public static String getMulticastStatusKey(int statusCode) {
			switch (statusCode) {
			case 1:
				return Initializing.key;
			case 2:
				return Connected.key;
			case 3:
				return NotConnected.key;
			default:
				return null;
			}

		}

	}

	public interface MulticatcherConstants {
		public static final String PACKAGE_PATH = "packagepath";
		public static final String PACKAGE_ID = "packageid";
		public static final String PACKAGE_VERSION = "pkgVersion";
		public static final String PACKAGE_NAME = "packagename";
		public static final String CATCHER_IP_ADDRESS = "catcheripaddress";
		public static final String STATUS = "status";
		public static final String XML = "xml";
		public static final String OPTION_SELECTED = "optionSelected";
		public static final String XML_ELEMENT_PACKAGE_ROOT = "packageroot";
		public static final String XML_ELEMENT_PACKAGE_CONTENT = "packagecontent";
		public static final String XML_ELEMENT_XML_FILE_CONTENT = "xmlfilecontent";
		public static final String XML_ELEMENT_FILENAME = "filename";
		public static final String XML_ELEMENT_FILEPATH = "filepath";
		public static final String XML_ELEMENT_FILESIZE = "filesize";
		public static final String XML_ELEMENT_FILEDATE = "filedate";
		public static final String XML_ELEMENT_RESPONSE = "response";
		public static final String XML_ELEMENT_RESULT = "result";
		public static final String XML_ELEMENT_ERROR = "error";
		public static final String CTAG = "ctag";
		public static final String SESSION_ID = "sessionId";
		public static final String PACKAGE_CONTENT_LIST = "packagecontentlist";
		public static final String SHOW_PACKAGE_CONTENT_PAGE = "showpackagecontentpage";
		public static final String SHOW_XML = "showxml";
		/**
		 * PConstants.LOADING_STATUS is "Importing", but this member of the same name holds
		 * "Loading". A class implementing this interface sees "Loading" when it writes the bare
		 * name, so qualify it whenever the outer value is meant.
		 */
		public static final String LOADING_STATUS = "Loading";
		public static final String XML_FILE_PATH = "xmlfilepath";
		/**
		 * "UTF-8" is one of the standard charsets every Java platform must support, so lookups by
		 * this name do not fail with an unsupported-charset error.
		 */
		public static final String CHARSET_UTF_8 = "UTF-8";
		
	}

	public interface Metadata {
		public static final String SHOW_PACKAGE_CONTENT_PAGE = "showpage";
		/**
		 * SHOW_XML has the same value as MulticatcherConstants.SHOW_XML, but
		 * SHOW_PACKAGE_CONTENT_PAGE here is "showpage", not "showpackagecontentpage".
		 */
		public static final String SHOW_XML = "showxml";
		/**
		 * The pattern matches the form java.util.Date.toString produces, so SimpleDateFormat can
		 * parse such strings back. The EEE and MMM fields expect English day and month names, so
		 * parsing depends on the formatter's locale.
		 */
		public static final String PACKAGE_CONTENT_PAGE_DATE_FORMAT = "EEE MMM dd HH:mm:ss z yyyy";
	}

    public interface SNMPConstants {
        /**
         * Each OID below ends in ".0", which in SNMP addresses the single instance of a scalar
         * object rather than a table row.
         */
        public static final String HOST = "localhost";        
        public static final String COMMUNITY_PUBLIC = "public";
        public static final int SNMP_VERSION_1 = 1;
        	
    	//  catcherTransportDataRate
    	public static final String OID_CATCHER_TRANSPORT_INCOMING_DATA_RATE = "1.3.6.1.4.1.11021.86.3.1.10.0";
		// catcherTransportContentBytesReceived 
		public static final String OID_CATCHER_TRANSPORT_CONTENT_BYTES_RECEIVED = "1.3.6.1.4.1.11021.86.3.1.14.0";
		// catcherTransportContentBytesLost 
		public static final String OID_CATCHER_TRANSPORT_CONTENT_BYTES_LOST = "1.3.6.1.4.1.11021.86.3.1.15.0"; 
		// catcherTransportContentBytesRecovered 
		public static final String OID_CATCHER_TRANSPORT_CONTENT_BYTES_RECOVERED = "1.3.6.1.4.1.11021.86.3.1.16.0"; 
		// catcherTransportBackchannelStatus
		public static final String OID_CATCHER_TRANSPORT_BACK_CHANNEL_STATUS="1.3.6.1.4.1.11021.86.3.1.30.0";
		//catcherTransportMulticastStatus   
		public static final String OID_CATCHER_TRANSPORT_MULTICAST_STATUS="1.3.6.1.4.1.11021.86.3.1.31.0";
		//MIB Strings
		//catcherDVBSat DVB Mode           
		public static final String OID_CATCHER_DVB_MODE="1.3.6.1.4.1.11021.86.3.3.2.0";
		//catcherDVBSat DVB Modulation 
		public static final String OID_CATCHER_DVB_MODULATION="1.3.6.1.4.1.11021.86.3.3.3.0";
		//catcherDVBSat DVB FEC Rate 
		public static final String OID_CATCHER_DVB_FEC="1.3.6.1.4.1.11021.86.3.3.4.0";
		//catcherDVBSat DVB Roll Off  
		public static final String OID_CATCHER_DVB_ROLL_OFF="1.3.6.1.4.1.11021.86.3.3.5.0";
		//catcherDVBSat DVB Polarity   
		public static final String OID_CATCHER_DVB_POLARITY="1.3.6.1.4.1.11021.86.3.3.6.0";   
		//catcherDVBSat DVB Frequency 
		public static final String OID_CATCHER_DVB_FREQUENCY="1.3.6.1.4.1.11021.86.3.3.7.0";   
		//catcherDVBSat DVB Symbol Rate 
		public static final String OID_CATCHER_DVB_SYMBOL_RATE="1.3.6.1.4.1.11021.86.3.3.8.0";   
		//catcherDVBSat DVB PIDs  
		public static final String OID_CATCHER_DVB_PIDS="1.3.6.1.4.1.11021.86.3.3.9.0";         
		//catcherDVBSat DVB Has Lock
		public static final String OID_CATCHER_DVB_HAS_LOCK="1.3.6.1.4.1.11021.86.3.3.10.0";          
		                            
		                            
		//DVB Signal Strength Table 
		public static final String OID_CATCHER_DVB_SIGNAL_MIN="1.3.6.1.4.1.11021.86.3.3.12.0"; 
		public static final String OID_CATCHER_DVB_SIGNAL_MAX="1.3.6.1.4.1.11021.86.3.3.13.0"; 
		public static final String OID_CATCHER_DVB_SIGNAL_VALUE="1.3.6.1.4.1.11021.86.3.3.14.0"; 

		                            
		//DVB Signal Quality Table 
		public static final String OID_CATCHER_DVB_ES_NO_VALUE="1.3.6.1.4.1.11021.86.3.3.17.0"; 
		public static final String OID_CATCHER_DVB_BIT_ERROR_RATE_MAX="1.3.6.1.4.1.11021.86.3.3.18.0"; 
		public static final String OID_CATCHER_DVB_BIT_ERROR_RATE_VALUE="1.3.6.1.4.1.11021.86.3.3.19.0"; 
		public static final String OID_CATCHER_DVB_UNCORRECTED_BLOCKS_VALUE="1.3.6.1.4.1.11021.86.3.3.20.0"; 
		public static final String OID_CATCHER_DVB_UNCORRECTED_BLOCKS_CUMULATIVE="1.3.6.1.4.1.11021.86.3.3.21.0"; 
    }
    
   public enum SatelliteMode {
	   DvbS(1,"settings.satellite.mode.dvbs"), 
	   DvbS2(2,"settings.satellite.mode.dvbs2");

		private int statusCode;
		private String key;

		SatelliteMode(int statusCode,String key) {
			this.statusCode = statusCode;
			this.key = key;
		}

		/**
		 * Codes are tested as literals: 1 returns DvbS.key, 2 returns DvbS2.key, and any other
		 * value, including 0, returns null.
		 */
		public static String getSatelliteModeKey(int statusCode) {

			switch (statusCode) {
			case 1:
				return DvbS.key;
			case 2:
				return DvbS2.key;
			default:
				return null;
			}

		}
	}
   
   public enum SatelliteModulation {
	   PSKQ(4,"settings.satellite.modulation.qpsk"),
	   PSK8(8,"settings.satellite.modulation.8psk"),
	   PSK16(16,"settings.satellite.modulation.16apsk"),
	   PSK32(32,"settings.satellite.modulation.32apsk");

		private int statusCode;
		private String key;

		SatelliteModulation(int statusCode,String key) {
			this.statusCode = statusCode;
			this.key = key;
		}

		/**
		 * Each code equals the number written in its key. For example, 16 returns PSK16.key, while
		 * a code not listed, such as 12, returns null.
		 */
		public static String getSatelliteModulationKey(int statusCode) {

			switch (statusCode) {
			case 4:
				return PSKQ.key;
			case 8:
				return PSK8.key;
			case 16:
				return PSK16.key;
			case 32:
				return PSK32.key;
			default:
				return null;
			}

		}
	}
   

   
   
   public enum SatellitePolarity {
	   Horizontal(1,"settings.satellite.polarity.horizontal"), 
	   Vertical(2,"settings.satellite.polarity.vertical");

		private int statusCode;
		private String key;

		SatellitePolarity(int statusCode,String key) {
			this.statusCode = statusCode;
			this.key = key;
		}

		/**
		 * As in the other lookups, 1 gives Horizontal.key, 2 gives Vertical.key and any other code
		 * gives null.
		 */
		public static String getSatellitePolarityKey(int statusCode) {

			switch (statusCode) {
			case 1:
				return Horizontal.key;
			case 2:
				return Vertical.key;
			default:
				return null;
			}

		}
	}
   
   	/**
   	 * Collects the numeric suffix of every parameter named prefix plus "_". The list keeps the
   	 * order in which the request enumerates its names and is never null; with no matching
   	 * parameter it is empty.
   	 */
   	public static Collection getSelectedIds(HttpServletRequest request, String elementPrefix) {
		String rowLabel = elementPrefix + "_";
		Collection items = new ArrayList();
		Enumeration e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String paramName = (String)e.nextElement();
			if (paramName.startsWith(rowLabel)) {
				// new Long parses the suffix as a decimal number. A name such as "checkbox_x", or
				// a bare "checkbox_", throws NumberFormatException, which aborts the whole call
				// with no partial list.
				items.add(new Long(paramName.substring(rowLabel.length(), paramName.length())));
			}
		}
		return items;
	}    

/**
 * Unlike getSelectedIds, this parses each matching parameter's value, not its name. For example,
 * "row_1=17" yields 17.
 */
public static Collection getSelectedIdsParam(HttpServletRequest request, String elementPrefix) {
	String checkboxName = elementPrefix + "_";
	Collection items = new ArrayList();
	Enumeration enumeration = request.getParameterNames();
	while (enumeration.hasMoreElements()) {
		String paramName = (String)enumeration.nextElement();
		if (paramName.startsWith(checkboxName)) {
			// getParameter returns only the first value of a repeated parameter. A blank value
			// throws NumberFormatException from new Long.
			items.add(new Long(request.getParameter(paramName)));
		}
	}
	return items;
}

/**
 * Returns each matching suffix as a raw string without parsing. For example, "tag_abc" yields
 * "abc", and a bare "tag_" yields an empty string instead of failing.
 */
public static Collection getStringParams(HttpServletRequest request, String elementPrefix) {
	String rowLabel = elementPrefix + "_";
	Collection items = new ArrayList();
	Enumeration e = request.getParameterNames();
	while (e.hasMoreElements()) {
		String paramName = (String)e.nextElement();
		if (paramName.startsWith(rowLabel)) {
			items.add(paramName.substring(rowLabel.length(), paramName.length()));	
		}
	}
	return items;
}

/**
 * The prefix is fixed, and the whole parameter name is kept, prefix included. Callers must strip
 * "PACKAGE-ID_" themselves to recover the id.
 */
public static Collection getSelectedPkgDetails(HttpServletRequest request) {
	String rowLabel = "PACKAGE-ID_";
	Collection items = new ArrayList();
	Enumeration enumeration = request.getParameterNames();
	while (enumeration.hasMoreElements()) {
		String paramName = (String)enumeration.nextElement();
		if (paramName.startsWith(rowLabel)) { 
			items.add(paramName);
		}
	}
	return items;
}

/**
 * Reads one parameter holding ids joined by '^'. A missing or empty parameter gives an empty list,
 * never null.
 */
public  static Collection getPackageList(HttpServletRequest req)
{
    String selectedPackages = req.getParameter("selectedPackages"); 
    Collection packageList = new ArrayList(); 
    String packageId = null;
    
    if(selectedPackages != null && !selectedPackages.equals("")) { 
         // StringTokenizer skips empty tokens, so "7^^9^" yields ["7", "9"]. Leading, repeated and
         // trailing carets are ignored, and the ids stay unparsed strings.
         StringTokenizer tok = new StringTokenizer(selectedPackages, "^"); 
         while(tok.hasMoreTokens()) {
         packageId = (String)tok.nextToken(); 
         packageList.add(packageId); 
         } 
     }
     return packageList; 
}


public static final String noData =  "No data available";

// to be used for log type
public static final int IMPORT    = 1;
public static final int EXPORT    = 2;
public static final int PACKAGE_TRACK_ACTION_DELETE    = 3;
public static final int REMOVED_FROM_QUEUE = 4; 
/**
 * The log types IMPORT through REMOVED_FROM_QUEUE use 1 to 4, and the delete reasons from here on
 * reuse 1 to 8. A stored number can only be read correctly once its field is known.
 */
public static final int AUTO_EXPORT_DELETE = 1;
public static final int DELETE_FOR_SPACE = 2;
public static final int FORCED_DELETE = 3;
public static final int MANUAL_DELETE = 4;
public static final int IMPORT_FAIL_DELETE = 5;
public static final int EXPORT_PACKAGE_AND_DELETE = 6;
public static final int INVALID_PACKAGE_DELETE = 7;
public static final int PACKAGE_DELETE = 8;

public static final int REMOVED_FROM_QUEUE_TYPE_MANUAL = 0;
public static final int REMOVED_FROM_QUEUE_TYPE_AUTOMATIC = 1;

public static final int FAILURE = 0;   
/**
 * REMOVED_FROM_QUEUE_SUCCESS extends the same result scale as FAILURE, SUCCESS and IN_PROGRESS,
 * with 3 following 0, 1 and 2.
 */
public static final int SUCCESS = 1;
public static final int IN_PROGRESS = 2;
public static final int REMOVED_FROM_QUEUE_SUCCESS = 3;
public static final int IMPORT_TYPE_MANUAL = 0;   
public static final int IMPORT_TYPE_AUTOMATIC = 1;
/**
 * EXPORT_ACK_PENDING and SEND_EXPORT_ACK_ON both equal 1, but they belong to different settings.
 */
public static final int EXPORT_ACK_PENDING = 1;

public static final int SEND_EXPORT_ACK_ON = 1;
public static final int SEND_EXPORT_ACK_OFF = 0;

// Transfer Session Status 
public static final int TRANSFER_INPROGRESS = 0;   
public static final int TRANSFER_SUCCESS = 1;
public static final int TRANSFER_FAILURE = 2;
public static final int TRANSFER_MONITORED = 3;
public static final int TRANSFER_TOC_FAILURE = 4;
public static final int TRANSFER_DUPLICATE = 5;
public static final int TRANSFER_TOC_VALIDATION_FAILED = 6; 
public static final int CHUNKS_NOT_RECEIVED = 7; // when part of the chunks of content is not received  
public static final int TRANSFER_MONITOR_INPROGRESS = 8;

public static final String SORT_BY_LOGIN = "login";
public static final String SORT_BY_CATCHER = "catcher";
public static final String actionConfirmDelete = "confirmdelete";

// Transfer Detail Status
public static final int IMPORT_INPROGRESS = 6;   
/**
 * The import detail codes 6 to 8 reuse the numbers of TRANSFER_TOC_VALIDATION_FAILED,
 * CHUNKS_NOT_RECEIVED and TRANSFER_MONITOR_INPROGRESS. TRANSFER_DETAIL_* repeat 0 to 2 from the
 * session codes, so a value must be read against its own column.
 */
public static final int IMPORT_SUCCESS = 7;
public static final int IMPORT_FAILURE = 8;

public static final int TRANSFER_DETAIL_INPROGRESS = 0;   
public static final int TRANSFER_DETAIL_SUCCESS = 1;
public static final int TRANSFER_DETAIL_FAILURE = 2;

public static final int NORMAL_PACKAGE_TIME = 28800;
/**
 * HD_PACKAGE_TIME is 1.5 times NORMAL_PACKAGE_TIME, since 43200 equals 28800 times 1.5.
 */
public static final int HD_PACKAGE_TIME = 43200;

public static final String actionManualExport = "Manual Export";

/**
 * This int equals EXPORT_RETRY_IN_QUEUE.intValue() below, namely 2, for callers that work with
 * primitives.
 */
public static final int EXPORT_RETRY_INQUEUE = 2;
public static final String DEFAULT_USER = "ads";
public static final String DEFAULT_PWD = "<db-password>";
public static final String DEFAULT_DB = "catcherng";
public static final String DEFAULT_HOST = "localhost";

public static final int AUTO_EXPORT = 1;
public static final int MANUAL_EXPORT = 0;
/**
 * new Integer always creates a distinct object, so these must be compared with equals or intValue.
 * Using == against a boxed value from elsewhere, such as Integer.valueOf(0), is false even when
 * the numbers match.
 */
public static final Integer EXPORT_IN_QUEUE = new Integer(0);
public static final Integer EXPORT_IN_PROGRESS = new Integer(1);
public static final Integer EXPORT_RETRY_IN_QUEUE = new Integer(2);
public static final Integer EXPORT_SUCCESS = new Integer(3);
public static final Integer EXPORT_FAILED = new Integer(4);
public static final Integer EXPORT_SENT_WITH_ERRORS = new Integer(5);
public static final Integer EXPORT_RETRY_PAUSED = new Integer(6);
public static final Integer EXPORT_FAILED_FOR_DEPENDENCY = new Integer(7);
public static final Integer SET_TO_EXPORT_FAILED_FOR_DEPENDENCY = new Integer(8);
/**
 * EXPORT_UNPAUSED and EXPORT_IN_QUEUE both hold 0 but are separate objects on different scales.
 * The pause flag's 0 and 1 also overlap the export state numbers.
 */
public static final Integer EXPORT_UNPAUSED = new Integer(0);
public static final Integer EXPORT_PAUSED = new Integer(1);

public static final int ADI_EXPORT = 0;
public static final int FTP_EXPORT = 1;
public static final int SSH_EXPORT = 2;
public static final int MOUNTCOPY_EXPORT = 3;

// HTTP interface methods
public static final String ADI_METHOD = "ADI";
public static final String FTP_METHOD = "FTP";
public static final String SSH_METHOD = "SSH";
/**
 * These method names parallel ADI_EXPORT to MOUNTCOPY_EXPORT in order, 0 to 3. "Copy" is mixed
 * case while the others are upper case, so a case-sensitive match against "COPY" fails.
 */
public static final String COPY_METHOD = "Copy";

//buffer size
public static final int BUFFERSIZE = 512000;

// Date format
public static final String DATE_FMT = "%tY/%<tm/%<td %<tH:%<tM:%<tS.%<tL";
/**
 * DATE_FMT above is a java.util.Formatter pattern whose %<t parts reuse the previous argument, so
 * String.format(DATE_FMT, date) takes exactly one date. SIMPLEDATEFMT is a SimpleDateFormat
 * pattern with a quoted literal T and a Z offset such as +0000.
 */
public static final String SIMPLEDATEFMT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
}
