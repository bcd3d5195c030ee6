/*
 * Answers an agent's HTTP GET requests with UTF-8 XML documents. doGet gets a database connection
 * from JNDI, checks the rqst parameter against the eight supported request types, and checks the
 * session for every type but auth. It then hands the connection and the response writer to one
 * handler. Each handler starts from a "response" element that echoes the ctag and sessionId, and
 * writes it with sendIt. Failures are reported as error elements with a reason and an fm message;
 * no HTTP status is set here. The connection is opened and closed once per request, inside doGet.
 */
package com.galdedex.receiver.servlet;

import com.galdedex.receiver.backend.Capacity;
import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSetting;
import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSettingsManager;
import com.galdedex.receiver.bean.receiver.SystemSettings.SystemSettings;
import com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue.ExportQueue;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatus;
import com.galdedex.receiver.bean.receiver.common.CommonBean;
import com.galdedex.receiver.struts.exceptions.ExportInProgressException;
import com.galdedex.receiver.struts.exceptions.ExportInQueueException;
import com.galdedex.receiver.ui.util.AuthenticationRealm;
import com.galdedex.receiver.ui.util.DBUtils;
import com.galdedex.receiver.ui.util.DateUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Servlet whose fields are constants apart from one flag; per-request state such as the
 * connection, writer, session id and ctag is passed down to the handlers as arguments.
 */
public class MCAgentServlet extends HttpServlet {
	private static final Logger log = Logger.getLogger(MCAgentServlet.class);

	/** request types supported */
	public static final String RQST_DETAILS = "details";
	/**
	 * The rqst values must match exactly; isValidRequest and the dispatch chain in doGet each list
	 * them, so a new type has to be added in both places.
	 */
	public static final String RQST_SUMMARY = "summary";
	public static final String RQST_EXPORT = "export";
	public static final String RQST_DELETE = "delete";
	public static final String RQST_METADATA = "meta";
	public static final String RQST_AUTH = "auth";
	public static final String RQST_PACKAGE_CONTENT = "packagecontent";
	public static final String RQST_XML_CONTENT = "xmlcontent";


	/** parameters supported */
	public static final String P_REQUEST = "rqst";
	/**
	 * Besides naming the request parameter, this string is the attribute name under which
	 * getResponseElement echoes the session id.
	 */
	public static final String P_SESSION = "sessionId";
	public static final String P_PACKAGE = "package";
	/**
	 * The client's command tag; it is read before anything else so that even a database failure
	 * echoes it back.
	 */
	public static final String P_CTAG = "ctag";

	/** error reasons */
	public static final String ERROR_REASON_AUTHENTICATION = "AUTH";
	/**
	 * The reason values go into the "reason" attribute of an error element, and the fm attribute
	 * carries the readable text.
	 */
	public static final String ERROR_REASON_INTERNAL = "INTERNAL";
	public static final String ERROR_REASON_SESSION = "SESSION";
	public static final String ERROR_REASON_REQUEST = "REQUEST";

	/** status values and further error reasons */
	private static final String IN_QUEUE = "4";
	/**
	 * IN_PROGRESS and IDLE are what getImportStatus and getExportStatus return; UNKNOWN is
	 * returned when a non-SQL exception is caught there.
	 */
	public static final String IN_PROGRESS = "In Progress";
	public static final String IDLE = "Idle";
	public static final String UNKNOWN = "UNKNOWN";
	/**
	 * One reason per multi-package handler, so a client can tell which operation produced a
	 * per-package error.
	 */
	public static final String ERROR_REASON_EXPORT = "EXPORT";
	public static final String ERROR_REASON_DELETE = "DELETE";
	public static final String ERROR_REASON_METADATA = "META";
	public static final String ERROR_REASON_PACKAGE_CONTENT = "PACKAGECONTENT";
	public static final String ERROR_REASON_XML_CONTENT = "XMLCONTENT";

	// set systemCableLabs to 1.1 or higher
	private boolean systemCableLabs11OrMore = false;

	// access time must be within plus or minus the fudge factor.
	private static final long ACCESSTIME_FUDGEFACTOR = 10 * 1000;

	/**
	 * doGet adds "; charset=utf-8" to this, which matches the UTF-8 encoding that sendIt gives the
	 * XML output.
	 */
	private static final String CONTENT_TYPE = "text/xml";


	@Override
	public void init(ServletConfig config) throws ServletException {
		// Only the HttpServlet setup runs; reportMetaData later reads init parameters through
		// getInitParameter.
		super.init(config);
	}

