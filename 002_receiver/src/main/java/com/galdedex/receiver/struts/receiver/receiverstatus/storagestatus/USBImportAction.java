/*
 * Serves a Struts page that browses a USB storage directory and builds, per session, a list of
 * packages to import. execute takes its action from the form's action field, or from the "remove"
 * parameter. It reads the USB root from the SYSTEM_SETTING table through getUSBPath and confines
 * any requested directory to that root with isWithinRoot. It then refreshes the form's file
 * listing with populateUSBContent before branching on the action. addVodDirectory,
 * selectNonVodFiles and addtarfile add entries to the session collection "usbImportSelectionList".
 * execute points the instance fields at the current form and that collection before the helpers
 * read them, and the Import action passes the whole form to USBImport.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus;

import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.ImportSelectionValues;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.PackageFileDetails;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.USBImport;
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

/**
 * Struts uses one action instance for many requests, so the fields below are reassigned on each
 * execute call. Only the selection list outlasts a request, because it lives in the HTTP session.
 */
public final class USBImportAction extends CatcherAction {

	private static final Logger log = Logger.getLogger(DVDImportAction.class);

	/**
	 * Set at the start of every execute; populateUSBContent writes the directory listing into it.
	 */
	private USBImportForm usbImportForm = null;

	/**
	 * The values from here to actionCancel are compared with the form's action field;
	 * "AddToSelection" and "SelectionMode" are matched as literals in execute.
	 */
	public static final String actionUSBImport = "USBImport";

	public static final String actionImport = "Import";

	public static final String actionCancel = "CancelImport";

	/**
	 * Refers to the session's list for the current call, so addVodDirectory and addtarfile append
	 * straight into session state.
	 */
	Collection<ImportSelectionValues> selectionList = null;

	Collection<PackageFileDetails> pList = null;

	/**
	 * Overwritten from the "packageType" parameter on each request and may be null; the form keeps
	 * its own copy only when the parameter is non-empty.
	 */
	private String pkgType = "";

	/**
	 * Value of the "remove" request parameter that selects the removal branch.
	 */
	public static final String actionRemove = "REMOVE";

	/**
	 * Returns "success", "failure", "importsuccess" or "importcancel". Every branch runs after the
	 * directory listing has been refreshed, so each forward shows the current directory's
	 * contents.
	 */
	public synchronized ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		String dirPath = null;
		String remove = null;
		usbImportForm = (USBImportForm) form;
		String userId = request.getUserPrincipal().getName();
		String sessionId = request.getSession().getId();
		// Created once per session and kept there, so selections persist across requests
		// of the same session.
		selectionList = (Collection<ImportSelectionValues>) request.getSession()
				.getAttribute("usbImportSelectionList");
		if (selectionList == null) {
			selectionList = new ArrayList<ImportSelectionValues>();
			request.getSession().setAttribute("usbImportSelectionList", selectionList);
		}

		if (pList == null) {
			pList = new ArrayList<PackageFileDetails>();
		}

		String bundleCheck = request.getParameter("bundleCheckBox");
		log.debug("bundleCheck: " + bundleCheck);
		// Bundling is switched on only when the trimmed value is exactly "BUNDLE-NONVOD"; nothing
		// in this class turns the flag off again.
		if (bundleCheck != null && bundleCheck.length() > 1
				&& bundleCheck.trim().equals("BUNDLE-NONVOD")) {
			usbImportForm.setBundleCheck(true);
			usbImportForm
					.setBundledPackageName(request
							.getParameter("bundlePackageName"));
		}

		String action = usbImportForm.getActionField();

		usbImportForm.setActionField("");

		// A "remove" parameter equal to REMOVE overrides whatever action the form carried.
		remove = request.getParameter("remove");
		if (remove != null && remove.length() > 0
				&& remove.equals(actionRemove)) {
			action = actionRemove;
		}

		log.debug("action: " + action);

		dirPath = request.getParameter("dirPath");

		pkgType = request.getParameter("packageType");

		log.debug("package type: " + pkgType);

		if (pkgType != null && pkgType.length() > 0) {
			usbImportForm.setPackageType(pkgType);
		}

		String rootPath = getUSBPath();

		usbImportForm.setRootUSBPath(rootPath);

		// A requested directory outside the root is dropped, and the page falls back to the root.
		// For example, "/media/usb/../etc" with root "/media/usb" becomes null, and the current
		// path becomes the root.
		if (dirPath != null && dirPath.length() > 0
				&& !isWithinRoot(dirPath, rootPath)) {
			log.warn("Directory path outside of USB root ignored: " + dirPath);
			dirPath = null;
		}

