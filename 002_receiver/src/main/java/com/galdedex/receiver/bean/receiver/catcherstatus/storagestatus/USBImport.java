/*
 * Registers files picked from a configured USB directory as importable packages in the database.
 * One shared instance is built lazily. importSelected keeps the submitted form in a field that
 * insertInDB later reads for the bundle flag and the bundled name. It then either writes one
 * PACKAGE row per selected file or folder, or, for bundled non-VOD selections, writes one
 * IMPORT_FILES row per file under a shared package id and then a single PACKAGE row. The USB
 * directory is read from the USB_DEVICE system setting, and every selected path must resolve
 * inside it before it is written.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus;

import com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus.USBImportForm;
import com.galdedex.receiver.ui.util.DBUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class USBImport {

    /**
     * Single shared instance, created on first use by getInstance under the class lock.
     */
    private static USBImport usbImport = null;
    public String scheduleUpdated = "0";
    /**
     * Set by init, which getInstance calls exactly once, right after constructing the instance.
     */
    private boolean isInitialized = false;
    private static final Logger log = Logger.getLogger(USBImport.class);

    /**
     * Form from the latest importSelected call. insertInDB reads its bundle flag and bundled name,
     * so this field must be set before any insert. Because importSelected is synchronized, a
     * second request cannot replace it partway through an import.
     */
    private USBImportForm sform = null;

    /**
     * Both the null check and the creation run under the class lock, so concurrent first calls
     * still build only one instance.
     */
    public static synchronized USBImport getInstance() {
        if (usbImport == null) {
            usbImport = new USBImport();
            usbImport.init();
        }
        return usbImport;
    }

    private USBImport() {
        super();
    }

    private void init() {
        if (isInitialized) {
            return;
        }
        isInitialized = true;
    }

    /**
     * Returns 0 when the USB directory exists and has entries, 1 when it is missing or empty, and
     * 2 when no directory is configured. Errors are logged and give 1.
     */
    public int checkUSBExists() {
        int usbExists = 0;
        String queryString = "";
        String directory = "";
        File file = null;
        Connection dbcon = null;

        ResultSet rs = null;

        PreparedStatement stmnt = null;
        try {
            dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");

            // SETTING_VALUE is used unless it is null or empty, in which case DEFAULT_VALUE is
            // used. If there is no row, directory stays empty and the result is 2.
            queryString = "SELECT SETTING_VALUE,DEFAULT_VALUE FROM SYSTEM_SETTING WHERE NAME = 'USB_DEVICE'";
            stmnt = dbcon.prepareStatement(queryString);
            rs = stmnt.executeQuery();
            if (rs.next()) {
                directory = rs.getString("SETTING_VALUE");
                if (directory == null || directory.length() < 1) //if its not there in the System Settings.. use Default value
                {
                    directory = rs.getString("DEFAULT_VALUE");
                }
            }
            if (directory == null || directory.length() < 1) {
                usbExists = 2;  //no USB directory configured
            } else {
                file = new File(directory);
                // listFiles returns null for a path that is not a directory or cannot be read. So
                // a plain file, an unreadable directory and an empty directory all give 1.
                if (file.exists() && file.listFiles() != null && file.listFiles().length > 0) {
                    usbExists = 0;
                } else {
                    usbExists = 1; //USB is not plugged-in
                }
            }

            rs.close();

            stmnt.close();
            dbcon.close();
            dbcon = null;
        } catch (NamingException ne) {
            log.error(ne);
            usbExists = 1;
        } catch (SQLException se) {
            log.error(se);
            usbExists = 1;
        } catch (Exception e) {
            log.error(e);
            usbExists = 1;
        } finally {
            try {
                if (dbcon != null) {
                    dbcon.close();
                    dbcon = null;
                }

                if (rs != null) {
                    rs.close();
                    rs = null;
                }

                if (stmnt != null) {
                    stmnt.close();
                    stmnt = null;
                }

            } catch (Exception e) {
                log.error(e);
            }
        }
        return usbExists;
    }


    /**
     * Entry point for an import request. It casts the form to USBImportForm and routes the request
     * by package type and the bundle flag.
     */
    public synchronized void importSelected(ActionForm form) {

        this.sform = (USBImportForm) form;

        String packageType = sform.getPackageType();
        boolean isBundled = sform.isBundleCheck();

        log.debug("isBundled: " + isBundled);

        log.debug("packageType1: " + packageType);
        Collection slist = sform.getSelectionList();

        // Only a "nonvod" type with bundling checked takes the bundled path. Every other
        // combination registers packages one by one below.
        if (packageType.equals("nonvod") && isBundled == true) {
            importNonVodBundled(form);
        } else {
            String usbDirectory = getUSBDirectory();
            Iterator itr = slist.iterator();
            while (itr.hasNext()) {
                ImportSelectionValues val = (ImportSelectionValues) itr.next();
                String filePath = val.getFilePath();
                for (PackageFileDetails p : val.getPackageFileList()) {
                    String fileName = p.getFileName();
                    // The folder and the file name are joined with "/" whatever the platform
                    // separator is.
                    String fileToCompare = filePath + "/" + fileName;

                    // Both the folder and the joined file must resolve inside the USB directory. A
                    // failing file is logged and skipped, and the rest of the selection still
                    // runs.
                    if (!isWithinDirectory(usbDirectory, filePath) || !isWithinDirectory(usbDirectory, fileToCompare)) {
                        log.error("Path is outside the USB directory: " + fileToCompare);
                        continue;
                    }

                    // For any type other than "nonvod", the first file whose trimmed name does not
                    // end in ".tar" registers the whole folder once and ends that folder's loop.
                    // Files ending in ".tar" are registered on their own. Example: a "vod" folder
                    // listing a.tar, b.xml, c.tar gives a row for a.tar, then one for the folder,
                    // and c.tar is never reached. For "nonvod", every file gets its own row.
                    if (!fileName.trim().endsWith(".tar") && packageType.equals("nonvod") != true) {
                        this.insertInDB(filePath, "", packageType, null);
                        // No need to seek through all files in the folder
                        break;
                    } else {
                        insertInDB(filePath, fileName, packageType, null);
                    }
                }

            }
        }
    }

    /**
     * Handles a bundled non-VOD selection. Every selected file is recorded in IMPORT_FILES under
     * one random package id, and one PACKAGE row is then written with that same id.
     */
    private void importNonVodBundled(ActionForm form) {
        log.debug("inside importNonVodBundled....");

        this.sform = (USBImportForm) form;

        String packageType = sform.getPackageType();

        String packageId = "";
        String fileName = "";

        Connection conn = null;
        String queryString = "";
        PreparedStatement stmnt = null;

        UUID packageIdBinary = UUID.randomUUID();
        // The dash-free UUID is 32 hex characters, which UNHEX in the insert turns into a 16-byte
        // id.
        packageId = packageIdBinary.toString().replaceAll("-", "");

        Collection slist = sform.getSelectionList();

        String usbDirectory = getUSBDirectory();

        Iterator itr = slist.iterator();
        while (itr.hasNext()) {
            ImportSelectionValues val = (ImportSelectionValues) itr.next();
            String fileFolderPath = val.getFilePath();
            // A folder that resolves outside the USB directory is skipped whole, with none of its
            // files recorded.
            if (!isWithinDirectory(usbDirectory, fileFolderPath)) {
                log.error("Path is outside the USB directory: " + fileFolderPath);
                continue;
            }
            for (PackageFileDetails p : val.getPackageFileList()) {
                fileName = p.getFileName();
                String mainStr1 = fileFolderPath + "/" + fileName;
                if (!isWithinDirectory(usbDirectory, mainStr1)) {
                    log.error("Path is outside the USB directory: " + mainStr1);
                    continue;
                }
                // Each file opens and closes its own connection. A failed insert is logged, and
                // the loop moves on to the next file.
                try {
                    conn = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");

                    // The id and version 0 match the PACKAGE row that insertInDB writes for the
                    // bundle, which ties these file rows to it. The path itself is bound as a
                    // parameter.
                    queryString = "INSERT INTO IMPORT_FILES (PACKAGE_ID, PACKAGE_VERSION, FILE_PATH) VALUES (UNHEX('" + packageId + "'), 0, ?)";
                    log.debug("queryString for IMPORT_FILES: " + queryString);
                    stmnt = conn.prepareStatement(queryString);
                    stmnt.setString(1, mainStr1);
                    stmnt.executeUpdate();

                    stmnt.close();
                    conn.close();
                    conn = null;
                } catch (NamingException ne) {
                    log.error(ne);
                } catch (SQLException se) {
                    log.error(se);
                } catch (Exception e) {
                    log.error("Exception 1 caught!", e);
                } finally {
                    try {
                        if (stmnt != null) {
                            stmnt.close();
                        }
                        if (conn != null) {
                            conn.close();
                        }
                    } catch (Exception e) {
                        log.error("Exception 2 caught!", e);
                    }
                }
            }
            if (sform.isBundleCheck() != true) {
                insertInDB(fileFolderPath, fileName, packageType, packageId);
            }
        }
        // fileName still holds the last file of the last folder, or is empty if nothing was
        // listed. insertInDB replaces the name with the bundled name and blanks the path when
        // bundling is checked.
        if (sform.isBundleCheck()) {
            insertInDB("", fileName, packageType, packageId); //send blank string for file path
        }

    }

    /**
     * Writes one PACKAGE row. A given packageId is reused; a null or empty one is replaced by a
     * new random id. Failures are logged, not thrown, so callers cannot tell that a row was
     * missed.
     */
    private void insertInDB(String FilePath, String FileName, String packageType, String packageId) {
        log.debug("Inserting into DB >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        String packageName = FileName;
        int importType = 0;
        boolean isEncrypted = true;
        boolean isVod = true;
        long fileSize = -1;
        String packagePath = "";
        String product = "";
        int status = 1;

        Connection conn = null;
        String queryString = "";
        PreparedStatement stmnt = null;
        // An empty FileName resolves to the folder itself. That folder then registers with its own
        // path as the name and a path ending in a separator. Example: "/mnt/usb/pkg1" with ""
        // gives name "/mnt/usb/pkg1" and path "/mnt/usb/pkg1/", while "/mnt/usb/pkg1" with "a.tar"
        // gives name "a.tar" and path "/mnt/usb/pkg1/a.tar".
        File file = new File(new File(FilePath).getAbsolutePath() + File.separator + FileName);
        if (file.isDirectory()) {
            packagePath = FilePath + java.io.File.separator;
            packageName = FilePath;
        } else {
            packagePath = FilePath + java.io.File.separator + FileName;
            packageName = FileName;
        }
        boolean isBundled = this.sform.isBundleCheck();
        if (isBundled) {
            String tmp = "";
            // For bundles, the name shown in the form is made unique against existing PACKAGE
            // names, and the stored path is blank.
            packageName = verifyBundledPackageName(sform.getBundledPackageName());

            packagePath = ""; //set empty path
        }
        log.debug("packageName=" + packageName);
        // Only the exact type "vod" counts as VOD. Every other type is stored with product
        // "Non-VOD".
        if (packageType.equals("vod")) {
            isVod = true;
            product = "";
        } else {
            isVod = false;
            product = "Non-VOD";
        }

        // File.length returns 0 for a missing file, and its value for a directory is unspecified.
        fileSize = file.length(); //File Size calculation is done for all types of packages
        if (packageId == null || packageId.length() < 1) {
            UUID packageIdBinary = UUID.randomUUID();
            packageId = packageIdBinary.toString().replaceAll("-", "");
        }

        log.debug("packageId: " + packageId);
        log.debug("packageName: " + packageName);
        log.debug("importType: " + importType);
        log.debug("IS_VOD: " + isVod);
        log.debug("SIZE: " + fileSize);
        log.debug("PATH: " + packagePath);
        log.debug("PRODUCT: " + product);
        log.debug("STATUS: " + status);
        log.debug("packageType: " + packageType);

        try {
            conn = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");

            // Name and path are bound as parameters. The other values are literals: import type 0,
            // encrypted true, partial 2, status 1, and a receive time from the database's
            // sysdate().
            queryString = "INSERT INTO PACKAGE(ID, VERSION, NAME, TYPE, IMPORT_TYPE, IS_ENCRYPTED, IS_VOD, SIZE, PATH, RETRY_COUNT, ASSET_PROVIDER_ID, PRODUCT, PARTIAL, PACKAGE_ASSOCIATED, MOD_VOD10, RECEIVE_TIME, STATUS, EXPORTED, DELETE_INITIATED, ACK_PENDING) VALUES(UNHEX('" + packageId + "'), 0, ?, '" + "" + "', '" + importType + "', " + isEncrypted + ", " + isVod + ", " + fileSize + "," + "?, 0, '" + "" + "', '" + product + "', " + 2 + ", " + 0 + ", " + false + ", sysdate(), '" + status + "', " + false + ", " + 0 + ", " + 0 + ")";
            log.debug("queryString for PACKAGE: " + queryString);

            stmnt = conn.prepareStatement(queryString);
            stmnt.setString(1, packageName);
            stmnt.setString(2, packagePath);
            stmnt.executeUpdate();

            stmnt.close();
            conn.close();
            conn = null;
        } catch (NamingException ne) {
            log.error(ne);
        } catch (SQLException se) {
            log.error(se);
        } catch (Exception e) {
            log.error("Exception 1 caught!", e);
        } finally {
            try {
                if (stmnt != null) {
                    stmnt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                log.error("Exception 2 caught!", e);
            }
        }
        log.debug("Exiting from  insertInDB>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    }

    /**
     * Repeats the USB_DEVICE lookup from checkUSBExists, including the default-value fallback. It
     * returns an empty string when there is no row or the query fails, and isWithinDirectory then
     * accepts every path.
     */
    private String getUSBDirectory() {
        String directory = "";
        Connection dbcon = null;
        PreparedStatement stmnt = null;
        ResultSet rs = null;
        try {
            dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = dbcon.prepareStatement("SELECT SETTING_VALUE,DEFAULT_VALUE FROM SYSTEM_SETTING WHERE NAME = 'USB_DEVICE'");
            rs = stmnt.executeQuery();
            if (rs.next()) {
                directory = rs.getString("SETTING_VALUE");
                if (directory == null || directory.length() < 1) {
                    directory = rs.getString("DEFAULT_VALUE");
                }
            }
        } catch (Exception e) {
            log.error(e);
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
        return directory;
    }

    /**
     * Returns true when no base directory is configured, and false when a path cannot be
     * canonicalized. Canonical paths resolve ".." and symbolic links before comparing, so
     * "/mnt/usb/../etc" becomes "/mnt/etc" and is rejected for base "/mnt/usb".
     */
    private boolean isWithinDirectory(String baseDir, String path) {
        if (baseDir == null || baseDir.length() < 1) {
            return true;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // A separator is appended before the prefix test so that a sibling such as "/mnt/usb2"
            // does not match base "/mnt/usb". The base itself matches through the equality check.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            log.error(e);
            return false;
        }
    }

    /**
     * Returns the requested name unchanged if no package has it. Otherwise it returns the name
     * with one more than the highest numeric suffix in parentheses already in use. A lookup
     * failure returns an empty string.
     */
    private String verifyBundledPackageName(String bundledPackageName) {
        log.debug("Entering verifyBundledPackageName");

        Connection dbcon = null;

        ResultSet rs1 = null;
        ResultSet rs2 = null;

        PreparedStatement pstmt1 = null;
        PreparedStatement pstmt2 = null;

        String queryString1 = "";
        String queryString2 = "";
        String packageName = "";

        String maxcount = "";
        String leftMatch = "";
        String rightMatch = "";

        try {
            dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");

            queryString1 = "SELECT NAME FROM PACKAGE WHERE NAME = ?";
            log.debug("queryString1: " + queryString1);
            pstmt1 = dbcon.prepareStatement(queryString1);
            pstmt1.setString(1, bundledPackageName);
            rs1 = pstmt1.executeQuery();
            if (rs1.next()) {
                // The two patterns together select names that start with "name(" and end with ")",
                // such as "Movie(3)" for "Movie".
                leftMatch = bundledPackageName + "(%";
                rightMatch = bundledPackageName + "%" + ")";
                // SUBSTR is 1-based and reads everything just past "name(", then strips ")". For
                // "Movie" (5 letters), "Movie(7)" gives SUBSTR(NAME,7) = "7)", so the value is 7
                // and the new name is "Movie(8)"; "Movie(123)" counts as 123.
                queryString2 = "SELECT MAX(CAST(REPLACE(SUBSTR(NAME," + (bundledPackageName.length() + 2) + "),')','') AS UNSIGNED))as MAXVAL " + "FROM PACKAGE WHERE NAME LIKE ? AND NAME LIKE ?";
                log.debug("queryString2: " + queryString2);
                pstmt2 = dbcon.prepareStatement(queryString2);
                pstmt2.setString(1, leftMatch);
                pstmt2.setString(2, rightMatch);
                rs2 = pstmt2.executeQuery();
                if (rs2.next()) {
                    int count = 0;
                    maxcount = rs2.getString("MAXVAL");
                    try {
                        // If a name exists but has no suffixed copies, MAX gives SQL NULL.
                        // Integer.valueOf(null) then throws NumberFormatException, so the first
                        // copy becomes "name(2)".
                        count = Integer.valueOf(maxcount);

                        packageName = bundledPackageName + "(" + (count + 1) + ")";
                        log.debug("packageName: " + packageName);
                    } catch (NumberFormatException nfe) {
                        log.debug("Got a number format exception");
                        packageName = bundledPackageName + "(2)";
                    }
                }
            } else {
                packageName = bundledPackageName;
            }
            // rs2 and pstmt2 stay null when the name was not already taken, hence the null checks.
            rs1.close();
            if (rs2 != null) {
                rs2.close();
            }
            pstmt1.close();
            if (pstmt2 != null) {
                pstmt2.close();
            }
            dbcon.close();
            dbcon = null;
        } catch (NamingException ne) {
            log.error(ne);
        } catch (SQLException se) {
            log.error(se);
        } catch (Exception e) {
            log.error(e);
        } finally {
            try {
                if (dbcon != null) {
                    dbcon.close();
                    dbcon = null;
                }

                if (rs1 != null) {
                    rs1.close();
                    rs1 = null;
                }

                if (pstmt1 != null) {
                    pstmt1.close();
                    pstmt1 = null;
                }

                if (rs2 != null) {
                    rs2.close();
                    rs2 = null;
                }

                if (pstmt2 != null) {
                    pstmt2.close();
                    pstmt2 = null;
                }

            } catch (Exception e) {
                log.error(e);
            }
        }
        log.debug("Exiting verifyBundledPackageName : " + packageName);
        return packageName;
    }
}