	/**
	 * dispatch an agent request to the matching handler and write the xml response.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Starts as null so the outer finally can tell whether a connection was ever obtained
		// before closing it.
		Connection con = null;
		
		// The charset must be set before getWriter is called, or the writer would not encode with
		// UTF-8.
		response.setContentType(CONTENT_TYPE + "; charset=utf-8");
		PrintWriter out = response.getWriter();
		String ctag = request.getParameter(P_CTAG);

		try {
			
			try {
				// A null connection and a lookup exception both end the request with an INTERNAL
				// error and an empty session id; the finally block still runs.
				con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
				if (con == null) {
					reportInternalError(out, "", "Failed To Acquire DB.", ctag);
					return;
				}
			} catch(Exception e) {
				log.error(null, e);
				reportInternalError(out, "", e.getMessage(), ctag);
				return;
			}

			// The realm works on this request's connection, so it can only be used until the
			// finally block closes it.
			AuthenticationRealm authRealm = new AuthenticationRealm(con);

			String sessionId = request.getParameter(P_SESSION);
			String rq = request.getParameter(P_REQUEST);

			// check for a valid request
			if ((rq == null) || !isValidRequest(rq)) {
				// A missing or unknown rqst gets a REQUEST error before any session check, and the
				// rqst value is echoed in fm.
				reportInvalidRequest(out, sessionId, rq, ctag);
				return;
			}

			// check for a valid session
			if (!rq.equals(RQST_AUTH)
					&& ((sessionId==null) 
							|| !authRealm.isValidSession(sessionId, 
									request.getRemoteHost(), 
									request.getRemoteAddr()))) {
				// auth is the only type allowed without a session; for all others, a missing id or
				// one the realm rejects for this client's host and address gets a SESSION error.
				reportInvalidSession(out, sessionId, ctag);
				return;
			}

			// Any exception a handler lets escape becomes an INTERNAL error carrying the exception
			// message.
			try {
				// at this point the request is known to be good
				if (rq.equals(RQST_AUTH)) {
					// authenticate returns null on bad credentials; reportAuthentication turns
					// that into an AUTH error, and on success the new id is sent in the response's
					// sessionId attribute.
					sessionId = authenticate(authRealm, request, response);
					reportAuthentication(request, con, out, sessionId, ctag);
				} else if (rq.equals(RQST_DETAILS)) {
					reportDetails(request, con, out, sessionId, ctag);
				} else if (rq.equals(RQST_SUMMARY)) {
					reportSummary(request, con, out, sessionId, ctag);
				} else if (rq.equals(RQST_EXPORT)) {
					// The package parameter is a '^'-separated list; a null or empty value makes
					// exportPackages send a response with no children.
					String packageList = request.getParameter(P_PACKAGE);
					exportPackages(con, out, packageList, sessionId, ctag);
				} else if (rq.equals(RQST_DELETE)){
					String packageList = request.getParameter(P_PACKAGE);
					deletePackages(out, packageList, sessionId, ctag);
				} else if (rq.equals(RQST_METADATA)) {
					// Each '|' in the list is turned into '&' before the names are looked up, so
					// "a|b" is queried as "a&b"; metadata entries carry no separate version part.
					String packageList = request.getParameter(P_PACKAGE);
					// replace the '|' with '&'
					packageList = packageList.replace('|', '&');
					reportMetaData(con, out, packageList, sessionId, ctag);
				} else if (rq.equals(RQST_PACKAGE_CONTENT)) {
					// packageid may have the form "hexId|version"; reportPackageContent splits it.
					String packageId = request.getParameter("packageid");
					reportPackageContent(con, out, packageId, sessionId, ctag);
				} else if (rq.equals(RQST_XML_CONTENT)) {
				  // The path is checked against the configured package directories before the file
				  // is read.
				  String xmlFilePath = request.getParameter("xmlfilepath");
				  reportXmlContent(con, out, xmlFilePath, sessionId, ctag);
				}
			} catch (Exception e) {
				log.error(null, e);
				reportInternalError(out, sessionId, e.getMessage(), ctag);
			}
		}finally{
			// Runs on every path, including the early returns above, so each request gives its
			// connection back exactly once; close failures are ignored.
			if(con!=null){
				try{
					con.close();
					con=null;
				}catch(Exception hide){
				}
			}
		}
	}

	/**
	 * Nothing was set up outside of requests, so there is nothing to release.
	 */
	public void destroy() {}

	/**
	 * check to see if the request is valid.
	 */
	private boolean isValidRequest(String rq) {
		// Case-sensitive exact matches only; "Auth" or " auth" is rejected and logged as invalid.
		if (rq.equals(RQST_AUTH) || rq.equals(RQST_DETAILS)
				|| rq.equals(RQST_SUMMARY) || rq.equals(RQST_EXPORT)
				|| rq.equals(RQST_METADATA) || rq.equals(RQST_DELETE)
				|| rq.equals(RQST_PACKAGE_CONTENT) || rq.equals(RQST_XML_CONTENT)) {
			log.info("Valid request: " + rq);
			return true;
		} else {
			log.info("Invalid request: " + rq);
			return false;
		}
	}

	/**
	 * authenticate the credentials received via the http request.
	 *
	 * @param realm
	 *            the authentication realm to use.
	 * @param request
	 *            the http request containing the credentials.
	 * @return a new sessionId or null if authentication failed.
	 */
	private String authenticate(AuthenticationRealm realm,
			HttpServletRequest request, HttpServletResponse response) {
		// The credentials come as plain request parameters; a missing one is passed to the realm
		// as null.
		String login = request.getParameter("login");
		String pwd = request.getParameter("pwd");
		if (realm.authenticate(login, pwd)) {
			// The admin flag and the client's host and address are handed to the realm along with
			// the login when it creates the session.
			boolean isAdmin = realm.isAdministrator(login);
			return realm.establishSession(request.getRemoteHost(), request
					.getRemoteAddr(), isAdmin, login);
		} else {
			return null;
		}
	}

	/**
	 * send the message to the http output stream.
	 *
	 * @param out
	 *            outputStream for the http response.
	 * @param doc
	 *            in-memory dom representation of the xml response document.
	 * @throws IOException
	 */
	private void sendIt(PrintWriter out, Document doc) throws IOException {
		// Pretty-printed output with the declared encoding set to UTF-8, matching the response
		// content type.
		Format format = Format.getPrettyFormat();
		format.setEncoding("UTF-8");

		XMLOutputter xml = new XMLOutputter(format);

		// The document is written to the servlet's writer; each handler is built to call this
		// exactly once per request.
		xml.output(doc, out);
	}

	/**
	 * Prepares a response element. This method is called
	 * from all functions for sending responses.
	 *
	 * @param sessionId
	 *            current sessionId associated with this exchange.
	 * @param ctag
	 *            a string containing command parameters
	 */
	private Element getResponseElement(String sessionId, String ctag) {
		// response prologue
		Element response = new Element("response");
		// A null or empty ctag is written as an empty attribute, so every response has a ctag
		// attribute: for example ctag=null gives ctag="".
		if ((ctag!=null) && (ctag.length()>0)) {
			response.setAttribute("ctag",ctag);
		} else {
			response.setAttribute("ctag","");
		}
		// The same rule holds for the session id, so sessionId="" marks a response sent without a
		// valid session.
		if ((sessionId!=null) && (sessionId.length()>0)) {
			response.setAttribute(P_SESSION,sessionId);
		} else {
			response.setAttribute(P_SESSION,"");
		}
		return response;
	}

