/*
 * Represents one received package as a row of the PACKAGE table plus its list of AssetInfo
 * objects, and performs that row's database reads and writes, ADI.XML parsing, export-path
 * building and removal from disk. Fields are filled from a ResultSet by set(ResultSet), copied
 * from another Package, or derived by parseXml from the package's ADI.XML, which also picks the
 * package and title assets. SQL text is built by hand: colVal and the sqlVal overloads turn each
 * field into a literal, and a negative number raises NullPointerException so that insert and
 * update leave that column out. Each SELECT loop sleeps DB_WAIT_SEC seconds and retries on
 * SQLTransientException, rethrows other SQLExceptions, and frees its DBManager in a finally block.
 * Export and removal read their settings through two Settings lookups and record outcomes through
 * PackageTrack and the notification queue.
 */
package com.galdedex.receiver.daemon;

import com.galdedex.receiver.database.DBManager;
import com.galdedex.receiver.notification.NotificationDB;
import com.galdedex.receiver.resources.Messages;
import com.galdedex.receiver.util.DBConfig;
import com.galdedex.receiver.util.ReceiverEnums;
import com.galdedex.receiver.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTransientException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A package and its assets, stored in the PACKAGE table.
 */
public class Package {

    /**
     * Table and column names passed to the two Settings lookups declared below.
     * NONVOD_EXPORT_ADD_VERSION_PATH and PACKAGE_DIRECTORY are the system setting names this class
     * reads.
     */
    private static final String SYSTEM_SETTING = "SYSTEM_SETTING";
    private static final String EXPORT_SETTING = "EXPORT_SETTING";
    private static final String NONVOD_EXPORT_ADD_VERSION_PATH = "NONVOD_EXPORT_ADD_VERSION_PATH";
    private static final String NAME = "NAME";
    private static final String SETTING_VALUE = "SETTING_VALUE";
    private static final String PACKAGE_DIRECTORY = "PACKAGE_DIRECTORY";
    /**
     * Directory used by notifyDelete to measure free space when the PACKAGE_DIRECTORY system
     * setting is missing.
     */
    private static final String DEFAULT_DIRECTORY =
            "/srv/vol1/packages";
    private static final String ID = "ID";
    /**
     * Column names read per export id from EXP_SETTING. getExportDir reads LOCATION, and
     * getExportArgs passes the others to the export script in a fixed order.
     */
    private static final String REMOTE_HOST = "REMOTE_HOST";
    private static final String LOCATION = "LOCATION";
    private static final String LOGIN = "LOGIN";
    private static final String PASSWORD = "PASSWORD";
    private static final String PROTOCOL = "PROTOCOL";
    private static final String PORT = "PORT";
    private static final String EXEC_COMMAND = "EXEC_COMMAND";

    /**
     * SYS_SETTING is queried by setting name alone. EXP_SETTING is queried with an export id plus
     * a column name, as in EXP_SETTING.getString(exportId, LOCATION).
     */
    private static final Settings SYS_SETTING =
            new Settings(SYSTEM_SETTING, NAME, SETTING_VALUE);
    private static final Settings EXP_SETTING =
            new Settings(EXPORT_SETTING, ID);

    /**
     * ADI_XML is the file that parseXml parses and getMetadata reads, located directly inside the
     * package directory.
     */
    public static final String ADI_XML = "ADI.XML";
    public static final String ADI_DTD = "ADI.DTD";
    public static final String ADI_XSD = "ADI.xsd";
    public static final String CHANGE_XML = "CHANGE.XML";
    public static final String CHANGE_DTD = "CHANGE.DTD";

    /**
     * Values of the TYPE column. parseAdi2 always sets TYPE_VOD20, and parseAdi falls back to the
     * same text as TYPE_ADI13. getExportDir builds provider/name paths for TYPE_VOD10 and
     * TYPE_ADI13, and providerId/assetId paths for the other VOD types.
     */
    public static final String NON_VOD = "Non-VOD";
    public static final String TYPE_ADI13 = "ADI 1.3";
    public static final String TYPE_VOD10 = "CableLabsVOD1.0";
    public static final String TYPE_VOD11 = "CableLabsVOD1.1";
    public static final String TYPE_VOD20 = "CableLabsVOD2.0";

    /**
     * getFiles skips files named KEY_FILE at every depth. getExportArgs strips a trailing UENC_EXT
     * or ENC_EXT from the file path and passes that extension as the script option.
     */
    public static final String KEY_FILE = ".key";
    public static final String ELTK_FILE = "/opt/cms-dr/etc/.eltk";
    public static final String UENC_EXT = ".uenc";
    public static final String ENC_EXT = ".enc";

    /**
     * Codes stored in the STATUS column. getDependents and getNonExportedDependOnPackages exclude
     * rows whose status is STAT_DELETED.
     */
    public static final int STAT_CATCHING = 0;
    public static final int STAT_WAITING_TOBE_IMPORTED = 1;
    public static final int STAT_ALLOCATED = 2;
    public static final int STAT_IMPORTING = 3;
    public static final int STAT_IMPORT_FAILED = 4;
    public static final int STAT_ON_DISK = 5;
    public static final int STAT_INQUEUE = 6;
    public static final int STAT_EXPORTING = 7;
    public static final int STAT_EXPORTED = 8;
    public static final int STAT_EXPORTED_WITH_ERRORS = 9;
    public static final int STAT_EXPORT_FAILED = 10;
    public static final int STAT_DELETED = 12;

    public static final int IMPORT_MANUAL = 0;
    public static final int IMPORT_AUTO = 1;

    /**
     * Also used outside its name's sense: it is the EXPORTED value that
     * getNonExportedDependOnPackages excludes, and the MOD_VOD value that parseAdi sets when the
     * spec version is absent.
     */
    public static final int IS_VOD = 1;

    public static final int PACKAGE_ONCE_EXPORTED = 1;

    public static final int PARTIAL_UPDATE = 0;
    public static final int PARTIAL_DELETE = 1;
    public static final int PARTIAL_COMPLETE = 2;

    public static final int NOT_ASSOCIATED = 0;
    public static final int ASSOCIATED = 1;

    /**
     * Seconds that doze sleeps before a query is retried after a transient error, and between
     * attempts to obtain a DBManager.
     */
    private static final int DB_WAIT_SEC = 30;

    /**
     * 24-hour timestamp pattern used by stringOf, both for RECEIVE_TIME SQL literals and for file
     * dates in getPackageContents.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Column names of the PACKAGE table. The same constants select the branch in colVal and label
     * the lines in toString.
     */
    private static final String PACKAGE_ID = "ID";
    private static final String PACKAGE_VERSION = "VERSION";
    private static final String PACKAGE_NAME = "NAME";
    private static final String PACKAGE_TYPE = "TYPE";
    private static final String PACKAGE_IMPORT_TYPE = "IMPORT_TYPE";
    private static final String PACKAGE_IS_ENCRYPTED = "IS_ENCRYPTED";
    private static final String PACKAGE_IS_VOD = "IS_VOD";
    private static final String PACKAGE_SIZE = "SIZE";
    private static final String PACKAGE_PATH = "PATH";
    private static final String PACKAGE_RETRY_COUNT = "RETRY_COUNT";
    private static final String PACKAGE_ASSET_PROVIDER_ID = "ASSET_PROVIDER_ID";
    private static final String PACKAGE_PRODUCT = "PRODUCT";
    private static final String PACKAGE_PARTIAL = "PARTIAL";
    private static final String PACKAGE_ASSOCIATED = "PACKAGE_ASSOCIATED";
    private static final String PACKAGE_MOD_VOD = "MOD_VOD10";
    private static final String PACKAGE_RECEIVE_TIME = "RECEIVE_TIME";
    private static final String PACKAGE_STATUS = "STATUS";
    private static final String PACKAGE_EXPORTED = "EXPORTED";
    private static final String PACKAGE_DELETE_INITIATED = "DELETE_INITIATED";
    private static final String PACKAGE_ACK_PENDING = "ACK_PENDING";
    private static final String PACKAGE_REL_PATH = "REL_PATH";
    private static final String PACKAGE_VER_MAJOR = "VERSION_MAJOR";
    private static final String PACKAGE_VER_MINOR = "VERSION_MINOR";

    /**
     * Column order for the INSERT column list, the UPDATE SET clause and the SELECT list. ID is
     * binary in the table: it is read as HEX(ID) and written as UNHEX(value). A new column needs
     * an entry here, a colVal branch and a set(ResultSet) line; without the colVal branch, colVal
     * throws and insert and update silently omit the column.
     */
    private static final String[] DB_COLUMNS = {
            PACKAGE_ID, PACKAGE_VERSION, PACKAGE_NAME,
            PACKAGE_TYPE, PACKAGE_IMPORT_TYPE, PACKAGE_IS_ENCRYPTED,
            PACKAGE_IS_VOD, PACKAGE_SIZE, PACKAGE_PATH, PACKAGE_RETRY_COUNT,
            PACKAGE_ASSET_PROVIDER_ID, PACKAGE_PRODUCT, PACKAGE_PARTIAL,
            PACKAGE_ASSOCIATED, PACKAGE_MOD_VOD, PACKAGE_RECEIVE_TIME,
            PACKAGE_STATUS, PACKAGE_EXPORTED,
            PACKAGE_DELETE_INITIATED, PACKAGE_ACK_PENDING,
            PACKAGE_REL_PATH, PACKAGE_VER_MAJOR, PACKAGE_VER_MINOR};

    /**
     * ADI_PKG starts at the document root. ADI_TITLE and ADI_ASSET are the same expression and
     * select child Asset elements of whatever node they are evaluated on: first the ADI node, then
     * each title.
     */
    private static final String ADI_PKG = "/ADI";
    private static final String ADI_TITLE = "./Asset";
    private static final String ADI_ASSET = "./Asset";
    /**
     * Matched in parseAdi as the suffix of an app-info name with any prefix, such as something
     * ending in ":Metadata_Spec_Version".
     */
    private static final String METADATA_SPEC = "Metadata_Spec_Version";

