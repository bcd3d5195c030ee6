/*
 * Serves a Struts page that browses a DVD directory tree and lets the user build a list of package
 * files to import. execute reads the requested directory and action from the form and request,
 * keeps the directory inside the DVD root read from the SYSTEM_SETTING table, lists that directory
 * into the form, and then adds to, clears or trims the selection, hands the form to DVDImport, or
 * cancels. The selection list lives in the HTTP session and is reached through an instance field
 * by the helpers that add VOD directories, non-VOD trees and single files; each helper skips
 * entries already selected. execute must load the session list into that field before any helper
 * runs.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus;

import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.DVDImport;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.ImportSelectionValues;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.PackageFileDetails;
import com.galdedex.receiver.ui.util.CatcherAction;
import com.galdedex.receiver.ui.util.DBUtils;
import com.galdedex.receiver.ui.util.DateUtils;
import com.galdedex.receiver.util.PConstants;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class DVDImportAction extends CatcherAction {

	private static final Logger log = Logger.getLogger(DVDImportAction.class);
	/**
	 * Assigned at the start of each execute call and written by populateDvdContent, so helpers
	 * only work after execute has set it.
	 */
	private DVDImportForm dvdImportForm = null;

	public static final String actionDVDImport = "DVDImport";
	public static final String actionImport = "Import";
	public static final String actionCancel = "CancelImport";

	/**
	 * The selection list is kept in the user's session, so the selection carries over
	 * from one request to the next. Only SelectionMode and the default page load clear it.
	 */
	Collection<ImportSelectionValues> selectionList = null;
	Collection<PackageFileDetails> pList = null;
	/**
	 * Holds the raw packageType request parameter, which may be null; AddToSelection tests it
	 * case-insensitively to pick the bundled package name.
	 */
	private String pkgType = "";

	/**
	 * Compared with the resolved action in execute, and equal to the value a "remove" request
	 * parameter must carry to force removal.
	 */
	public static final String actionRemove = "REMOVE";

	public DVDImportAction() {

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public synchronized ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		// Every request rebuilds the form's path and listing, so the steps down to
		// populateDvdContent run whatever the action is.
		dvdImportForm = (DVDImportForm) form;
		String userId = request.getUserPrincipal().getName();
		String sessionId = request.getSession().getId();

		// The same collection object is put into the session, so later in-place adds and removes
		// persist without setting the attribute again.
		selectionList = (Collection<ImportSelectionValues>) request.getSession()
				.getAttribute("dvdImportSelectionList");
		if (selectionList == null) {
			selectionList = new ArrayList();
			request.getSession().setAttribute("dvdImportSelectionList",
					selectionList);
		}

		if (pList == null) {
			pList = new ArrayList();
		}

		String bundleCheck = request.getParameter("bundleCheckBox");
		log.debug("bundleCheck: " + bundleCheck);
		// Only the exact value BUNDLE-NONVOD, after trimming, turns on bundling and copies
		// bundlePackageName into the form; any other value leaves the form's bundle fields as they
		// were.
		if ((bundleCheck != null) && (bundleCheck.length() > 1)
				&& (bundleCheck.trim()).equals("BUNDLE-NONVOD")) {
			dvdImportForm.setBundleCheck(true);
			dvdImportForm
					.setBundledPackageName(request
							.getParameter("bundlePackageName"));
		}

		// Get the action to be performed for this request
		String action = dvdImportForm.getActionField();
		// The action is read and then blanked on the form, so the value applies only to this
		// request's branch.
		dvdImportForm.setActionField("");

		// A "remove" request parameter overrides the action field
		String remove = request.getParameter("remove");
		if ((remove != null) && (remove.length() > 0)
				&& (remove.equals("REMOVE"))) {
			action = "REMOVE";
		}

		log.debug("DVDImportAction: action is: " + action);

		String dirPath = request.getParameter("dirPath");
		pkgType = request.getParameter("packageType");
		if ((pkgType != null) && (pkgType.length() > 0)) {
			dvdImportForm.setPackageType(pkgType);
		}

		String rootPath = getDVDPath();
		dvdImportForm.setRootDVDPath(rootPath);

		// A path that resolves outside the root is replaced by the root: with root /mnt/dvd,
		// /mnt/dvd/../etc canonicalizes to /mnt/etc, fails the prefix test and becomes /mnt/dvd.
		if ((dirPath != null) && (dirPath.length() > 0)
				&& !isWithinDVDRoot(dirPath, rootPath)) {
			log.debug("Requested path is outside the DVD root: " + dirPath);
			dirPath = rootPath;
		}

		// A missing or empty dirPath shows the root; an out-of-root path has already been replaced
		// above.
		if ((dirPath != null) && (dirPath.length() > 0)) {
			dvdImportForm.setCurrentPath(dirPath);
		} else {
			dvdImportForm.setCurrentPath(rootPath);
		}

		ActionErrors errors = new ActionErrors();

		sessionInfo(request);

		if ((userId == null) || (sessionId == null)) {
			errors.add("Invalid userId,sessionId", new ActionError(
					"error.userid.sessionId"));
		}

		// Pressing the folder navigation links.
		// This page just displays all the elements in the current directory.
		// Pass the requested directory (level down or up the hierarchy) and
		// that will be displayed.

		log.debug("DVDImportAction: Populate DVD Content from "
				+ "the following Path: " + dirPath);

		// Listing happens before the branches, so every forward below shows the current directory
		// contents.
		populateDvdContent(dirPath);
		if (action.equals("AddToSelection")) {

			Collection selectedPackages = PConstants.getStringParams(request,
					"checkbox");
			Iterator pkgIterator = null;
			String pkgPath = null;

			// Each checked box carries one full path; paths outside the DVD root are skipped one
			// by one rather than failing the request.
			if (selectedPackages.size() >= 1) { // only if one or more packages is selected.
				log.debug("Selected Packages size is more than 0 :"
						+ selectedPackages.size());
				pkgIterator = selectedPackages.iterator();
				while (pkgIterator.hasNext()) {
					pkgPath = (String) pkgIterator.next();
					log.debug("Path of the Selected Packages: " + pkgPath);
					if ((pkgPath == null) || !isWithinDVDRoot(pkgPath, rootPath)) {
						log.debug("Selected path is outside the DVD root: "
								+ pkgPath);
						continue;
					}
					String displayPath = pkgPath;
					// Keeps everything before the last slash, so /mnt/dvd/pkg1/a.tar shows
					// /mnt/dvd/pkg1 and the page returns to the folder the item came from.
					displayPath = displayPath.substring(0, displayPath
							.lastIndexOf("/"));
					log.debug("Setting the display path: " + displayPath);
					dvdImportForm.setCurrentPath(displayPath);
					File tmpFile = new File(pkgPath);
					String fileName = "";
					// get the package type
					String packageType = dvdImportForm.getPackageType();
					try {
						// Directories go by the form's package type: vod adds the directory,
						// nonvod walks it file by file; every other case, including a plain file,
						// is added as a single file.
						if (tmpFile.isDirectory()
								&& packageType.equals("vod")) {
							log.debug("StorageStatusAction:execute: "
									+ "Selected file is a vod directory");
							addVodDirectory(pkgPath);
						} else if (tmpFile.isDirectory()
								&& packageType.equals("nonvod")) {
							log.debug("StorageStatusAction:execute: Selected "
									+ "file is a Non vod directory");
							selectNonVodFiles(tmpFile);
						} else {
							log.debug("StorageStatusAction:execute: Selected "
									+ "a tar file");
							addtarfile(tmpFile);
						}
						dvdImportForm.setSelectionList(selectionList);
						// For nonvod, the bundled name becomes the first file of the first
						// selection entry, replacing any name taken from the request earlier.
						if ("nonvod".equalsIgnoreCase(pkgType)) {
							log.debug("Selection List Size: "
									+ selectionList.size());
							Iterator<ImportSelectionValues> iter = selectionList
									.iterator();
							if (iter.hasNext()) {
								ImportSelectionValues values = iter.next();
								Iterator<PackageFileDetails> iterator = values
										.getPackageFileList().iterator();
								if (iterator.hasNext()) {
									PackageFileDetails filedetails = iterator
											.next();
									dvdImportForm
											.setBundledPackageName(filedetails
													.getFileName());
								}
							}
						}
					} catch (Exception e) {
						// An error on one path stops the loop; entries already added stay in the
						// session list.
						log.error(e.getMessage(), e);
						return mapping.findForward("failure");
					}
				}

			}
			return mapping.findForward("success");
		}
		else if (action.equals("SelectionMode")) {
			log.debug("DEBUG STEP: Action is SelectionMode.");
			try {
				// Empties the shared session list in place, so the collection stored in the
				// session is emptied too.
				if (selectionList.size() >= 1) {
					log.debug("DEBUG STEP: List still having old "
							+ "selection values: Delete them all. ");
					selectionList.clear();
				}
				populateDvdContent(dirPath);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				return mapping.findForward("failure");
			}
			return mapping.findForward("success");
		} else if (actionRemove.equals(action)) {
			log.debug("DEBUG STEP: Action is Remove.");
			log.debug("Lets remove this selection now...");
			String fileName = request.getParameter("fileName");
			String filePath = request.getParameter("filePath");
			// The target is built as filePath plus separator plus fileName and compared below with
			// each entry's directory, a slash and a file name.
			String fname = filePath + File.separator + fileName;
			log.debug("Remove : " + fileName + " from " + filePath);
			// Non-VOD types and .tar names are matched by full file path; VOD selections are
			// matched by directory only, since addVodDirectory stores one entry per directory.
			if (!(dvdImportForm.getPackageType().equals("vod"))
					|| (fileName.trim().endsWith(".tar"))) {
				if (selectionList.size() >= 1) {
					log.debug("removing file....");
					Iterator itr = selectionList.iterator();
					boolean removeFile = false;
					while (itr.hasNext()) {
						ImportSelectionValues val = (ImportSelectionValues) itr
								.next();
						String path = ((ImportSelectionValues) val)
								.getFilePath();

						for (PackageFileDetails p : val.getPackageFileList()) {
							String pFile = p.getFileName();
							String fileToCompare = path + "/" + pFile;
							log.debug("Comparing fileToCompare: "
									+ fileToCompare + " with fname: " + fname);
							if ((fname.equals(fileToCompare))
									|| ((fname == null) || (fname.length() < 1))) {
								removeFile = true;
							}
						}
						// The first entry holding a matching file is removed as a whole, with
						// every other file in that entry.
						if (removeFile) {
							log.debug("Found a matching file..removing it now");
							// The loop breaks right after removing, so the iterator is never
							// advanced over a collection changed outside it, which would throw
							// ConcurrentModificationException.
							selectionList.remove(val);
							break;
						}
					}
				}
			} else {
				/* for vod packages */
				if (selectionList.size() >= 1) {
					Iterator selectionIterator = selectionList.iterator();
					while (selectionIterator.hasNext()) {
						ImportSelectionValues val = (ImportSelectionValues) selectionIterator
								.next();
						String path = ((ImportSelectionValues) val)
								.getFilePath();
						// Both sides are trimmed, so a filePath with stray spaces still matches a
						// stored directory.
						if (filePath.trim().equals(path.trim())) {
							log.debug("Found a match...removing it now " + path);
							selectionList.remove(val);
							break;
						}
					}
				}

			}
			return mapping.findForward("success");
		}
		else if (("Import").equals(action)) {

			log.debug("DEBUG STEP: Entering "
					+ "DVDImportAction:execute: condition--> actionImport");

			// The whole form goes to the shared DVDImport instance, which reads what it needs from
			// it.
			DVDImport dImport = DVDImport.getInstance();
			dImport.importSelected(dvdImportForm);

			return mapping.findForward("importsuccess");
		} else if (("CancelImport").equals(action)) {

			log.debug("DEBUG STEP: Action is Cancel, Going back "
					+ "to Storage Status page.");
			return mapping.findForward("importcancel");
		} else if (dirPath == null) {
			// This is the default loading page. The list may still hold
			// old selection values, so clear them all
			if (selectionList.size() >= 1) {
				log.debug("DEBUG STEP: This is the default loading page."
						+ "List still having old "
						+ "selection values: Delete them all. ");
				selectionList.clear();
			}
		}

		try {
			return mapping.findForward("success");
		} catch (Exception e) {
			log.error(null, e);
			return mapping.findForward("failure");
		}

	}

	/**
	 * This method adds the non vod to the list and recursively call itself,on
	 * encountering a sub directory.
	 *
	 * @param tmpFile
	 *            Selected File
	 */
	private void selectNonVodFiles(File tmpFile) {
		// Every non-directory file becomes its own single-file entry through addtarfile, and
		// subdirectories, hidden ones included, are walked recursively.
		log.debug("inside selectNonVodFiles: ");
		String[] flist = tmpFile.list();
		File f = null;
		for (int i = 0; i < flist.length; i++) {
			log.debug("inside for loop for non vod files: " + i);
			f = null;
			// Child paths are built from the absolute path, so the entries added hold absolute
			// parent directories.
			f = new File(tmpFile.getAbsolutePath() + File.separator
					+ flist[i]);
			if (!f.isDirectory()) {
				addtarfile(f);
			} else if (f.isDirectory()) {
				log
						.debug("Got another sub directory in non"
								+ " vod.... calling recursive addSelected");
				selectNonVodFiles(new File(tmpFile.getAbsolutePath()
						+ File.separator + flist[i]));
			} // if.. else

			else {
				log.debug("exiting selectNonVodFiles: ");
			} // End else

		} // End for

	} // End method---(selectNonVodFiles)

	/**
	 * This method adds the tar format files to the list and recursively calls
	 * itself,on encountering a sub directory.
	 *
	 * @param pkgPath
	 *            Path of the selected vod directory
	 */
	private void addVodDirectory(String pkgPath) {

		// Builds one entry for this directory holding its plain files. .tar files become separate
		// entries and visible subdirectories recurse into their own entries. For /d/m holding
		// a.tar, info.xml, movie.mpg and sub/, it adds a.tar, then the entries under sub, then
		// /d/m with info.xml and movie.mpg.
		log.debug("Entering addSelected::pkgPath-> " + pkgPath);
		File tmpFile = new File(pkgPath);
		String[] flist = tmpFile.list();
		String fname = "";

		ImportSelectionValues fileDetails = new ImportSelectionValues();
		Collection<PackageFileDetails> packageFileList = new ArrayList<PackageFileDetails>();
		fileDetails.setFilePath(pkgPath);
		File f = null;
		for (int i = 0; i < flist.length; i++) {

			PackageFileDetails pDetails = new PackageFileDetails();
			f = null;
			f = new File(tmpFile.getAbsolutePath() + File.separator
					+ flist[i]);

			// The .tar test comes before the directory test, so a directory whose name ends in
			// .tar is also passed to addtarfile.
			if (f.getName().trim().endsWith(".tar")) {
				addtarfile(f);
			} // if
			else if (f.isDirectory() && !f.getName().startsWith(".")) {
				log.debug("Got another sub directory.... calling "
						+ "recursive addSelected");
				addVodDirectory(tmpFile.getAbsolutePath() + File.separator
						+ flist[i]);
			} // if..else

			else // if it is not a *.tar nor a sub directory, then
			// add the file name to the package list.
			{
				log.debug("Setting file name in package details : "
						+ f.getName());
				// Files reach this branch along with hidden directories, since only visible
				// directories recurse.
				pDetails.setFileName(flist[i]);
				packageFileList.add(pDetails);
				// fname keeps only the last plain file seen, in File.list order, and the duplicate
				// check below tests only that one path.
				fname = pkgPath + "/" + flist[i];
				log.debug("File Name to Compare fname: " + fname);
			} // End else

		} // End for

		boolean addtolist = true;

		// The inner break leaves only the current entry's file loop; addtolist stays false once
		// set. If fname is still empty, because the directory has no plain files, any existing
		// entry with a file blocks the add.
		if (selectionList.size() >= 1) {
			log.debug("list size is more than one  now : "
					+ selectionList.size());

			for (ImportSelectionValues val : selectionList) {
				String filename = val.getFilePath();
				for (PackageFileDetails p : val.getPackageFileList()) {
					String pFile = p.getFileName();
					String fileToCompare = filename + "/" + pFile;
					log.debug("Comparing fileToCompare: " + fileToCompare
							+ " with fname: " + fname);
					if ((fname.equals(fileToCompare))
							|| ((fname == null) || (fname.length() < 1))) {
						log
								.debug("Either file name is null or this file"
										+ " is already selected... so breaking now");
						addtolist = false;
					}
					if (addtolist == false) {
						break;
					}
				}
			}

			if (addtolist == true) {
				log
						.debug("Did not found any match thus finally "
								+ "adding to the list");
				fileDetails.setPackageFileList(packageFileList);
				selectionList.add(fileDetails);
			}
		} else {
			log.debug("Adding the first element in the list : "
					+ selectionList.size());
			fileDetails.setPackageFileList(packageFileList);
			selectionList.add(fileDetails);
		}
	}// End addVodDirectory

	/**
	 * Adds a single file to the selection list unless it is already selected.
	 *
	 * @param file
	 *            File to add
	 */
	private void addtarfile(File file) {
		log.debug("entering addtarfile");
		log.debug("Tar File Name: " + file.getName());
		log.debug("Tar File Path: " + file.getAbsolutePath());
		log.debug("Tar File Parent Path: " + file.getParent());
		// The entry stores the parent directory and the bare name. /d/m/a.tar gives /d/m and
		// a.tar, and it is a duplicate when /d/m + "/" + a.tar equals its absolute path.
		ImportSelectionValues fileDetails = new ImportSelectionValues();
		Collection<PackageFileDetails> packageFileList = new ArrayList<PackageFileDetails>();
		fileDetails.setFilePath(file.getParent());

		PackageFileDetails pDetails = new PackageFileDetails();
		pDetails.setFileName(file.getName());
		packageFileList.add(pDetails);

		boolean addtolist = true;

		// With an empty list the file is added without comparing; otherwise every existing entry's
		// files are checked.
		if (selectionList.size() >= 1) {
			log.debug("addtarfile::::list size is more than one  now : "
					+ selectionList.size());
			for (ImportSelectionValues val : selectionList) {
				String filename = val.getFilePath();
				for (PackageFileDetails p : val.getPackageFileList()) {
					String pFile = p.getFileName();
					String fileToCompare = filename + "/" + pFile;
					log.debug("addtarfile::::File Name to"
							+ " Compare fileToCompare: " + fileToCompare);
					if (file.getAbsolutePath().equals(fileToCompare)) {
						log.debug("addtarfile::::match found so breaking now");
						addtolist = false;
					}
					if (addtolist == false) {
						break;
					}
				}
			}

			if (addtolist == true) {
				log
						.debug("addtarfile::::Did not found any match thus "
								+ "finally adding to the list");
				fileDetails.setPackageFileList(packageFileList);
				selectionList.add(fileDetails);
			}
		} else {
			log.debug("addtarfile::::Adding the first element in the list : "
					+ selectionList.size());
			fileDetails.setPackageFileList(packageFileList);
			selectionList.add(fileDetails);
		}
		log.debug("exiting addtarfile");
	}// End addtarfile

	/**
	 * This method shows the basic directory view that shown in the other pages.
	 * It does not do any link for vod or non-vod. It shows all the entires as
	 * the way they also shown in other pages.
	 *
	 * @param dirPath
	 *            Directory to list; the DVD root is used when it is empty.
	 */
	private void populateDvdContent(String dirPath) {
		// If the directory is missing, unreadable or empty, the form's file list is not replaced
		// and keeps what it held before.
		Collection<PackageFileDetails> packageFileList = new ArrayList<PackageFileDetails>();
		int dvdExists = 0;
		String contentPath = null;

		if ((dirPath != null) && (dirPath.length() >= 1)) {
			contentPath = dirPath;
		} else {
			contentPath = getDVDPath();
		}

		log.debug("Path to look for files: " + contentPath);

		File tmpFile = new File(contentPath);
		String fileName = "";
		long fileSize = 0;
		String fileDate = "";

		if ((tmpFile.isDirectory()) && (tmpFile.list() != null && tmpFile.list().length >= 1)) {

			String[] flist = tmpFile.list();

			// Sort the list of files and directories
			Arrays.sort(flist);

			File f = null;

			for (int i = 0; i < flist.length; i++) {
				PackageFileDetails fileDetails = new PackageFileDetails();

				f = null;
				f = new File(tmpFile.getAbsolutePath() + File.separator
						+ flist[i]);
				// Directories whose listing is empty or unreadable are left out, so only folders
				// with something to browse appear.
				if ((f.isDirectory()) && (f.list() == null || f.list().length < 1)) {
					// omit empty directories
				} else {
					fileDetails.setFilePath(f.getAbsolutePath());
					fileName = f.getName();
					fileDetails.setFileName(fileName);
					// Size is the raw File.length value, turned into text; it is taken for
					// directories too.
					fileSize = f.length();
					fileDetails.setFileSize(fileSize + "");
					// The pattern follows the layout of java.util.Date.toString.
					fileDate = DateUtils.formatDate(
							"EEE MMM dd HH:mm:ss z yyyy", f.lastModified());
					fileDetails.setLastModifiedDate(fileDate);
					// Only the exact suffixes .xml and .XML set the flag; mixed case such as .Xml
					// does not.
					if ((f.getName().endsWith(".XML"))
							|| (f.getName().endsWith(".xml"))) {
						fileDetails.setIsXml(true);
					} else {
						fileDetails.setIsXml(false);
					}
					if (f.isDirectory()) {
						fileDetails.setIsDirectory(true);
					} else {
						fileDetails.setIsDirectory(false);
					}
					log.debug("File: " + fileName + " of Size: " + fileSize
							+ " With the Modified Date: " + fileDate);
					packageFileList.add(fileDetails);
				}
			} // for
			dvdImportForm.setPackageFileList(packageFileList);
		}
		log.debug("Exiting PopulateDVDContent: ");
	}

	/**
	 * Checks whether the given path lies within the DVD root directory.
	 *
	 * @param path
	 *            Path to check
	 * @param rootPath
	 *            DVD root directory
	 * @return true if the path is the root or below it
	 */
	private boolean isWithinDVDRoot(String path, String rootPath) {
		// A null path, or a missing or empty root, fails the check, so an unset DVD setting sends
		// every nonempty dirPath back to the empty root and skips every selected path.
		if ((path == null) || (rootPath == null) || (rootPath.length() < 1)) {
			return false;
		}
		try {
			// Canonical paths resolve dot segments and symbolic links before comparing, so a link
			// inside the root that points elsewhere is judged by its target.
			String root = new File(rootPath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling such as /mnt/dvd2 from matching root
			// /mnt/dvd; a root like / that already ends in a separator is used as it is.
			String rootPrefix = root.endsWith(File.separator) ? root : root
					+ File.separator;
			return target.equals(root) || target.startsWith(rootPrefix);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			// A path that cannot be resolved counts as outside the root.
			return false;
		}
	}

	/**
	 * @return DVD device name
	 */
	private String getDVDPath() {
		// Reads the DVD_DEVICE row of SYSTEM_SETTING, using SETTING_VALUE unless it is null or
		// empty, then DEFAULT_VALUE. With no row, or on any error, it returns the empty string.
		log.debug("Entering getDVDPAth: ");
		Connection dbcon = null;
		ResultSet rs = null;
		String queryString = "";
		String directory = "";
		PreparedStatement stmnt = null;

		try {
			// The connection comes from the JNDI data source bound at
			// java:comp/env/jdbc/catcherng.
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			queryString = "SELECT SETTING_VALUE,DEFAULT_VALUE "
					+ "FROM SYSTEM_SETTING WHERE NAME = 'DVD_DEVICE'";
			stmnt = dbcon.prepareStatement(queryString);
			rs = stmnt.executeQuery();

			if (rs.next()) {
				directory = rs.getString("SETTING_VALUE");
				if ((directory == null) || (directory.length() < 1)) {
					directory = rs.getString("DEFAULT_VALUE");
				}
			}
			rs.close();
			stmnt.close();
			dbcon.close();
			// Setting dbcon to null after a normal close lets the finally block skip the
			// connection; the finally block closes whatever an exception left open.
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
		log.debug("Exiting getDVDPAth: ");
		return directory;
	}// getDVDPath

}