		log.debug("Directory Path>>>>>>>>>>>>>>>>>>>>>>..: " + dirPath);

		if (dirPath != null && dirPath.length() > 0) {
			usbImportForm.setCurrentPath(dirPath);
		} else {
			usbImportForm.setCurrentPath(rootPath);
		}

		ActionErrors errors = new ActionErrors();
		sessionInfo(request);

		if (userId == null || sessionId == null) {
			errors.add("Invalid userId,sessionId", new ActionError(
					"error.userid.sessionId"));
		}

		log.debug("Populate USB Content with the following dirPath: " + dirPath);

		// With a null dirPath this lists the root, because populateUSBContent then calls
		// getUSBPath again.
		populateUSBContent(dirPath);

		// Each checked path is checked against the root again. The package type and whether the
		// path is a directory then decide how it is added, and a path outside the root is skipped
		// without ending the loop.
		if (action.equals("AddToSelection")) {
			log.debug("Entering StorageStatusAction:execute: condition--> AddToSelection");
			Collection selectedPackages = PConstants.getStringParams(request,
					"checkbox");

			Iterator pkgIterator = null;
			String pkgPath = null;
			if (selectedPackages.size() >= 1) {

				log.debug("Selected Packages size is :"
						+ selectedPackages.size());
				pkgIterator = selectedPackages.iterator();
				while (pkgIterator.hasNext()) {
					pkgPath = (String) pkgIterator.next();
					log.debug("Path of the Selected Packages: " + pkgPath);
					if (pkgPath == null || !isWithinRoot(pkgPath, rootPath)) {
						log.warn("Selected path outside of USB root ignored: "
								+ pkgPath);
						continue;
					}

					String displayPath = pkgPath;
					// Shows the selected item's parent: "/media/usb/pkg1/a.tar" gives
					// "/media/usb/pkg1". When several boxes are checked, the last one processed
					// sets the current path.
					displayPath = displayPath.substring(0, displayPath
							.lastIndexOf("/"));
					log.debug("Setting the display path: " + displayPath);
					usbImportForm.setCurrentPath(displayPath);
					File tmpFile = new File(pkgPath);
					String fileName = "";
					String packageType = usbImportForm.getPackageType();
					try {
						// A directory with type "vod" becomes one grouped entry. A directory with
						// type "nonvod" is walked, and each file is added on its own. Any other
						// path, such as a plain file or a directory of another type, is added as a
						// single file.
						if (tmpFile.isDirectory() && packageType.equals("vod"))// its
																				// a
																				// vod
																				// directory
						{
							log
									.debug("StorageStatusAction:execute: Selected file is a vod directory");
							addVodDirectory(pkgPath);
						}

						else if (tmpFile.isDirectory()
								&& packageType.equals("nonvod"))// its a non vod
																// directory
						{
							log
									.debug("StorageStatusAction:execute: Selected file is a Non vod directory");
							selectNonVodFiles(tmpFile);
						}

						else
						// Its a tar file
						{
							log
									.debug("StorageStatusAction:execute: Selected a tar file");
							addtarfile(tmpFile);
						}
						usbImportForm.setSelectionList(selectionList);
						// For non-VOD imports, the bundle name defaults to the first file of the
						// first selection entry. With a first entry holding "b.tar", the bundled
						// package name becomes "b.tar".
						if (packageType.equalsIgnoreCase("nonvod")) {
							log.debug(
									"Selection List Size: " + selectionList
											.size());
							Iterator<ImportSelectionValues> iter = selectionList
									.iterator();
							if (iter.hasNext()) {
								ImportSelectionValues values = iter.next();
								Iterator<PackageFileDetails> iterator = values
										.getPackageFileList().iterator();
								if (iterator.hasNext()) {
									PackageFileDetails filedetails = iterator
											.next();
									usbImportForm
											.setBundledPackageName(filedetails
													.getFileName());
								}
							}
						}
					} catch (Exception e) {
						// The first failure stops processing the remaining checkboxes. Entries
						// already added stay in the session list.
						log.error(e.getMessage(), e);
						return mapping.findForward("failure");
					}

				}// end of while loop
			}

			return mapping.findForward("success");

		} else if (action.equals("SelectionMode")) {
			try {
				// Entering selection mode discards any earlier selection, then lists the same
				// directory again.
				if (selectionList.size() >= 1) {
					log
							.debug("DEBUG STEP: List still having old selection values: Delete them all. ");
					selectionList.clear();
				}
				populateUSBContent(dirPath);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				return mapping.findForward("failure");
			}

			return mapping.findForward("success");

		} else if (actionRemove.equals(action)) {
			// remove the files from selection list.
			log.debug("Lets remove this selection now...");
			String fileName = null;
			String filePath = null;
			fileName = request.getParameter("fileName");
			filePath = request.getParameter("filePath");
			String fname = filePath + File.separator + fileName;
			log.debug("Remove : " + fileName + " from " + filePath);
			// For a VOD selection whose removed name is not a tar file, the whole directory entry
			// is matched on its trimmed path alone. Otherwise, individual files are matched.
			if (usbImportForm.getPackageType().equals("vod")
					&& !fileName.trim().endsWith(".tar")) {
				if (selectionList.size() >= 1) {
					for (Iterator selIterator = selectionList.iterator(); selIterator
							.hasNext();) {
						ImportSelectionValues val = (ImportSelectionValues) selIterator
								.next();
						String path = val.getFilePath();
						if (filePath.trim().equals(path.trim())) {
							log.debug("Found a match...removing it now " + path);
							// The loop breaks right after the removal, so the iterator is never
							// advanced over a modified list. Advancing it could throw
							// ConcurrentModificationException.
							selectionList.remove(val);
							break;
						}
					}// end of for loop over selection list
				}
			} else {
				if (selectionList.size() >= 1) {
					log.debug("removing file....");
					for (Iterator itr = selectionList.iterator(); itr.hasNext();) {
						boolean removeFile = false;
						ImportSelectionValues val = (ImportSelectionValues) itr
								.next();
						String path = val.getFilePath();
						Collection<PackageFileDetails> packList = val
								.getPackageFileList();
						for (PackageFileDetails p : packList) {
							String pFile = p.getFileName();
							// Compared with fname built from filePath + separator + fileName. For
							// example, filePath "/media/usb/pkg" and fileName "a.tar" match an
							// entry stored with path "/media/usb/pkg" and file "a.tar".
							String fileToCompare = path + "/" + pFile;
							log.debug("Comparing fileToCompare: "
									+ fileToCompare + " with fname: " + fname);
							if ((fname.equals(fileToCompare) || fname == null || fname
									.length() < 1)) {
								removeFile = true;
							}

						}
						if (removeFile) {
							log
									.debug("Found a matching file..removing it now");
							selectionList.remove(val);
							break;
						}
					}// end of for loop over selection list
				}

			}
			return mapping.findForward("success");

		} else if (actionImport.equals(action)) {
			log
					.debug("DEBUG STEP: Entering StorageStatusAction:execute: condition--> actionImport");
			// USBImport reads the selection from the form. AddToSelection placed the session list
			// on the form through setSelectionList.
			USBImport usbImport = USBImport.getInstance();
			usbImport.importSelected(usbImportForm);
			return mapping.findForward("importsuccess");
		} else if (actionCancel.equals(action)) {
			log
					.debug("DEBUG STEP: Action is Cancel, Going back to Storage Status page.");
			return mapping.findForward("importcancel");
		}