    /**
     * Selects every child element of the root element whose local name is ADI2, whatever its
     * namespace prefix.
     */
    private static final String ADI2_PKG = "/*[local-name()='ADI2']/*";

    private static final Logger log = Logger.getLogger(Package.class);

    /**
     * <code>***********Columns in DB
     * table************************************************</code>.
     */
    private String id;
    /**
     * Together with id this forms the row key: every per-package statement matches ID=UNHEX(id)
     * AND VERSION=version. Because SELECTs return HEX(ID), id holds hex text rather than raw
     * bytes.
     */
    private int version;
    private String name;
    private String type;
    private int importType;
    private boolean isEncrypted;
    private boolean isVod;
    /**
     * -1 until set. Like every numeric field initialised to -1 by the constructor, it is skipped
     * by update(Package), insert, update() and toString while it stays negative.
     */
    private long size;
    private String path;
    private int retryCount;
    private String assetProviderId;
    private String product;
    private int partial;
    private boolean isAssociated;
    private int modVod;
    private Date receiveTime;
    private int status;
    private boolean isExported;
    /**
     * Holds a ReceiverEnums.DeleteType code. reason() and notifyDelete switch on it, and remove
     * resets it to the NONE code after the files are deleted.
     */
    private int deleteInitiated;
    private boolean isAckPending;
    /**
     * Chooses the branch in getExportDir: true uses the destination LOCATION as-is; false builds a
     * path from the package and appends it to LOCATION.
     */
    private boolean isRelPath;
    /**
     * Set when the object is created. set(Package) does not copy it, so a clone carries its own
     * creation time.
     */
    private Date startTime = new Date();

    /**
     * Default 0 rather than -1, so insert and update always write VERSION_MAJOR and VERSION_MINOR.
     * parseAdi copies them from the package asset.
     */
    private int versionMajor = 0;
    private int versionMinor = 0;

    /**
     * Null until set(ResultSet), setAssets or parsing fills it. getAssetContents,
     * getAssets(String) and getAssetsByVerb iterate it directly and throw NullPointerException
     * while it is null.
     */
    private ArrayList<AssetInfo> assets;

    /**
     * Filled by parseAdi and parseAdi2. In parseAdi, titleAsset ends as the last Asset child of
     * the ADI node; in parseAdi2 it ends as the last child whose type is Title.
     */
    private AssetInfo packageAsset;
    private AssetInfo titleAsset;

    /**
     * Appended to by parseAdi on every call and never cleared here. set(Package) and clone do not
     * copy it.
     */
    private ArrayList<String> ignoredContentList =
            new ArrayList<String>();
    
    /**
     * Compiled in parseAdi as a case-insensitive pattern that both detects the marker in a comment
     * and splits the comment around it.
     */
    private static final String NOT_INCLUDED = "File Not Included";
    
    /**
     * Creates an empty package; numeric fields start as -1 (not set).
     */
    public Package() {

        // -1 marks these fields as "not set". partial and deleteInitiated stay at 0 and have no
        // such marker, so update(Package) always copies them.
        version = -1;
        importType = -1;
        size = -1;
        retryCount = -1;
        status = -1;
        modVod = -1;
    }

    /**
     * Goes through set(Package), so the asset list is copied element by element while packageAsset
     * and titleAsset stay shared with this object. startTime and ignoredContentList are not
     * carried over.
     */
    public Package clone() {
        Package result = new Package();
        result.set(this);
        return result;
    }

    public void setId(String val) {
        id = val;
    }

    public void setVersion(int val) {
        version = val;
    }

    public void setName(String val) {
        name = val;
    }

    public void setType(String val) {
        type = val;
    }

    public void setImportType(int val) {
        importType = val;
    }

    public void setEncrypted(boolean val) {
        isEncrypted = val;
    }

    public void setVod(boolean val) {
        isVod = val;
    }

    public void setSize(long val) {
        size = val;
    }

    public void setPath(String val) {
        path = val;
    }

    public void setRetryCount(int val) {
        retryCount = val;
    }

    public void setAssetProviderId(String val) {
        assetProviderId = val;
    }

    public void setProduct(String val) {
        product = val;
    }

    public void setPartial(int val) {
        partial = val;
    }

    public void setAssociated(boolean val) {
        isAssociated = val;
    }

    public void setModVod(int val) {
        modVod = val;
    }

    public void setReceiveTime(Date val) {
        receiveTime = val;
    }

    public void setStatus(int val) {
        status = val;
    }

    public void setExported(boolean val) {
        isExported = val;
    }

    public void setDeleteInitiated(int val) {
        deleteInitiated = val;
    }

    public void setAckPending(boolean val) {
        isAckPending = val;
    }

    public void setRelPath(boolean val) {
        isRelPath = val;
    }

    /**
     * Each element is replaced by ai.clone(), so later edits to the caller's AssetInfo objects do
     * not reach this package; a null list is stored as null. Fields that already point at those
     * originals, such as packageAsset after parseAdi, keep the originals rather than the copies
     * held in the list.
     */
    @SuppressWarnings("unchecked")
    public void setAssets(ArrayList<AssetInfo> val) {
        if (val != null) {
            ArrayList<AssetInfo> result = new ArrayList<AssetInfo>();
            for (AssetInfo ai : val) {
                result.add(ai.clone());
            }
            assets = result;
        } else {
            this.assets = val;
        }
    }

    public void setPackageAsset(AssetInfo asset) {
        this.packageAsset = asset;
    }

    public void setTitleAsset(AssetInfo asset) {
        this.titleAsset = asset;
    }
    
    public void setVersionMajor(int _versionMajor){
    	this.versionMajor = _versionMajor;
    }
    
    public void setVersionMinor(int _versionMinor){
    	this.versionMinor = _versionMinor;
    }
    
