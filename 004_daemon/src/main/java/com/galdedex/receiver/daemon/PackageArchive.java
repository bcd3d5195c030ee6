/*
 * Maps one PACKAGE_ARCHIVE row, keyed by ID and VERSION, to an object, and builds the SQL to
 * select, insert, update and delete that row. Static helpers do the same for many rows using a
 * where clause the caller supplies. The ID column is written through UNHEX() and read through
 * HEX(), so this object holds it as a hex string. Field values go into SQL as literal text through
 * colVal and sqlVal; a negative number counts as unset and raises a NullPointerException, which
 * callers either skip or turn into a key-missing SQLException. remove() combines disk cleanup,
 * export queue history, a notification and a track record.
 */
package com.galdedex.receiver.daemon;

import com.galdedex.receiver.database.DBManager;
import com.galdedex.receiver.notification.NotificationDB;
import com.galdedex.receiver.resources.Messages;
import com.galdedex.receiver.util.DBConfig;
import com.galdedex.receiver.util.ReceiverEnums.DeleteType;
import com.galdedex.receiver.util.ReceiverEnums.NotificationType;
import com.galdedex.receiver.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTransientException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Package, with all the fields as in the PACKAGE_ARCHIVE table
 * 
 * getX -- always and only from these internal values, no substitutions
 * 
 * insert -- insert a new row from the set values
 * 
 * select -- select row from keys
 * 
 * update -- find row from keys and update it
 * 
 * delete -- delete row from keys
 */
public class PackageArchive {

   /**
    * Names used only to look up this receiver's display name for delete notifications.
    */
   private static final String
      SYSTEM_SETTING   = "SYSTEM_SETTING",
      DISPLAY_NAME     = "DISPLAY_NAME",
      NAME             = "NAME",
      SETTING_VALUE    = "SETTING_VALUE";

   /**
    * Settings reader over the SYSTEM_SETTING table with its NAME and SETTING_VALUE columns;
    * notifyDelete asks it for DISPLAY_NAME.
    */
   private static final Settings SYS_SETTING =
      new Settings(SYSTEM_SETTING, NAME, SETTING_VALUE);

   /*
    * Values used for partial package values
    */
   public static final int
      PARTIAL_UPDATE = 0,
      PARTIAL_DELETE = 1,
      PARTIAL_COMPLETE = 2;

   /**
    * Action codes for track records; remove() passes ACTION_DELETE to its PackageTrackArchive.
    */
   public static final int
      ACTION_CATCH = 0,
      ACTION_IMPORT = 1,
      ACTION_EXPORT = 2,
      ACTION_DELETE = 3;

   /*
    * Values used for Package Archive status codes
    */
   public static final int
      STAT_CATCHING = 0,
      STAT_WAITING_TOBE_IMPORTED = 1,
      STAT_ALLOCATED = 2,
      STAT_IMPORTING = 3,
      STAT_IMPORT_FAILED = 4,
      STAT_ON_DISK = 5,
      STAT_INQUEUE = 6,
      STAT_EXPORTING = 7,
      STAT_EXPORTED = 8,
      STAT_EXPORTED_WITH_ERRORS = 9,
      STAT_EXPORT_FAILED = 10,
      STAT_DELETED = 12;

   /**
    * Values for the importType field; -1 in that field means it is unset.
    */
   public static final int
      IMPORT_MANUAL = 0,
      IMPORT_AUTO = 1;

   /**
    * Both constants are 1.
    */
   public static final int
      IS_VOD = 1,
      PACKAGE_ONCE_EXPORTED = 1;

   /* Seconds to wait before retrying after a transient DB error */
   private static final int DB_WAIT_SEC = 30;
   /**
    * Pattern for writing dates as SQL literals, e.g. a receive time becomes '2000-01-31 13:05:00'
    * in the statement.
    */
   private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

   /**
    * Column names in PACKAGE_ARCHIVE; a constant's name can differ from its column, as
    * PACKAGE_MOD_VOD maps to MOD_VOD10.
    */
   private static final String
      PACKAGE_ID             = "ID",
      PACKAGE_VERSION        = "VERSION",
      PACKAGE_NAME           = "NAME",
      PACKAGE_TYPE           = "TYPE",
      PACKAGE_IMPORT_TYPE    = "IMPORT_TYPE",
      PACKAGE_IS_ENCRYPTED   = "IS_ENCRYPTED",
      PACKAGE_IS_VOD         = "IS_VOD",
      PACKAGE_SIZE           = "SIZE",
      PACKAGE_PATH           = "PATH",
      PACKAGE_ASSET_PROVIDER_ID = "ASSET_PROVIDER_ID",
      PACKAGE_PRODUCT        = "PRODUCT",
      PACKAGE_PARTIAL        = "PARTIAL",
      PACKAGE_ASSOCIATED     = "PACKAGE_ASSOCIATED",
      PACKAGE_MOD_VOD        = "MOD_VOD10",
      PACKAGE_RECEIVE_TIME   = "RECEIVE_TIME",
      PACKAGE_STATUS         = "STATUS",
      PACKAGE_EXPORTED       = "EXPORTED",
      PACKAGE_DELETE_INITIATED = "DELETE_INITIATED";

