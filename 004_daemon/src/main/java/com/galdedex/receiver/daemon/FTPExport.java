/*
 * Copies a package's files to a remote host through an external ftp script, one process per file,
 * and records the outcome on the package. export walks the package's file list and stops with an
 * IOException at the first non-zero exit, keeping the names of the files already sent. When one of
 * the handled exceptions occurs, fail runs a second script that removes those files, then their
 * directories deepest first, then the package directory, before the exception is rethrown. Both
 * scripts take their arguments from Package.getExportArgs, whose element 7 carries the password
 * and element 9 the destination directory.
 */
package com.galdedex.receiver.daemon;

import com.galdedex.receiver.util.ReceiverEnums;
import com.galdedex.receiver.util.StringTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.log4j.Logger;

public class FTPExport extends CommonExport {
	@SuppressWarnings("unused")
	private static final String SYSTEM_SETTING = "SYSTEM_SETTING"; 
	@SuppressWarnings("unused")
	private static final String EXPORT_SETTING = "EXPORT_SETTING";
	@SuppressWarnings("unused")
	private static final String ID = "ID";
	@SuppressWarnings("unused")
	private static final String REMOTE_HOST = "REMOTE_HOST";
	@SuppressWarnings("unused")
	private static final String LOGIN = "LOGIN";
	@SuppressWarnings("unused")
	private static final String PASSWORD = "PASSWORD";	
	private static final String PROTOCOL = "PROTOCOL";	
	@SuppressWarnings("unused")
	private static final String VOD_EXPORT_TYPE = "VOD_EXPORT_TYPE";
	@SuppressWarnings("unused")
	private static final String NONVOD_EXPORT_TYPE = "NONVOD_EXPORT_TYPE";
	@SuppressWarnings("unused")
	private static final String NAME = "NAME";
	@SuppressWarnings("unused")
	private static final String SETTING_VALUE = "SETTING_VALUE";
	
	private static final String KEY_FILE = ".key";
	private static final String EXPORT_COMMAND = "/opt/cms-dr/export_scripts/ftp.sh";
	private static final String UNEXPORT_COMMAND = "/opt/cms-dr/export_scripts/rmremotedir.sh";
	
	@SuppressWarnings("unused")
	private static final Settings EXP_SETTING = new Settings(EXPORT_SETTING, ID);
	@SuppressWarnings("unused")
	private static final Settings SYS_SETTING = new Settings(SYSTEM_SETTING, NAME, SETTING_VALUE);

	private static final Logger log = Logger.getLogger(FTPExport.class);  
	
	public static boolean export(Package expPkg, Export exp) throws IOException, InterruptedException, SQLException, DuplicatePackageException {
		String tag = expPkg.getAssetProviderId() + " " + expPkg.getName() + " [" + expPkg.getPath() + "]";
		int result;
		String[] shellCmd;
		String destdir;
		
		ArrayList<String> exported;
		
		log.info("[Export Type: FTP, Package Name: " + Package.toUtf8(expPkg.getName()) + ", Package Path: " + Package.toUtf8(expPkg.getPath()) +"]");
		
		// The queue entry's export ID is passed to every script call, including those made during
		// rollback in fail.
		int exportId = exp.getExportId();
		exported = new ArrayList<String>();
		try {
			for (String pkgFile : expPkg.getFiles()) {
				// Only an entry named exactly ".key" is skipped and never sent.
				if (KEY_FILE.equals(pkgFile)) continue;
				shellCmd = expPkg.getExportArgs(EXPORT_COMMAND, "regularFile", pkgFile, exportId);
				// Element 9 of the argument list is the destination directory, used here only in
				// log messages.
				destdir = shellCmd[9];				

				// A non-zero exit aborts the package; files sent before it are listed in exported
				// and get removed by fail.
				result = sysexec(shellCmd);
				if (result != 0) {
					throw new IOException(String.format("File export failed[%s]: %s/%s", result, Package.toUtf8(destdir), Package.toUtf8(pkgFile)));
				} else {
					
					try {
						log.info(String.format("Exported file: %s/%s", Package.toUtf8(destdir), Package.toUtf8(pkgFile)));
					} catch (UnsupportedEncodingException e) {
					}
					
					exported.add(pkgFile);
				}						
			}			
			log.info("Package exported: " + Package.toUtf8(tag));
			// The package row is read again after the transfer so that a package delete flagged in
			// the meantime is honoured: such a package goes to 12 instead of 8 and is not marked
			// exported.
			expPkg.select();
			if (expPkg.getDeleteInitiated() == ReceiverEnums.DeleteType.PACKAGE.getCode()) {
				expPkg.setStatus(12);
				expPkg.update();
			} else {
				expPkg.setStatus(8);
				expPkg.setExported(true);
				expPkg.update();
			}
			exp.setStatus(3);	//successful
			
		} catch (InterruptedException e) {
			fail(expPkg, e, exported, exportId);
			throw e;			
		} catch (NullPointerException e) {
			fail(expPkg, e, exported, exportId);
			throw e;
		} catch (IOException e) {
			fail(expPkg, e, exported, exportId);
			throw e;
		} catch (SQLException e) {
			fail(expPkg, e, exported, exportId);
			throw e;
		} 

		return true;
	}
	
