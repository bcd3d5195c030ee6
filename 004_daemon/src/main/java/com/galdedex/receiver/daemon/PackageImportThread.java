package com.galdedex.receiver.daemon;

import com.galdedex.receiver.notification.NotificationDB;
import com.galdedex.receiver.resources.Messages;
import com.galdedex.receiver.util.DBConfig;
import com.galdedex.receiver.util.OverlayXML;
import com.galdedex.receiver.util.ReceiverEnums;
import com.galdedex.receiver.util.StreamReaderThread;
import com.galdedex.receiver.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import com.ice.tar.InvalidHeaderException;
import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;
import org.xml.sax.SAXException;

/**
 * Import a package in a separate thread.
 * 
 */
public class PackageImportThread extends Thread {

	private static final Logger log = Logger.getLogger(PackageImportThread.class);

	private static final String SYSTEM_SETTING = "SYSTEM_SETTING";

	private static final String NAME = "NAME";

	private static final String SETTING_VALUE = "SETTING_VALUE";

	private static final Settings SYS_SETTING = new Settings(SYSTEM_SETTING, NAME, SETTING_VALUE);

	private static final String NONE = "NONE";

	private static final String MIN_SPACE_LIST = "MIN_SPACE_LIST";

	private static final String PACKAGE_DIRECTORY = "PACKAGE_DIRECTORY";

	private static final String MAX_IMPORT_RETRY_COUNT = "MAX_IMPORT_RETRY_COUNT";

	private static final String AUTO_EXPORT = "AUTO_EXPORT";
	
	private static final String SETPERMISSIONS = "/opt/cms-dr/scripts/set_permissions.sh ";
	
	private static final String EXPORT_DEPENDENCY = "EXPORT_DEPENDENCY";
	
	private static final String USB_DEVICE = "USB_DEVICE";
	
	private static final String DVD_DEVICE = "DVD_DEVICE";
	
	private static final String FAILED_PACKAGE_DIRECTORY = "FAILED_PACKAGE_DIRECTORY";
	
	private static final String IMPORT_DIRECTORY = "IMPORT_DIRECTORY";
	
	private static final String PROPERTIES = "/opt/cms-dr/etc/catcher_daemon.cfg";
	
	private static final String PRE_IMPORT_SHELL = "PRE_IMPORT_SHELL";
	
	private static final String POST_IMPORT_SHELL = "POST_IMPORT_SHELL";

	private static final int TAR_BLOCK_SIZE = 512 * 1024;

	private static final int MINUTE = 60000;

	private static final int TRUE = 1;
	
	private static final String VOD_EXPORT_TYPE="VOD_EXPORT_TYPE";
	
	private static final String NONVOD_EXPORT_TYPE="NONVOD_EXPORT_TYPE";

	private static final List<PackageImportThread> activeImports = new ArrayList<PackageImportThread>();

	private Package importPkg;

	private Date startTime;

	private Package snapshot;

	private String pkgType;

	private String SECTION;

	private String ITEM;

	/**
	 * Importer Constructor.
	 * 
	 * @param p
	 *            Package
	 */
	public PackageImportThread(Package p) {
		importPkg = p;
	}

	/**
	 * @return package being imported
	 */
	public Package getPackage() {
		return importPkg;
	}

	/**
	 * @return import source; file or directory
	 */
	private File pkgSource() {
		return snapshot.getPackageFile();
	}

	/**
	 * @return import destination; always a directory
	 */
	private File pkgDestination() {
		return importPkg.getPackageFile();
	}

	/**
	 * Main loop: import package.
	 */
	public void run() {
		registerThread(this);
		try {
			startTime = new Date();
			// pristine copy of the original before it is changed locally
			// needed to reset in case of retry
			snapshot = importPkg.clone();
			log.info(String.format("Importing Package: %s (%s) db:%s/file:%s", importPkg.getName(), importPkg.getPath(),
					gmkn(importPkg.getSize()), gmkn(pkgSource().length())));
			log.debug(String.format("%s", importPkg));
			importPkg.setStatus(3);
			importPkg.update();
			invokeConfiguredShell(PRE_IMPORT_SHELL);
			allocatePackage();
			loadPackage();
			evaluatePackage();
			invokeConfiguredShell(POST_IMPORT_SHELL);
			if (SYS_SETTING.getInt(AUTO_EXPORT) == TRUE &&
					importPkg.getDeleteInitiated() != ReceiverEnums.DeleteType.PACKAGE.getCode()){
				if(importPkg.getStatus() != 12){
					queuePackage();
				}
			}
			closePackage();
		} catch (NoStorageException e) {
			// special exception that prohibits package from failing (to allow retry)
			retryPackage("Insufficient disk space", e);
		} catch (IOException e) {
			failImport(Messages.getString("notification.import.failed.io"), e);
		} catch (SQLException e) {
			failImport(Messages.getString("notification.import.failed.sql"), e);
		} catch (ParserConfigurationException e) {
			failImport(Messages.getString("notification.import.failed.xml"), e);
		} catch (SAXException e) {
			failImport(Messages.getString("notification.import.failed.xml"), e);
		} catch (ContentException e) {
			failImport(Messages.getString("notification.import.failed.invalidcontent"), e);
		} catch (IncompletePackageException e) {
			failImport(Messages.getString("notification.import.failed.partial"), e);
		} catch (ShellFailedException e) {
			failImport(Messages.getString("notification.import.failed.shell"), e);
		} catch (Exception e) {
			failImport(Messages.getString("notification.import.failed.other"), e);
		} finally {
			log.debug("Exiting import thread.");
			synchronized (PackageImportThread.class) {
				activeImports.remove(this);
			}
		}
	}
	
