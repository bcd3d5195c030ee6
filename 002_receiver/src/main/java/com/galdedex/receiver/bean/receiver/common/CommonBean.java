/*
 * Serves the receiver's web pages from one shared instance. It writes HTML fragments (hidden form
 * fields, an error page, a template footer) and runs small lookups against the JNDI-bound database
 * for package, user and system settings. getInstance creates the single object on first use. The
 * DBConfig and PackageStore it holds are built lazily from the first credentials passed in and
 * reused afterwards. showEndingData copies a template file and splices in escaped hidden fields
 * from the request and from a name:value list. Each lookup opens its own connection, reads at most
 * one row, closes everything in finally, and turns naming and SQL failures into a logged error
 * plus a fallback return.
 */
package com.galdedex.receiver.bean.receiver.common;

import com.galdedex.receiver.backend.DBPackageAttributeStore;
import com.galdedex.receiver.backend.PackageStore;
import com.galdedex.receiver.ui.util.DBUtils;
import com.galdedex.receiver.ui.util.JSPUtil;
import com.galdedex.receiver.util.DBConfig;
import com.galdedex.receiver.util.PConstants;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CommonBean {

    /**
     * The single shared instance, created by getInstance and never replaced.
     */
    private static CommonBean cbean = null;

    /**
     * Guards init so repeated calls leave the bean unchanged.
     */
    private boolean isInitialized = false;

    private static final Logger log = Logger.getLogger(CommonBean.class);

    protected String defaultDb = "catcherng";

    /**
     * Passed unchanged to DBConfig.instance whenever the configuration is first built.
     */
    protected int defaultBrokerLog = 2;

    /**
     * Shared lazy configuration: whichever of getPackageStore or getDBConfig runs first creates
     * it, and the other reuses it, ignoring its own credentials.
     */
    private DBConfig m_dbConfig = null;

    /**
     * Built once by getPackageStore; it stays null after a failed build, so the next call tries
     * again.
     */
    private PackageStore m_pstore = null;

    /**
     * Fallback refresh time for users with no stored value or a stored 0.
     */
    private static int DEFAULT_REFRESH_TIME = 30;

    protected static int DEFAULT_ROWS_PER_TABLE = 10;

    /**
     * Log file path handed to DBConfig.instance for its pool.
     */
    private final String m_poolLog = "/opt/cms-dr/log/CommonBeanPool.log";

    /**
     * Synchronized so concurrent first callers cannot create two instances; init runs before the
     * instance is handed out.
     */
    public static synchronized CommonBean getInstance() {
        if (cbean == null) {
            cbean = new CommonBean();
            cbean.init();
        }
        return cbean;
    }

    /**
     * Default private constructor for singleton pattern
     */
    private CommonBean() {
    }

    /**
     * Marks the bean as initialized; does nothing on later calls.
     */
    private void init() {

        if (isInitialized) {
            return;
        }

        isInitialized = true;
    }

    /**
     * Writes the four session-related hidden inputs, each taken from a request attribute or,
     * failing that, a request parameter, plus a fixed field set to "None". Any exception is logged
     * and stops the remaining fields.
     */
    public void addHiddenFields(HttpServletRequest request, PrintWriter out) {
        String header = "    <input type=\"hidden\" name=\"";
        String middle = "\" value=\"";
        String end = "\">";
        try {
            out.println(header + "sessionId" + middle
                    + escapeAttribute(getAttributeOrParameter(request, "sessionId")) + end);
            out.println(header + "tabName" + middle
                    + escapeAttribute(getAttributeOrParameter(request, "tabName")) + end);
            out.println(header + "userId" + middle
                    + escapeAttribute(getAttributeOrParameter(request, "userId")) + end);
            out.println(header + "isAdmin" + middle
                    + escapeAttribute(getAttributeOrParameter(request, "isAdmin")) + end);
            out.println(header + "ptionSelected" + middle + "None" + end);
        } catch (Exception e) {
            log.error(e);
        }

    }

    /**
     * Turns the five HTML-special characters into entities so a value cannot break out of the
     * quoted attribute. A null value passes through String.valueOf and is written as the text
     * "null".
     */
    private static String escapeAttribute(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Request attributes take precedence over parameters of the same name. A non-String attribute
     * fails the cast; the exception is logged and null is returned without consulting the
     * parameter.
     */
    public String getAttributeOrParameter(HttpServletRequest request, String name) {
        String retVal = null;
        try {
            retVal = (String) request.getAttribute(name);
            if (retVal == null) {
                retVal = request.getParameter(name);
            }
        } catch (Exception ioe) {
            log.error(ioe);
        }
        return retVal;
    }


    /**
     * Writes each "name:value" entry of the given list to the page as a hidden field.
     */
    public void addHiddenFields(ArrayList properties, PrintWriter out) {
        String header = "    <input type=\"hidden\" name=\"";
        String middle = "\" value=\"";
        String end = "\">";
        try {
            // Each element must be a String, or the cast throws and the remaining entries are
            // skipped after logging.
            for (int i = 0; i < properties.size(); i++) {
                // StringTokenizer skips leading colons, so "::x" yields name "x" with an empty
                // value.
                StringTokenizer tok = new StringTokenizer((String) properties.get(i), ":");
                if (tok.hasMoreElements()) {
                    out.print(header + escapeAttribute(tok.nextToken()) + middle);
                    if (tok.hasMoreElements()) {
                        // nextToken("") switches to an empty delimiter set, returning the rest of
                        // the entry including the leading colon, which substring(1) drops.
                        // "mode:a:b" gives name "mode" and value "a:b"; "mode::b" gives value
                        // ":b".
                        out.println(escapeAttribute(tok.nextToken("").substring(1)) + end);
                    } else {
                        // Reached for entries like "name" or "name:", where nothing follows the
                        // name, so the value is empty.
                        out.println("" + end);
                    }
                }
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Writes a complete stand-alone HTML error page through the response writer. The message is
     * appended without escaping, and request is not used.
     */
    public void showInvalidPage(HttpServletRequest request, HttpServletResponse response,
            String message) {
        try {
            response.setContentType("text/html");
            PrintWriter out = response.getWriter();

            out.println("<HTML>");
            out.println("<HEAD>");
            out.println("<TITLE> Web Catcher - Invalid request</TITLE>");
            out.println("</HEAD>");
            out.println("<BODY>");
            out.println("<H3> The server could not process the request. Please go ");
            out.println("back and retry<BR>or call the Northwind Broadcast support team. ");
            out.println("Thank You for using </H3><BR> ");
            out.println("<H2>Northwind Broadcast WatchPoint CMS Receiver</H2><br><br>");
            out.println("Message is " + message);
            out.println("</BODY>");
            out.println("</HTML>");

        } catch (IOException ioe) {
            log.error(ioe);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * The showEndingData() method is responsible for writing the suffix content of the JSP page
     */
    public void showEndingData(HttpServletRequest request, PrintWriter out, String fileName) {
        String nextLine;
        BufferedReader br = null;

        try {
            FileReader fr = new FileReader(fileName);
            br = new BufferedReader(fr);

            boolean hiddenFieldsAdded = false;
            while ((nextLine = br.readLine()) != null) {
                out.println(nextLine);
                // The flag limits insertion to one occurrence even if the marker appears again.
                if (!hiddenFieldsAdded
                        && nextLine.indexOf("<!-- Add Hidden fields -->") > -1) {
                    addHiddenFields(request, out);
                    hiddenFieldsAdded = true;
                }
            }
        } catch (IOException ioe) {
            log.error(ioe);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }
    }

    /**
     * Same copy as the three-argument showEndingData, but at the marker the request fields are
     * followed by the name:value entries from properties.
     */
    public void showEndingData(HttpServletRequest request, PrintWriter out, String fileName,
            ArrayList properties) {
        String nextLine;
        BufferedReader br = null;

        try {
            FileReader fr = new FileReader(fileName);
            br = new BufferedReader(fr);
            boolean hiddenFieldsAdded = false;

            while ((nextLine = br.readLine()) != null) {
                out.println(nextLine);
                if (!hiddenFieldsAdded
                        && nextLine.indexOf("<!-- Add Hidden fields -->") > -1) {
                    addHiddenFields(request, out);
                    addHiddenFields(properties, out);
                    hiddenFieldsAdded = true;
                }
            }
        } catch (IOException ioe) {
            log.error(ioe);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }

    }

    /**
     * Returns the ID of the first PACKAGE row whose NAME matches as a hexadecimal string. It
     * returns null when no row matches or when any exception occurs.
     */
    public String getPackageId(String packageName) {
        ResultSet rs = null;
        String queryString = "";
        Statement stmnt = null;
        Connection con = null;
        String packageId = null;

        try {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.createStatement();
            // HEX() returns the package ID as a readable string
            rs = stmnt.executeQuery("select HEX(ID) AS ID from PACKAGE where NAME = '"
                    + JSPUtil.escape(packageName) + "'");

            if (rs.next()) {
                packageId = rs.getString("ID");
            }
        } catch (NamingException ne) {
            log.error(ne);
            return null;
        } catch (SQLException se) {
            log.error(se);
            return null;
        } catch (Exception e) {
            log.error(e);
            return null;
        } finally {
            // Resources close in reverse order of opening. An exception while closing is only
            // logged and does not change the returned value.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmnt != null) {
                    stmnt.close();
                }
                if (con != null) {
                    con.close();
                }
                rs = null;
                stmnt = null;
                con = null;
            } catch (Exception e) {
                log.error(e);
            }
        }
        return packageId;
    }

    /**
     * Returns the VERSION column of the first matching PACKAGE row as text. It returns null for no
     * match or any error.
     */
    public String getPackageVersion(String packageName) {
        ResultSet rs = null;
        String queryString = "";
        Statement stmnt = null;
        Connection con = null;
        String packageVersion = null;

        try {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.createStatement();
            rs = stmnt.executeQuery("select VERSION from PACKAGE where NAME = '"
                    + JSPUtil.escape(packageName) + "'");

            if (rs.next()) {
                packageVersion = rs.getString("VERSION");
            }
        } catch (NamingException ne) {
            log.error(ne);
            return null;
        } catch (SQLException se) {
            log.error(se);
            return null;
        } catch (Exception e) {
            log.error(e);
            return null;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmnt != null) {
                    stmnt.close();
                }
                if (con != null) {
                    con.close();
                }
                rs = null;
                stmnt = null;
                con = null;
            } catch (Exception e) {
                log.error(e);
            }
        }
        return packageVersion;
    }

    /**
     * Synchronized so only one PackageStore is built. The arguments are used only until the build
     * succeeds; later calls return the cached store whatever they pass. A null password throws on
     * toCharArray, is logged, and yields null.
     */
    public synchronized PackageStore getPackageStore(String defaultUser, String defaultPw, String defaultHost) {
        if (m_pstore == null) {
            try {
                if (m_dbConfig == null) {
                    m_dbConfig = DBConfig.instance(defaultUser, defaultPw.toCharArray(),
                            defaultHost, defaultDb, defaultDb, defaultBrokerLog, m_poolLog);
                }
                DBPackageAttributeStore attrStore = new DBPackageAttributeStore(defaultUser,
                        defaultPw.toCharArray(), defaultHost, defaultDb, defaultDb);
                String packageStoreRoots = m_dbConfig
                        .getProperty("PACKAGE_DIRECTORY");
                // Without a configured PACKAGE_DIRECTORY the store is rooted at "/".
                if (packageStoreRoots == null) {
                    packageStoreRoots = "/";
                }
                String maxImportString = m_dbConfig
                        .getProperty("SIMULTANEOUS_IMPORTS");
                // A missing or non-numeric SIMULTANEOUS_IMPORTS makes parseInt throw (null
                // included), so the store gets 0.
                int maxImports = 0;
                try {
                    maxImports = Integer.parseInt(maxImportString);
                } catch (NumberFormatException nfe) {
                    log.error(nfe);
                }
                m_pstore = new PackageStore(attrStore, packageStoreRoots, maxImports);

            } catch (SQLException sqle) {
                log.error(sqle);
            } catch (Exception e) {
                log.error(e);
            }
        }
        return m_pstore;
    }

    /**
     * Looks up the user's REFRESH_TIME setting through three joined tables and returns it as a
     * decimal string. With no row or a stored 0 it returns "30"; on any exception it returns null.
     */
    public String getRefreshTime(String username) {
        Connection dbcon = null;
        ResultSet rs = null;
        String queryString = "";
        PreparedStatement stmnt = null;
        int refreshTime = DEFAULT_REFRESH_TIME;

        try {
            dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");

            queryString = "select SETTINGS_FOR_USER.SETTING_VALUE from USER join USER_SETTING join SETTINGS_FOR_USER on USER.ID=SETTINGS_FOR_USER.USER_ID and USER_SETTING.ID=SETTINGS_FOR_USER.SETTING_ID where USER.LOGIN = ? and USER_SETTING.NAME = 'REFRESH_TIME'";
            stmnt = dbcon.prepareStatement(queryString);
            stmnt.setString(1, username);
            rs = stmnt.executeQuery();

            if (rs.next()) {
                // getInt reads SQL NULL as 0, so a null setting also falls back to the default
                // below.
                refreshTime = rs.getInt("SETTING_VALUE");

                if (refreshTime == 0) {
                    refreshTime = DEFAULT_REFRESH_TIME;
                }
            }

            rs.close();
            stmnt.close();
            dbcon.close();

        } catch (NamingException ne) {
            log.error(ne);
            return null;
        } catch (SQLException se) {
            log.error(se);
            return null;
        } catch (Exception e) {
            log.error(e);
            return null;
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
            } catch (Exception e) {
                log.error(e);
            }
        }

        return Integer.toString(refreshTime);
    }

    /**
     * Returns the system DISPLAY_NAME setting with " :" appended, ready to prefix a label. With no
     * row only the separator comes back, and on error null comes back without it.
     */
    public String getDisplayName() {
        Connection dbcon = null;
        ResultSet rs = null;
        String queryString = "";
        Statement stmnt = null;
        String displayName = "";

        try {
            dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = dbcon.createStatement();

            queryString = "select SETTING_VALUE from SYSTEM_SETTING where NAME = 'DISPLAY_NAME'";
            rs = stmnt.executeQuery(queryString);

            if (rs.next()) {
                displayName = rs.getString("SETTING_VALUE");
            }

            rs.close();
            stmnt.close();
            dbcon.close();
            // Nulling the connection after closing it keeps the finally block from closing it
            // again; rs and stmnt are still closed a second time there.
            dbcon = null;
        } catch (NamingException ne) {
            log.error(ne);
            return null;
        } catch (SQLException se) {
            log.error(se);
            return null;
        } catch (Exception e) {
            log.error(e);
            return null;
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
            } catch (Exception e) {
                log.error(e);
            }
        }
        return displayName + " :";
    }

    /**
     * Not synchronized, unlike getPackageStore. If DBConfig.instance throws (including a null
     * password), the failure is logged and null is returned, and a later call retries.
     */
    public DBConfig getDBConfig(String defaultUser, String defaultPw, String defaultHost) {
        if (m_dbConfig == null) {
            try {
                m_dbConfig = DBConfig.instance(defaultUser, defaultPw.toCharArray(), defaultHost,
                        defaultDb, defaultDb, defaultBrokerLog, m_poolLog);
            } catch (Exception e) {
                log.error(e);
            }
        }
        return m_dbConfig;
    }

    /**
     * Calls the database to find out if the exports are paused by Administrator.
     * 
     * @return true if the export is paused, false otherwise.
     */
    public boolean isExportPaused() {
        boolean result = false;
        String query = "select SETTING_VALUE from SYSTEM_SETTING where NAME = 'EXPORT_PAUSED'";
        ResultSet rs = null;
        PreparedStatement stmnt = null;
        Connection dbcon = null;
        try {
            dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = dbcon.prepareStatement(query);
            rs = stmnt.executeQuery();
            if (rs.next()) {
                // Only an exact match with PConstants.EXPORT_PAUSED counts as paused; a missing
                // row or any other value leaves the result false.
                if (rs.getInt(1) == PConstants.EXPORT_PAUSED.intValue()) {
                    result = true;
                }
            }

            // Close database connections
            rs.close();
            stmnt.close();
            dbcon.close();
            dbcon = null;
        } catch (NamingException ne) {
            log.error("Error getting the Jndi Context:" + ne);
            // Naming and SQL failures report "not paused". Other exceptions are not caught and
            // reach the caller after finally runs.
            return result;
        } catch (SQLException sqe) {
            log.error("Last query was:" + query, sqe);
            return result;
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
            } catch (SQLException sqe) {
                log.error(sqe.getMessage(), sqe);
            }
            dbcon = null;
            rs = null;
            stmnt = null;
        }
        return result;
    }

    /**
     * Calls the database to find out if the dependency flag is turned ON by the Administrator.
     * 
     * @return returns true if export dependency is on, this is a system wide switch
     */
    public boolean isExportDependencyON() {
        boolean result = false;
        String query = "select SETTING_VALUE from SYSTEM_SETTING where NAME = 'EXPORT_DEPENDENCY'";
        ResultSet rs = null;
        PreparedStatement stmnt = null;
        Connection dbcon = null;
        try {
            dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = dbcon.prepareStatement(query);
            rs = stmnt.executeQuery();
            if (rs.next()) {
                // Only a stored value of 1 turns the switch on; a missing row, any other value, or
                // a naming or SQL failure leaves it false.
                if (rs.getInt(1) == 1) {
                    result = true;
                }
            }

            // Close database connections
            rs.close();
            stmnt.close();
            dbcon.close();
            dbcon = null;
        } catch (NamingException ne) {
            log.error("Error getting the Jndi Context:" + ne);
        } catch (SQLException sqe) {
            log.error("Last query was:" + query, sqe);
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
            } catch (SQLException sqe) {
                log.error(sqe.getMessage(), sqe);
            }
            dbcon = null;
            rs = null;
            stmnt = null;
        }
        // The result is logged at info level on every return path that reaches here, including
        // after a caught failure.
        log.info("isExportDependencyON():" + result);
        return result;
    }
}