	/**
	 * Undoes a partial export; when exported is null or empty it only logs, removing nothing
	 * remotely.
	 */
	private static void fail(Package expPkg, Exception e, ArrayList<String> exported, int exportId) {		
		String[] shellCmd;
		String[] display;
		int result;
		String cmd;
		ArrayList<String> exportedDirs;
		
		log.error(String.format("fail(%s=%s): %s", expPkg.getName(), expPkg.getPath(), e));
		expPkg.getPath();
		if (exported != null && exported.size() > 0) {
			try {
				exportedDirs = new ArrayList<String>();
				Collections.sort(exported);
				Collections.reverse(exported);
				for (String pkgFilePath : exported) {
					File f = new File(pkgFilePath);
					
					// Collects every ancestor of the file path, without duplicates. Example:
					// "a/b/c.ts" adds "a/b" and then "a".
					for (String dirs = f.getParent(); dirs != null && dirs.length() > 0; dirs = new File(dirs).getParent()) {
						if (!exportedDirs.contains(dirs)) exportedDirs.add(dirs);
					}
					
					log.error("unexport(" + pkgFilePath + ")");
					shellCmd = expPkg.getExportArgs(UNEXPORT_COMMAND, "regularFile", pkgFilePath, exportId);
					display  = expPkg.getExportArgs(UNEXPORT_COMMAND, "regularFile", pkgFilePath, exportId);
					// A second copy with element 7 (the password) masked is used only for the log; shellCmd keeps
					// the real value.
					display[7] = "**pass**";
					cmd = "\"" + StringTools.join(display, "\" \"") + "\"";
				
					result = sysexec(shellCmd);
					// A failed removal is logged with the masked command, and the rollback
					// continues with the next path.
					if (result != 0) {
						log.error(String.format("Unexport failed[%s]: %s", result, cmd));
					}
				}
				
				// A descending sort places every path before its own prefixes, e.g. "a/b" before
				// "a", so each directory is removed after its subdirectories.
				Collections.sort(exportedDirs);
				Collections.reverse(exportedDirs);
				
				for (String pkgFilePath : exportedDirs) {
					log.error("unexport(" + pkgFilePath + ")");
					shellCmd = expPkg.getExportArgs(UNEXPORT_COMMAND, "rmdir", pkgFilePath, exportId);
					display  = expPkg.getExportArgs(UNEXPORT_COMMAND, "rmdir", pkgFilePath, exportId);
					display[7] = "**pass**";
					cmd = "\"" + StringTools.join(display, "\" \"") + "\"";
				
					result = sysexec(shellCmd);
					if (result != 0) {
						log.error(String.format("Unexport failed[%s]: %s", result, cmd));
					}
				}

				log.error("unexport()");
				// An empty path removes the package's own remote directory last.
				shellCmd = expPkg.getExportArgs(UNEXPORT_COMMAND, "rmdir", "", exportId);
				display  = expPkg.getExportArgs(UNEXPORT_COMMAND, "rmdir", "", exportId);
				display[7] = "**pass**";
				cmd = "\"" + StringTools.join(display, "\" \"") + "\"";
			
				result = sysexec(shellCmd);
				if (result != 0) {
					log.error(String.format("Unexport failed[%s]: %s", result, cmd));
				}

			} catch (Exception ex) {
				// Any rollback error is logged and swallowed so that the caller still receives the
				// original exception.
				log.error(String.format("FTPExport.fail(%s): %s", expPkg.getName(), ex.getMessage() + ex.getCause()));
			}
		}
	}

	@SuppressWarnings({ "resource", "unused" })
	private static boolean testUrl(String protoAuth, String path) {
		boolean result = false;
		String pathEC = null;
		String urlString = null;
		URL url = null;
		URLConnection urlc = null;
		InputStream is = null;
		
		try {
			pathEC = URLEncoder.encode(path, "UTF-8");
			urlString = String.format("%s/%s", protoAuth, pathEC);
			url = new URL(urlString);
			urlc = url.openConnection();
			is = urlc.getInputStream();
			result = true;			
		} catch (FileNotFoundException e) {
			// url doesn't exist
		} catch (Exception e) {
			try {
				log.warn("testUrl(" + String.format("%s/%s", protoAuth, Package.toUtf8(path)) + "): " + e);
			} catch (UnsupportedEncodingException e1) {
			}
		} finally {
			try {
				is.close();
			} catch (Exception e2) {
			}
		}
		
		try {
			log.warn("testUrl(" +  String.format("%s/%s", protoAuth, Package.toUtf8(path)) + ")=" + result);
		} catch (UnsupportedEncodingException e) {
		}
		
		return result;
	}
}