	/**
	 * If a pre or post import shell script is set, execute them here
	 * 
	 * @param configSetting
	 * @throws IOException 
	 * @throws InterruptedException 
	 * @throws ShellFailedException 
	 */
	private void invokeConfiguredShell(String configSetting) throws IOException, InterruptedException, ShellFailedException {
		String[] execCommand	= getConfiguration(configSetting);
		if (execCommand != null && execCommand.length > 0) {
			try {
				int result = CommonExport.sysexec(execCommand);
				log.debug("invokeConfiguredShell("+configSetting+") result="+result);
				// A non-zero exit fails the import through ShellFailedException. The pre-import
				// script therefore blocks allocation, and the post-import script blocks export.
				if (result != 0) {
					throw new ShellFailedException(StringTools.join(execCommand, " ") + " - returned: " + result);
				}
			} catch (IOException e) {
				log.error(String.format("%s exception: %s from %s", configSetting, e, StringTools.join(execCommand, " ")));
				throw e;
			} catch (InterruptedException e) {
				log.error(String.format("%s exception: %s from %s", configSetting, e, StringTools.join(execCommand, " ")));
				throw e;
			}
		}
	}

	/**
	 * Get configured values for pre and post import commands and convert them into array 
	 * after resolving variables
	 * @param cfgName
	 * @return command and resolved arguments, or null if not configured
	 */
	private String[] getConfiguration(String cfgName) {
		String[] result = null;
		
		if (PROPERTIES != null) {	// if no config file is set, it's OK to be non-existent
		
			try {
				Properties p = new Properties();
				FileReader reader = new FileReader(PROPERTIES);
				try {
					p.load(reader);
				} finally {
					reader.close();
				}
				String cfg = p.getProperty(cfgName).trim();
	
				if (cfg != null) {
					// The first token is the command and is kept as written. Every later token is
					// a package field name, replaced by that field's value with surrounding single
					// quotes removed. A lookup that fails becomes an empty argument and is still
					// passed.
					result = cfg.split("\\s+");
					for (int i=1; i < result.length; i++) {
						try {
							result[i] = importPkg.getString(result[i]).trim();
							// if the original value was quoted string, remove quotes
							if (result[i].matches("^'.*'$")) {
								result[i]	= result[i].replaceFirst("^'", "").replaceFirst("'$", "");
							}
						} catch (Exception e) {
							result[i]	= "";
						}
					}
				}
			} catch (NullPointerException e) {
				// no configuration entry - fine
			} catch (Exception e) {
				log.debug("No configuration: " + PROPERTIES + " [" + cfgName + "]");
			}
		}
		
		return result;
	}

	/**
	 * Allocate package region.
	 * 
	 * @throws IOException
	 * @throws SQLException
	 */
	private void allocatePackage() throws IOException, SQLException {
		SECTION = Messages.getString("notification.import.section.allocate");
		if (!isAvailable()) {
			throw new NoStorageException("No configured directories available");
		}

		// find dir with space
		// allocate space for package
		// store path in package
		File pkgDestination = findSpace();
		if (pkgDestination == null) {
			throw new NoStorageException(String.format("Package allocation failed"));
		}

		String prefix = String.format("pkg-%s-%s-", importPkg.getId(), importPkg.getVersion());
		File tmpFile = null;
		// createTempFile only reserves a unique name, such as "pkg-<id>-<version>-" followed by
		// random digits. The file is then replaced by a directory of that name, which becomes the
		// package path.
		if ((tmpFile = File.createTempFile(prefix, "", pkgDestination)) != null) {
			tmpFile.delete();
			tmpFile.mkdirs();
			importPkg.setPath(tmpFile.getPath());
			log.debug("allocatePackage(): importPkg.getPath()="+importPkg.getPath());
		} else {
			throw new IOException("Failed to create package dir: " + tmpFile);
		}
	}

	/**
	 * @return simple text representation of file object
	 */
	private String toString(File f) {
		if (f == null) {
			return "null";
		}
		return String.format("%s %s", (f.isDirectory() ? "D" : f.isFile() ? "F" : "?"), f.getPath());
	}

	/**
	 * Load package.
	 * 
	 * @throws SQLException
	 * @throws IOException
	 */
	private void loadPackage() throws SQLException, IOException {
		SECTION = Messages.getString("notification.import.section.load");
		log.debug(String
				.format("loadPackage(): importType=%s pkgSource=%s pkgDest=%s", importPkg.getImportType(), snapshot.getPath(), importPkg.getPath()));
		log.debug("pkgsrc: " + toString(new File(snapshot.getPath())));
		log.debug("pkgdst: " + toString(new File(importPkg.getPath())));
		// Import type 0 with an empty source path means files chosen by hand. A source that is
		// neither file nor directory loads nothing, and the later checks decide the outcome.
		if (importPkg.getImportType() == 0 && (snapshot.getPath() == null || snapshot.getPath().trim().length() == 0)) {
			loadManualFiles();
		} else if (pkgSource().isDirectory()) {
			pkgType = "DIRECTORY";
			loadPackageDir();
		} else if (pkgSource().isFile()) {
			pkgType = "FILE";
			loadPackageFile();
		}
	}

	/**
	 * Create and associate package
	 * 
	 * @throws SQLException 
	 */
	private void createDependentPackage(Package p) throws SQLException{

		String set_asso = String.format("PACKAGE_ASSOCIATED=%s", 1);
		String where_asso = String.format("ID=UNHEX('%s') AND VERSION=%s", p.getId(), p.getVersion());

		log.debug("update("+set_asso+", "+where_asso+")");
		Package.update(set_asso, where_asso);

		p.setAssociated(true);
	}
	
	/**
	 * Create a regular package
	 * 
	 * @throws SQLException 
	 */
	private void createRegularPackage(Package p) throws SQLException{

		String set_asso = String.format("PACKAGE_ASSOCIATED=%s", 0);
		String where_asso = String.format("ID=UNHEX('%s') AND VERSION=%s", p.getId(), p.getVersion());
		log.debug("update("+set_asso+", "+where_asso+")");
		Package.update(set_asso, where_asso);
		p.setAssociated(false);
	}
	

	/**
	 * @return sortable key of the asset version, major number in the high bits and minor in the low bits
	 */
	private static long versionKey(AssetInfo a) {
		return (Long.parseLong(String.valueOf(a.getVersionMajor()).trim()) << 32)
				+ Long.parseLong(String.valueOf(a.getVersionMinor()).trim());
	}