	/**
	 * Used by handlers whose body is a single element; the handlers that add one child per package
	 * build the root themselves and call sendIt directly.
	 */
	private void sendResponse(PrintWriter out, String sessionId, String ctag,
			Element element) throws IOException {
		// response prologue
		Element response = getResponseElement(sessionId, ctag);

		// base the main body on the supplied element.
		response.addContent(element);
		// The wrapper becomes the document root, so the payload element sits one level under
		// "response".
		Document doc = new Document(response);
		sendIt(out, doc);
	}

	/**
	 * Send the response document with the proper sessionId indicating success.
	 * This method also includes the summary.
	 *
	 * @param out
	 *            the output stream.
	 * @param sessionId
	 *            the sessionId for the new http session.
	 */
	private void reportAuthentication(HttpServletRequest request, Connection con, PrintWriter out,
			String sessionId, String ctag) throws IOException {
		// Both null and empty count as failed authentication; the error is sent with an empty
		// sessionId attribute.
		if ((sessionId == null) || (sessionId.length() == 0)) {
			Element error = new Element("error");
			error.setAttribute("reason",ERROR_REASON_AUTHENTICATION);
			error.setAttribute("fm","Authentication Failed");
			sendResponse(out, sessionId, ctag, error);
		} else {
			// After a login succeeds, the reply is the same catcher summary that the summary
			// request returns, now stamped with the new session id.
			reportSummary(request, con, out, sessionId, ctag);
		}
	}

	/**
	 * wrap an internal error inside the error message.
	 */
	private void reportInternalError(PrintWriter out, String sessionId,
			String msg, String ctag) throws IOException {
			// msg may come from getMessage() of any caught exception, so its text depends on that
			// exception.
			Element error = new Element("error");
			error.setAttribute("reason",ERROR_REASON_INTERNAL);
			error.setAttribute("fm",msg);
			sendResponse(out, sessionId, ctag, error);
	}

	/**
	 * send a well structured error message indicating a bad session.
	 */
	private void reportInvalidSession(PrintWriter out, String sessionId,
			String ctag) throws IOException {
			Element error = new Element("error");
			error.setAttribute("reason",ERROR_REASON_SESSION);
			// The rejected id is echoed, so a missing one shows as "Invalid Session:null".
			error.setAttribute("fm","Invalid Session:" + sessionId);
			sendResponse(out, sessionId, ctag, error);
	}

	/**
	 * send a well structured error message indicating a bad request.
	 */
	private void reportInvalidRequest(PrintWriter out, String sessionId,
			String rq, String ctag) throws IOException {
			Element error = new Element("error");
			error.setAttribute("reason",ERROR_REASON_REQUEST);
			// A missing rqst is shown as "Invalid Request:null".
			error.setAttribute("fm","Invalid Request:" + rq);
			sendResponse(out, sessionId, ctag, error);
	}

	/**
	 * get the imStatus String value based on the packageStatus code.
	 *
	 * @param packageStatus
	 *            the current packageStatus code.
	 * @return the imStatus value as a String.
	 */
	private String getPackageStatus(int packageStatus) {
		// The numeric STATUS column is turned into text by the StorageStatus singleton, so the
		// wording comes from there.
		return StorageStatus.getInstance().getPackageStatus(packageStatus);
	}