   /**
    * Column order for every generated SELECT, INSERT and UPDATE; a column left out here is neither
    * read nor written by this class.
    */
   private static final String[] DB_COLUMNS = {
      PACKAGE_ID,
      PACKAGE_VERSION,
      PACKAGE_NAME,
      PACKAGE_TYPE,
      PACKAGE_IMPORT_TYPE,
      PACKAGE_IS_ENCRYPTED,
      PACKAGE_IS_VOD,
      PACKAGE_SIZE,
      PACKAGE_PATH,
      PACKAGE_ASSET_PROVIDER_ID,
      PACKAGE_PRODUCT,
      PACKAGE_PARTIAL,
      PACKAGE_ASSOCIATED,
      PACKAGE_MOD_VOD,
      PACKAGE_RECEIVE_TIME,
      PACKAGE_STATUS,
      PACKAGE_EXPORTED,
      PACKAGE_DELETE_INITIATED
   };
   private static final Logger log = Logger.getLogger(PackageArchive.class);
   /*
    * Package attributes as in DB
    */
   private String id;
   /**
    * Numeric fields start at -1 to mean unset: update(PackageArchive) skips them, toString omits
    * them, and sqlVal refuses them, so they drop out of INSERT and UPDATE statements.
    */
   private int version = -1;
   private String name;
   private String type;
   private int importType = -1;
   private boolean isEncrypted;
   private boolean isVod;
   private long size = -1;
   private String path;
   private String assetProviderId;
   private String product;
   private int partial;
   private boolean isAssociated;
   private int modVod = -1;
   private Date receiveTime;
   private int status = -1;
   private boolean isExported;
   /**
    * Starts at 0 and, unlike the -1 fields, is always written; remove() sets it back to
    * DeleteType.NONE's code after a successful delete.
    */
   private int deleteInitiated = 0;
   /**
    * Set when the object is constructed; it is not a DB column and set() does not copy it, so a
    * clone gets its own creation time.
    */
   private Date startTime = new Date();

   /**
    * No args
    */
   public PackageArchive() {
   }

   /**
    * From Package
    *
    * @param p
    */
   public PackageArchive(Package p) {
      set(p);
   }