	/**
	 * Check if package is associated with any of the previous package
	 * 
	 * @throws SQLException 
	 */
	private void associatePackage() throws SQLException{

		log.debug("Current package id : "+importPkg.getId()+"/"+importPkg.getAssetProviderId()+"/"+importPkg.getVersion());

		List<Package> associated_pkgs=importPkg.getAssociatedPackages();

		log.debug("associated package count: "+associated_pkgs.size());
		if (associated_pkgs.size()>0){
			TreeMap<Long,String> versionmap=new TreeMap<Long,String>();
			AssetInfo importPkg_assetinfo = importPkg.getPackageAsset();
			// The version key orders by major number first, then by minor number; for example,
			// major 2 and minor 10 rank above major 2 and minor 9.
			Long importPkg_version = versionKey(importPkg_assetinfo);
			log.debug("current package version : "+importPkg_assetinfo.getVersionMajor()+"."+importPkg_assetinfo.getVersionMinor());

			for(Package p:associated_pkgs){
				log.debug("all ASSOCIATED pkg : "+p.getId()+"/"+p.getVersion()+"/"+p.getName()+"/"+p.getAssetProviderId()+"/"+p.getStatus());
				// Only associated packages in statuses 5 to 10 take part in the version
				// comparison. If none qualify, the import stays regular.
				if(p.getStatus() == 5 ||
						p.getStatus() == 6 ||
						p.getStatus() == 7 ||
						p.getStatus() == 8 ||
						p.getStatus() == 9 ||
						p.getStatus() == 10){
					log.debug(String.format("Name:%s Status:%s  ",p.getName(),p.getStatus()));
					AssetInfo assetinfo=(AssetInfo) AssetInfo.select(p.getId(), p.getVersion(), "package").get(0);
					Long assetinfo_version = versionKey(assetinfo);
					log.debug(p.getName()+"/"+assetinfo.getVersionMajor()+"."+assetinfo.getVersionMinor());
					versionmap.put(assetinfo_version,p.getId());
				}
			}
			if(versionmap.size()>0){
				// firstKey() is the lowest qualifying version. An import at or below it becomes
				// the regular package, and every associated package is marked dependent. A higher
				// import is itself marked dependent.
				if (importPkg_version<=versionmap.firstKey()){
					//import package has less/equal version compared to all the package in the system
					createRegularPackage(importPkg);
					for(Package p:associated_pkgs){
						createDependentPackage(p);
					}
				}
				else{
					// higher version of package arrived will be marked as dependent
					createDependentPackage(importPkg);
				}
			}
			else{
				createRegularPackage(importPkg);
			}
		}
		else{
			// There are no any Packages currently in system associated or id-version match
			createRegularPackage(importPkg);
		}
	}

	/**
	 * Evaluate the package integrity. This determines if the contents are part of the package. Another package may be received in the future and a partial
	 * package will then be considered complete.
	 * 
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws SQLException
	 * @throws ContentException
	 * @throws IncompletePackageException
	 * @throws InterruptedException 
	 */
	private void evaluatePackage() throws ParserConfigurationException, SAXException, IOException, SQLException,
			ContentException, IncompletePackageException, InterruptedException {
		String tag = String.format("%s (%s)", importPkg.getName(),importPkg.getPath());

		SECTION = Messages.getString("notification.import.section.evaluate");
		if (importPkg.isVod()) {
			log.debug("evaluating VOD package: " + tag);
			// Runs before parseXml so that the parsed ADI.XML already includes the CHANGE.XML
			// overlay.
			overlayXml(); // throws exception if failed
			importPkg.parseXml();
			log.debug("validate xml: " + tag);
			validateContents();
			log.debug("validated contents: " + tag);
			importPkg.setPartial(getPartial());
			log.debug("partial status=" + importPkg.getPartial() + " " + tag);
			associatePackage();
			log.debug("package associated=" + importPkg.isAssociated() + " " + tag+" "+importPkg.getAssetProviderId());
			log.debug("EXPORT_DEPENDENCY=" + SYS_SETTING.getInt(EXPORT_DEPENDENCY));
			// With EXPORT_DEPENDENCY on, a delete package (partial 1) flags its associated
			// packages for deletion unless they are at 12. Their status becomes 12 unless it is 0,
			// 6, 7 or 12.
			if(SYS_SETTING.getInt(EXPORT_DEPENDENCY)==1){
				if(importPkg.getPartial()==1){
					ArrayList<Package> associates = importPkg.getAssociatedPackages();
					log.debug("associated package count: "+associates.size());
					for(Package p:associates){
						log.debug(String.format("associated package %s status is %s", p.getName(),p.getStatus()));
						if(p.getStatus()!=12){
							p.setDeleteInitiated(ReceiverEnums.DeleteType.PACKAGE.getCode());
						}
						if(p.getStatus()==0||
								p.getStatus()==6||
								p.getStatus()==7||
								p.getStatus()==12){
							// Do nothing and keep the status as it is
						}
						else{
							p.setStatus(12);
						}
						p.update();
					}
				}
				else{
					if(importPkg.getDeleteInitiated() == ReceiverEnums.DeleteType.PACKAGE.getCode()){
						importPkg.setStatus(12);
						importPkg.update();
					}
				}
			}
			else{
				// Without dependency export, a VOD package must be complete (partial 2) and hold
				// no asset with verb Delete; otherwise it fails as incomplete.
				ArrayList<AssetInfo> deletes = importPkg.getAssetsByVerb("Delete");
				log.debug("partial=" + importPkg.getPartial() + " deletes.size=" + deletes.size() + " " + tag);
				if (importPkg.getPartial() != 2 || deletes.size() > 0) {
					throw new IncompletePackageException();
				}	
			}
			
		} else {
			log.debug("evaluating NON-VOD package: " + importPkg.getPath());
			importPkg.setProduct("Non-VOD");
			importPkg.setType("Non-VOD");
		}
		setPackagePermissions();
		importPkg.setEncrypted(isEncrypted());
		// Status 5 is set only when the package is not flagged for deletion and not already at 12.
		// run() applies the same two conditions before auto-export.
		if(importPkg.getDeleteInitiated() != ReceiverEnums.DeleteType.PACKAGE.getCode()){
			if(importPkg.getStatus() != 12){
				importPkg.setStatus(5);
			}
		}
		importPkg.update();
		log.debug(String.format("Package evaluated:%n%s", importPkg.toString()));
	}