	/**
	 * report a list of all packages and their details (each detail in a
	 * package)
	 *
	 * @param out
	 *            outout http stream to co-ordinate.
	 * @param sessionId
	 *            current sessionId associated with this exchange.
	 * @param ctag
	 *              Command tag of request.
	 */
	private void reportDetails(HttpServletRequest request, Connection con, PrintWriter out,
			String sessionId, String ctag) throws IOException {
		// Sends the catcher summary element with a "packages" child holding one package element
		// per PACKAGE row.
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		try {
			// May throw SQLException from the import and export status queries; the catch below
			// turns it into an INTERNAL error.
			Element catcher  = getCatcherElement(request, con);
			
			// Rows with STATUS 12 are left out; the selected columns include every one that
			// getPackageElement reads by name.
			String queryString = "select HEX(ID) as ID , NAME, PRODUCT, IS_ENCRYPTED, STATUS,SIZE," +
			" PATH, RECEIVE_TIME,ASSET_PROVIDER_ID, PACKAGE_ASSOCIATED, PARTIAL, " +
					"EXPORTED,IS_VOD,VERSION,IMPORT_TYPE,PRODUCT, RETRY_COUNT, " +
					"VERSION_MAJOR, VERSION_MINOR from PACKAGE WHERE STATUS != 12";
			stmnt = con.prepareStatement(queryString);
			rs = stmnt.executeQuery();

			Element packages = new Element("packages");
			// The container is attached before the loop, so zero matching rows still give an empty
			// packages element.
			catcher.addContent(packages);

			while (rs.next()) {
				Element pkg = getPackageElement(rs);
				packages.addContent(pkg);
			}
			sendResponse(out, sessionId, ctag, catcher);
		} catch (Exception ex) {
			// The error is sent in place of the catcher element; nothing has been written yet when
			// the query or the element building fails.
			reportInternalError(out, sessionId, ex.getMessage(), ctag);
		} finally {
			// The result set is closed before its statement, and each close ignores its own
			// failure so the other still runs.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
			}
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ignore) {
				}
			}   
		}
	}
	
	private static String formatIPAddress(String ipAddress){
		InetAddress address = null;
		try{
			address = InetAddress.getByName(ipAddress);
			if (Inet6Address.class.isInstance(address))
				return "[" + address.getHostAddress() + "]";
		
			if (Inet4Address.class.isInstance(address))
				return address.getHostAddress();
			// Fallback when the address is neither IPv4 nor IPv6; the catch below returns the same
			// trimmed input when parsing fails.
			return ipAddress.trim();
		}catch(Exception e){
			log.error(null, e);
			return ipAddress.trim();
		}
	}
	
	/**
	 * Builds the catcher element shared by summary, details and auth: the server's IP address,
	 * display name, summed disk capacity, and import, export and overall status.
	 */
	private Element getCatcherElement(HttpServletRequest request, Connection con) throws SQLException {

		// These empty defaults stay in place if the settings lookup below fails, so the element is
		// still built.
		String displayName = ""; //Should be unique
		String ipAddress = "";

		try {
			// getLocalAddr is the server-side address that received the request, not the client's.
			ipAddress = formatIPAddress(request.getLocalAddr());
			log.debug("ipAddress : " + ipAddress);
			CatcherSettingsManager cSettingsManager = CatcherSettingsManager.getInstance();
			SystemSettings systemSetting = cSettingsManager.getSystemSettings();
			displayName = systemSetting.getDisplayName();
			log.debug("displayName : " + displayName);
		} catch (Exception e){
			// Only the message is logged; a settings failure does not stop the response.
			log.error(e.getMessage());
		}
		// catcher Element section
		Element catcher = new Element("catcher");
		// set the attribute
		catcher.setAttribute("ip-address",ipAddress);

		// display name section
		Element displayNameElement = new Element("display-name");
		displayNameElement.addContent(displayName);
		catcher.addContent(displayNameElement);

		// display capacity
		Element capacity = new Element("capacity");
		Element available = new Element("available");
		Element total = new Element("total");
		// The capacity is summed over every directory in the package directory setting.
		Capacity cap = getCapacity();

		// The numbers are written as plain decimal strings with no unit added here.
		available.addContent(Long.toString(cap.getAvailable()));
		total.addContent(Long.toString(cap.getTotal()));
		capacity.addContent(available);
		capacity.addContent(total);
		catcher.addContent(capacity);

		// display catcher operational status
		Element status = new Element("status");
		Element receiveSt = new Element("import");
		// The two status queries can throw SQLException, which leaves this method and is reported
		// by the caller as an INTERNAL error.
		receiveSt.addContent(getImportStatus(con));
		Element exportSt = new Element("export");
		exportSt.addContent(getExportStatus(con));
		Element overallSt = new Element("summary");
		// getSummaryStatus returns the constant "OK", so this child never varies.
		overallSt.addContent(getSummaryStatus());
		status.addContent(receiveSt);
		status.addContent(exportSt);
		status.addContent(overallSt);
		catcher.addContent(status);
		
		return catcher;
	}

	/**
	 * this method sends a summary response.
	 */
	private void reportSummary(HttpServletRequest request, Connection con, PrintWriter out,
			String sessionId, String ctag) throws IOException {

		try {
			// Any failure while building the element, including SQL errors from the status
			// queries, becomes an INTERNAL error.
			Element catcher  = getCatcherElement(request, con);
			sendResponse(out, sessionId, ctag, catcher);
		} catch (Exception ex) {
			reportInternalError(out, sessionId, ex.getMessage(), ctag);
		}
	}

	/**
	 * get the current capacity of this catcher server, summed over all
	 * configured package directories.
	 */
	private Capacity getCapacity(){
		// If the setting cannot be read, roots stays empty, the loop below runs zero times, and
		// the Capacity is returned as constructed.
		String roots = "";
		Capacity capacity = new Capacity();
		try {
			CatcherSettingsManager cManager = CatcherSettingsManager.getInstance();
			CatcherSetting cSetting = cManager.getCatcherSetting(CatcherSettingsManager.PACKAGE_DIRECTORY);
			roots = cSetting.getSettingValue();
		} catch (Exception e){
			log.error(e.getMessage());
		}
		// The setting is a ':'-separated list of directories; for example "/data/a:/data/b" adds
		// the totals of both. StringTokenizer skips empty pieces, so "/data/a::" counts only
		// /data/a.
		StringTokenizer tok = new StringTokenizer(roots, ":");
		while (tok.hasMoreTokens()) {
			String packageDir = tok.nextToken();
			// The same Capacity object both works out each directory's figures and holds the
			// running sums.
			capacity.setTotal(capacity.getTotal() + capacity.getCapacityTotal(packageDir));
			capacity.setAvailable(capacity.getAvailable() + capacity.getCapacityAvailable(packageDir));
		}

		return capacity;
	}

	/**
	 * get overall current import status. Each package will have an explicit
	 * status.
	 *
	 * @return the Idle or InProgress according to imStatus.
	 */
	private String getImportStatus(Connection con) throws SQLException {

		PreparedStatement stmnt = null;
		ResultSet rs = null;
		try {
			// Only whether any row with STATUS 0 exists matters: one or more gives In Progress,
			// none gives Idle.
			stmnt = con.prepareStatement("select STATUS from PACKAGE WHERE STATUS=0");
			rs = stmnt.executeQuery();
			if (rs.next()) {
				return IN_PROGRESS;
			} else {
				return IDLE;
			}
		} catch (SQLException ex) {
			// SQL failures go to the caller; any other exception is logged and the method falls
			// through to return UNKNOWN.
			throw ex;
		} catch (Exception e) {
			log.error(e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
			}
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ignore) {
				}
			}
		}
		return UNKNOWN;
	}

	/**
	 * get overall export status. Each package will have an explicit status.
	 *
	 * @return the Idle or InProgress according to imStatus.
	 */
	private String getExportStatus(Connection con) throws SQLException {

		PreparedStatement stmnt = null;
		ResultSet rs = null;
		try {
			// Same pattern as the import status, but keyed on STATUS 7.
			stmnt = con.prepareStatement("select STATUS from PACKAGE WHERE STATUS=7");
			rs = stmnt.executeQuery();
			if (rs.next()) {

				return IN_PROGRESS;
			} else {
				return IDLE;
			}
		} catch (SQLException ex) {
			throw ex;
		} catch (Exception e) {
			log.error(e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
			}
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ignore) {
				}
			}
		}
		return UNKNOWN;
	}



	/**
	 * get the current operational status of this Catcher server.
	 *
	 * @return a string indicating the status for the server.
	 */
	private String getSummaryStatus() {
		// return the current operational status.
		return "OK";
	}


	/**
	 * take a '^' delimited list of package names and queue each package
	 * for export.
	 *
	 * @param con
	 *            current jdbc connection for this request thread.
	 * @param out
	 *            printwriter to pass http response back to http client.
	 * @param packageList
	 *            list of packages to be exported.
	 * @param sessionId
	 *            the current sessionId for the http session.
	 * @param ctag
	 *              Command tag of request.
	 */
	private void exportPackages(Connection con, PrintWriter out,
			String packageList, String sessionId, String ctag) throws IOException {

		// prepare response header
		Element response = getResponseElement(sessionId, ctag);

		// A null or empty list gives a response with no children, which the client reads the same
		// way as a full success.
		if( packageList!=null && !packageList.equals("")){
			// Entries are split on '^' and each may be "name|version"; for example "pkgA|3^pkgB"
			// exports pkgA version 3 and pkgB with no version filter.
			StringTokenizer tok = new StringTokenizer(packageList,"^");
			// split takes a regular expression, so the pipe must be escaped; an unescaped "|"
			// would split at every character.
			final String NAME_VER_DELIMETER = "\\|";
			String version = null;

			while (tok.hasMoreTokens()){
				String packageName = tok.nextToken();
				// Reset for each entry so that a version from an earlier entry is never applied to
				// a later one.
				version = null;
				try {
					if (packageName.contains("|")) {
						// Extract the package name & version
						String[] nameAndVer = packageName.split(NAME_VER_DELIMETER);
						// Set package name & version
						packageName = nameAndVer[0];
						// split drops trailing empty strings, so "pkgA|" gives a one-element array
						// and the version stays null.
						if (nameAndVer.length > 1) {
							version = nameAndVer[1];
						}
					}
					// A false result adds an EXPORT error for this name and the loop goes on, so
					// one response can hold several errors.
					if(!addPackageToBeExported(con, packageName, version)){
						Element error = new Element("error");
						error.setAttribute("reason",ERROR_REASON_EXPORT);
						error.setAttribute("fm","Export Package:"+packageName + " failed.");
						response.addContent(error);
						log.error("MCAgent export package failed!, packageName = "+packageName);
					}

				}catch (Exception ex) {
					log.error(null, ex);
					Element error = new Element("error");
					error.setAttribute("reason",ERROR_REASON_EXPORT);
					// Only the two queue exceptions, matched by class name, pass their own message
					// to the client; any other failure gets the generic text.
					if (ex.getClass().getName().equals("com.galdedex.receiver.struts.exceptions.ExportInQueueException") || ex.getClass().getName().equals("com.galdedex.receiver.struts.exceptions.ExportInProgressException")) {
						error.setAttribute("fm", ex.getMessage());
					}
					else {
						error.setAttribute("fm", "Export Package:" + packageName + " failed.");
					}
					response.addContent(error);
			    }
			}
		}

		// Successful entries add nothing, so the response lists only the entries that failed.
		Document responseDocument = new Document(response);
		// write it to the http stream.
		sendIt(out, responseDocument);
	}

	/**
	 * Deletes each '^'-separated "name[|version]" entry: it resolves the package id and, when no
	 * version is given, the version from CommonBean, removes the package's export-queue rows, then
	 * deletes it through StorageStatus.
	 */
	private void deletePackages(PrintWriter out, String packageList, String sessionId, String ctag)  throws IOException {
		Element response = getResponseElement(sessionId, ctag);
		if( packageList!=null && !packageList.equals("")){
			StringTokenizer tok = new StringTokenizer(packageList,"^");
			final String NAME_VER_DELIMETER = "\\|";
			String packageVersion = null;
			// One ExportQueue instance serves every entry in the request.
			ExportQueue eq = new ExportQueue();
			while (tok.hasMoreTokens()){
				String packageName = tok.nextToken();
				packageVersion = null;
				try{
					if (packageName.contains("|")) {
						// Extract the package name & version
						String[] nameAndVer = packageName.split(NAME_VER_DELIMETER);
						// Set package name & version
						packageName = nameAndVer[0];
						if (nameAndVer.length > 1) {
							packageVersion = nameAndVer[1];
						}
					}
					StorageStatus st = StorageStatus.getInstance();
					// Get the packageId from the name
					CommonBean cb = CommonBean.getInstance();
					String packageId = cb.getPackageId(packageName);
					// Get the package version for the name
					if (packageVersion == null) {
						// When no version is given, the version CommonBean reports for the name is
						// used.
						packageVersion = cb.getPackageVersion(packageName);
					}
					// Queue rows are removed before the package is deleted; an exception from
					// either call is caught below and reported for this entry only.
					eq.removeRowsForPackage(packageId, 1);
					st.deletePackage(packageId, 4, packageVersion);
					log.info("MCAgent: delete package completed,  packageName = "+packageName);
				} catch(Exception ex) {
					log.error(null, ex);
					Element error = new Element("error");
					error.setAttribute("reason", ERROR_REASON_DELETE);
					// Only an ExportInProgressException passes its own message to the client;
					// other failures get the generic "Delete Package" text.
					if (ex.getClass().getName().equals("com.galdedex.receiver.struts.exceptions.ExportInProgressException")) {
						error.setAttribute("fm", ex.getMessage());
						log.error(ex.getMessage(), ex);
					}
					else {
						error.setAttribute("fm","Delete Package:"+packageName + " failed.");
					}
					response.addContent(error);
					log.error("MCAgent: delete package failed!, packageName = "+packageName);
				}
			}
		}
		Document responseDocument = new Document(response);
		sendIt(out, responseDocument);
	}

	/**
	 * For each '^'-separated name, looks up the package row, builds its package element, appends a
	 * copy of the XML root held in the package store for that id and version, and sends all
	 * results in one response.
	 */
	private void reportMetaData(Connection con, PrintWriter out,String packageList, String sessionId, String ctag) {
		Element response = getResponseElement(sessionId, ctag);
		// This outputter is used only to log the fetched element; the response itself goes through
		// sendIt.
		XMLOutputter outputter = new XMLOutputter();

		if (packageList != null && !packageList.equals("")) {
			StringTokenizer tok = new StringTokenizer(packageList, "^");
			while (tok.hasMoreTokens()) {
				String packageName = tok.nextToken();
				PreparedStatement stmnt = null;
				ResultSet rs = null;

				try {
					// The name is bound as a parameter and only the first row is read, so when
					// several non-12 rows share a name only one is reported, chosen by database
					// order.
					stmnt = con.prepareStatement("select HEX(ID) as ID ,VERSION, NAME, PRODUCT, IS_ENCRYPTED, STATUS,SIZE," +
							" PATH, RECEIVE_TIME,ASSET_PROVIDER_ID, PACKAGE_ASSOCIATED,PARTIAL, EXPORTED, " +
							"IS_VOD,VERSION,IMPORT_TYPE,PRODUCT, RETRY_COUNT, VERSION_MAJOR, VERSION_MINOR from PACKAGE WHERE STATUS != 12 AND NAME=?");
					stmnt.setString(1, packageName);
					rs = stmnt.executeQuery();
					Element packageElement = null;
					if (rs.next()) {
						packageElement = getPackageElement(rs);
						// ID is the HEX() text of the stored id, the same form getPackageElement
						// writes.
						String packageID = rs.getString("ID");
						long version = rs.getLong("VERSION");

						DOMBuilder builder = new DOMBuilder();
						CommonBean cBean = CommonBean.getInstance();
						// Servlet init parameters from the deployment configuration, passed as-is
						// to the package store lookup; each is null if not configured.
						String defaultUser=getInitParameter("DefaultUser");
						String defaultPw=getInitParameter("DefaultPw");
						String defaultHost=getInitParameter("DefaultHost");
						// DOMBuilder turns the W3C DOM element from the store into a JDOM element
						// so that it can be added to the response tree.
						Element adiElement = builder.build(cBean.getPackageStore(defaultUser, defaultPw, defaultHost).getRoot(packageID, version));
						log.info("adiElement=" + outputter.outputString(adiElement));

						// Detached from any parent and then cloned, so the package element gets
						// its own copy.
						adiElement.detach();
						packageElement.addContent((Element)adiElement.clone());
						response.addContent(packageElement);
					} else {
						// the package requested doesn't exists
						log.error("MCAgent: fetch meta-data for package which doesn't exist!, packageName = "+packageName);
						// A name with no matching row adds a META error and the loop moves on to
						// the next name.
						Element error = new Element("error");
						error.setAttribute("reason",ERROR_REASON_METADATA);
						error.setAttribute("fm","MetaData Package:" + packageName + " failed.");
						response.addContent(error);
					}
				} catch (Exception ex) {
					log.error("MCAgent: exception occurred during processing of meta-data request." , ex);
					Element error = new Element("error");
					error.setAttribute("reason", ERROR_REASON_METADATA);
					// Unlike the not-found case, this message includes the exception's toString so
					// the client sees the cause.
					error.setAttribute("fm", "MetaData Package:" + packageName + " failed, Exception occurred during processing = "+ (ex.toString()));
					response.addContent(error);
					log.error("MCAgent: exception during fetch meta-data for package!, packageName = "+packageName);
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (Exception ignore) {
						}
					}
					if (stmnt != null) {
						try {
							stmnt.close();
						} catch (Exception ignore) {
						}
					}
				}

			}// while loop for all the packageList
		}
			
			// The method declares no exceptions, so a failure while writing is swallowed here.
			try {
				Document responseDocument = new Document(response);
				sendIt(out, responseDocument);
			} catch(Exception ingore) {
			}
	}

	/**
	 * build a Package Details Element from the current row of a Package
	 * details resultset.
	 *
	 * @param rs
	 *            a Package resultset object.
	 * @throws SQLException
	 *             if there is a problem with the resultset.
	 */
	public Element getPackageElement(ResultSet rs) throws SQLException {
		// Reads the current row by column name, so every query that calls this must select ID,
		// VERSION, NAME, PATH, STATUS, SIZE, PRODUCT, IS_ENCRYPTED, RECEIVE_TIME, VERSION_MAJOR,
		// VERSION_MINOR and PACKAGE_ASSOCIATED.
		Element pkg = new Element("package");

		Element packageId = new Element("Id");
		// The id is the hex text produced by HEX(ID) in the calling query.
		packageId.addContent(rs.getString("ID"));
		pkg.addContent(packageId);

		Element packageVersion = new Element("pkgVersion");
		packageVersion.addContent(rs.getString("VERSION"));
		pkg.addContent(packageVersion);


		Element packageName = new Element("name");
		packageName.addContent(rs.getString("NAME"));

		pkg.addContent(packageName);

		Element packagePath = new Element("ppath");
		packagePath.addContent(rs.getString("PATH"));
		pkg.addContent(packagePath);

		Element packageStatus = new Element("status");
		// The numeric STATUS is shown as the text from getPackageStatus rather than as the raw
		// code.
		packageStatus.addContent(getPackageStatus(rs.getInt("STATUS")));
		pkg.addContent(packageStatus);

		Element packageSize = new Element("size");
		packageSize.addContent(rs.getString("SIZE"));
		pkg.addContent(packageSize);

		Element product = new Element("product");
		product.addContent(rs.getString("PRODUCT"));
		pkg.addContent(product);

		Element encrypted = new Element("encrypted");
		// Only the value 1 gives "true"; every other value, including 0 read from SQL NULL, gives
		// "false".
		if (rs.getInt("IS_ENCRYPTED") == 1) {
			encrypted.addContent("true");
		} else {
			encrypted.addContent("false");
		}
		pkg.addContent(encrypted);

		Element received = new Element("received");
		received.addContent(rs.getString("RECEIVE_TIME"));
		pkg.addContent(received);

		int version_major = rs.getInt("VERSION_MAJOR");
		int version_minor = rs.getInt("VERSION_MINOR");
		Element metaversion = new Element("metaversion");
		// Joins the two numbers with a dot, for example 1 and 2 give "1.2"; getInt reads SQL NULL
		// as 0, so missing values give "0.0".
		metaversion.addContent(String.format("%d.%d", version_major, version_minor));
		pkg.addContent(metaversion);

		Element associated = new Element("associated");
		// Same rule as encrypted: only 1 gives "true".
		if (rs.getInt("PACKAGE_ASSOCIATED")==1) {
			associated.addContent("true");
		} else {
			associated.addContent("false");
		}
		pkg.addContent(associated);
		return pkg;
	}

	/**
	 * add a specific package to the set of packages to be exported.
	 *
	 * @param con
	 *            current connection for this request thread.
	 * @param packageName
	 *            a package name to try to add.
	 * @return true if the package was added to the export queue false otherwise.
	 * @throws ExportInQueueException
	 */
	protected boolean addPackageToBeExported(Connection con, String packageName, String versionStr) throws ExportInProgressException, ExportInQueueException {
		// check to see if it is available for export
		// fetch the id from the database

		PreparedStatement stmnt = null;
		// Finds the package by name and optional version, reads its destination id from a system
		// setting, queues the export, then updates the package's STATUS; returns false at the
		// first step that finds nothing.
		ResultSet rs = null;

		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = Calendar.getInstance().getTime();
			String dateStr = "";
			try{
				dateStr = formatter.format(now);
			}catch(Exception e){
				log.error(e);
			}
			// The second placeholder is added only with a version, and the bind at parameter 2
			// below follows the same test, so the two must change together.
			String select = "select HEX(ID) AS ID, VERSION, IS_VOD from PACKAGE where NAME = ? "+
					"and STATUS != 12";
			if (versionStr != null) {
				select = select + " and VERSION = ?";
			}

			stmnt = con.prepareStatement(select);
			stmnt.setString(1, packageName);
			if (versionStr != null) {
				stmnt.setString(2, versionStr);
			}
			rs = stmnt.executeQuery();

			String id = "";
			String version = ""; //Optional. for multiple versions of a package
			boolean isVod = false;

			// Only the first matching row is used; no row returns false, which the caller reports
			// as an EXPORT error.
			if (rs.next()) {
				id = rs.getString("ID");
				version = rs.getString("VERSION");
				if (rs.getInt("IS_VOD")>0) {
					isVod = true;
				}
			} else {
				return false;
			}

			// The system setting ID is 24 when IS_VOD is positive and 25 otherwise; its
			// SETTING_VALUE is read as the integer destination id.
			String vodNonVodId = isVod?"24":"25";
			String destSql = "select SETTING_VALUE from SYSTEM_SETTING where ID = "+vodNonVodId;
			// The first result set and statement are closed before the variables are reused; the
			// finally block closes whichever pair is current.
			rs.close();
			stmnt.close();
			stmnt = con.prepareStatement(destSql);
			rs = stmnt.executeQuery();

			int destId = 0;
			// get operator for datacontainer
			if (rs.next()) {
				destId = rs.getInt("SETTING_VALUE");
			} else {
				// A missing setting row also returns false, before anything is queued.
				return false;
			}

			ExportQueue eq = new ExportQueue();
			// Queueing comes before the status update, so an ExportInProgressException or
			// ExportInQueueException from here leaves STATUS unchanged.
			eq.exportPackage(id, version, destId);

			// id is the hex text from the first query, turned back to binary by UNHEX; the version
			// condition is added only when a version was read.
			String updateString = "update PACKAGE set STATUS = '6' where ID = UNHEX('"+id+"')";
			if (version!=null && version.length()>0) {
				updateString += " and VERSION = "+version;
			}
			updateString += ";";
			log.debug(updateString);

			rs.close();
			stmnt.close();
			stmnt = con.prepareStatement(updateString);
			stmnt.executeUpdate();

			return true;

		} catch (SQLException sqle) {
			log.error(sqle.getMessage(), sqle);
			return false;
		} catch (ExportInProgressException ep) {
			log.error(ep.getMessage(), ep);
			throw ep;
		} catch (ExportInQueueException eq) {
			log.error(eq.getMessage(), eq);
			throw eq;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
			}
			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ignore) {
				}
			}
		}
	}
	
	/**
	 * Lists the directory recorded as PATH for the package, one packagecontent element per entry,
	 * under a packageroot element.
	 */
	private void reportPackageContent(Connection con, PrintWriter out, String packageId, String sessionId, String ctag) {
		log.debug("Looking package contents for packageId: "+ packageId);
		
		Element response = getResponseElement(sessionId, ctag); 
		String version = null;
		
		if (packageId != null && !packageId.isEmpty()) {
			// "hexId|version" is split here; "hexId|" keeps a null version because split drops the
			// trailing empty string.
			if (packageId.contains("|")){
				String []nameAndVer = packageId.split("\\|");
				packageId = nameAndVer[0];
				if (nameAndVer.length > 1) {  
					version = nameAndVer[1];
				}
 			}
			// null comes back when no row matches or the query fails; then no packageroot is added
			// and the response is sent without it.
			String packagePath = getPackagePath(con, packageId, version);
			if (packagePath != null && !packagePath.isEmpty()) {
				
				File contentDir = new File(packagePath);
				if (contentDir.isDirectory()){ //If it is not a valid directory, we should probably throw out an error
				
					// Only names are returned; they are sorted lexicographically so the listing
					// order is stable between calls.
					String[] contentDirList = contentDir.list();	
					Arrays.sort(contentDirList);
					
					Element packageRoot = new Element("packageroot");
					response.addContent(packageRoot);
	
					for (int i = 0; i < contentDirList.length; i++) {
						// Each entry, file or subdirectory, becomes one packagecontent element
						// built from its absolute path.
						File file = new File(contentDir.getAbsolutePath()+File.separator+contentDirList[i]);
						Element packageElement = getPackageContentElement(file);
						packageRoot.addContent(packageElement);
					}
				}
			}
		
			try {
				Document responseDocument = new Document(response);
				sendIt(out, responseDocument);
			} catch (Exception e) {
				log.debug("Exception while sending the response from reportPackageContent()");
			    e.printStackTrace();
			}
	    }
	}
	
	/**
	 * Describes one file entry: its name, absolute path, length in bytes, and last-modified time
	 * in the pattern shown.
	 */
	private Element getPackageContentElement(File f) {
		
		Element packageContent = new Element("packagecontent"); // Root element for the package
		
		Element filename = new Element("filename"); 
		filename.addContent(f.getName());
		packageContent.addContent(filename);
		
		Element filepath = new Element("filepath");
		filepath.addContent(f.getAbsolutePath());
		packageContent.addContent(filepath);
		
		Element filesize = new Element("filesize");
		filesize.addContent(( f.length() + ""));
		packageContent.addContent(filesize);
		
		Element modifieddate = new Element("filedate");
		// lastModified is epoch milliseconds; DateUtils formats it with a pattern like "Tue Mar 05
		// 14:02:11 UTC 2024".
		modifieddate.addContent(DateUtils.formatDate("EEE MMM dd HH:mm:ss z yyyy", f.lastModified()));
		packageContent.addContent(modifieddate);
		
		return packageContent;
	}
	
	/**
	 * Looks up PATH for a hex id with an optional version; returns the first row's path, or null
	 * when no row matches or any exception occurs.
	 */
	private String getPackagePath(Connection con, String packageId, String packageVersion){
		PreparedStatement stmnt = null;
		ResultSet rs = null;
		String packagePath = null;
		// An empty version string counts as no version, so the version condition and its bind are
		// left out together.
		boolean hasVersion = packageVersion != null && packageVersion.length() > 0;
		// The id arrives as hex text, so UNHEX converts it back for comparison with the binary ID
		// column.
		String sql = "select PATH from PACKAGE WHERE ID = UNHEX(?)";
		if (hasVersion) {
			sql += " and VERSION = ?";
		}
		sql += ";";
	
		try{
			stmnt = con.prepareStatement(sql);
			stmnt.setString(1, packageId);
			if (hasVersion) {
				stmnt.setString(2, packageVersion);
			}
			rs = stmnt.executeQuery();
			if (rs.next()) {
				packagePath = rs.getString(1); 
			}
		}catch(SQLException sqle){
			// Errors are only logged; the caller sees null, the same as for an unknown id.
			log.error(sqle);
		}catch(Exception e){
			log.error(e);
		}finally{
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
			}

			if (stmnt != null) {
				try {
					stmnt.close();
				} catch (Exception ignore) {
				}
			}
		}

		return packagePath;
	}

  /**
   * Sends the parsed content of one XML file, but only if the path names an existing regular file
   * inside a configured package directory.
   */
  private void reportXmlContent(Connection con, PrintWriter out, String xmlFilePath, String sessionId, String ctag) {

    log.debug("Entering reportXmlContent");

    log.debug("Xml File Path: " + xmlFilePath);

    Element response = getResponseElement(sessionId, ctag);

    if (xmlFilePath != null && !xmlFilePath.isEmpty()) {

      File contentDir = new File(xmlFilePath);
      // A path that fails any check gives a response with no packageroot element.
      if (contentDir.isFile() && contentDir.exists() && isInPackageDirectory(contentDir)) { 

          Element packageRoot = new Element("packageroot");
          response.addContent(packageRoot);

            // The parsed root element is nested under packageroot.
            Element xmlElement = getXmlFileContentElement(contentDir);
            packageRoot.addContent(xmlElement);
      }

      try {
        Document responseDocument = new Document(response);
        sendIt(out, responseDocument);
      } catch (Exception e) {
        log.debug("Exception while sending the response from reportXmlContent()");
        e.printStackTrace();
      }
    }
  }

  /**
   * check that a file lies inside one of the configured package directories.
   */
  public static boolean isInPackageDirectory(File file) {
    // Returns true when the file's canonical path starts with one of the ':'-separated package
    // directories, also in canonical form; a settings failure or a null value returns false.
    String roots = null;
    try {
      CatcherSetting cSetting = CatcherSettingsManager.getInstance().getCatcherSetting(CatcherSettingsManager.PACKAGE_DIRECTORY);
      roots = cSetting.getSettingValue();
    } catch (Exception e) {
      log.error(e.getMessage());
    }
    if (roots == null) {
      return false;
    }
    try {
      // Canonical paths resolve "." , ".." and symbolic links, so "/data/pkg/../etc/x.xml" is
      // compared as "/data/etc/x.xml".
      String filePath = file.getCanonicalPath();
      StringTokenizer tok = new StringTokenizer(roots, ":");
      while (tok.hasMoreTokens()) {
        String rootPath = new File(tok.nextToken()).getCanonicalPath();
        if (!rootPath.endsWith(File.separator)) {
          // The trailing separator stops a root such as "/data/pkg" from matching
          // "/data/pkg2/file.xml".
          rootPath = rootPath + File.separator;
        }
        if (filePath.startsWith(rootPath)) {
          return true;
        }
      }
    } catch (IOException e) {
      // An I/O error while resolving a path ends the check with false.
      log.error(e);
    }
    return false;
  }

  /**
   * Parses the file with JDOM and returns its root element detached from the parsed document;
   * returns null if parsing or reading fails.
   */
  private Element getXmlFileContentElement(File xmlFile) {

    log.debug("Entering getXmlFileContentElement()");

    Element rootElement = null;
    Document doc = null;
 
    try {
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities or load external DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Builds the whole document in memory, so the file size sets the memory use.
        doc = builder.build(xmlFile);
        rootElement = doc.getRootElement();
        // A JDOM element that still has a parent cannot be added to another tree, so the root is
        // detached before the caller adds it.
        rootElement.detach();
    } catch (JDOMException e) {
      // Parse and I/O errors are printed only, and null is returned.
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    log.debug("Exiting getXmlFileContentElement()");

    return rootElement;
  }

}