   /**
    * Copy of this package
    *
    * @return
    */
   @Override
   public PackageArchive clone(){
      // Copies every DB field through set(PackageArchive); the copy keeps its own startTime.
      PackageArchive result = new PackageArchive();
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

   public Date getStartTime() {
      return startTime;
   }

   /**
    * Fills fields from the current row by column name. Each read has its own try, so a column
    * missing from the result set, or a failed read, leaves only that field unchanged. A NULL
    * RECEIVE_TIME makes getTimestamp return null, getDate then throws, and receiveTime keeps its
    * old value.
    */
   public void set(ResultSet rs)
   throws SQLException {
      rs.getMetaData().getColumnCount();
      try{
         setId(rs.getString(PACKAGE_ID));
      }catch (Exception e){}
      try{
         setVersion(rs.getInt(PACKAGE_VERSION));
      }catch (Exception e){}
      try{
         setName(rs.getString(PACKAGE_NAME));
      }catch (Exception e){}
      try{
         setType(rs.getString(PACKAGE_TYPE));
      }catch (Exception e){}
      try{
         setImportType(rs.getInt(PACKAGE_IMPORT_TYPE));
      }catch (Exception e){}
      try{
         setEncrypted(rs.getBoolean(PACKAGE_IS_ENCRYPTED));
      }catch (Exception e){}
      try{
         setVod(rs.getBoolean(PACKAGE_IS_VOD));
      }catch (Exception e){}
      try{
         setSize(rs.getLong(PACKAGE_SIZE));
      }catch (Exception e){}
      try{
         setPath(rs.getString(PACKAGE_PATH));
      }catch (Exception e){}
      try{
        setAssetProviderId(rs.getString(PACKAGE_ASSET_PROVIDER_ID));
     }catch (Exception e){}
      try{
         setProduct(rs.getString(PACKAGE_PRODUCT));
      }catch (Exception e){}
      try{
         setPartial(rs.getInt(PACKAGE_PARTIAL));
      }catch (Exception e){}
      try{
         setAssociated(rs.getBoolean(PACKAGE_ASSOCIATED));
      }catch (Exception e){}
      try{
         setModVod(rs.getInt(PACKAGE_MOD_VOD));
      }catch (Exception e){}
      try{
         setReceiveTime(PackageArchive.getDate(rs, PACKAGE_RECEIVE_TIME));
      }catch (Exception e){}
      try{
         setStatus(rs.getInt(PACKAGE_STATUS));
      }catch (Exception e){}
      try{
         setExported(rs.getBoolean(PACKAGE_EXPORTED));
      }catch (Exception e){}
      try{
         setDeleteInitiated(rs.getInt(PACKAGE_DELETE_INITIATED));
      }catch (Exception e){}
   }

   /**
    * Turns the column's Timestamp into a plain Date; a NULL column throws a NullPointerException,
    * which callers are expected to catch.
    */
   private static Date getDate(ResultSet rs, String colName)
   throws SQLException {
      return new Date(rs.getTimestamp(colName).getTime());
   }

   private static Date getDate(ResultSet rs, int colnum)
   throws SQLException {
      return new Date(rs.getTimestamp(colnum).getTime());
   }

    /**
     * Copies all DB fields as they are, including -1 and null values, so unset fields in other
     * overwrite set ones here.
     */
    public void set(PackageArchive other) {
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
        setAssetProviderId(other.getAssetProviderId());
        setProduct(other.getProduct());
        setPartial(other.getPartial());
        setModVod(other.getModVod());
        setReceiveTime(other.getReceiveTime());
        setStatus(other.getStatus());
        setExported(other.isExported());
        setDeleteInitiated(other.getDeleteInitiated());
    }
   /**
    * Copies every DB field from a Package with no filtering; the one-argument constructor uses
    * this.
    */
   public void set(Package pkg) {
      setId(pkg.getId());
      setVersion(pkg.getVersion());
      setName(pkg.getName());
      setType(pkg.getType());
      setImportType(pkg.getImportType());
      setEncrypted(pkg.isEncrypted());
      setVod(pkg.isVod());
      setAssociated(pkg.isAssociated());
      setSize(pkg.getSize());
      setPath(pkg.getPath());
      setAssetProviderId(pkg.getAssetProviderId());
      setProduct(pkg.getProduct());
      setPartial(pkg.getPartial());
      setModVod(pkg.getModVod());
      setReceiveTime(pkg.getReceiveTime());
      setStatus(pkg.getStatus());
      setExported(pkg.isExported());
      setDeleteInitiated(pkg.getDeleteInitiated());
   }

   /**
    * Merges only the fields that other has set: a null string or negative number leaves this
    * object's value unchanged. The booleans, partial and deleteInitiated cannot be marked unset,
    * so they are always copied. For example, if other has only status 8 set, this object takes
    * status 8, keeps its name, and has its booleans and partial set to false and 0.
    */
   public void update(PackageArchive other) {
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
      if (other.getAssetProviderId() != null){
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
   }

   /**
    * Loads this row by ID and VERSION into the fields; if no row matches, the fields are left as
    * they were.
    */
   public void select()
   throws SQLException {
      try {
         // colVal throws a NullPointerException for a negative version; the outer catch turns it
         // into the key-missing SQLException.
         String sql = String.format(
            "SELECT %s FROM PACKAGE_ARCHIVE WHERE ID=UNHEX(%s) AND VERSION=%s",
            selectCols(),
            colVal(PACKAGE_ID),
            colVal(PACKAGE_VERSION));
         // Kept outside the loop so the finally block can release whichever manager the latest
         // attempt obtained.
         DBManager dbManager = null;
         // retry until the query yields a result set
         while (true) {
            // A transient error, including getDbManager finding no manager, waits DB_WAIT_SEC and
            // tries again. Any other SQLException is logged and rethrown. A null result set leads
            // straight to another attempt with no wait.
            try {
               dbManager = getDbManager();
               ResultSet rs = dbManager.executeQuery(sql);
               if (rs != null) {
                  if(rs.next()){
                     set(rs);
                  }
                  rs.close();
                  return;
               }
            } catch (SQLTransientException e) {
               log.error(e.getMessage(), e);
               doze(DB_WAIT_SEC);
               // doze restores the interrupt flag when its sleep is interrupted, so an interrupted
               // thread stops retrying and gets the transient error.
               if (Thread.currentThread().isInterrupted()) {
                  throw e;
               }
            } catch (SQLException e) {
               log.error(String.format("%s - SQL:%s", e, sql));
               log.debug(StringTools.stackTrace(e));
               throw e;
            } finally {
               try {
                  // Runs after every attempt, even the returning one; if dbManager is null, the
                  // exception here is swallowed.
                  dbManager.freeResources();
               } catch (Exception ex) {}
            }
         }
      } catch (NullPointerException npe) {
         throw new SQLException("Select failed: keys values missing: ID/VERSION");
      }
   }

   /**
    * Builds an INSERT from every column whose value can be rendered. A column whose colVal throws,
    * such as SIZE at -1 or STATUS at -1, is left out of the statement rather than failing the
    * insert. Returns what dbUpdate returns.
    */
   public int insert()
   throws SQLException {
      int result = 0;
      String columns = "";
      String values = "";
      for (String col : DB_COLUMNS) {
         try {
            if (PACKAGE_ID.equals(col)) {
               // The hex ID string is converted back to bytes by UNHEX, matching the HEX() used
               // when reading.
               values += String.format(",UNHEX(%s)", colVal(col));
               columns += String.format(",%s", col);
            } else {
               values += String.format(",%s", colVal(col));
               columns += String.format(",%s", col);
            }
         } catch (Exception e) {
         }
      }
      // Each column and value was added with a leading comma, so only the first one is stripped:
      // ",ID,VERSION" becomes "ID,VERSION".
      columns = columns.replaceFirst("^,", "");
      values = values.replaceFirst("^,", "");
      String sql = String.format("INSERT PACKAGE_ARCHIVE (%s) VALUES (%s)",
         columns, values);
      result = dbUpdate(sql);
      return result;
   }

   /**
    * Puts delimiter before every element and then drops the first one: ["a","b"] with "," builds
    * ",a,b" and returns "a,b". An empty list returns "" without calling substring.
    */
   public static String join(ArrayList<String> list, String delimiter) {
      StringBuffer result = new StringBuffer();
      for (String s : list) {
         result.append(delimiter).append(s);
      }
      return list.isEmpty() ? "" : result.substring(delimiter.length());
   }

   /**
    * Writes every non-key column back to the row found by ID and VERSION. Columns whose value
    * cannot be rendered, such as a negative STATUS, are left out of the SET clause and keep their
    * DB value. Returns the static update's result, which is -1 if no column could be rendered.
    */
   public int update()
   throws SQLException {
      int result = 0;
      try {
         // Built first, so a negative VERSION fails before any SET work and becomes the
         // key-missing SQLException below.
         String thisRow = String.format("ID=UNHEX(%s) AND VERSION=%s",
            colVal(PACKAGE_ID),
            colVal(PACKAGE_VERSION));
         String setClause = "";
         for (String col : DB_COLUMNS) {
            // ID and VERSION are only used to find the row and are never changed by this method.
            if (!PACKAGE_ID.equals(col) && !PACKAGE_VERSION.equals(col)) try {
               setClause = String.format("%s,%s=%s", setClause, col, colVal(col));
            } catch (Exception e) {
            }
         }
         setClause = setClause.replaceFirst("^,", "");
         result = update(setClause, thisRow);
      } catch (NullPointerException e) {
         throw new SQLException("Update failed: keys values missing: ID/VERSION");
      }
      return result;
   }

   /**
    * Deletes the row matching this object's ID and VERSION and returns dbUpdate's result; a
    * negative version is reported as missing keys.
    */
   public int delete()
   throws SQLException {
      int result = 0;
      try {
         String thisRow = String.format("ID=UNHEX(%s) AND VERSION=%s",
            colVal(PACKAGE_ID),
            colVal(PACKAGE_VERSION));
         result = delete(thisRow);
      } catch (NullPointerException npe) {
         throw new SQLException("Delete failed: keys values missing: ID/VERSION");
      }
      return result;
   }

   /**
    * For making a File object out of this package
    *
    * @return
    */
   public File getPackageFile() {
      // getPath() must be non-null, or this line throws.
      File result = new File(getPath());
      try {
         // Rebuilds the path from its UTF-8 bytes, decoded with the platform default charset; if
         // the encoding were missing, the plain path from the line above would be kept.
         result = new File(new String(getPath().getBytes("UTF-8")));
      } catch (UnsupportedEncodingException e) {
         log.error(e);
         log.debug(StringTools.stackTrace(e));
      }
      return result;
   }

   /**
    * Removes the package files, dequeues the package and records the deletion
    *
    * @throws SQLException
    */
   public void remove() throws SQLException {
      // Created first, so the track keeps the delete reason before it is reset below.
      PackageTrackArchive track = new PackageTrackArchive(this, ACTION_DELETE, getDeleteInitiated());
      boolean result = true;
      boolean notify = true;
      File pkgFile = getPackageFile();

      // Runs before the file check, so export queue rows are moved to history even when nothing is
      // on disk.
      dequeue();  // remove from export queue
      log.info("Removing package: " + pkgFile + " reason:" + reason());

      // A plain file is removed together with its parent directory; a directory path is removed
      // itself.
      if(pkgFile.isFile()){
    	  result = FileTools.remove(pkgFile.getParentFile());
      }else if(pkgFile.isDirectory()){
          result = FileTools.remove(pkgFile);
      }else {
    	  // result stays true, so the row is still updated and a successful track record is still
    	  // written.
    	  notify = false;	// no files on disk, nothing to notify about
      }

      if (result) {
        // Must run before setDeleteInitiated below, because notifyDelete picks its message from
        // the current delete type.
        if(notify)
          notifyDelete();
        setDeleteInitiated(DeleteType.NONE.getCode()); // set back to default
        // Only deleteInitiated has changed here, but update() rewrites every renderable column
        // from this object.
        update();
        track.setResult(true);
        track.setEndTime(new Date());
        track.setPackageAssociated(isAssociated() ? 1 : 0);
        track.insert();
      }
      else {
         // On failure, deleteInitiated keeps its value and the row is not updated; only a failed
         // track record with the path is inserted.
         track.setResult(false);
         track.setEndTime(new Date());
         track.setPackageAssociated(isAssociated() ? 1 : 0);
         track.setReason("Failed to delete package files (" + pkgFile.getAbsolutePath() + "). See Log for details");
         track.insert();
      }
   }

   /**
    * To get the metadata string read from the ADI.XML of a VOD package;
    * null for other packages or when it can't be read
    *
    * @return
    */
   public String getMetadata() {
      // Treats PATH as a directory that contains ADI.XML; a read failure is logged and null is
      // returned.
      String result = null;
      if (isVod()) {
         File path = new File(getPath());
         File adixml = new File(path, "ADI.XML");
         try {
            result = FileTools.read(adixml);
         } catch (IOException e) {
            log.warn(String.format("getMetadata() failed: %s", e.getMessage()));
         }
      }
      return result;
   }

   @Override
   public String toString() {
      // Lists one line per field that is set; -1 numbers and null values produce nothing, booleans
      // always appear, and startTime is never shown.
      StringBuffer result = new StringBuffer();
      result.append(toString(PACKAGE_ID, getId()));
      result.append(toString(PACKAGE_VERSION, getVersion()));
      result.append(toString(PACKAGE_NAME, getName()));
      result.append(toString(PACKAGE_TYPE, getType()));
      result.append(toString(PACKAGE_IMPORT_TYPE, getImportType()));
      result.append(toString(PACKAGE_IS_ENCRYPTED, isEncrypted()));
      result.append(toString(PACKAGE_IS_VOD, isVod()));
      result.append(toString(PACKAGE_ASSOCIATED, isAssociated()));
      result.append(toString(PACKAGE_SIZE, getSize()));
      result.append(toString(PACKAGE_PATH, getPath()));
      result.append(toString(PACKAGE_ASSET_PROVIDER_ID, getAssetProviderId()));
      result.append(toString(PACKAGE_PRODUCT, getProduct()));
      result.append(toString(PACKAGE_PARTIAL, getPartial()));
      result.append(toString(PACKAGE_MOD_VOD, getModVod()));
      result.append(toString(PACKAGE_RECEIVE_TIME, getReceiveTime()));
      result.append(toString(PACKAGE_STATUS, getStatus()));
      result.append(toString(PACKAGE_EXPORTED, isExported()));
      // Shows the name of the delete type instead of its numeric code.
      result.append(toString(PACKAGE_DELETE_INITIATED, getDeleteInitiatedType()));
      return result.toString();
   }

   private String getDeleteInitiatedType(){
      return DeleteType.getDeleteType(deleteInitiated).toString();
   }

   /**
    * Copies this package's export queue rows into EXPORT_QUEUE_HISTORY and then deletes them from
    * EXPORT_QUEUE. The copy runs first so the rows still exist to select. Each statement's failure
    * is only logged, so remove() goes on either way.
    */
   private void dequeue() {
      log.info(String.format("deleting from export queue any packages with packageid:%s", getId()));
      String where = String.format("PACKAGE_ID=UNHEX(%s)", colVal("ID"));
      String insert = String.format("INSERT INTO EXPORT_QUEUE_HISTORY SELECT * from EXPORT_QUEUE WHERE %s", where);
      String delete = String.format("DELETE FROM EXPORT_QUEUE WHERE %s", where);
      try {
         dbUpdate(insert);
      } catch (SQLException e) {
         log.warn(String.format("%s: %s", e.getMessage(), insert));
      }
      try {
         dbUpdate(delete);
      } catch (SQLException e) {
         log.warn(String.format("%s: %s", e.getMessage(), delete));
      }
   }

   /**
    * Short text for the removal log line. ARCHIVED, NONE and any other code fall through to the
    * default.
    */
   private String reason() {
      switch (DeleteType.getDeleteType(getDeleteInitiated())) {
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
    * Queues a delete notification whose subject and message keys depend on the delete type.
    * SPACE_MGMT also switches to the PKG_DELETE_FOR_SPACE notification type.
    */
   private void notifyDelete(){
      String name = getName();
      // Fallback used if the display name cannot be read from SYSTEM_SETTING.
      String catcher = "WatchPoint CMS Receiver: ";
      try {
         catcher = String.format("WatchPoint CMS Receiver: %s", SYS_SETTING.getString(DISPLAY_NAME));
      } catch (SQLException ignore) {}
      int notifyType = NotificationType.PKG_DELETE.getId();
      String subject = "";
      String message = "";

      switch (DeleteType.getDeleteType(getDeleteInitiated())) {
      case MANUAL:
         subject = Messages.getString("notification.delete.manual.subject", new Object[]{name});
         message = Messages.getString("notification.delete.manual.message", new Object[]{catcher, name});
         break;
      case EXPORT_THREAD:
         subject = Messages.getString("notification.delete.export.subject", new Object[]{name});
         message = Messages.getString("notification.delete.export.message", new Object[]{catcher, name});
         break;
      case SPACE_MGMT:
         notifyType = NotificationType.PKG_DELETE_FOR_SPACE.getId();
         subject = Messages.getString("notification.delete.spaceMgmt.subject", new Object[]{name});
         message = Messages.getString("notification.delete.spaceMgmt.message", new Object[]{catcher, name});
         break;
      case ARCHIVED:
         subject = Messages.getString("notification.delete.archived.subject", new Object[]{name});
         // The archived message also gets this object, which formats as the field listing from
         // toString().
         message = Messages.getString("notification.delete.archived.message", new Object[]{catcher, name, this});
         break;
      default:
         // The default subject includes the raw deleteInitiated code, so an unexpected code can be
         // seen in the notification.
         subject = Messages.getString("notification.delete.default.subject", new Object[]{name, getDeleteInitiated()});
         message = Messages.getString("notification.delete.default.message", new Object[]{catcher, name});
         break;
      }

      log.debug("Adding notification " + NotificationType.getNotificationType(notifyType).toString() + " to DB." +
            System.getProperty("line.separator") + "subject = " + subject +
            System.getProperty("line.separator") + "message = " + message);
      NotificationDB.insertNotificationQueue(notifyType, subject, message);
   }

   /**
    * Negative means unset, so the field is left out; 0 and above are printed.
    */
   private String toString(String name, int value) {
      return value < 0 ? "" : toString(name, Integer.toString(value));
   }

   private String toString(String name, long value) {
      return value < 0 ? "" : toString(name, Long.toString(value));
   }

   private String toString(String name, String value) {
      // The name is padded or cut to exactly 40 characters, so values line up in one column, and
      // each entry ends with a newline.
      return value == null ? "" : String.format("%-40.40s %s%n", name, value);
   }

   private String toString(String name, Date value) {
      return value == null ? "" : toString(name, StringTools.stringOf(value));
   }

   private String toString(String name, boolean value) {
      return toString(name, Boolean.toString(value));
   }

   /**
    * Turns a column name into this object's value as a SQL literal: strings and dates quoted,
    * booleans as 1 or 0, numbers bare. A negative number or an unknown column name throws a
    * NullPointerException, which insert() and update() use to skip a column.
    */
   private String colVal(String colName) {
      if (PACKAGE_ID.equals(colName)) {
         return sqlVal(getId());
      }
      if (PACKAGE_VERSION.equals(colName)) {
         return sqlVal(getVersion());
      }
      if (PACKAGE_NAME.equals(colName)) {
         return sqlVal(getName());
      }
      if (PACKAGE_TYPE.equals(colName)) {
         return sqlVal(getType());
      }
      if (PACKAGE_IMPORT_TYPE.equals(colName)) {
         return sqlVal(getImportType());
      }
      if (PACKAGE_IS_ENCRYPTED.equals(colName)) {
         return sqlVal(isEncrypted());
      }
      if (PACKAGE_IS_VOD.equals(colName)) {
         return sqlVal(isVod());
      }
      if (PACKAGE_SIZE.equals(colName)) {
         return sqlVal(getSize());
      }
      if (PACKAGE_PATH.equals(colName)) {
         return sqlVal(getPath());
     }
     if (PACKAGE_ASSET_PROVIDER_ID.equals(colName)) {
         return sqlVal(getAssetProviderId());
      }
      if (PACKAGE_PRODUCT.equals(colName)) {
         return sqlVal(getProduct());
      }
      if (PACKAGE_PARTIAL.equals(colName)) {
         return sqlVal(getPartial());
      }
      if (PACKAGE_ASSOCIATED.equals(colName)) {
         return sqlVal(isAssociated());
      }
      if (PACKAGE_MOD_VOD.equals(colName)) {
         return sqlVal(getModVod());
      }
      if (PACKAGE_RECEIVE_TIME.equals(colName)) {
         return sqlVal(getReceiveTime());
      }
      if (PACKAGE_STATUS.equals(colName)) {
         return sqlVal(getStatus());
      }
      if (PACKAGE_EXPORTED.equals(colName)) {
         return sqlVal(isExported());
      }
      if (PACKAGE_DELETE_INITIATED.equals(colName)) {
         return sqlVal(getDeleteInitiated());
      }
      // Unknown names are treated the same way as unset values.
      throw new NullPointerException();
   }
   /* STATIC */

   /**
    * Get selected but don't limit
    *
    * @param whereClause
    * @return
    * @throws SQLException
    */
   public static ArrayList<PackageArchive> select(String whereClause)
   throws SQLException {
      // A row limit of 0 means every matching row is returned.
      return select(whereClause, 0);
   }

   /**
    * Limit to this row count (for undifferentiated first few)
    *
    * @param whereClause
    * @param rowLimit
    * @return
    * @throws SQLException
    */
   public static ArrayList<PackageArchive> select(String whereClause, int rowLimit)
   throws SQLException {
      ArrayList<PackageArchive> result = new ArrayList<PackageArchive>();
      // An empty or null where clause returns an empty list without querying, so this method never
      // reads the whole table.
      if (whereClause == null || whereClause.trim().length() <= 0) {
         return result;
      }
      String sql = String.format("SELECT %s FROM PACKAGE_ARCHIVE",
         selectCols());
      // Always true once the guard above has passed.
      if (whereClause != null && whereClause.trim().length() > 0) {
         sql = String.format("%s WHERE %s", sql, whereClause);
      }
      DBManager dbManager = null;
      // retry after transient DB errors
      while (true) {
         try {
            dbManager = getDbManager();
            ResultSet rs = dbManager.executeQuery(sql);
            // Stops after rowLimit rows when rowLimit is positive; with a limit of 2 and five
            // matches, two objects are returned.
            while ((rs != null) && rs.next()) {
               PackageArchive p = new PackageArchive();
               p.set(rs);
               result.add(p);
               if (rowLimit > 0 && result.size() >= rowLimit) {
                  break;
               }
            }
            return result;
         } catch (SQLTransientException e) {
            // Same retry rule as select(): wait DB_WAIT_SEC, retry, and rethrow only if the thread
            // was interrupted.
            log.warn(e.getMessage(), e);
            doze(DB_WAIT_SEC);
            if (Thread.currentThread().isInterrupted()) {
               throw e;
            }
         } catch (SQLException e) {
       	    log.warn("dbManager=" + dbManager + "  " + e);
       	    log.error(String.format("%s - SQL:%s", e, sql));
            log.debug(StringTools.stackTrace(e));
            throw e;
         } finally {
            try {
               dbManager.freeResources();
            } catch (Exception ex) {}
         }
      }
   }

   /**
    * Updates the rows matching the where clause
    *
    * @param setClause
    * @param whereClause
    * @return
    * @throws SQLException
    */
   public static int update(String setClause, String whereClause)
   throws SQLException {
      // Returns -1 without running anything if either clause is empty, so a missing where clause
      // never updates every row.
      if (setClause == null || setClause.trim().length() <= 0
         || (whereClause == null || whereClause.trim().length() <= 0)) {
         return -1;
      }
      String sql = String.format("UPDATE PACKAGE_ARCHIVE SET %s WHERE %s",
         setClause, whereClause);
      return dbUpdate(sql);
   }

   /**
    * Delete multiple rows
    *
    * @param where
    * @return
    * @throws SQLException
    */
   public static int delete(String where)
   throws SQLException {
      // An empty where clause returns -1 instead of deleting every row.
      if (where == null || where.trim().length() <= 0) {
         return -1;
      }
      String sql = String.format("DELETE FROM PACKAGE_ARCHIVE WHERE %s", where);
      return dbUpdate(sql);
   }

   /**
    * Prepares text for use in a quoted SQL value
    *
    * @param text
    * @return
    */
   public static String text(String text) {
      // Delegates to SQLTools; sqlVal adds the surrounding single quotes.
      return SQLTools.text(text);
   }

   /**
    * Evaluates the expression for a single node; an invalid expression is logged at error level
    * and null is returned.
    */
   private static Node xpathNode(XPath xp, String xpathExpression, Node n) {
      Node result = null;
      try {
         result = (Node) xp.evaluate(xpathExpression, n, XPathConstants.NODE);
      } catch (XPathExpressionException xpe) {
         warn(String.format("%s: %s - %s", xpe.getClass().getName(), xpe.getMessage(),
            xpe.getCause()) + xpe.getMessage() + xpe.getCause());
      }
      return result;
   }

   /**
    * Same as xpathNode, but returns every matching node, or null after logging an invalid
    * expression.
    */
   private static NodeList xpathNodes(XPath xp, String xpathExpression, Node n) {
      NodeList result = null;
      try {
         result = (NodeList) xp.evaluate(xpathExpression, n, XPathConstants.NODESET);
      } catch (XPathExpressionException xpe) {
         warn(String.format("%s: %s - %s", xpe.getClass().getName(), xpe.getMessage(),
            xpe.getCause()) + xpe.getMessage() + xpe.getCause());
      }
      return result;
   }

   private static String stringOf(Date val) {
      // Makes a new SimpleDateFormat on each call, so no formatter instance is shared between
      // threads.
      return new SimpleDateFormat(DATE_FORMAT).format(val);
   }

   private static String sqlVal(String val) {
      return String.format("'%s'", text(val));
   }

   private static String sqlVal(Date val) {
      return sqlVal(stringOf(val));
   }

   /**
    * Booleans are stored as 1 and 0.
    */
   private static String sqlVal(boolean val) {
      return String.format("%s", val ? 1 : 0);
   }

   /**
    * A negative value throws a NullPointerException to mark it unset; 0 becomes "0".
    */
   private static String sqlVal(int val) {
      if (val < 0) {
         throw new NullPointerException();
      }
      return String.format("%s", val);
   }

   private static String sqlVal(long val) {
      if (val < 0) {
         throw new NullPointerException();
      }
      return String.format("%s", val);
   }

   private static void warn(String s) {
      log.error(s);
   }

   /**
    * Builds the select list in DB_COLUMNS order, with ID read as "HEX(ID) ID" so the result keeps
    * the column name ID that set(ResultSet) looks up.
    */
   private static String selectCols() {
      String result = "";
      for (String s : DB_COLUMNS) {
         if (s.equals(PACKAGE_ID)) {
            result += String.format(",HEX(%s) %s", s, s);
         } else {
            result += String.format(",%s", s);
         }
      }
      result = result.replaceFirst("^,", "");
      return result;
   }

   /**
    * Both a null manager and a SQLException from the config are rethrown as SQLTransientException,
    * so the select loops wait and retry instead of failing.
    */
   private static DBManager getDbManager()
   throws SQLException {
      DBManager dbManager = null;
      try {
         dbManager = DBConfig.getInstance().getDBManager();
         if (dbManager == null) {
            throw new SQLTransientException();
         }
      } catch (SQLException e) {
         throw new SQLTransientException(e);
      }
      return dbManager;
   }

   private static int dbUpdate(String sql)
   throws SQLException {
      return SQLTools.dbUpdate(sql);
   }

   /**
    * Converts seconds to milliseconds: 30 gives 30000. An interrupt ends the sleep early and sets
    * the interrupt flag again for the caller to check.
    */
   private static void doze(int sec) {
      try {
         Thread.sleep(sec * 1000);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }

   /**
    * Builds an object for each path argument with only PATH set and logs its listing. The listing
    * shows PATH, the false booleans, PARTIAL 0 and the delete type for code 0, while the -1 fields
    * are omitted.
    */
   public static void main(String[] args) {
      for (String pkg : args) {
         PackageArchive p = new PackageArchive();
         p.setPath(pkg);
         log.debug(String.format("%s%n%s%n%n", pkg, p.toString()));
      }
   }

}
