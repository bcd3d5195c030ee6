package com.galdedex.receiver.daemon;

import com.galdedex.receiver.util.ReceiverEnums;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Uses mountcopy.sh command to copy and prepare files for export.
 */
public class MountCopyExport extends CommonExport {

	private final static String KEY_FILE = ".key";

	private static final String EXPORT_COMMAND = "/opt/cms-dr/export_scripts/mountcopy.sh";
	private static final String UNEXPORT_COMMAND = "/opt/cms-dr/export_scripts/rmdir.sh";

	private static final Logger log = Logger.getLogger(MountCopyExport.class);

	/**
	 * Exports package with specified export to a mounted file directory.
	 * Every package file except the key file is copied with the export command.
	 * 
	 * @throws InterruptedException
	 * @throws SQLException
	 * @throws DuplicatePackageException
	 */
	public static boolean export(Package expPkg, Export exp) throws IOException, InterruptedException, SQLException,
			DuplicatePackageException {
		String tag = expPkg.getAssetProviderId() + " " + expPkg.getName() + " [" + expPkg.getPath() + "]";
		log.info("[Export Type: MountCopy, Package Name: " + Package.toUtf8(expPkg.getName()) + ", Package Path: "
				+ Package.toUtf8(expPkg.getPath()) + "]");
		ArrayList<String> exported = new ArrayList<String>();

		int exportId = exp.getExportId();
		try {
			for (String pkgFile : expPkg.getFiles()) {
				// The key file is never exported.
				if (KEY_FILE.equals(pkgFile)) {
					continue;
				}
				String[] shellCmd = expPkg.getExportArgs(EXPORT_COMMAND, "regularFile", pkgFile, exportId);
				// The destination directory is read from position 9 of the array built by
				// getExportArgs, so the two must stay in step.
				String destdir = shellCmd[9];
				int result = sysexec(shellCmd);
				if (result != 0) {
					throw new IOException(String.format("File export failed[%s]: %s/%s.", result, Package
							.toUtf8(destdir), Package.toUtf8(pkgFile)));
				}
				log.info(String
						.format("Exported file: %s/%s", Package.toUtf8(destdir), Package.toUtf8(pkgFile)));

				// Lets fail tell whether anything was copied that needs undoing.
				exported.add(pkgFile);
			}

			log.info("Package exported: " + Package.toUtf8(tag));
			expPkg.select();
			// A package marked for package deletion gets status 12 and is not flagged exported.
			// Otherwise it gets status 8.
			if (expPkg.getDeleteInitiated() == ReceiverEnums.DeleteType.PACKAGE.getCode()) {
				expPkg.setStatus(12);
				expPkg.update();
			} else {
				expPkg.setStatus(8);
				expPkg.setExported(true);
				expPkg.update();
			}
			// The export record is only set to 3 on success.
			exp.setStatus(3);
			return true;

		} catch (NullPointerException e) {
			// Each failure path undoes earlier copies and rethrows the original exception.
			fail(expPkg, e, exported, exportId);
			throw e;

		} catch (IOException e) {
			fail(expPkg, e, exported, exportId);
			throw e;

		} catch (InterruptedException e) {
			fail(expPkg, e, exported, exportId);
			throw e;

		} catch (SQLException e) {
			fail(expPkg, e, exported, exportId);
			throw e;
		}
	}

	/**
	 * Called to undo any exports done before the failure.
	 */
	private static void fail(Package expPkg, Exception e, ArrayList<String> exported, int exportId) {
		log.error(String.format("fail(%s=%s): %s %s", expPkg.getName(), expPkg.getPath(), e.getMessage(), e.getCause()));
		expPkg.getPath();
		// Undo runs once for the whole export id with empty type and file arguments. Errors from
		// it are only logged, so the original exception still propagates.
		if ((exported == null) || (exported.size() <= 0)) {
			// Nothing was exported, so there is nothing to undo.
			return;
		}

		try {
			String args[] = expPkg.getExportArgs(UNEXPORT_COMMAND, "", "", exportId);
			sysexec(args);
		} catch (Exception e2) {
			log.error(String.format("fail(%s): %s", expPkg.getName(), e2.getMessage() + e2.getCause()));
		}
	}

	/**
	 * Tests whether a path/file is accessible through an open connection.
	 * 
	 * @return True if an input stream could be opened for the URL.
	 */
	private static boolean testUrl(String protoAuth, String path) {
		boolean result = false;
		String pathEC = null;
		String urlString = null;
		InputStream is = null;

		try {
			// URLEncoder applies form encoding to the whole path, so "a b/c" becomes "a+b%2Fc".
			pathEC = URLEncoder.encode(path, "UTF-8");
			urlString = String.format("%s/%s", protoAuth, pathEC);
			URL url = new URL(urlString);
			URLConnection urlc = url.openConnection();
			is = urlc.getInputStream();
			result = true;

		} catch (FileNotFoundException fnfe) {
			// A missing path is a failed test and is not logged.
		} catch (Exception e) {
			try {
				log.warn("testUrl(" + String.format("%s/%s", protoAuth, Package.toUtf8(path)) + "): " + e);
			} catch (UnsupportedEncodingException ueex) {
			}

		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}

		try {
			log.warn("testUrl(" + String.format("%s/%s", protoAuth, Package.toUtf8(path)) + ")=" + result);
		} catch (UnsupportedEncodingException ueex) {
		}

		return result;
	}

}