	/**
	 * Queue package for export
	 * 
	 * @throws SQLException
	 */
	private void queuePackage() throws SQLException {
		SECTION = Messages.getString("notification.import.section.queue");
		Export export = new Export();
		export.setPackageId(importPkg.getId());
		export.setPackageVersion(importPkg.getVersion());
		export.setExportType(1);
		// The export is scheduled one minute after queuing.
		export.setScheduleTime(new Date(System.currentTimeMillis() + MINUTE));

		if (importPkg.isVod()) {
			export.setExportId(SYS_SETTING.getInt(VOD_EXPORT_TYPE));
		} else {
			export.setExportId(SYS_SETTING.getInt(NONVOD_EXPORT_TYPE));
		}
		
		export.insert();
		importPkg.setStatus(6);

		log.info("Queued Package: " + importPkg.getName());
		log.debug(String.format("%s", export.toString()));
	}

	/**
	 * Mark package import complete - cleanup, notifications, logging etc.
	 */
	private void closePackage() {
		SECTION = Messages.getString("notification.import.section.close");
		String subject = Messages.getString("notification.import.success.subject", new Object[] { snapshot.getName() });
		String pkginfo = Messages.getString("notification.import.success.pkginfo", new Object[] { importPkg.toString() });
		log.debug(subject);
		log.debug(pkginfo);
		notifyPackage(true, subject, pkginfo, snapshot.getPath());

		int action = 1;
		int type = importPkg.getImportType();
		Date end = new Date();

		PackageTrack.insert(importPkg, action, type, startTime, end, true, "", -1, "");

		try {
			importPkg.update();
		} catch (SQLException e1) {
			log.error(String.format("Error during closePackage(): %s%nSTACK TRACE:%n%s PACKAGE:%n%s", e1.getMessage(), StringTools.stackTrace(e1),
					this.toString()));
		}

		if (importPkg.getImportType() == 1) {
			// delete the import source folder once the import succeeded
			String srcPath = snapshot.getPath().trim();
			log.debug("Source Path before remove command execute: " + srcPath);
			File srcFile = new File(srcPath);
			if (!srcPath.endsWith("/"))
				srcFile = srcFile.getParentFile();
			if (srcFile.exists()) {
				log.debug("Source File Path before remove command execute: " + srcFile);
				FileTools.remove(srcFile);
			}
		}

	}

	/**
	 * Successful package load but failures during evaluation, export, etc.
	 * 
	 * @param reason
	 * @param e
	 */
	private void retryPackage(String reason, Exception e) {

		try {
			// Once the retry count reaches the configured maximum, lack of space is reported as an
			// ordinary failure.
			if (importPkg.getRetryCount() >= SYS_SETTING.getInt(MAX_IMPORT_RETRY_COUNT)) {
				failImport(Messages.getString("notification.import.failed.maxretry", new Object[] { reason }), e);
			} else {
				importPkg.set(snapshot);
				importPkg.setRetryCount(importPkg.getRetryCount() + 1);
				importPkg.update();
				// wait a minute before exiting
				log.warn(String.format("Package failed (%s) will retry - %s:%n%s", reason, importPkg.getName(), importPkg));
				// The thread stays registered during this minute, because the finally in run()
				// only executes after this returns. getActiveThreadCount and getReservedSpace
				// still count it.
				doze(60);
			}
		} catch (Exception e2) {
			log.error(String.format("Package retry failed - %s: %s%n%s", importPkg.getName(), e2, StringTools.stackTrace(e2)));
		}
	}

	/**
	 * Report, record and roll back a failed import, then mark the package failed.
	 * 
	 * @param reason
	 * @param e
	 */
	private void failImport(String reason, Exception e) {

		log.error("failImport(" + reason + ", " + e + ")");
		log.debug(StringTools.stackTrace(e));

		try {
			String subject = Messages.getString("notification.import.failed.subject", new Object[] { snapshot.getName() });
			String errorAndpkginfo = Messages.getString("notification.import.failed.err.pkginfo", new Object[] { SECTION, reason, e,
					importPkg.toString() });

			log.error(String.format("%s %n%s", subject, errorAndpkginfo));

			String exception =
					Messages.getString("notification.import.failed.exception", new Object[] { e.getClass().getName(), e.getMessage(),
							StringTools.stackTrace(e), ITEM });
			log.debug(exception);

			String text = String.format("%s %n%n%s", errorAndpkginfo, exception);

			notifyPackage(false, subject, text, "");
		} catch (Exception e1) {
			log.error(e1 + StringTools.stackTrace(e1));
		}

		try {
			int action = 1;
			int type = importPkg.getImportType();
			Date end = new Date();

			log.debug("PackageTrack.insert()...");
			PackageTrack.insert(importPkg, action, type, startTime, end, false, String.format("%s: %s", reason, e), -1, "");
		} catch (Exception e1) {
			log.error(e1 + StringTools.stackTrace(e1));
		}

		try { // in case partial imports were made
			log.debug("restorePackage()...");
			// Runs before the move to the failed directory. Files already moved into the
			// destination go back to the source first, so the move below takes the complete
			// package.
			restorePackage();
		} catch (Exception e1) {
			log.error(e1 + StringTools.stackTrace(e1));
		}

		// Each cleanup step has its own try, so a failure in one still lets the later steps run.
		// The status 4 update comes last and is always attempted.
		try {

			// Move the files in the failed Dir
			String failedDirectoryPath = SYS_SETTING.getString(FAILED_PACKAGE_DIRECTORY);
			String importDirectoryPath = SYS_SETTING.getString(IMPORT_DIRECTORY);
			File dst=null;
			if (importPkg.getImportType() == 1) {
				// Worked example with IMPORT_DIRECTORY "/import", FAILED_PACKAGE_DIRECTORY
				// "/failed" and source "/import/abc/pkg.tar". Here temp is "abc/pkg.tar" and
				// pkgIdx is 3, so "/import/abc" is moved whole to "/failed/abc". If temp contains
				// no separator, substring throws; the catch below skips the move, and status 4 is
				// still written.
				dst = new File(pkgSource().toString().replace(importDirectoryPath, failedDirectoryPath));
				String temp = pkgSource().toString().substring(importDirectoryPath.length()+1);
				int pkgIdx = temp.substring(0,temp.indexOf(File.separator)).length();
				File srcmv = new File(pkgSource().toString().substring(0, importDirectoryPath.length()+1+pkgIdx));
				File dstmv = new File(srcmv.toString().replace(importDirectoryPath, failedDirectoryPath));
				log.debug(String.format("Moving the file from %s to %s", srcmv, dstmv));
				if (pkgSource().isFile()) {
					FileTools.rename(srcmv, dstmv);
				} else if (pkgSource().isDirectory()) {
					FileTools.rename(srcmv, dstmv);
				}
			}
			
			if (pkgDestination() != null && pkgDestination().exists()) {
				if (pkgDestination().isFile()) {
					FileTools.remove(pkgDestination().getParentFile());
				} else if (pkgDestination().isDirectory()) {
					FileTools.remove(pkgDestination());
				}
			}

			log.debug("reset w/status failed in database...");
			importPkg.set(snapshot);
			if(dst != null)
				importPkg.setPath(dst.toString());

		} catch (SQLException e1) {
			log.error(String.format("Error during failPackage(): %s%nSTACK TRACE:%n%s PACKAGE:%n%s", e1.getMessage(), StringTools.stackTrace(e1),
					this.toString()));
		}  catch (Exception e1) {
			log.error(String.format("Error during failPackage(): %s%nSTACK TRACE:%n%s PACKAGE:%n%s", e1.getMessage(), StringTools.stackTrace(e1),
					this.toString()));
		}

		try {

			importPkg.setStatus(4);
			importPkg.update();

		} catch (Exception ex) {
			log.error("Error while updating Package :" + ex.getMessage());

		}

	}