		else // default case
		{
			// Only a plain load with no directory clears stale selections. Moving into a
			// subdirectory, which sends dirPath, keeps them.
			if (dirPath == null && selectionList.size() >= 1) {
				log
						.debug("DEBUG STEP: This is the default loading page.List still having old selection values: Delete them all. ");
				selectionList.clear();
			}
			try {
				return mapping.findForward("success");
			} catch (Exception e) {
				log.error(null, e);
				return mapping.findForward("failure");
			}
		}
	}// end of execute method

	/**
	 * Both paths are made canonical first, so ".." steps and symbolic links are resolved before
	 * comparing. The separator is appended so that a sibling like "/media/usb2/x" does not pass
	 * for root "/media/usb". "/media/usb/../etc" becomes "/media/etc" and is rejected. If
	 * canonicalization throws, or the root is empty because the USB setting could not be read, the
	 * path counts as outside.
	 */
	private static boolean isWithinRoot(String path, String rootPath) {
		if (rootPath == null || rootPath.length() < 1) {
			return false;
		}
		try {
			String base = new File(rootPath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Walks the directory tree depth first and adds every non-directory file as its own
	 * single-file entry through addtarfile, whatever its extension.
	 */
	private void selectNonVodFiles(File tmpFile) {
		log.debug("inside selectNonVodFiles: ");
		String[] flist = tmpFile.list();
		for (int i = 0; i < flist.length; i++) {
			log.debug("inside for loop for non vod files: " + i);
			File f = null;
			f = new File(tmpFile.getAbsolutePath() + File.separator
					+ flist[i]);
			if (!f.isDirectory()) // it is a file
			{
				addtarfile(f);
			} else if (f.isDirectory()) {
				log
						.debug("Got another sub directory in non vod.... calling recursive addSelected");
				selectNonVodFiles(new File(tmpFile.getAbsolutePath()
						+ File.separator + flist[i]));
			} else {
				log.debug("exiting selectNonVodFiles: ");
			}

		}// end of for loop

	}

	/**
	 * Builds one entry for pkgPath that holds its plain files. Files ending in ".tar" go to
	 * addtarfile as separate entries, and subdirectories recurse into their own entries, so these
	 * can be appended before this directory's entry.
	 */
	private void addVodDirectory(String pkgPath) {
		log.debug("Entering addVodDirectory");
		log.debug("Adding the VOD Directory to the selection list: " + pkgPath);
		File tmpFile = new File(pkgPath);
		String[] flist = tmpFile.list();
		String fname = "";
		ImportSelectionValues fileDetails = new ImportSelectionValues();
		Collection<PackageFileDetails> packageFileList = new ArrayList<PackageFileDetails>();
		fileDetails.setFilePath(pkgPath);

		for (int i = 0; i < flist.length; i++) {
			log.debug("inside for loop: " + i);
			PackageFileDetails pDetails = new PackageFileDetails();
			File f = null;
			f = new File(tmpFile.getAbsolutePath() + File.separator
					+ flist[i]);
			if (f.getName().trim().endsWith(".tar")) {
				addtarfile(f);
			} else if (f.isDirectory()) {
				log
						.debug("Got another sub directory.... calling recursive addSelected");
				addVodDirectory(tmpFile.getAbsolutePath() + File.separator
						+ flist[i]);
			} else {
				log.debug("Setting file name in package details : "
						+ f.getName());
				pDetails.setFileName(flist[i]);
				packageFileList.add(pDetails);
				// Only the last plain file in listing order is kept for the duplicate check below.
				fname = (pkgPath + "/" + flist[i]);
				log.debug("File Name to Compare fname: " + fname);
			}

		}// end of for loop

		// An entry is a duplicate if any stored path + "/" + file equals fname. When the directory
		// has no plain files, fname stays empty, and the length check counts that as a match, so
		// such an entry is added only if the list is empty at this point.
		boolean addtolist = true;
		if (selectionList.size() >= 1) {
			log.debug("list size is more than one  now : "
					+ selectionList.size());
			for (ImportSelectionValues val : selectionList) {
				String filename = val.getFilePath();
				Collection<PackageFileDetails> packList = val
						.getPackageFileList();
				for (PackageFileDetails p : packList) {
					String pFile = p.getFileName();
					String fileToCompare = filename + "/" + pFile;
					log.debug("Comparing fileToCompare: " + fileToCompare
							+ " with fname: " + fname);
					if ((fname.equals(fileToCompare) || fname == null || fname
							.length() < 1)) {
						log
								.debug("Either file name is null or this file is already selected... so breaking now");
						addtolist = false;
						// This break leaves only the inner loop; the outer loop keeps going, but
						// addtolist stays false.
						break;
					}
				}

			}// end of for loop over selection Iterator
			if (addtolist) {
				log
						.debug("Did not found any match thus finally adding to the list");
				fileDetails.setPackageFileList(packageFileList);
				selectionList.add(fileDetails);
			}
		} else {
			log.debug("Adding the first element in the list : "
					+ selectionList.size());
			fileDetails.setPackageFileList(packageFileList);
			selectionList.add(fileDetails);
		}

	}

	/**
	 * Stores the file as an entry whose path is the parent directory and whose single file is the
	 * name. The file is skipped when its absolute path equals a stored path + "/" + file name, for
	 * example "/media/usb/pkg/a.tar" against "/media/usb/pkg" and "a.tar".
	 */
	private void addtarfile(File file) {
		log.debug("entering addtarfile");
		log.debug("Tar File Name: " + file.getName());
		ImportSelectionValues fileDetails = new ImportSelectionValues();
		Collection<PackageFileDetails> packageFileList = new ArrayList<PackageFileDetails>();
		fileDetails.setFilePath(file.getParent());
		PackageFileDetails pDetails = new PackageFileDetails();
		pDetails.setFileName(file.getName());
		packageFileList.add(pDetails);
		boolean addtolist = true;
		if (selectionList.size() >= 1) {
			log.debug(
					"addtarfile::::list size is more than one  now : "
							+ selectionList.size());
			for (ImportSelectionValues val : selectionList) {
				String filename = val.getFilePath();
				Collection<PackageFileDetails> packList = val
						.getPackageFileList();
				for (PackageFileDetails p : packList) {
					String pFile = p.getFileName();
					String fileToCompare = filename + "/" + pFile;
					log.debug(
							"addtarfile::::File Name to Compare fileToCompare: "
									+ fileToCompare);
					if (file.getAbsolutePath().equals(fileToCompare)) {
						log.debug(
								"addtarfile::::match found so breaking now");
						addtolist = false;
						break;
					}
				}

			}// end of for loop over selection Iterator
			if (addtolist) {
				log
						.debug(
								"addtarfile::::Did not found any match thus finally adding to the list");
				fileDetails.setPackageFileList(packageFileList);
				selectionList.add(fileDetails);
			}
		} else {
			log.debug(
					"addtarfile::::Adding the first element in the list : "
							+ selectionList.size());
			fileDetails.setPackageFileList(packageFileList);
			selectionList.add(fileDetails);
		}
		log.debug("exiting addtarfile");
	}

	/**
	 * Fills the form's package file list with the directory's entries, sorted by name, each with
	 * its absolute path, size, formatted modification time, XML flag and directory flag.
	 */
	private void populateUSBContent(String dirPath) {

		Collection<PackageFileDetails> packageFileList = new ArrayList<PackageFileDetails>();
		@SuppressWarnings("unused")
		int usbExists = 0;
		String contentPath = null;
		if (dirPath != null && dirPath.length() >= 1) {
			contentPath = dirPath;
		} else {
			contentPath = getUSBPath();
		}
		log.debug("Path to look for files: " + contentPath);
		File tmpFile = new File(contentPath);
		String fileName = "";
		long fileSize = 0;
		String fileDate = "";

		if (tmpFile.isDirectory()) {
			// If the path is not a directory or is empty, the form's list is left unchanged, so
			// any earlier listing stays on the form.
			if (tmpFile.list() != null && tmpFile.list().length >= 1) {
				String[] flist = tmpFile.list();
				Arrays.sort(flist);
				for (int i = 0; i < flist.length; i++) {
					PackageFileDetails fileDetails = new PackageFileDetails();
					File f = null;
					f = new File(tmpFile.getAbsolutePath() + File.separator + flist[i]);
					// empty directories are not listed
					if (!f.isDirectory() || (f.isDirectory() && f.list() != null && f.list().length >= 1)) {
						fileDetails.setFilePath(f.getAbsolutePath());
						fileName = f.getName();
						fileDetails.setFileName(fileName);
						fileSize = f.length();
						fileDetails.setFileSize(fileSize + "");
						fileDate = DateUtils.formatDate("EEE MMM dd HH:mm:ss z yyyy", f.lastModified());
						fileDetails.setLastModifiedDate(fileDate);
						// Only the exact suffixes ".xml" and ".XML" set the flag; a name like
						// "a.Xml" does not.
						if (f.getName().endsWith(".XML") || f.getName().endsWith(".xml")) {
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
				} // end of for loop
				usbImportForm.setPackageFileList(packageFileList);
			} // end of list size >=1
		}// end of if USB exists
		log.debug("Exiting PopulateDVDContent: ");
	}

	/**
	 * Reads the USB_DEVICE row of SYSTEM_SETTING and uses SETTING_VALUE, falling back to
	 * DEFAULT_VALUE when it is null or empty. It returns "" when there is no row or the lookup
	 * fails, and isWithinRoot treats that as having no root.
	 */
	private String getUSBPath() {
		log.debug("Entering getUSBPAth: ");
		Connection dbcon = null;
		ResultSet rs = null;
		String queryString = "";
		String directory = "";
		PreparedStatement stmnt = null;
		try {
			dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			queryString = "SELECT SETTING_VALUE,DEFAULT_VALUE FROM SYSTEM_SETTING "
					+ "WHERE NAME = 'USB_DEVICE'";
			stmnt = dbcon.prepareStatement(queryString);
			rs = stmnt.executeQuery();
			if (rs.next()) {
				directory = rs.getString("SETTING_VALUE");
				if (directory == null || directory.length() < 1) {
					directory = rs.getString("DEFAULT_VALUE");
				}
			}
			rs.close();
			stmnt.close();
			dbcon.close();
			// Nulling the connection after closing it keeps the finally block from closing it a
			// second time.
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
			} catch (Exception err) {
				log.error(err);
			}
		}
		log.debug("Exiting getUSBPAth: ");
		return directory;
	}

}