    public String getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getImportType() {
        return importType;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public boolean isVod() {
        return isVod;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getAssetProviderId() {
        return assetProviderId;
    }

    public String getProduct() {
        return product;
    }

    public int getPartial() {
        return partial;
    }

    public boolean isAssociated() {
        return isAssociated;
    }

    public int getModVod() {
        return modVod;
    }

    public Date getReceiveTime() {
        return receiveTime;
    }

    public int getStatus() {
        return status;
    }

    public boolean isExported() {
        return isExported;
    }

    public int getDeleteInitiated() {
        return deleteInitiated;
    }

    public boolean isAckPending() {
        return isAckPending;
    }

    public boolean isRelPath() {
        return isRelPath;
    }

    /**
     * Returns the internal list itself, so changes made through it are seen by this package and by
     * a later insert or update.
     */
    public ArrayList<AssetInfo> getAssets() {
        return assets;
    }

    public Date getStartTime() {
        return startTime;
    }

    public AssetInfo getPackageAsset() {
        return packageAsset;
    }

    public AssetInfo getTitleAsset() {
        return titleAsset;
    }
    
    public int getVersionMajor(){
    	return this.versionMajor;
    }
    
    public int getVersionMinor(){
    	return this.versionMinor;
    }

    /**
     * Set the fields in this object to the corresponding values of the current
     * record in a ResulSet.
     * 
     * @param rs
     *            ResultSet.
     * @throws SQLException
     *             This exception is thrown if issues are encountered reading
     *             fields from the ResultSet.
     */
    public void set(ResultSet rs) throws SQLException {
        rs.getMetaData().getColumnCount();

        // @formatter:off
        try { setId               (rs.getString (PACKAGE_ID)); }               catch (Exception e) { }
        // Each column is read in its own try, so a column absent from the result set, or a failed
        // conversion, leaves that one field unchanged. Under JDBC rules getInt returns 0 for SQL
        // NULL, so a NULL number arrives as 0, not -1.
        try { setVersion          (rs.getInt    (PACKAGE_VERSION)); }          catch (Exception e) { }
        try { setName             (rs.getString (PACKAGE_NAME)); }             catch (Exception e) { }
        try { setType             (rs.getString (PACKAGE_TYPE)); }             catch (Exception e) { }
        try { setImportType       (rs.getInt    (PACKAGE_IMPORT_TYPE)); }      catch (Exception e) { }
        try { setEncrypted        (rs.getBoolean(PACKAGE_IS_ENCRYPTED)); }     catch (Exception e) { }
        try { setVod              (rs.getBoolean(PACKAGE_IS_VOD)); }           catch (Exception e) { }
        try { setSize             (rs.getLong   (PACKAGE_SIZE)); }             catch (Exception e) { }
        try { setPath             (rs.getString (PACKAGE_PATH)); }             catch (Exception e) { }
        try { setRetryCount       (rs.getInt    (PACKAGE_RETRY_COUNT)); }      catch (Exception e) { }
        try { setAssetProviderId  (rs.getString (PACKAGE_ASSET_PROVIDER_ID)); }catch (Exception e) { }
        try { setProduct          (rs.getString (PACKAGE_PRODUCT)); }          catch (Exception e) { }
        try { setPartial          (rs.getInt    (PACKAGE_PARTIAL)); }          catch (Exception e) { }
        try { setAssociated       (rs.getBoolean(PACKAGE_ASSOCIATED)); }       catch (Exception e) { }
        try { setModVod           (rs.getInt    (PACKAGE_MOD_VOD)); }          catch (Exception e) { }
        // getDate throws NullPointerException when RECEIVE_TIME is NULL, because getTimestamp
        // returns null; the catch then keeps the previous receiveTime.
        try { setReceiveTime      (getDate      (rs, PACKAGE_RECEIVE_TIME)); } catch (Exception e) { }
        try { setStatus           (rs.getInt    (PACKAGE_STATUS)); }           catch (Exception e) { }
        try { setExported         (rs.getBoolean(PACKAGE_EXPORTED)); }         catch (Exception e) { }
        try { setDeleteInitiated  (rs.getInt    (PACKAGE_DELETE_INITIATED)); } catch (Exception e) { }
        try { setAckPending       (rs.getBoolean(PACKAGE_ACK_PENDING)); }      catch (Exception e) { }
        try { setRelPath          (rs.getBoolean(PACKAGE_REL_PATH)); }         catch (Exception e) { }
        try { setVersionMajor     (rs.getInt     (PACKAGE_VER_MAJOR)); } 	   	  catch (Exception e) { }
        try { setVersionMinor     (rs.getInt     (PACKAGE_VER_MINOR)); } 	   	  catch (Exception e) { }
        // @formatter:on

        try {
            // Called after every column has been read, because AssetInfo.select is given this
            // package with its id and version already set. On failure the stack trace is printed
            // and the assets stay as they were.
            setAssets(AssetInfo.select(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy a package, including copies of its assets.
     * 
     * @param other
     *            The package to copy data from.
     */
    public void set(Package other) {
        // Copies every field without checks, including nulls and -1 markers, unlike
        // update(Package). setAssets gives this package its own copies of the assets.
        setId(other.getId());
        setVersion(other.getVersion());
        setName(other.getName());
        setType(other.getType());
        setImportType(other.getImportType());
        setEncrypted(other.isEncrypted());
        setVod(other.isVod());
        setAssociated(other.isAssociated());
        setSize(other.getSize());
        setPath(other.getPath());
        setRetryCount(other.getRetryCount());
        setAssetProviderId(other.getAssetProviderId());
        setProduct(other.getProduct());
        setPartial(other.getPartial());
        setModVod(other.getModVod());
        setReceiveTime(other.getReceiveTime());
        setStatus(other.getStatus());
        setExported(other.isExported());
        setDeleteInitiated(other.getDeleteInitiated());
        setAckPending(other.isAckPending());
        setRelPath(other.isRelPath());
        setAssets(other.getAssets());
        setPackageAsset(other.getPackageAsset());
        setTitleAsset(other.getTitleAsset());

        // Read directly from the other object's fields; same class, so the private fields are
        // reachable.
        this.versionMajor = other.versionMajor;
        this.versionMinor = other.versionMinor;
    }

    /**
     * Update this package with the set (non-null, non-negative) values of
     * another package.
     * 
     * @param other
     *            package with newer data.
     */
    public void update(Package other) {
        // Copies only fields that are set in other: non-null objects, and numbers above -1.
        // Booleans, partial and deleteInitiated are copied unconditionally because they have no
        // unset marker. versionMajor and versionMinor are never copied. Example: if other has
        // status 5 and version -1, this object's status becomes 5 and its version is unchanged.
        if (other.getId() != null) {
            setId(other.getId());
        }
        if (other.getVersion() > -1) {
            setVersion(other.getVersion());
        }
        if (other.getName() != null) {
            setName(other.getName());
        }
        if (other.getType() != null) {
            setType(other.getType());
        }
        if (other.getImportType() > -1) {
            setImportType(other.getImportType());
        }
        setEncrypted(other.isEncrypted());
        setVod(other.isVod());
        setAssociated(other.isAssociated());
        if (other.getSize() > -1) {
            setSize(other.getSize());
        }
        if (other.getPath() != null) {
            setPath(other.getPath());
        }
        if (other.getRetryCount() > -1) {
            setRetryCount(other.getRetryCount());
        }
        if (other.getAssetProviderId() != null) {
            setAssetProviderId(other.getAssetProviderId());
        }
        if (other.getProduct() != null) {
            setProduct(other.getProduct());
        }
        setPartial(other.getPartial());
        if (other.getModVod() > -1) {
            setModVod(other.getModVod());
        }
        if (other.getReceiveTime() != null) {
            setReceiveTime(other.getReceiveTime());
        }
        if (other.getStatus() > -1) {
            setStatus(other.getStatus());
        }
        setExported(other.isExported());
        setDeleteInitiated(other.getDeleteInitiated());
        setAckPending(other.isAckPending());
        setRelPath(other.isRelPath());
        if (other.getAssets() != null) {
            setAssets(other.getAssets());
        }
        if (other.getPackageAsset() != null) {
            setPackageAsset(other.getPackageAsset());
        }
        if (other.getTitleAsset() != null) {
            setTitleAsset(other.getTitleAsset());
        }
    }

    /**
     * Returns the files listed in IMPORT_FILES for this package's id and version, converting each
     * path through toUnicode. On the first path that does not exist, it throws IOException naming
     * the package and that file, and returns no list. Transient SQL errors wait DB_WAIT_SEC
     * seconds and retry.
     */
    public ArrayList<File> getManualImportFiles() throws SQLException,
            IOException {
        ArrayList<File> result = new ArrayList<File>();

        // colVal throws NullPointerException while version is -1; nothing in this method catches
        // it.
        String sql =
                String.format("SELECT FILE_PATH FROM IMPORT_FILES"
                        + " WHERE PACKAGE_ID=UNHEX(%s) AND PACKAGE_VERSION=%s",
                        colVal("ID"), colVal("VERSION"));
        DBManager dbManager = null;

        while (true) {
            try {
                dbManager = getDbManager();
                ResultSet rs = dbManager.executeQuery(sql);
                while ((rs != null) && rs.next()) {

                    File f =
                            new File(toUnicode(rs.getString("FILE_PATH")));

                    if (!f.exists()) {
                        String err =
                                String
                                        .format("Manual import failed: package=%s file=%s",
                                                getName(), f.getPath());
                        throw new IOException(err);
                    }
                    result.add(f);
                }
                // Leave the retry loop once every row has been read; the finally block still frees
                // the manager.
                break;
            } catch (SQLTransientException e) {
                log.warn(e);
                doze(DB_WAIT_SEC);
            } catch (SQLException e) {
                log.error(String.format("%s - SQL:%s", e, sql));
                log.debug(StringTools.stackTrace(e));
                throw e;
            } catch (IOException e) {
                log.error(e);

                throw e;
            } finally {
                try {
                    // Runs after each attempt, including retried ones, so every loop iteration
                    // gets a fresh manager from getDbManager. Errors while freeing are ignored.
                    dbManager.freeResources();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Get list of real content values.
     * 
     * @return list of content values for assets in the package.
     */
    public ArrayList<String> getAssetContents() {
        // Assets whose content is null are skipped. Throws NullPointerException when the asset
        // list itself is null.
        ArrayList<String> contents = new ArrayList<String>();
        for (AssetInfo ai : getAssets()) {
            String content = ai.getContent();
            if (content != null) {
                contents.add(ai.getContent());
            }
        }
        return contents;
    }

    /**
     * Select package data from the database.
     * 
     * @throws SQLException
     *             thrown if there are unexpected database errors.
     */
    public void select() throws SQLException {
        // The outer catch turns any NullPointerException, such as one from colVal while version is
        // -1, into SQLException with a message about the missing keys.
        try {
            String sql =
                    String.format("SELECT %s FROM PACKAGE"
                            + " WHERE ID=UNHEX(%s) AND VERSION=%s",
                            selectCols(), colVal("ID"), colVal("VERSION"));
            DBManager dbManager = null;

            while (true) {
                try {
                    dbManager = getDbManager();
                    ResultSet rs = dbManager.executeQuery(sql);
                    // A null result set triggers an immediate retry with no sleep.
                    if (rs == null) {
                        // no result set: retry the query
                        continue;
                    }

                    // Only the first matching row is used. When no row matches, the fields keep
                    // their current values.
                    if (rs.next()) {
                        set(rs);
                    }
                    rs.close();
                    break;
                } catch (SQLTransientException e) {
                    log.warn(e);
                    doze(DB_WAIT_SEC);
                } catch (SQLException e) {
                    log.error(String.format("%s - SQL:%s", e, sql));
                    log.debug(StringTools.stackTrace(e));
                    throw e;
                } finally {
                    try {
                        dbManager.freeResources();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (NullPointerException npe) {
            String err = "Select failed: keys values missing: ID/VERSION";
            throw new SQLException(err);
        }
    }

    /**
     * Insert the package and its assets into the database.
     * 
     * @return number of rows inserted.
     * @throws SQLException
     *             thrown if there are unexpected database errors.
     */
    public int insert() throws SQLException {
        // Builds the column and value lists from DB_COLUMNS. A column whose value colVal cannot
        // produce, such as a number still at -1, is left out, so the table default applies. ID is
        // the only value wrapped in UNHEX.
        int result = 0;
        String columns = "";
        String values = "";

        // Build INSERT Statement
        for (String col : DB_COLUMNS) {
            try {
                if (ID.equals(col)) {
                    values += String.format(",UNHEX(%s)", colVal(col));
                    columns += String.format(",%s", col);
                } else {
                    values += String.format(",%s", colVal(col));
                    columns += String.format(",%s", col);
                }
            } catch (Exception e) {
                // Do not insert the column;
            }
        }

        // Remove leading comma
        columns = columns.replaceFirst("^,", "");
        // Each entry was added with a leading comma, so only the first comma is removed. Example:
        // ",ID,VERSION" becomes "ID,VERSION".
        values = values.replaceFirst("^,", "");

        // Replace any assets already stored for this package
        try {
            // Asset rows for this id and version are deleted and rewritten before the PACKAGE row
            // is inserted. When the asset list is null, the delete still happens, the loop's
            // NullPointerException is swallowed, and no asset rows remain.
            AssetInfo.delete(getId(), getVersion());
            for (AssetInfo asset : getAssets()) {
                asset.insert();
            }
        } catch (NullPointerException ignore) {
        }

        String sql =
                String.format("INSERT PACKAGE (%s) VALUES (%s)", columns,
                        values);
        // Returns whatever count SQLTools.dbUpdate reports for the INSERT.
        result = dbUpdate(sql);

        return result;
    }

    /**
     * get a File object for the package default location.
     * 
     * @return a File object created from getPath().
     */
    public File getPackageFile() {
        // Starts from the raw path so a File is still returned if the UTF-8 conversion throws. A
        // null path throws NullPointerException from the File constructor.
        File result = new File(getPath());
        try {
            result = new File(toUnicode(getPath()));
        } catch (UnsupportedEncodingException e) {
            log.error(e);
            log.debug(StringTools.stackTrace(e));
        }
        return result;
    }

    /**
     * Convert UTF-8 to Unicode.
     * 
     * @param utf8
     *            String encoded in UTF-8. .
     * @return String decoded to Unicode.
     * @throws UnsupportedEncodingException
     *             Thrown if UTF-8 encoding is not supported.
     */
    public static String toUnicode(String utf8)
            throws UnsupportedEncodingException {
        // Encodes the text as UTF-8 bytes and decodes them with the platform default charset. On a
        // UTF-8 platform the text comes back unchanged; on an ISO-8859-1 platform "é" (bytes C3
        // A9) comes back as the two characters "Ã©".
        String result = new String(utf8.getBytes("UTF-8"));
        return result;
    }

    public static String toUtf8(String unicode)
            throws UnsupportedEncodingException {
        // The reverse of toUnicode: encodes with the platform default charset and decodes as
        // UTF-8, so toUtf8(toUnicode(s)) returns s on the same platform.
        String result = new String(unicode.getBytes(), "UTF-8");
        return result;
    }

    /**
     * Update all Package properties in the database.
     * 
     * @return number of rows updated.
     * @throws SQLException
     *             thrown if there are unexpected database errors.
     */
    public int update() throws SQLException {
        // Writes every column except ID and VERSION, which form the WHERE clause; columns colVal
        // cannot produce are left out. Asset rows are replaced only when the list is non-empty,
        // each after being stamped with this package's id. A NullPointerException from missing
        // keys becomes SQLException.
        int result = 0;
        try {
            String thisRow =
                    String.format("ID=UNHEX(%s) AND VERSION=%s",
                            colVal("ID"), colVal("VERSION"));
            String setClause = "";

            for (String col : DB_COLUMNS) {
                if ((!ID.equals(col)) && (!PACKAGE_VERSION.equals(col))) {
                    try {
                        // Entries are separated by a comma and a line separator, which SQL accepts
                        // as whitespace. The first pass yields ",%nSTATUS=5" with an empty prefix,
                        // hence the leading-comma strip below.
                        setClause =
                                String.format("%s,%n%s=%s", setClause, col,
                                        colVal(col));
                    } catch (Exception ignore) {
                    }
                }
            }

            // Remove leading comma
            setClause = setClause.replaceFirst("^,", "");

            // The static update returns -1 without running a statement when the SET clause ends up
            // empty.
            result = update(setClause, thisRow);

            if ((assets != null) && !assets.isEmpty()) {
                AssetInfo.delete(getId(), getVersion());
                for (AssetInfo asset : getAssets()) {
                    asset.setPackageId(getId());
                    asset.insert();
                }
            }
        } catch (NullPointerException e) {
            String err = "Update failed: keys values missing: ID/VERSION";
            throw new SQLException(err);
        }
        return result;
    }

    /**
     * Delete the package records from the PACKAGE table.
     * 
     * @return number of records deleted.
     * @throws SQLException
     *             thrown if there are unexpected database errors.
     */
    public int delete() throws SQLException {
        // Removes only the PACKAGE row for this id and version; asset rows are not touched here.
        int result = 0;
        try {
            String thisRow =
                    String.format("ID=UNHEX(%s) AND VERSION=%s",
                            colVal("ID"), colVal("VERSION"));
            result = delete(thisRow);
        } catch (NullPointerException npe) {
            String err = "Delete failed: keys values missing: ID/VERSION";
            throw new SQLException(err);
        }
        return result;
    }

    /**
     * Remove the package files and update the package record. Insert a
     * PackageTrack record to record the delete.
     * 
     * @throws SQLException
     *             thrown if there are unexpected database errors.
     */
    public void remove() throws SQLException {
        // The track record is created before any file is touched, so it records the delete type as
        // it was when removal started.
        PackageTrack track =
                new PackageTrack(this, 3,
                        getDeleteInitiated());
        boolean result = true;
        boolean notify = true;

        // reason() is read here and notifyDelete runs later, both before deleteInitiated is reset,
        // because both depend on the current delete type.
        File pkgFile = getPackageFile();
        log.info("Removing package: " + pkgFile + " reason:" + reason());

        // For a single-file package the whole parent directory is removed. When the path is
        // neither file nor directory, result stays true: the record is still cleared and the track
        // marked successful, but no notification is sent.
        if (pkgFile.isFile()) {
            result = FileTools.remove(pkgFile.getParentFile());
        } else if (pkgFile.isDirectory()) {
            result = FileTools.remove(pkgFile);
        } else {
            notify = false;
        }

        if (result) {
            if (notify) {
                notifyDelete();
            }
            // Clearing the delete marker and writing the full row with update() also rewrites the
            // asset rows when the list is non-empty.
            setDeleteInitiated(ReceiverEnums.DeleteType.NONE.getCode());
            update();

            track.setResult(true);
            track.setEndTime(new Date());
            track.insert();
        } else {
            track.setResult(false);
            track.setEndTime(new Date());
            track
                    .setReason("Failed to delete package files ("
                            + pkgFile.getAbsolutePath()
                            + "). See Log for details");
            track.insert();
        }

    }

    /**
     * Parse the package ADI.XML to populate the package properties. If the
     * root is ADI, the package asset is the ADI node and title assets are its
     * Asset nodes. If root is adi:ADI2 then AssetInfo objects are built for
     * the package asset (type VODRelease) and assets of type Title.
     * 
     * @throws ParserConfigurationException
     *             standard xml parser errors.
     * @throws SAXException
     *             standard xml parser errors.
     * @throws IOException
     *             standard IO errors.
     */
    public void parseXml() throws ParserConfigurationException,
            SAXException, IOException {
        // The root tag must be exactly "ADI" or "adi:ADI2", with that prefix. Any other root
        // leaves the package unchanged without an error.
        File adiFile = new File(getPackageFile(), ADI_XML);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // no external entities from received packages
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);

        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(adiFile);
        Element root = doc.getDocumentElement();

        if ("ADI".equals(root.getTagName())) {
            parseAdi(root);
        } else if ("adi:ADI2".equals(root.getTagName())) {
            parseAdi2(root);
        }

        log.debug("  parsed xml: " + adiFile);

    }

    /**
     * Returns the raw text of ADI.XML for VOD packages. Returns null for non-VOD packages or when
     * the read fails, which is logged as a warning.
     */
    public String getMetadata() {
        String result = null;

        if (isVod()) {
            File path = getPackageFile();
            File adixml = new File(path, ADI_XML);
            try {
                result = FileTools.read(adixml);
            } catch (IOException e) {
                log.warn(String.format("getMetadata() failed: %s",
                        e.getMessage()));
            }
        }

        return result;
    }

    /**
     * Returns the first asset of the given type, or null when there is none or the asset list is
     * null.
     */
    public AssetInfo getAsset(String assetType) {
        AssetInfo result = null;
        try {
            result = getAssets(assetType).get(0);
        } catch (NullPointerException npe) {
            // Null Asset will be returned
        } catch (IndexOutOfBoundsException ioobe) {
            // Null Asset will be returned
        }
        return result;
    }

    /**
     * Get a list of assets for a type. Type values are the same as ADI/@Type,
     * ADI/Asset/@Type and ADI2/@Type.
     * 
     * @param assetType
     *            values are the same as ADI/@Type, ADI/Asset/@Type and
     *            ADI2/@Type.
     * @return list of assets.
     */
    public ArrayList<AssetInfo> getAssets(String assetType) {
        // Compares types exactly, case included. Assets with a null type are skipped. A null asset
        // list throws NullPointerException, since the loop is outside the try.
        ArrayList<AssetInfo> result = new ArrayList<AssetInfo>();
        for (AssetInfo ai : getAssets()) {

            try {
                if (ai.getType().equals(assetType)) {
                    result.add(ai);
                }
            } catch (NullPointerException npe) {
                // Asset without a type
            }

        }
        return result;
    }

    /**
     * A null or blank verb returns an empty list. Otherwise verbs are compared ignoring case, so
     * "delete" matches "DELETE".
     */
    public ArrayList<AssetInfo> getAssetsByVerb(String verb) {
        ArrayList<AssetInfo> result = new ArrayList<AssetInfo>();

        if ((verb != null) && (verb.trim().length() > 0)) {
            for (AssetInfo asset : getAssets()) {
                if (verb.equalsIgnoreCase(asset.getVerb())) {
                    result.add(asset);
                }
            }

        }
        return result;
    }

    /**
     * Get list of dependent packages not yet exported.
     * 
     * @return ArrayList of dependent packages not yet exported.
     * @throws SQLException
     */
    public ArrayList<Package> getNonExportedDependOnPackages()
            throws SQLException {
        // Selects rows with the same ASSET_PROVIDER_ID that are neither EXPORTED=1 nor deleted. It
        // keeps only those whose package asset has a lower major.minor version than this
        // package's. With no package asset on this side nothing is kept.
        ArrayList<Package> result = new ArrayList<Package>();
        String diffRow =
                String.format("(id != unhex('%s') or version != %s)",
                        getId(), getVersion());
        String unexported =
                String.format("EXPORTED != %s", Package.IS_VOD);
        String undeleted = String.format("STATUS != %s", STAT_DELETED);
        String associated =
                String.format("ASSET_PROVIDER_ID = '%s'",
                        text(String.valueOf(getAssetProviderId())));

        log.debug("getNonExportedDependOnPackages(): select * from PACKAGE where "
                +
                String
                        .format("%s and %s and %s"
                                + " and %s and %s",
                                diffRow, unexported, undeleted, " ",
                                associated));

        // Example: if this package is 2.1, candidates at 1.9 and 2.0 are kept, while 2.1, 2.5 and
        // 3.0 are skipped. This package itself matches the query but falls on the skip side
        // because its version is equal.
        int majorVer = 0;
        int minorVer = 0;
        AssetInfo asset = findPackageAsset(assets);
        if (asset != null) {
            majorVer = asset.getVersionMajor();
            minorVer = asset.getVersionMinor();
            log.debug("Got this pkg major version: " + majorVer
                    + "\t minor version: " + minorVer);

        } else {
            log.warn("No package asset for this package: '" + name + "'");
        }

        int depMajorVer = 0;
        int depMinorVer = 0;

        // Each returned Package has its assets loaded by set(ResultSet), which findPackageAsset
        // needs. There is no row limit.
        for (Package p : select(String.format("%s and %s and %s",
                unexported, undeleted, associated))) {
            AssetInfo pAsset = findPackageAsset(p.getAssets());
            if (asset != null && pAsset != null) {
                log.debug("Dep pkg '" + p.name + "'");
                depMajorVer = pAsset.getVersionMajor();
                depMinorVer = pAsset.getVersionMinor();

                // only dependent packages older than this package are kept
                if ((majorVer < depMajorVer)
                        || ((majorVer == depMajorVer) && (minorVer <= depMinorVer))) {
                    log.debug("Skipping dep pkg major version: "
                            + depMajorVer + "\t minor version: "
                            + depMinorVer);

                } else {
                    result.add(p);
                }
            }
        }

        return result;
    }

    /**
     * Returns the first asset whose type is exactly "package" in lower case; returns null for a
     * null or empty list.
     */
    private static AssetInfo findPackageAsset(ArrayList<AssetInfo> assets) {
        AssetInfo ret = null;

        if (assets != null) {
            for (AssetInfo asset : assets) {
                String pkg = "package";
                if (pkg.equals(asset.getType())) {
                    ret = asset;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Creates a text representation of the package.
     * 
     * @return all package properties and associations.
     * 
     * @see java.lang.Object#toString()
     * 
     */
    public String toString() {
        // Each field goes through an overloaded helper that omits negative numbers and nulls. The
        // asset table and the on-disk file listing are appended, and the final trim drops the
        // trailing line separator.
        StringBuffer result = new StringBuffer();

        // @formatter:off
        result.append(toString    (PACKAGE_ID                 , getId()));
        result.append(toString    (PACKAGE_VERSION            , getVersion()));
        result.append(toString    (PACKAGE_NAME               , getName()));
        result.append(toString    (PACKAGE_TYPE               , getType()));
        result.append(toString    (PACKAGE_IMPORT_TYPE        , getImportType()));
        result.append(toString    (PACKAGE_IS_ENCRYPTED       , isEncrypted()));
        result.append(toString    (PACKAGE_IS_VOD             , isVod()));
        result.append(toString    (PACKAGE_VER_MAJOR		  , versionMajor));
        result.append(toString    (PACKAGE_VER_MINOR		  , versionMinor));
        result.append(toString    (PACKAGE_ASSOCIATED         , isAssociated()));
        result.append(toString    (PACKAGE_SIZE               , getSize()));
        result.append(toString    (PACKAGE_PATH               , getPath()));
        result.append(toString    (PACKAGE_RETRY_COUNT        , getRetryCount()));
        result.append(toString    (PACKAGE_ASSET_PROVIDER_ID  , getAssetProviderId()));
        result.append(toString    (PACKAGE_PRODUCT            , getProduct()));
        result.append(toString    (PACKAGE_PARTIAL            , getPartial()));
        result.append(toString    (PACKAGE_MOD_VOD            , getModVod()));
        result.append(toString    (PACKAGE_RECEIVE_TIME       , getReceiveTime()));
        result.append(toString    (PACKAGE_STATUS             , getStatus()));
        result.append(toString    (PACKAGE_EXPORTED           , isExported()));
        result.append(toString    (PACKAGE_DELETE_INITIATED   , getDeleteInitiatedType()));
        result.append(toString    (PACKAGE_ACK_PENDING        , isAckPending()));
        result.append(toString    (PACKAGE_REL_PATH           , isRelPath()));   
        // Adds nothing but a line separator when the asset list is null or empty.
        result.append(String.format("%n%s", toString          (getAssets())));
        result.append(                               getPackageContents());
        // @formatter:on

        return result.toString().trim();
    }

    /**
     * A text representation of the package contents.
     * 
     * @return a formatted list of file names and sized in the package. File
     *         sizes shown are the logical sizes (not physical sizes).
     */
    public String getPackageContents() {
        // Lists files under the package directory, sorted by relative path. Each line holds the
        // modification time, the length right-aligned in 15 characters, and the path. The header
        // is added only when at least one file is listed.
        String result = "";
        File pkgRoot = null;

        pkgRoot = getPackageFile();

        try {
            ArrayList<String> files = getFiles();
            Collections.sort(files);
            for (String file : files) {
                File f = new File(pkgRoot, file);
                result +=
                        String.format("%n%s %15.15s %s",
                                stringOf(new Date(f.lastModified())), f
                                        .length(), toUtf8(f.getPath()));
            }
        } catch (UnsupportedEncodingException e) {
            // A conversion failure is logged, and the lines built up to that point are still
            // returned.
            log.warn(e);
            log.debug(StringTools.stackTrace(e));
        }

        if (result.length() > 0) {
            result = String.format("%nPACKAGE CONTENTS:%s", result);
        }

        return result;
    }

    /**
     * Selects every other row with the same ASSET_PROVIDER_ID, deleted ones included, unlike
     * getDependents. Only this id and version are excluded, so other versions of this package are
     * returned.
     */
    public ArrayList<Package> getAssociatedPackages() throws SQLException {
        String associated =
                String.format("%s='%s'", PACKAGE_ASSET_PROVIDER_ID,
                        text(String.valueOf(getAssetProviderId())));
        String thisPackage =
                String.format("(%s=UNHEX(%s) AND %s=%s)", PACKAGE_ID,
                        colVal(PACKAGE_ID), PACKAGE_VERSION,
                        colVal(PACKAGE_VERSION));
        String where = String.format("%s and NOT %s", associated, thisPackage);

        log.debug("select associated : " + where);
        return select(where);
    }

    /**
     * Paths are relative to getPath(), as built by getFiles(File).
     */
    public ArrayList<String> getFiles() throws UnsupportedEncodingException {
        return getFiles(getPackageFile());
    }

    /**
     * Get export directory for a destination. This prepends the export path
     * configured for the destination, and returns a concatenated string.
     * 
     * @param exportId
     *            id of the Export record.
     * @return path of a package on the destination.
     * @throws UnsupportedEncodingException
     *             thrown if utf-8 does not convert.
     * @throws SQLException
     *             thrown if there are unexpected database errors.
     */
    public String getExportDir(int exportId) throws SQLException,
            UnsupportedEncodingException {

        // When isRelPath() is true, the destination's LOCATION is used as-is. Otherwise a relative
        // path is built from the package, checked so that it cannot climb above LOCATION, and
        // appended to LOCATION. In both cases the result goes through toUnicode and has spaces and
        // quote characters removed.
        File path = null;
        log.debug("Package: getExportDir: Rel_PATH Value in database: "
                + isRelPath());
        if (isRelPath() == true) {
            String location =
                    EXP_SETTING.getString(exportId, LOCATION);
            log.debug("Package: getExportDir: exportId=" + exportId
                    + " location=" + location);

            if ((location != null) && (location.length() > 0)) {
                try {
                    path = new File(location);
                } catch (Exception ignore) {
                }
            }
            log.debug("Package: getExportDir: initial relative path value is: "
                    + path);

        }
        // if RelPath = 0, populate location from export_settings and append to
        // initial values
        else {

            // VOD 1.0 and ADI 1.3 packages use provider/name of the package asset, other VOD types
            // use providerId/assetId, and non-VOD packages use the name, suffixed with "-version"
            // when NONVOD_EXPORT_ADD_VERSION_PATH is positive.
            if (isVod()) {
                AssetInfo pkgAsset = getPackageAsset();

                if ((TYPE_VOD10.equals(getType()))
                        || (TYPE_ADI13.equals(getType()))) {
                    // initial default path
                    path = new File(pkgAsset.getProvider());
                    path = new File(path, pkgAsset.getName());
                } else {
                    // initial default path
                    path = new File(pkgAsset.getProviderId());
                    path = new File(path, pkgAsset.getAssetId());
                }
            } else {
                // Non-VOD
                if (SYS_SETTING.getInt(NONVOD_EXPORT_ADD_VERSION_PATH) > 0) {
                    // initial default path includes version
                    path =
                            new File(String.format("%s-%s", getName(),
                                    getVersion()));

                } else {
                    // initial default path not include version
                    log
                            .debug("Package: getExportDir: initial relative path value is: "
                                    + path);
                    path = new File(getName());
                }
            }
            // Throws IllegalArgumentException, which is unchecked and passes through
            // getExportArgs, when the built path normalises to one starting with "..".
            checkRelativeExportPath(path);

            // pre-pend the values obtained from EXPORT_SETTINGS table to the
            // initial relative path values
            String location;
            location = EXP_SETTING.getString(exportId, LOCATION);

            if ((location != null) && (location.length() > 0)) {
                try {
                    // Example: LOCATION "/exports" and relative path "My Pkg-3" give "/exports/My
                    // Pkg-3".
                    path = new File(new File(location), path.getPath());
                } catch (Exception ignore) {
                }
            }

        }
        log.debug("Package: getExportDir: final relative path value is: "
                + toUnicode(path.getPath()).replaceAll("[ '\"]", ""));
        // Continuing the example, the removal of spaces and quotes returns "/exports/MyPkg-3".
        return toUnicode(path.getPath()).replaceAll("[ '\"]", "");
    }

    /**
     * get argument array for passing to a script.
     * 
     * @param expShell
     *            shell in which to run the script.
     * @param option
     *            options to pass to the script.
     * @param pkgFilePath
     *            Either Full path (if XML ADI_pkg import type) to the export
     *            file for auto import; Or relative path of export file or export
     *            directory (if ADI import type) to the export file/directory
     *            for manual import.
     * @return an array representing all argument supplied to the script.
     * @throws UnsupportedEncodingException
     *             utf-8 conversion error.
     * @throws SQLException
     *             if database errors are encountered.
     */
    public String[] getExportArgs(String expShell, String option,
            String pkgFilePath, int exportId) throws SQLException,
            UnsupportedEncodingException {

        // A null shell becomes "" and a null option becomes "regularFile"; either can still be
        // replaced by an encryption extension below.
        String shell = (expShell == null) ? "" : expShell;
        String shopt = (option == null) ? "regularFile" : option;
        String relPath = pkgFilePath;

        String srcPath = toUnicode(getPath());
        String dstPath = getExportDir(exportId);

        try {
            // The two suffix checks run in order. Example: "a.enc.uenc" first loses ".uenc", then
            // "a.enc" loses ".enc", leaving relPath "a" with option ".enc". The trim runs before
            // the anchored replace, so trailing spaces are removed along with the suffix.
            if (relPath.endsWith(UENC_EXT)) {
                shopt = UENC_EXT;
                relPath =
                        relPath.trim().replaceFirst(
                                String.format("%s$", UENC_EXT), "");
            }

            if (relPath.endsWith(ENC_EXT)) {
                shopt = ENC_EXT;
                relPath =
                        relPath.trim().replaceFirst(
                                String.format("%s$", ENC_EXT), "");
            }
            log.debug("getExportArgs(): pkgFilePath= " + pkgFilePath
                    + " relPath=" + relPath + " shopt=" + shopt);
        } catch (NullPointerException ignore) {
        }

        // The script reads its arguments by position, so this order of eleven values must match
        // the script: shell, option, command, protocol, host, port, login, password, source path,
        // destination path, relative file path.
        return new String[] {
                shell,
                shopt,
                EXP_SETTING.getString(exportId, EXEC_COMMAND),
                EXP_SETTING.getString(exportId, PROTOCOL),
                EXP_SETTING.getString(exportId, REMOTE_HOST),
                EXP_SETTING.getString(exportId, PORT),
                EXP_SETTING.getString(exportId, LOGIN),
                EXP_SETTING.getString(exportId, PASSWORD), srcPath,
                dstPath, relPath
        };
    }

    /**
     * Same provider key and not deleted, excluding only this id and version. There is no EXPORTED
     * filter or version comparison, unlike getNonExportedDependOnPackages.
     */
    public ArrayList<Package> getDependents() throws SQLException {
        String associated =
                String.format("ASSET_PROVIDER_ID='%s'",
                        text(String.valueOf(getAssetProviderId())));
        String undeleted = String.format("STATUS != %s", STAT_DELETED);
        String thisPackage =
                String.format("(ID=UNHEX(%s) and version = %s)",
                        colVal("ID"), colVal("VERSION"));
        String where =
                String.format("%s and %s and not %s", associated, undeleted,
                        thisPackage);
        ArrayList<Package> result = select(where);
        return result;
    }

    /**
     * Strips the same characters as getExportDir before normalising, so the check sees the path
     * that will be returned. Example: "a/../../b" normalises to "../b" and is rejected, while
     * "a/../b" becomes "b" and passes.
     */
    private static void checkRelativeExportPath(File rel) {
        Path p = Paths.get(rel.getPath().replaceAll("[ '\"]", "")).normalize();
        if (p.startsWith("..")) {
            throw new IllegalArgumentException(
                    "Export path leaves the export location: " + rel);
        }
    }

    private String getDeleteInitiatedType() {
        return ReceiverEnums.DeleteType.getDeleteType(deleteInitiated)
                .toString();
    }

    /**
     * Text for the removal log line only; the notification wording comes from Messages in
     * notifyDelete.
     */
    private String reason() {
        switch (ReceiverEnums.DeleteType.getDeleteType(getDeleteInitiated())) {
        case MANUAL:
            return "Manual Delete.";
        case EXPORT_THREAD:
            return "Export package and delete.";
        case SPACE_MGMT:
            return "Delete for space.";
        default:
            return "Reason unknown.";
        }
    }

    /**
     * add a notification to NOTIFICATION_QUEUE table
     */
    private void notifyDelete() {
        // Picks the message keys from the current delete type. For SPACE_MGMT it also switches the
        // notification type and adds the usable space and percentage free of the package
        // directory. Any exception is logged and swallowed, so remove still clears the record
        // afterwards.
        try {
            String name = this.getName();
            String catcher =
                    DBConfig.getInstance().getProperty("DISPLAY_NAME");
            int notifyType = ReceiverEnums.NotificationType.PKG_DELETE.getId();
            String subject = "";
            String message = "";

            switch (ReceiverEnums.DeleteType
                    .getDeleteType(getDeleteInitiated())) {
            case MANUAL:
                subject =
                        Messages.getString(
                                "notification.delete.manual.subject", name);
                message =
                        Messages.getString(
                                "notification.delete.manual.message",
                                catcher, name, this);
                break;
            case EXPORT_THREAD:
                subject =
                        Messages.getString(
                                "notification.delete.export.subject", name);
                message =
                        Messages.getString(
                                "notification.delete.export.message",
                                catcher, name, this);
                break;
            case SPACE_MGMT:
                String pkgDir =
                        SYS_SETTING.getString(PACKAGE_DIRECTORY);
                if (pkgDir == null) {
                    log.warn(SYSTEM_SETTING + " " + PACKAGE_DIRECTORY
                            + " Not found in DB. " + "Using default "
                            + "package dir for monitoring");
                    pkgDir = DEFAULT_DIRECTORY;
                }
                File dir = new File(pkgDir);
                // Example: 50 GB usable out of 200 GB total is formatted as "25.00".
                long avail = dir.getUsableSpace();
                notifyType = ReceiverEnums.NotificationType.PKG_DELETE_FOR_SPACE.getId();
                subject =
                        Messages.getString(
                                "notification.delete.spaceMgmt.subject",
                                name);
                message =
                        Messages.getString(
                                "notification.delete.spaceMgmt.message",
                                catcher, name, SpaceMonitoringThread
                                        .gmkn(avail), String.format("%.2f",
                                        (double) avail / dir.getTotalSpace()
                                                * 100.0),
                                this);
                break;
            case PACKAGE:
                subject =
                        Messages.getString(
                                "notification.delete.verb.subject", name);
                message =
                        Messages.getString(
                                "notification.delete.verb.message", catcher,
                                name, this);
                break;
            default:
                subject =
                        Messages.getString(
                                "notification.delete.default.subject", name,
                                getDeleteInitiated());
                message =
                        Messages.getString(
                                "notification.delete.default.message",
                                catcher, name, this);
                break;
            }

            log.debug("Adding notification "
                    + ReceiverEnums.NotificationType.getNotificationType(notifyType)
                            .toString() + " to DB."
                    + System.getProperty("line.separator") + "subject = "
                    + subject
                    + System.getProperty("line.separator")
                    + "message = " + message);

            NotificationDB.insertNotificationQueue(notifyType, subject,
                    message);
        } catch (Exception e) {
            log.error(e);
            log.error(StringTools.stackTrace(e));
        }
    }

    /**
     * Negative numbers print nothing, so fields at -1 are omitted. The name is padded or cut to 40
     * characters. Booleans have no unset state and are always printed.
     */
    private String toString(String name, int value) {
        return (value < 0) ? "" : toString(name, Integer.toString(value));
    }

    private String toString(String name, long value) {
        return (value < 0) ? "" : toString(name, Long.toString(value));
    }

    private String toString(String name, String value) {
        return (value == null) ? "" : String.format("%-40.40s %s%n", name,
                value);
    }

    private String toString(String name, Date value) {
        return (value == null) ? "" : toString(name, StringTools
                .stringOf(value));
    }

    private String toString(String name, boolean value) {
        return toString(name, Boolean.toString(value));
    }

    /**
     * The header line is written only when the list has entries. Rows come from getAssets(), which
     * is the same list toString passes in.
     */
    private String toString(ArrayList<AssetInfo> assets) {
        StringBuffer result = new StringBuffer();

        if ((assets != null) && (assets.size() > 0)) {
            result.append(String
                    .format("ASSET INFO:%n %-2.2s %-8.8s %-10.10s %-30.30s %-20.20s %12.12s %s%n",
                            "##", "ACTION", "TYPE", "PROVIDER", "ASSET_ID",
                            "SIZE", "CONTENT"));

            for (AssetInfo asset : getAssets()) {
                result.append(toString(asset));
            }
        }
        return result.toString();
    }

    /**
     * Returns the live list that parseAdi appends to, not a copy.
     */
    public ArrayList<String> getIgnoredContentList() {
        return this.ignoredContentList;
    }

    /**
     * One asset row in the column widths of the header: sequence in 2, verb 8, type 10, provider
     * id 30, asset id 20, size 12 right-aligned, then the content in full.
     */
    private String toString(AssetInfo ai) {
        return String.format(" %2d %-8.8s %-10.10s %-30.30s %-20.20s "
                + "%12.12s %s%n", ai.getAssetSeq(), ai.getVerb(),
                ai.getType(), ai.getProviderId(), ai.getAssetId(), ai
                        .getContentSize(), ai.getContent());
    }

    /**
     * Create an ArrayList of all files within the package.
     * 
     * @param dir
     *            The starting directory for the recursive search.
     * @return complete list of files.
     */
    private ArrayList<String> getFiles(File dir) {

        // Recurses into subdirectories and skips every ".key" file. Each path is made relative by
        // cutting getPath().length()+1 characters from the absolute path. Example: with path
        // "/p/pkg1", "/p/pkg1/sub/a.mpg" becomes "sub/a.mpg". A non-directory yields an empty
        // list.
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> tmp = null;

        if ((dir != null) && dir.isDirectory()) {
            for (File f : dir.listFiles()) {
                if (KEY_FILE.equals(f.getName())) {
                    continue;
                }
                if (f.isDirectory()) {
                    tmp = getFiles(f); // recurse
                    result.addAll(tmp);
                } else {
                    // strip package directory name from full path
                    String nf =
                            f.getAbsolutePath().substring(
                                    getPath().length() + 1);
                    result.add(nf); // add the file
                }
            }
        } else {
            log.debug("getFiles(): not a directory: " + dir);
        }

        return result;
    }

    /**
     * Set all package attributes based on ADI contents. The package asset is
     * the ADI node; each Asset node below it becomes a title asset, with its
     * own Asset nodes as further assets. Then set type property based on the
     * Metadata_Spec_Version app info of the package asset.
     * 
     * @param adiRoot
     *            root xml node.
     */
    private void parseAdi(Element adiRoot) {

        // The asset list holds, in document order, the package asset, then each title followed by
        // its own Asset children. The package asset's versions are copied into versionMajor and
        // versionMinor.
        XPath xp = XPathFactory.newInstance().newXPath();
        ArrayList<AssetInfo> assets = new ArrayList<AssetInfo>();

        Node pkgNode = xpathNode(xp, ADI_PKG, adiRoot);

        packageAsset = new AssetInfo();
        packageAsset.setPackageId(getId());
        packageAsset.setPackageVersion(getVersion());
        packageAsset.setAdiAsset(pkgNode);
     // Get versionMajor
        this.versionMajor = packageAsset.getVersionMajor();
        // Get versionMinor
        this.versionMinor = packageAsset.getVersionMinor();
        assets.add(packageAsset);
        
        // Get list of ignored content
        NodeList commentNodes = xpathNodes(xp,"//comment()",pkgNode);
        Node commentNode;
        
        for (int x = 0 ; x< commentNodes.getLength(); x++){
        	commentNode = commentNodes.item(x);
        	String nValue = commentNode.getNodeValue();
        	// Text on either side of the marker is kept, trimmed, and empty pieces are dropped.
        	// Example: "File Not Included: movie.mpg" splits into "" and ": movie.mpg", so ":
        	// movie.mpg" is added.
        	Pattern p = Pattern.compile(NOT_INCLUDED, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(nValue);
            if (m.find()) {
                String [] listset = p.split(nValue);
                if(listset.length >0){
                	for (int j=0; j < listset.length; j++){
                		if(listset[j].length() >0){
                			log.debug("Ignored Content Value = "+listset[j].trim());
                			this.ignoredContentList.add(listset[j].trim()) ;
                		}
                	}

                }
            }
           
        }
        

        NodeList titleNodes = xpathNodes(xp, ADI_TITLE, pkgNode);
        for (int i = 0; i < titleNodes.getLength(); i++) {

            Node titleNode = titleNodes.item(i);
            titleAsset = new AssetInfo();
            titleAsset.setPackageId(getId());
            titleAsset.setPackageVersion(getVersion());
            // Title assets receive the package asset's provider and asset ids; their children,
            // further down, receive the title's ids.
            titleAsset.setAdiAsset(titleNode, packageAsset
                    .getProviderId(), packageAsset.getAssetId());
         // Get versionMajor
            this.versionMajor = packageAsset.getVersionMajor();
            // Get versionMinor
            this.versionMinor = packageAsset.getVersionMinor();
            assets.add(titleAsset);

            NodeList assetNodes = xpathNodes(xp, ADI_ASSET, titleNode);
            for (int j = 0; j < assetNodes.getLength(); j++) {
                Node assetNode = assetNodes.item(j);
                AssetInfo assetInfo = new AssetInfo();
                assetInfo.setPackageId(getId());
                assetInfo.setPackageVersion(getVersion());
                assetInfo.setAdiAsset(assetNode, titleAsset
                        .getProviderId(), titleAsset.getAssetId());
                assets.add(assetInfo);
            }
        }

        // The type comes from the first app-info entry matching ".*:Metadata_Spec_Version". If
        // that lookup or the cast fails for any reason, the type becomes "ADI 1.3" and MOD_VOD is
        // set to 1.
        try {
            setType(((Attribute) packageAsset.getAppInfo(
                    ".*:" + METADATA_SPEC).get(0)).getValue());
        } catch (Exception e) {
            setType("ADI 1.3");
            setModVod(Package.IS_VOD);
        }

        // setAssets stores copies, so the list entries are separate objects from the packageAsset
        // and titleAsset fields.
        setAssets(assets);
        setProduct(packageAsset.getProduct());
        // The provider key is "assetId::providerId". Example: asset "ABC123" from provider "prov"
        // gives "ABC123::prov". getAssociatedPackages, getDependents and
        // getNonExportedDependOnPackages match on it.
        setAssetProviderId(String.format("%s::%s", packageAsset
                .getAssetId(), packageAsset.getProviderId()));

    }

    /**
     * Set package and title assets by parsing ADI2 xml.
     * 
     * @param adiRoot
     *            <ADI2> xml node.
     */
    private void parseAdi2(Element adiRoot) {
        // Each child of the ADI2 element becomes an asset. A VODRelease child becomes the package
        // asset and a Title child the title asset; when several share a type, the last one wins.
        // The type is always set to CableLabsVOD2.0.
        XPath xp = XPathFactory.newInstance().newXPath();
        NodeList nodes = xpathNodes(xp, ADI2_PKG, adiRoot);
        // nodes is null only when the XPath evaluation failed, in which case nothing is changed.
        if (nodes != null) {
            ArrayList<AssetInfo> assets = new ArrayList<AssetInfo>();

            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                AssetInfo assetInfo = new AssetInfo();
                assetInfo.setPackageId(getId());
                assetInfo.setPackageVersion(getVersion());
                assetInfo.setAdi2Asset(node);
                if ("VODRelease".equals(assetInfo.getType())) {
                    packageAsset = assetInfo;
                } else if ("Title".equals(assetInfo.getType())) {
                    titleAsset = assetInfo;
                }
                assets.add(assetInfo);
            }
            setAssets(assets);

            setType(TYPE_VOD20);
            // Without a VODRelease child, packageAsset keeps whatever value it had before this
            // parse.
            setProduct(packageAsset.getProduct());
            setAssetProviderId(String.format("%s::%s", packageAsset
                    .getAssetId(), packageAsset.getProviderId()));
        }
    }

    /**
     * Get value to be used as SQL column value. Values are quoted if String or
     * Date. Numbers are left unchanged.
     * 
     * @param colName
     *            The column name.
     * @return String value suitable for use in SQL statement.
     */
    private String colVal(String colName) {
        // @formatter:off
             if (PACKAGE_ID                .equals(colName)) return sqlVal(getId());
        else if (PACKAGE_VERSION           .equals(colName)) return sqlVal(getVersion());
        else if (PACKAGE_NAME              .equals(colName)) return sqlVal(getName());
        else if (PACKAGE_TYPE              .equals(colName)) return sqlVal(getType());
        else if (PACKAGE_IMPORT_TYPE       .equals(colName)) return sqlVal(getImportType());
        else if (PACKAGE_IS_ENCRYPTED      .equals(colName)) return sqlVal(isEncrypted());
        else if (PACKAGE_IS_VOD            .equals(colName)) return sqlVal(isVod());
        else if (PACKAGE_SIZE              .equals(colName)) return sqlVal(getSize());
        else if (PACKAGE_PATH              .equals(colName)) return sqlVal(getPath());
        else if (PACKAGE_RETRY_COUNT       .equals(colName)) return sqlVal(getRetryCount());
        else if (PACKAGE_ASSET_PROVIDER_ID .equals(colName)) return sqlVal(getAssetProviderId());
        else if (PACKAGE_PRODUCT           .equals(colName)) return sqlVal(getProduct());
        else if (PACKAGE_PARTIAL           .equals(colName)) return sqlVal(getPartial());
        else if (PACKAGE_ASSOCIATED        .equals(colName)) return sqlVal(isAssociated());
        else if (PACKAGE_MOD_VOD           .equals(colName)) return sqlVal(getModVod());
        else if (PACKAGE_RECEIVE_TIME      .equals(colName)) return sqlVal(getReceiveTime());
        else if (PACKAGE_STATUS            .equals(colName)) return sqlVal(getStatus());
        else if (PACKAGE_EXPORTED          .equals(colName)) return sqlVal(isExported());
        else if (PACKAGE_DELETE_INITIATED  .equals(colName)) return sqlVal(getDeleteInitiated());
        else if (PACKAGE_ACK_PENDING       .equals(colName)) return sqlVal(isAckPending());
        else if (PACKAGE_REL_PATH          .equals(colName)) return sqlVal(isRelPath());
        else if (PACKAGE_VER_MAJOR         .equals(colName)) return sqlVal(versionMajor);
        else if (PACKAGE_VER_MINOR         .equals(colName)) return sqlVal(versionMinor);
        else throw new NullPointerException();
    // @formatter:on
    }

    /**
     * The name is upper-cased, and the value comes back in SQL literal form, so string columns
     * arrive wrapped in single quotes. An unknown column name throws NullPointerException.
     */
    public String getString(String colName) {
        return colVal(colName.toUpperCase());
    }

    /**
     * Get all package properties that match the specified SQL where clause.
     * 
     * @param whereClause
     *            specifies which packages to select.
     * @return ArrayList of packages that match the where clause.
     * @throws SQLException
     *             thrown if there are unexpected database errors.
     */
    public static ArrayList<Package> select(String whereClause)
            throws SQLException {
        // Zero means no row limit.
        return select(whereClause, 0);
    }

    /**
     * Get packages that match the specified SQL where clause, at most
     * rowLimit of them (no limit if rowLimit is 0 or less).
     * 
     * @param whereClause
     *            specifies which packages to select.
     * @param rowLimit
     *            maximum number of packages to return.
     * @return ArrayList of packages that match the where clause.
     * @throws SQLException
     *             thrown if there are unexpected database errors.
     */
    public static ArrayList<Package> select(String whereClause, int rowLimit)
            throws SQLException {
        // A null or blank where clause returns an empty list without running any query. Each row
        // becomes a new Package through set(ResultSet), which also runs an AssetInfo.select per
        // row.
        ArrayList<Package> result = new ArrayList<Package>();
        if ((whereClause != null) && (whereClause.trim().length() > 0)) {

            String sql =
                    String
                            .format("SELECT %s FROM PACKAGE", selectCols());
            if ((whereClause != null) && (whereClause.trim().length() > 0)) {
                sql =
                        String.format("%s WHERE %s", sql, whereClause);
            }

            DBManager dbManager = null;

            while (true) {
                boolean rowsDone = false;
                try {
                    dbManager = getDbManager();
                    ResultSet rs = dbManager.executeQuery(sql);
                    // Once rowLimit rows are collected, rowsDone stops reading even if the result
                    // set has more. Example: rowLimit 2 with five matches returns two packages.
                    while (!rowsDone && (rs != null) && rs.next()) {
                        Package p = new Package();
                        p.set(rs);

                        result.add(p);
                        if ((rowLimit > 0) && (result.size() >= rowLimit)) {
                            rowsDone = true;
                        }
                    }
                    break;
                } catch (SQLTransientException e) {
                    log.warn("dbManager=" + dbManager + "  " + e);
                    // A transient error sleeps, then the loop runs the whole query again on a
                    // fresh manager.
                    doze(DB_WAIT_SEC);
                } catch (SQLException e) {
                    log.warn("dbManager=" + dbManager + "  " + e);
                    log.error(String.format("%s - SQL:%s", e, sql));
                    log.debug(StringTools.stackTrace(e));
                    throw e;
                } finally {
                    try {
                        dbManager.freeResources();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Get a Package object based on its association with an Export object.
     * 
     * @param e
     *            the Export object.
     * @return ArrayList containing the package (there is exactly one record in
     *         the result set).
     * @throws SQLException
     *             thrown if there are unexpected database errors.
     */
    public static ArrayList<Package> select(Export e) throws SQLException {
        // Matches the package by the export's package id and version, both turned into literals by
        // sqlVal.
        String where =
                String.format("ID=UNHEX(%s) and VERSION=%s", sqlVal(e
                        .getPackageId()), sqlVal(e.getPackageVersion()));
        return select(where);
    }

    /**
     * Update records that match the where clause.
     * 
     * @param setClause
     *            values to be set.
     * @param whereClause
     *            where clause for finding records to update.
     * @return number of records updated.
     * @throws SQLException
     *             thrown if there are unexpected database errors.
     */
    public static int update(String setClause, String whereClause)
            throws SQLException {
        // Returns -1 without touching the database when either clause is null or blank, so an
        // UPDATE without a WHERE cannot be issued through this method.
        if ((setClause != null) && (setClause.trim().length() > 0)
                && (whereClause != null) && (whereClause.trim().length() > 0)) {
            String sql =
                    String.format("UPDATE PACKAGE SET %s WHERE %s",
                            setClause, whereClause);
            return dbUpdate(sql);
        } else {
            return -1;
        }
    }

    /**
     * Deletes records that match the specified SQL where clause.
     * 
     * @param where
     *            specifies which records to delete.
     * @return number of records deleted.
     * @throws SQLException
     *             thrown if there are unexpected database errors.
     */
    public static int delete(String where) throws SQLException {
        // A null or blank clause returns -1 with no statement, so this method cannot delete every
        // row.
        if ((where != null) && (where.trim().length() > 0)) {
            String sql = String.format("DELETE FROM PACKAGE WHERE %s", where);
            return dbUpdate(sql);
        } else {
            return -1;
        }
    }

    /**
     * Prepares a string for use in SQL statements.
     * 
     * @param text
     *            The String to be formatted.
     * @return A String safe for use in SQL statements.
     */
    public static String text(String text) {
        return SQLTools.text(text);
    }

    /**
     * Merge list contents into a delimited string.
     * 
     * @param list
     *            List (e.g. ArrayList) of strings.
     * @param delimiter
     *            put between the values.
     * @return String delimited with the delimiter; "" for an empty list.
     */
    public static String join(ArrayList<String> list, String delimiter) {
        // Every value is prefixed with the delimiter, then the first delimiter is cut off.
        // Example: ["a","b"] with "," builds ",a,b" and returns "a,b". An empty list returns "".
        StringBuffer result = new StringBuffer();
        for (String s : list) {
            result.append(delimiter).append(s);
        }
        return list.isEmpty() ? "" : result.substring(delimiter.length());
    }

    /**
     * main(args) method.
     * 
     * @param args
     *            File names from command line.
     */
    public static void main(String[] args) {

        // Each argument is treated as a package path; id and version stay unset, so parsed assets
        // carry no package key. Results are logged at debug level, and parse errors go to stderr
        // before moving on to the next argument.
        for (String pkg : args) {
            Package p = new Package();
            p.setPath(pkg);
            try {
                p.parseXml();
                log.debug(String.format("%s%n%s%n%n", pkg, p.toString()));
            } catch (ParserConfigurationException e) {
                System.err.println(String.format(
                        "Package.main(): %s: %s", e.getClass().getName(), e
                                .getMessage()));
            } catch (SAXException e) {
                System.err.println(String.format(
                        "Package.main(): %s: %s", e.getClass().getName(), e
                                .getMessage()));
            } catch (IOException e) {
                System.err.println(String.format(
                        "Package.main(): %s: %s", e.getClass().getName(), e
                                .getMessage()));
            }
        }
    }

    private static Date getDate(ResultSet rs, String colName)
            throws SQLException {
        // Throws NullPointerException when the column is SQL NULL, because getTimestamp returns
        // null.
        Date result = new Date(rs.getTimestamp(colName).getTime());
        return result;
    }

    private static Date getDate(ResultSet rs, int colnum)
            throws SQLException {
        Date result = new Date(rs.getTimestamp(colnum).getTime());
        return result;
    }

    /**
     * Returns null after logging a warning when the expression cannot be evaluated.
     */
    private static Node xpathNode(XPath xp, String xpathExpression, Node n) {
        Node result = null;
        try {
            result =
                    (Node) xp.evaluate(xpathExpression, n,
                            XPathConstants.NODE);
        } catch (XPathExpressionException xpe) {
            warn(String.format("%s: %s - %s", xpe.getClass().getName(), xpe
                    .getMessage(), xpe.getCause())
                    + xpe.getMessage() + xpe.getCause());
        }
        return result;
    }

    /**
     * Returns null after logging a warning when the expression cannot be evaluated; parseAdi2
     * checks for that null.
     */
    private static NodeList xpathNodes(XPath xp, String xpathExpression,
            Node n) {
        NodeList result = null;
        try {
            result =
                    (NodeList) xp.evaluate(xpathExpression, n,
                            XPathConstants.NODESET);
        } catch (XPathExpressionException xpe) {
            warn(String.format("%s: %s - %s", xpe.getClass().getName(), xpe
                    .getMessage(), xpe.getCause())
                    + xpe.getMessage() + xpe.getCause());
        }
        return result;
    }

    private static String stringOf(Date val) {
        // SimpleDateFormat is not thread-safe, so a new instance per call avoids sharing one
        // between threads.
        return new SimpleDateFormat(DATE_FORMAT).format(val);
    }

    private static String sqlVal(String val) {
        // Wraps the text from text(val) in single quotes. Example: a name abc becomes 'abc'.
        return String.format("'%s'", text(val));
    }

    private static String sqlVal(Date val) {
        return sqlVal(stringOf(val));
    }

    private static String sqlVal(boolean val) {
        // Booleans are written as 1 or 0, never skipped.
        return String.format("%s", val ? 1 : 0);
    }

    /**
     * Negative values mean "not set" and are signalled with a
     * NullPointerException so the column is skipped.
     */
    private static String sqlVal(int val) {
        if (val < 0) {
            throw new NullPointerException();
        }
        return String.format("%s", val);
    }

    /**
     * Same rule as the int version; size stays out of INSERT and UPDATE while it is -1.
     */
    private static String sqlVal(long val) {
        if (val < 0) {
            throw new NullPointerException();
        }
        return String.format("%s", val);
    }

    private static void warn(String s) {
        log.warn(s);
    }

    /**
     * Takes the columns names from DB_COLUMNS and maps into a string suitable
     * for the SELECT clause. This is the default method for creating the select
     * clause for this object. This method handles Binary columns. It is called
     * by the select methods to create a full select statement.
     * 
     * @return String suitable for use with a SQL SELECT statement.
     */
    private static String selectCols() {
        // ID is selected as HEX(ID) with the alias ID, so rs.getString("ID") returns hex text that
        // colVal writes back through UNHEX. Example: the list starts "HEX(ID) ID,VERSION,NAME".
        String result = "";
        for (String s : DB_COLUMNS) {
            if (ID.equals(s)) {
                result += String.format(",HEX(%s) %s", s, s);
            } else {
                result += String.format(",%s", s);
            }
        }
        result = result.replaceFirst("^,", "");

        return result;
    }

    /**
     * Get a database manager, waiting and retrying until one is available.
     */
    private static DBManager getDbManager() {
        // Loops until SQLTools hands out a manager, treating null as a transient failure and
        // sleeping DB_WAIT_SEC seconds between attempts. It never returns null and can wait
        // indefinitely.
        DBManager dbManager = null;

        while (true) {
            try {
                dbManager = SQLTools.getDbManager();
                if (dbManager == null) {
                    throw new SQLTransientException();
                } else {
                    break;
                }
            } catch (SQLTransientException e) {
                log.warn(e);
                try {
                    dbManager.freeResources();
                } catch (Exception ignore) {
                }
                doze(DB_WAIT_SEC);
            }
        }
        return dbManager;
    }

    /**
     * All INSERT, UPDATE and DELETE statements of this class go through here; unlike the SELECT
     * loops, there is no retry at this level.
     */
    private static int dbUpdate(String sql) throws SQLException {
        return SQLTools.dbUpdate(sql);
    }

    /**
     * Sleeps a thread for any kind of wait state. Executes
     * Thread.sleep(sec*1000). The only throwable is interrupted by another
     * thread and that is just ignored.
     * 
     * @param sec
     *            The number of seconds to sleep.
     */
    private static void doze(int sec) {
        try {
            // With DB_WAIT_SEC this sleeps 30 * 1000 = 30000 ms.
            Thread.sleep(sec * 1000);
        } catch (InterruptedException e) {
        }
    }
}