	/**
	 * Queue an import success or failure notification.
	 * 
	 * @param result
	 * @param subject
	 * @param data
	 * @param path
	 */
	private void notifyPackage(boolean result, String subject, String data, String path) {
		String body =
				Messages.getString("notification.import.body", new Object[] {
						DBConfig.getInstance().getProperty("DISPLAY_NAME"), path.isEmpty() ? subject : String.format("%s (%s)", subject, path),
						data });
		int notificationType = result ? ReceiverEnums.NotificationType.PKG_RCV_SUCCESS.getId() : ReceiverEnums.NotificationType.PKG_RCV_FAILURE.getId();

		NotificationDB.insertNotificationQueue(notificationType, subject, body);
	}

	/**
	 * If destination exists it is "moved" back to its original location, then the destination is removed.
	 */
	private void restorePackage() {

		File pkgDst = pkgDestination();
		File pkgSrc = pkgSource();
		log.debug("restorePackage(): pkgDestination=" + pkgDst + " pkgSource=" + pkgSrc + " pkgType=" + pkgType);

		if (pkgDst != null && pkgDst.exists()) {
			// move to source is working only if the pkgType
			// matches with the source type. It won't work
			// if the source type is another directory

			if (!pkgSrc.exists()) {
				// A directory source is renamed back whole. For a file source, only the file of
				// the same name inside the destination is moved back.
				if ("DIRECTORY".equals(pkgType)) {
					log.debug(pkgDst + " -> renameTo(" + pkgSrc + ")");
					FileTools.rename(pkgDst, pkgSrc);
				} else if ("FILE".equals(pkgType)) {
					File f = new File(pkgDst, pkgSrc.getName());
					log.debug(f + " -> renameTo(" + pkgSrc + ")");
					FileTools.rename(f, pkgSource());
				}
			}
			log.debug("removing: " + pkgDst);
			if (pkgDst.isFile()) {
				// Removing the parent File.
				FileTools.remove(pkgDst.getParentFile());
			} else if (pkgDst.isDirectory()) {

				FileTools.remove(pkgDst);
			}

		}
	}

	/**
	 * Loop through assets verifying length of any assets with content.
	 * 
	 * @throws ContentException
	 */
	private void validateContents() throws ContentException {

		log.debug("Validating content ");
		File f = null;
		for (AssetInfo asset : importPkg.getAssets()) {
			if (asset.getContent() == null) {
				// no content to check
			} else if (!NONE.equals(asset.getContent())) {
				f = new File(pkgDestination(), asset.getContent());
				if (f.exists()) {
					log.debug(" file exists " + f.getName());
					// Sizes must match exactly. Assets whose content is NONE or null are not
					// checked.
					if (f.length() != asset.getContentSize()) {
						throw new ContentException(String.format("Missing/Invalid content size- file:%s size: %s=%s", asset
								.getContent(), asset.getContentSize(), f.length()));
					}
				} else {
					// Content present only as ".enc" or ".uenc" passes without any size check.
					if (new File(pkgDestination(), asset.getContent() + ".enc").exists()) {
						// the content is encrypted; its length is not checked here
					} else if (new File(pkgDestination(), asset.getContent() + ".uenc").exists()) {
						// encrypted content; its length is not checked here either
					} else {
						log.debug("contentname in file = " + asset.getContent());
						ArrayList<String> ignoredList = importPkg.getIgnoredContentList();
						Iterator<String> itr = ignoredList.iterator();
						boolean ignoreFile = false;
						while (itr.hasNext()) {
							String contentName = itr.next();
							// Content on the ignored list, matched without regard to case, may be
							// missing without failing validation.
							if (contentName.equalsIgnoreCase(asset.getContent())) {
								ignoreFile = true;
								break;
							}
						}
						if (!ignoreFile) {
							throw new ContentException(String.format("Missing/Invalid content size- file:%s size: %s=%s", asset.getContent(),
									asset.getContentSize(), f.length()));
						}
					}
				}
			}
		}
	}

	/**
	 * Return true if VoD1.1 package is complete. A VoD Title Asset and one Movie Asset with content marks a complete Package.
	 * 
	 * @return true if package meets required criteria.
	 */
	private boolean isVod11Complete() {
		boolean title = false;
		boolean movie = false;

		for (AssetInfo asset : importPkg.getAssets()) {
			// Complete means at least one title asset and at least one movie asset with non-null
			// content.
			if ("title".equals(asset.getType().toLowerCase())) {
				title = true;
			} else if ("movie".equals(asset.getType().toLowerCase())) {
				if (asset.getContent() != null) {
					movie = true;
				}
			}
		}
		log.debug("isVod11Complete()=" + (title && movie));
		return title && movie;
	}

	/**
	 * If VoD 1.1 or 2.0, check completeness. The verb of the package asset determines if the package is complete, a delete or
	 * incomplete.
	 * 
	 * @return 2 complete, 1 delete, 0 incomplete
	 */
	private int getPartial() {
		int result = 2;
		if (("CableLabsVOD1.1".equals(importPkg.getType())) || ("CableLabsVOD2.0".equals(importPkg.getType()))) {
			AssetInfo pkgAsset = importPkg.getPackageAsset();
			// Only CableLabsVOD1.1 and 2.0 are examined; every other type counts as complete (2).
			// A Delete verb takes precedence over the completeness test.
			if (pkgAsset.getVerb().equalsIgnoreCase("Delete")) {
				result = 1;
			} else if ("CableLabsVOD1.1".equals(importPkg.getType()) && !isVod11Complete()) {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Check package contents for Encryption. 
	 * 
	 * @return true if the package contains a key file
	 */
	private boolean isEncrypted() {
		boolean result = false;
		for (File f : FileTools.findfiles(getPackageDir())) {
			// Encrypted means some file anywhere under the package directory is named exactly
			// ".key", ignoring case.
			if (f.getName().trim().equalsIgnoreCase(".key")) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Apply change XML 1.1 to ADI file. Only apply change if we have ADI and CHANGE files.
	 * 
	 * @throws IncompletePackageException
	 * @throws SQLException
	 */

	private void overlayXml() throws SQLException, IncompletePackageException {

		String mso = SYS_SETTING.getString("MSO_NAME");

		File adiXml = new File(getPackageDir(), "ADI.XML");
		File changeXml = new File(getPackageDir(), "CHANGE.XML");
		File changeDtd = new File(getPackageDir(), "CHANGE.DTD");

		if (mso != null) { // Applying the change only if
			// the mso name is not a null value
			if (adiXml.exists() && changeXml.exists()) {

				OverlayXML overlayXml = new OverlayXML(mso, adiXml.getPath(), changeXml.getPath());

				if (!overlayXml.overlayData()) {
					throw new IncompletePackageException("Failed to overlay CHANGE.XML");
				}
			}
		}

		// CHANGE.XML and CHANGE.DTD are deleted in every case, including when MSO_NAME is null or
		// ADI.XML is absent.
		log.debug(changeXml + ".delete()");
		changeXml.delete();
		log.debug(changeDtd + ".delete()");
		changeDtd.delete();

	}

	/**
	 * @throws SQLException
	 * @return minimum disk space definition from db
	 */
	private Map<File, Long> getMinimumStorage() throws SQLException {
		Map<File, Long> result = new HashMap<File, Long>();

		try {

			String path = SYS_SETTING.getString(PACKAGE_DIRECTORY);
			String size = SYS_SETTING.getString(MIN_SPACE_LIST);
			File pkgdir = new File(path);

			long magnitude = 1;
			if(size.toUpperCase().contains("K")){
				magnitude = 1024;
			} else if(size.toUpperCase().contains("M")){
				magnitude = 1024*1024;
			} else if(size.toUpperCase().contains("G")){
				magnitude = 1024*1024*1024;
			} else if(size.toUpperCase().contains("T")){
				// The trailing L makes this a long product. Without it, 1024^4 overflows int.
				magnitude = 1024*1024*1024*1024L;
			}
			
			// Every non-digit is dropped after the unit letter has been read. For example, "20G"
			// becomes 20 * 1073741824 = 21474836480 bytes.
			size = size.replaceAll("[^0-9]*", "");
			
			log.debug("path=" + pkgdir + " size=" + size + " mag=" + magnitude);
			result.put(pkgdir, Long.parseLong(size) * magnitude);

		} catch (Exception e) {

			log.error("Error parsing Minimum Space setting");
			log.debug(StringTools.stackTrace(e));
		}

		return result;
	}

	/**
	 * Process collection of files that were manually selected for import.
	 * @throws IOException 
	 */
	private void loadManualFiles() throws SQLException, IOException {
		String usbPath = SYS_SETTING.getString(USB_DEVICE);
		String dvdPath = SYS_SETTING.getString(DVD_DEVICE);
		
		log.debug("pkgSource.getPath(): " + pkgSource().getPath());
		log.debug("pkgDestination.getPath(): " + pkgDestination().getPath());
		for (File f : importPkg.getManualImportFiles()) {
			String path = f.getPath();
			log.debug("f.getPath(): " + f.getPath());
			// Stripping the device mount prefix keeps the layout below the mount point. For
			// example, "/media/usb/movies/a.mpg" loads as "movies/a.mpg". A selected directory
			// lands under its own name only.
			if(path.startsWith(usbPath)){
				path = path.replaceFirst(usbPath+"/", "");
			}else if(path.startsWith(dvdPath)){
				path = path.replaceFirst(dvdPath+"/", "");
			}
			File tgt=null;
			if(f.isFile()){
				tgt = new File(pkgDestination(), path);
			} else {
				tgt = new File(pkgDestination(), f.getName());
			}
			ITEM = String.format("%s-%s-%s", importPkg.getId(), importPkg.getVersion(), f.getPath());
			log.debug("  load manual file: " + f + " -> " + tgt);
			if (FileTools.copy(f, tgt)) {
				// done
			} else {
				throw new IOException(String.format("Manual package import failed: %s -> %s", pkgSource().getPath(), pkgDestination().getPath()));
			}
		}
	}

	/**
	 * If source is a directory, the contents and subfolders are to be moved to destination. This method manipulates the import directory on the File
	 * system.
	 * 
	 * @throws IOException
	 */
	private void loadPackageDir() throws IOException {

		try{
			// Import type 0 always copies, so the source is kept. Other types try a rename first
			// and fall back to copying. Any exception on this path, including a failed copy,
			// repeats the copy in the catch below.
			if (importPkg.getImportType() != 0 && FileTools.rename(pkgSource(), pkgDestination())) {
				log.debug(pkgSource() + " was SUCCESSFULLY renamed to " + pkgDestination());
			} else {
				log.debug("loadPackageDir(): copying contents " + pkgSource() + " to " + pkgDestination());
				for (File f : FileTools.findfiles(pkgSource())) {
					// must remove srcdir from f path before copying - destination has no source dir
					String relFile = f.getPath().replace(pkgSource().getPath() + "/", "");
					log.debug("  copying: " + relFile + " to " + pkgDestination());
					File tgt = new File(pkgDestination(), relFile);
					ITEM = String.format("%s-%s-%s", importPkg.getId(), importPkg.getVersion(), f.getPath());
					log.debug("  copying: " + relFile);
					if (FileTools.copy(f, tgt)) {
						// done
					} else {
						throw new IOException(String.format("Package import failed: %s -> %s", pkgSource().getPath(), pkgDestination().getPath()));
					}
				}
			}
		} catch (Exception e){
			log.debug("loadPackageDir(): copying contents " + pkgSource() + " to " + pkgDestination());
			for (File f : FileTools.findfiles(pkgSource())) {
				// must remove srcdir from f path before copying - destination has no source dir
				String relFile = f.getPath().replace(pkgSource().getPath() + "/", "");
				log.debug("  copying: " + relFile + " to " + pkgDestination());
				File tgt = new File(pkgDestination(), relFile);
				ITEM = String.format("%s-%s-%s", importPkg.getId(), importPkg.getVersion(), f.getPath());
				if (FileTools.copy(f, tgt)) {
					// done
				} else {
					throw new IOException(String.format("Package import failed: %s -> %s", pkgSource().getPath(), pkgDestination().getPath()));
				}
			}
		}
	}

	/**
	 * If source is a file - import the file. For now we handle .tgz and .tar files. The import of a tar is done by expanding it into the import directory.
	 * The import of any other file is a move or copy.
	 * 
	 * @throws InvalidHeaderException
	 * @throws IOException
	 */
	private void loadPackageFile() throws InvalidHeaderException, IOException {
		InputStream is = null;
		FileInputStream fis = new FileInputStream(pkgSource());
		try { // guaranteed closing of streams
			is = fis;
			// VOD packages are accepted only as .tar files; anything else fails as an IOException.
			if (importPkg.isVod() && !pkgSource().getName().endsWith(".tar")) {
				throw new IOException("Invalid VOD file - non-tar");
			}
			if (pkgSource().getName().endsWith(".tgz")) {
				is = new GZIPInputStream(fis);
				untar(is, pkgDestination());
			}
			else if(pkgSource().getName().endsWith(".tar")) {
				untar(is, pkgDestination());
			} else {
				try {
					if (importPkg.getImportType() != 0 && FileTools.rename(pkgSource(), new File(pkgDestination(), pkgSource().getName()))) {
						// done
					} else {
						if (FileTools.copy(pkgSource(), pkgDestination())) {
							// done
						} else {
							throw new IOException(String.format("Package import failed: FileTools.copy(%s, %s)", pkgSource().getPath(), pkgDestination().getPath()));
						}
					}
				} catch (Exception e){
					if (FileTools.copy(pkgSource(), pkgDestination())) {
						// done
					} else {
						throw new IOException(String.format("Package import failed: FileTools.copy(%s, %s)", pkgSource().getPath(), pkgDestination().getPath()));
					}
				}

			}
		} catch (InvalidHeaderException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * The caller must supply an open InputStream and a destination directory. Stream reading is handled here.
	 * 
	 * @param is
	 * @param destDir
	 * @throws InvalidHeaderException
	 * @throws IOException
	 */
	private void untar(InputStream is, File destDir) throws InvalidHeaderException, IOException {
		// TAR_BLOCK_SIZE is 512 * 1024 = 524288 bytes.
		TarInputStream tis = new TarInputStream(is, TAR_BLOCK_SIZE);
		String basePath = destDir.getCanonicalPath();

		try { // guaranteed stream closure
			// write the contents of the archive into the passed output directory
			TarEntry entry;
			while ((entry = tis.getNextEntry()) != null) {
				File target = new File(destDir, entry.getName().replace('/', File.separatorChar));
				String targetPath = target.getCanonicalPath();
				// Each entry's canonical path must be the destination itself or lie below it. A
				// name such as "../x" or a link resolving elsewhere fails the whole import with an
				// IOException instead of writing outside destDir.
				if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
					throw new IOException("Tar entry outside of destination directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					if (!target.exists() && !target.mkdirs()) {
						throw new IOException("Failed to create directory: " + target);
					}
				} else {
					File parent = target.getParentFile();
					if (parent != null && !parent.exists() && !parent.mkdirs()) {
						throw new IOException("Failed to create directory: " + parent);
					}
					FileOutputStream out = new FileOutputStream(target);
					try {
						tis.copyEntryContents(out);
					} finally {
						out.close();
					}
				}
			}
		} catch (InvalidHeaderException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				tis.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * If source is a directory - destination is the same location. If source is a file - destination is a directory.
	 * 
	 * @return package directory
	 */
	private File getPackageDir() {
		return pkgDestination();
	}

	/**
	 * @return true if at least one pkg dir is available
	 * @throws SQLException
	 */
	private boolean isAvailable() throws SQLException {
		boolean result = false;
		log.debug("isAvailable():");
		for (File dir : getMinimumStorage().keySet()) {
			log.debug("dir getPath(): " + dir.getPath());
			log.debug(dir + ".isDirectory()=" + dir.isDirectory() + " .canRead()=" + dir.canRead());
			if (dir.isDirectory() && dir.canRead()) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Return the configured storage directory with the most free space that can hold the package.
	 * 
	 * @return package directory.
	 * @throws SQLException
	 */
	private File findSpace() throws SQLException {
		File result = null;
		long need = getPackage().getSize();
		long best = 0;

		Map<File, Long> mins = getMinimumStorage();
		for (File dir : mins.keySet()) {
			// skip configured directories that don't exist
			File pkgdir = new File(dir.getPath());
			if (pkgdir.exists()) {
			} else {
				log.error("Configured directory - unavailable: " + pkgdir.getPath());
				continue;
			}

			// File equality compares path strings, so this copy finds the same map entry as dir.
			long min = mins.get(pkgdir);
			long free = pkgdir.getUsableSpace();
			log.debug("pkgdir=" + pkgdir.getPath() + " free=getUsableSpace()=" + free);
			free = pkgdir.getUsableSpace();
			log.debug("pkgdir=" + pkgdir.getPath() + " free=getUsableSpace()=" + free);
			// Subtracts the full size of every active import allocated under this directory.
			// Without this, concurrent imports could each pick a directory with room for only one
			// of them.
			free -= getReservedSpace(pkgdir);
			log.debug("pkgdir=" + pkgdir.getPath() + " free=free-" + getReservedSpace(pkgdir) + "=" + free);

			log.info(String.format("Package Dir: %s: SPACE min: %s FREE: %s NEED: %s", pkgdir, gmkn(min), gmkn(free), gmkn(need)));
			// The space must be strictly greater than the need; an exact fit is rejected. Example:
			// 10 GB usable, 3 GB reserved, 5 GB needed gives 7 - 5 > 0, so the directory
			// qualifies. Of the qualifying directories, the one with most free space wins.
			if (free - need > 0 && free > best) {
				best = free;
				result = pkgdir;
			}
		}
		log.debug("findspace(): result=" + result);
		return result;
	}

	/**
	 * @param l
	 * @return best K/M/G representation of byte size
	 */
	private String gmkn(long l) {
		try {
			long k = 1024;
			long m = 1024 * k;
			long g = 1024 * m;
			// The comparisons are strict, so exactly 1024 prints as "1024". For example, 1536
			// prints as "  1.5KB".
			if (l > g) {
				return String.format("%5.1fGB", (l * 1.0) / g);
			}
			if (l > m) {
				return String.format("%5.1fMB", (l * 1.0) / m);
			}
			if (l > k) {
				return String.format("%5.1fKB", (l * 1.0) / k);
			}
		} catch (Exception e) {
			log.warn("gmkn(" + l + "):" + e);
		}
		return String.format("%d", l);
	}

	/**
	 * Run the set-permissions script on the package directory.
	 * 
	 * @return true if the script exited with 0
	 */
	private boolean setPackagePermissions() {
		boolean result = false;
		Runtime runtime = Runtime.getRuntime();
		Process p = null;
		try {
			String cmd = SETPERMISSIONS + importPkg.getPath();
			p = runtime.exec(cmd);

			// drain the process output
			StreamReaderThread inSrt = new StreamReaderThread(p.getInputStream());
			inSrt.start();
			StreamReaderThread errSrt = new StreamReaderThread(p.getErrorStream());
			errSrt.start();
			p.waitFor();
			if (p.exitValue() == 0) {
				result = true;
			}
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}finally{
			try{
				if (p != null) p.getOutputStream().close();
			}catch(Exception ignore){
				//ignore this while shutting down 
			}
		}
		return result;
	}

	/**
	 * Adds the package import thread to the list of active imports.
	 * 
	 * @param pit
	 */
	private static synchronized void registerThread(PackageImportThread pit) {
		cleanupActiveImports();
		activeImports.add(pit);
	}

	/**
	 * @return count of active import threads, active threads are considered *alive* in java thread lingo
	 */
	public static synchronized int getActiveThreadCount() {
		cleanupActiveImports();
		return activeImports.size();
	}

	/**
	 * Remove imports whose threads are no longer alive.
	 */
	private static synchronized void cleanupActiveImports() {
		// Iterates over a copy so that removing entries does not disturb the loop over
		// activeImports.
		ArrayList<PackageImportThread> actives = new ArrayList<PackageImportThread>(activeImports);
		for (PackageImportThread pkgImport : actives) {
			if (!pkgImport.isAlive()) {
				activeImports.remove(pkgImport);
			}
		}
	}

	/**
	 * @param pkgdir
	 * @return space reserved by active imports, this is used to remove space from "usable" calculations.
	 */
	private static synchronized long getReservedSpace(File pkgdir) {
		long reservedSpace = 0;
		for (PackageImportThread pit : activeImports) {
			if (pit.getPackageDir() != null && dirContainsFile(pkgdir, pit.getPackageDir())) {
				reservedSpace += pit.getPackage().getSize();
			}
		}
		return reservedSpace;
	}

	/**
	 * Recursively compare File references from child to ultimate parent.
	 * 
	 * @param dir
	 * @param file
	 * @return true if dir is a parent of file
	 */
	private static boolean dirContainsFile(File dir, File file) {
		boolean result = false;
		if (dir != null && file != null) {
			// Walks up from file through its parents. File.equals compares path text without
			// resolving it, so relative and absolute forms of one directory do not match.
			if (dir.equals(file)) {
				result = true;
			} else {
				result = dirContainsFile(dir, file.getParentFile());
			}
		}
		return result;
	}

	private class ContentException extends Exception {
		private static final long serialVersionUID = 1L;

		private ContentException() {
			super();
		}

		private ContentException(String msg) {
			super(msg);
		}
	}

	private class ShellFailedException extends Exception {
		private static final long serialVersionUID = 1L;

		private ShellFailedException() {
			super();
		}

		private ShellFailedException(String msg) {
			super(msg);
		}
	}

	private class IncompletePackageException extends Exception {
		private static final long serialVersionUID = 1L;

		private IncompletePackageException() {
			super();
		}

		private IncompletePackageException(String s) {
			super(s);
		}
	}

	/**
	 * This should be usual only when storage is unavailable. It prevents package from failing and leaves it eligible for retry.
	 */
	public class NoStorageException extends IOException {
		private static final long serialVersionUID = 1L;

		public NoStorageException() {
			super();
		}

		public NoStorageException(String s) {
			super(s);
		}
	}

	/**
	 * @param sec
	 *            sleep time (seconds)
	 */
	private static void doze(int sec) {
		try {
			// An interrupt ends the sleep early and is not passed on.
			Thread.sleep(sec * 1000);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Log that the reply for this package was sent.
	 * 
	 * @param replySent
	 *            -- boolean value for reply sent for retry importation 
	 */
	public void setReplySent(boolean replySent) {
		log.info(String.format("Reply sent: %s", importPkg.getName()));
	}
}
