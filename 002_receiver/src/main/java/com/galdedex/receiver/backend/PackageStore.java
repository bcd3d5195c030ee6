/*
 * Manages the on-disk store of received packages and the database records about them. It picks a
 * storage root with enough usable space for an incoming package, imports the package under a cap
 * on concurrent imports, and classifies VOD packages from their ADI.XML. It also exports packages
 * by provisioning a servant through a CORBA package factory, and deletes packages, archives and
 * files when space runs short or on request. Package attributes go through the shared
 * PackageAttributeStore, which is opened and closed around each use; tracking, export queue and
 * archive rows are written as SQL strings through DBManager instances taken from DBConfig and
 * freed after each call. An import runs startImport between a count increment in importPackage and
 * a decrement in startImport's finally block, and the no-space notification state is static and
 * built once by init.
 */
package com.galdedex.receiver.backend;

import com.galdedex.receiver.adiparser.PackageAssetsDetails;
import com.galdedex.receiver.adiparser.Parser;
import com.galdedex.receiver.database.DBManager;
import com.galdedex.receiver.ui.util.XMLParser;
import com.galdedex.receiver.util.DBConfig;
import com.galdedex.receiver.util.NotificationTask;
import com.galdedex.receiver.util.OverlayXML;
import com.galdedex.receiver.util.StreamReaderThread;
import com.quaradex.isa.PackageModule.PackageFactory;
import com.quaradex.isa.PackageModule.PackageFactoryHelper;
import com.quaradex.isa.PackageModule.PackageHelper;
import com.quaradex.isa.PackageModule.TransferException;
import com.quaradex.isa.PackageModule.TransferExceptionCode;
import com.quaradex.isa.PackageModule.VersionException;
import com.quaradex.isa.PackageModule.XmlProcessingException;
import com.quaradex.isa.ServerModule.AdministrativeState;
import com.quaradex.isa.ServerModule.ProvisioningFailed;
import com.quaradex.isa.ServerModule.ServantBase;
import com.quaradex.isa.ServerModule.ServantBase_impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Category;
import org.jdom.JDOMException;
import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class PackageStore {
	private static final Category log = Category.getInstance(PackageStore.class
			.getName());

	/**
	 * Initialize the Package Store with PackageAttrStore, storage roots and the
	 * number of simultaneous imports.
	 * 
	 * @param packageAttrStore
	 *            PackageAttributeStore
	 * @param packageStoreRoots
	 *            String
	 * @param numSimultaneousImports
	 *            int
	 */

	public PackageStore(PackageAttributeStore packageAttrStore,
			String packageStoreRoots, int numSimultaneousImports) {
		_packageAttrStore = packageAttrStore;
		_packageStoreRoots = packageStoreRoots;

		// A configured value below 1, including zero or a negative number, falls back to
		// DEFAULT_MAX_IMPORTS, so at least one import can run at a time.
		m_maxImports = numSimultaneousImports;
		if (m_maxImports < 1) {
			m_maxImports = DEFAULT_MAX_IMPORTS;
		}

		// Loads the shared notification settings into the static fields, but only on the first
		// construction, because init does nothing once m_dbConfig is set.
		init();
	}

	/**
	 * Find a free storage path for the package, deleting packages marked for
	 * delete if there is not enough space, and store the path in the package
	 * attribute. Throws an exception if no storage root has enough space.
	 * 
	 * @param packageId
	 *            String
	 * @param version
	 *            long
	 * @param maxSize
	 *            long
	 * @param isVOD
	 *            boolean
	 * @throws NoStorageException
	 * @return PackageAttribute
	 */

	public PackageAttribute allocatePackageStore(String packageId,
			long version, long maxSize, boolean isVOD)
			throws NoStorageException {
		// The directory is chosen and created before the attribute store is opened, so a
		// NoStorageException leaves the store untouched and reaches the caller directly.
		File pkgpath = getFreeStoragePath(maxSize, isVOD, packageId, version);
		log.info("Got free storage path ");
		PackageAttribute pattr;

		_packageAttrStore.open();
		log.debug("Opened package attribute store ");

		log.debug("pkgpath=(" + pkgpath.getName() + ","
				+ pkgpath.getAbsolutePath() + ")");

		DateFormat dateformat = new SimpleDateFormat(
				"MM-dd-yyyy HH:mm:ss zz");
		TimeZone GMT = TimeZone.getTimeZone("GMT");
		dateformat.setTimeZone(GMT);

		Calendar.getInstance();

		pattr = null;
		log.info("Created the package attribute");
		try {
			// Any failure in the lookup or the replace, including a missing attribute, is only
			// logged, and the method then returns null even though the new directory already
			// exists on disk.
			pattr = _packageAttrStore.getAttribute(packageId, version);
			pattr.setPath(pkgpath.getPath());
			_packageAttrStore.replaceAttribute(pattr);
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			_packageAttrStore.close();
		}

		return pattr;
	}

	/**
	 * Returns a freshly made, uniquely named directory in the first storage root that has maxSize
	 * usable bytes. When no root has room, it deletes one package marked for delete (from any
	 * root) and tries all roots again, repeating until one fits or nothing is left to delete.
	 */
	private File getFreeStoragePath(long maxSize, boolean isVOD,
			String pkgId, long version) throws NoStorageException {
		String pkgroot = null;
		File packagedir = null;
		File tmpfile = null;
		File tmpunloaddir = null;
		boolean spaceMayBeAvailable = true;
		PackageAttribute pattr = null;
		pattr = _packageAttrStore.getAttribute(pkgId, version);
		// Used as the temp-file prefix: package id "AB12" with version 3 gives "pkg-AB12+3-", and
		// the directory ends up as pkg-AB12+3-<random part>.pkg.
		String suffix = "pkg-" + pkgId + "+" + version + "-";
		// keep looping as long as there is a chance that space may be
		// available for the package
		while (spaceMayBeAvailable) {

			// Search through the storage roots to find a large enough space
			// for the package.

			StringTokenizer st = new StringTokenizer(_packageStoreRoots, ":");
			log.debug("Package Store Root: " + _packageStoreRoots);
			// Roots are tried in the order they appear in the colon-separated list, so the first
			// root with enough space wins even if a later one has more.
			while (st.hasMoreTokens()) {
				pkgroot = st.nextToken();

				if (reserveSlot(pkgroot, maxSize)) {
					log.info("Reserve slot succeeded for " + pkgroot);
					// now returns the location for this package

					packagedir = new File(pkgroot);
					packagedir.getPath();
					try {
						// createTempFile only serves to obtain a name that is unique within the
						// root; the empty suffix keeps the name free of an extension.
						tmpfile = File.createTempFile(suffix, "", packagedir);
					} catch (IOException e) {
						log
								.error("could not create the directory:"
										+ tmpfile + " check permissions.", e);
						throw new NoStorageException(
								"could not create the directory in " + pkgroot);
					}

					log.debug(tmpfile + ".delete()");
					// The placeholder file is removed and a directory is created beside it with
					// ".pkg" appended, so the returned path is a directory whose name no other
					// allocation in the same root shares.
					tmpfile.delete();
					tmpunloaddir = new File(tmpfile.getAbsolutePath() + ".pkg");
					tmpunloaddir.mkdir();

					return tmpunloaddir;
				}
				log.info("Reserve slot failed for " + pkgroot);
			} // end while more packages

			// There is no slot for the record. Attempt to delete
			// packages from the directory.
			PackageAttribute pAttr = null;
			// Each pass frees at most one package with reason 2, then the outer loop re-checks
			// every root; the loop stops only when no deletable package is left.
			if ((pAttr = getFirstPackageMarkedForDelete()) != null) {
				deletePackage(pAttr, 2);
			}
			// there is no package left to delete, so we conclude that
			// there is no room available for this package
			else {
				spaceMayBeAvailable = false;
			}
		}// end while (spaceMayBeAvailable)

		log.fatal("No free storage available in " + _packageStoreRoots);
		String exString = "No space to store the file in ";
		// The exception message lists every configured root separated by spaces, so the caller can
		// see which roots were checked.
		StringTokenizer tok = new StringTokenizer(_packageStoreRoots, ":");
		while (tok.hasMoreTokens()) {
			exString += tok.nextToken() + " ";
		}

		throw new NoStorageException(exString);
	}

	/**
	 * Resets the message count kept for packageRoot, which lets sendNoSpaceNotification send again
	 * for that key; packageRoot has to be one of the keys that init put into m_dirMap.
	 */
	public synchronized void spaceAvailable(String packageRoot) {
		// Set message count back to zero when space becomes available
		if (m_dbConfig == null) {
			init();
		}

		// A maximum of zero means no message limit, so there is no count to reset.
		if (m_maxMessages != 0) {
			TimeCountPair tcPair = (TimeCountPair) m_dirMap.get(packageRoot);
			tcPair.setMessageCount(0);
		}
	}

	/**
	 * Tries to make minSize bytes usable under packageRoot, first by removing archived packages
	 * and then by deleting live packages marked for delete. Errors are logged and never thrown, so
	 * the caller learns the outcome only from the free space.
	 */
	public void freeSpace(String packageRoot, long minSize) {
		try {

			boolean reserved = false;

			// Archives come in batches of up to 100, oldest first; space is checked before each
			// removal, so the loop stops as soon as enough is free, and a fresh batch is fetched
			// only when a whole batch was removed without reaching minSize.
			ArrayList<PackageAttribute> archives = getPackageArchivesMarkedForDelete(packageRoot);
			while (archives.size() > 0) {
				for (PackageAttribute pa : archives) {
					if ((reserved = reserveSlot(packageRoot, minSize)) == true) {
						break;
					} else {
						deletePackageArchive(pa);
					}
				}

				if (reserved) {
					break;
				}

				archives = getPackageArchivesMarkedForDelete(packageRoot);
			}
			// The second phase deletes one marked package under this root at a time with reason 2
			// and re-checks the space after each one.
			_packageAttrStore.open();
			PackageAttribute attr = null;
			while (reserved == false
					&& ((attr = getFirstPackageMarkedForDelete(packageRoot)) != null)) {
				deletePackage(attr, 2);
				reserved = reserveSlot(packageRoot, minSize);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			_packageAttrStore.close();
		}
	}

	/*
	 * Get configuration data to determine which directories should trigger a
	 * notification on insufficient disk space, and initialize a HashMap entry
	 * for each directory. The HashMap values are time count pairs.
	 */
	private void init() {
		// Runs only once per class, because m_dbConfig and the other notification fields are
		// static and shared by every PackageStore.
		if (m_dbConfig == null) {
			m_dbConfig = DBConfig.getInstance();
			m_timeInterval = DEFAULT_TIME_INTERVAL;

			String timeInterval = null;
			timeInterval = m_dbConfig.getProperty("NO_SPACE_MSG_INTERVAL");

			if (timeInterval != null) {
				try {
					// NO_SPACE_MSG_INTERVAL is in seconds and is multiplied by 1000 when compared
					// with millisecond times; a value that is not a number keeps the one-hour
					// default.
					m_timeInterval = Integer.parseInt(timeInterval);
				} catch (NumberFormatException nfe) {
					// just don't update m_timeInterval
				}
			}

			m_maxMessages = 1;
			m_dirMap = new HashMap();
			String minSpaceList = m_dbConfig.getProperty("MIN_SPACE_LIST");
			m_minSpaceList = minSpaceList;
			// MIN_SPACE_LIST holds colon-separated entries whose first comma-separated field is a
			// directory, e.g. "dirA,x:dirB,y" creates keys dirA and dirB; the later fields are not
			// read here.
			StringTokenizer tok1 = new StringTokenizer(minSpaceList, ":");
			String dir;
			StringTokenizer tok2 = null;

			while (tok1.hasMoreTokens()) {
				String dirString = tok1.nextToken();
				tok2 = new StringTokenizer(dirString, ",");
				dir = tok2.nextToken();
				m_dirMap.put(dir, new TimeCountPair());
			}

			// "catcher" is the single key that sendNoSpaceNotification uses for its interval and
			// count, separate from the per-directory keys.
			m_dirMap.put("catcher", new TimeCountPair());
		}
	}

	/*
	 * For each directory specified in the config (property MIN_SPACE_LIST),
	 * check the free space; if no directory has more than its requested
	 * minimum, send an e-mail notification, limited by the time interval and
	 * the message count.
	 */
	synchronized void sendNoSpaceNotification() {
		// Synchronized because it reads and replaces entries of the shared static m_dirMap.
		if (m_dbConfig == null) {
			init();
		}

		String rootDir = "catcher";
		Date currentDate = new Date();
		long time = currentDate.getTime();
		TimeCountPair tcPair = (TimeCountPair) m_dirMap.get(rootDir);
		long lastTime = tcPair.getTime();
		// A message is considered only if none was sent before (lastTime 0) or at least the
		// interval has passed: with 3600 seconds, a message at time t blocks further ones until t
		// + 3,600,000 ms.
		int msgCount = tcPair.getMessageCount();

		// Check the time interval and the maximum message count
		if (!(lastTime != 0 && time - lastTime < m_timeInterval * 1000)) {
			// init sets m_maxMessages to 1, so after one message the "catcher" count must be reset
			// through spaceAvailable("catcher") before another can go out.
			if (m_maxMessages == 0 || msgCount < m_maxMessages) {
				// The new time and count are stored before the directories are checked, so the
				// interval and count are used up even when the method then returns without sending
				// anything.
				m_dirMap.put(rootDir, new TimeCountPair(time, msgCount + 1));
				StringTokenizer tok1 = new StringTokenizer(m_minSpaceList, ":");
				StringTokenizer tok2 = null;
				String dir;
				String dirString;
				String newLine = "\n";
				String k = "K";
				int idx = 0;
				long sizeAvailable;
				Long minSizeRequested;
				long sizeAvailableK;
				String message = "E-Mail Notification for disk space "
						+ newLine + newLine;

				while (tok1.hasMoreTokens()) {
					dirString = tok1.nextToken();
					tok2 = new StringTokenizer(dirString, ",");
					dir = tok2.nextToken();
					// Free space is compared in K: 5,242,880 usable bytes become 5120 K.
					sizeAvailable = getSpaceAvailable(dir);
					sizeAvailableK = sizeAvailable / 1024L;

					// m_minSizeList is read by position, so its entries must follow the same order
					// as the MIN_SPACE_LIST directories; an entry set through setMinSize for each
					// directory is needed before this runs.
					minSizeRequested = (Long) m_minSizeList.get(idx);
					// One directory above its minimum ends the method with no message, so a
					// message goes out only when every listed directory is at or below its
					// minimum.
					if (minSizeRequested < sizeAvailableK) {
						return;
					} else {
						message += "Directory = " + dir + newLine
								+ "Size Requested = " + m_minSizeList.get(idx)
								+ k + newLine + "Size Available = "
								+ sizeAvailableK + k + newLine + newLine;
						idx++;
					}
				}

				// The message lists each directory with its requested and available size in K.
				NotificationTask task = new NotificationTask(
						"Disk Space Notification", message, 5);
				task.goDetached();
			}
		}
	} // sendNoSpaceNotification

	/*
	 * Given the name of a directory, get the amount of usable space available
	 * in bytes.
	 */
	long getSpaceAvailable(String dirName) {
		// Returns usable bytes of the partition holding dirName; File.getUsableSpace gives 0 for a
		// path that names no partition, and any exception also yields 0, which makes reserveSlot
		// fail for every positive size.
		long space = 0;
		try {

			File d = new File(dirName);
			space = d.getUsableSpace();

		} catch (Exception ex) {
			log.error("Failed to get space available for '" + dirName + "' : "
					+ ex.getMessage());
		}

		return space;
	}

	// internal private routine used by freeSpace to find a package under the
	// given directory that is allowed to be deleted from disk
	private PackageAttribute getFirstPackageMarkedForDelete(String parentPath) {
		// Picks a deletable package whose directory sits directly in parentPath. DELETE_TYPE
		// selects the mode: NO_SPACE_MANAGEMENT skips the marked-for-delete scan, while
		// FORCED_DELETE also allows an unmarked package when no marked one exists.
		DBConfig dbConfig = DBConfig.getInstance();
		String manualDelete = null;

		PackageAttribute attr = null;

		if (dbConfig != null) {
			manualDelete = dbConfig.getProperty("DELETE_TYPE");
		}
		Iterator iter = _packageAttrStore.iterator();
		String packageId = null;
		long version = 0;

		if (manualDelete == null
				|| !manualDelete.equalsIgnoreCase("NO_SPACE_MANAGEMENT")) {

			// The match compares parentPath with File.getParent as plain strings, so parentPath
			// must be written the same way, for example without a trailing separator.
			while (iter != null && iter.hasNext() && packageId == null) {
				attr = (PackageAttribute) iter.next();
				if (attr.isMarkedForDelete()) {
					File file = new File(attr.getPath());

					if (parentPath.equals(file.getParent())) {
						packageId = attr.getID();
					}
				}
			}
		}
		// In forced mode the first package under parentPath is taken whatever its state, and its
		// status is set to 2 and stored before it is returned.
		if (packageId == null && manualDelete != null
				&& manualDelete.equalsIgnoreCase("FORCED_DELETE")) {
			iter = _packageAttrStore.iterator();

			while (iter != null && iter.hasNext() && packageId == null) {
				attr = (PackageAttribute) iter.next();
				File file = new File(attr.getPath());

				if (parentPath.equals(file.getParent())) {
					packageId = attr.getID();
					attr.setStatus(2);
					_packageAttrStore.replaceAttribute(attr);
				}
			}
		}
		// attr holds the last attribute visited, so it is returned only when the loop stopped
		// because it found a match.
		return packageId != null ? attr : null;
	}

	// internal private routine used by allocate packagestore to ensure a
	// package is allowed to be deleted from disk
	private PackageAttribute getFirstPackageMarkedForDelete() {
		// Same selection as the parentPath variant but over every stored package regardless of its
		// directory; getFreeStoragePath uses it, so space may be freed on a root other than the
		// one that ends up being used.
		Iterator iter = _packageAttrStore.iterator();
		String packageId = null;
		long version = 0;
		PackageAttribute attr = null;
		DBConfig dbConfig = DBConfig.getInstance();
		String manualDelete = null;
		if (dbConfig != null) {
			manualDelete = dbConfig.getProperty("DELETE_TYPE");
		}
		if (manualDelete == null
				|| !manualDelete.equalsIgnoreCase("NO_SPACE_MANAGEMENT")) {

			while (iter != null && iter.hasNext() && packageId == null) {
				attr = (PackageAttribute) iter.next();
				if (attr.isMarkedForDelete()) {
					packageId = attr.getID();
				}
			}
		}
		if (packageId == null && manualDelete != null
				&& manualDelete.equalsIgnoreCase("FORCED_DELETE")) {
			iter = _packageAttrStore.iterator();

			while (iter != null && iter.hasNext() && packageId == null) {
				attr = (PackageAttribute) iter.next();
				packageId = attr.getID();
				attr.setStatus(2);
				_packageAttrStore.replaceAttribute(attr);
			}
		}

		return packageId != null ? attr : null;
	}

	/**
	 * Check whether the requested amount of space is usable on the given
	 * package root path.
	 * 
	 * @return true if at least maxSize bytes are usable, else false;
	 */
	boolean reserveSlot(String packageRoot, long maxSize) {
		// Only checks the space and reserves nothing, so two callers can both succeed for the same
		// bytes; a maxSize of 0 or less succeeds even when getSpaceAvailable returned 0.
		long usableSize = getSpaceAvailable(packageRoot);
		return (maxSize <= usableSize);
	}

	// moves any export queue entries of the package into the export queue
	// history and removes them from the export queue
	private void deleteFromExportQueue(String packageId) {
		// The id goes into UNHEX, so packageId is expected as a hex string.
		String query = "";

		log.info("deleting from export queue any packages with packageid:"
				+ packageId);

		query = "insert into EXPORT_QUEUE_HISTORY"
				+ " select * from EXPORT_QUEUE where "
				+ "PACKAGE_ID=UNHEX('" + packageId + "')";
		// The copy into EXPORT_QUEUE_HISTORY runs before the delete so the rows still exist to be
		// copied; performUpdate swallows failures, so the delete still runs if the copy fails.
		performUpdate(query);

		query = "delete from EXPORT_QUEUE where PACKAGE_ID"
				+ "=UNHEX('" + packageId + "')";
		performUpdate(query);
	}

	/**
	 * Delete the package attribute, its export queue entries and its files,
	 * record the delete in PACKAGE_TRACK and send a delete notification.
	 * 
	 * @param pAttribute
	 *            PackageAttribute
	 * @param reason
	 *            int
	 */
	public void deletePackage(PackageAttribute pAttribute, int reason) {
		// Removes the attribute and its export queue rows, then, in the finally block, writes a
		// PACKAGE_TRACK row, removes the files and sends a notification. Because that block runs
		// even when the store delete throws, the files go away and the exception still reaches the
		// caller.
		log.info("Started deleting the package:" + pAttribute.getID());
		Date startTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String startTimeString = formatter.format(startTime);

		PackageAttribute pattr = null;
		pattr = _packageAttrStore.getAttribute(pAttribute.getID(), pAttribute
				.getVersion());

		// get the package info before its really deleted
		PackageInfo packageInfo = null;
		// The package info is read from ADI.XML now, since the attribute and the files are gone by
		// the time the notification is built.
		if (pAttribute.isVOD()) {
			packageInfo = getPackageInfo(pattr);
		}
		try {
			_packageAttrStore.open();
			DBPackageAttributeStore pStore = (DBPackageAttributeStore) _packageAttrStore;
			pattr = _packageAttrStore.getAttribute(pAttribute.getID(),
					pAttribute.getVersion());

			// Export queue rows are moved to history before the attribute is deleted.
			deleteFromExportQueue(pAttribute.getID());
			_packageAttrStore.deleteAttribute(pAttribute.getID(), pAttribute
					.getVersion());
		} finally {

			// pattr comes from the lookup inside the try; if the package was not found, nothing is
			// tracked, removed or notified.
			if (pattr != null) {
				Date endTime = new Date();
				String endTimeString = formatter.format(endTime);

				// Reason 2 is kept only for packages that were marked for delete; an unmarked
				// package, such as one picked by forced mode, is recorded and notified as reason
				// 3.
				if (reason == 2) {
					if (!pattr.isMarkedForDelete()) {
						reason = 3;
					}
				}

				// ACTION '3' and RESULT '1' are fixed here, with the start and end times formatted
				// in local time to the second.
				String insertString = "insert into PACKAGE_TRACK (ACTION, "
						+ "PACKAGE_ID, PACKAGE_VERSION, START_TIME, END_TIME, "
						+ "TYPE, RESULT, REASON, PACKAGE_ASSOCIATED) values "
						+ "('3'" + ", UNHEX('"
						+ pAttribute.getID() + "')" + ", '"
						+ pattr.getVersion() + "'" + ", '" + startTimeString
						+ "'" + ", '" + endTimeString + "'" + ", '" + reason
						+ "'" + ", '" + 1 + "'" + ",''" + ",'"
						+ pattr.getPackageAssociated() + "');";
				performUpdate(insertString);

				String msg1 = "This Package contained a delete asset that is "
						+ "invalid for the System Metadata Specification Version";
				String msg2 = "This Package was not compliant to the System Metadata "
						+ "Specification Version. The package did not contain the following asset(s): ";
				String msg3 = "";
				String mesg = "";

				// For an invalid VOD package the cause is worked out from ADI.XML before the
				// directory is removed below, because the file has to still exist to be parsed.
				if (reason == 7 && pAttribute.isVOD()) {
					log.info("Deleting the package as it is found to be "
							+ "invalid");
					XMLParser parser = null;
					try {
						parser = new XMLParser(pattr.getPath() + File.separator
								+ "ADI.XML");
					} catch (JDOMException ex) {
						log.error("Exception while loading the xml file", ex);
					} catch (IOException ioe) {
						log.error("Exception while loading the xml file", ioe);
					}

					if (doesContainVerbDelete(parser)) {
						mesg = msg1;
					} else if (!isPackageComplete(parser)) {
						msg3 += getPackageMissingInfo(parser);
						mesg += msg2 + msg3;
					}

					log.info(mesg);
				}

				// Full Package File Delete
				File packagedir = new File(pattr.getPath());
				recursiveDelete(packagedir);

				sendDeleteNotification(pattr, packageInfo, reason);
			}

			_packageAttrStore.close();
			log.info("Finished deleting the package:"
					+ (pattr != null ? pattr.getName() : ""));
		}
	} // deletePackage

	private String getActionIdForDelete(String queryString) {
		// Returns the ID column of the first row the query yields, or "-1" when there is no row or
		// the query fails.
		String actionId = "-1";
		DBManager dbManager = null;
		ResultSet rs = null;

		try {
			dbManager = m_dbConfig.getDBManager();
			rs = dbManager.executeQuery(queryString);

			if (rs != null) {
				if (rs.next()) {
					actionId = rs.getString("ID");
				}
			}
		} catch (SQLException sqle) {
			log.error(sqle.getMessage(), sqle);
			return actionId;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return actionId;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
			}

			if (dbManager != null) {
				dbManager.freeResources();
				dbManager = null;
			}
		}

		return actionId;
	}

	private void sendDeleteNotification(PackageAttribute pattr,
			PackageInfo info, int deleteType) {
		// Builds a notification whose subject and text follow deleteType (1 auto export, 2 no
		// space, 4 manual, 5 import failure, 6 manual export, 7 invalid package, 8 delete
		// package); any other type gets an empty subject and only the package info.
		String packageName = pattr.getName();
		String subject = "";
		String data = DBConfig.getInstance().getCatcherProperty(
				"CATCHER_DNS_NAME")
				+ ":\n";

		if (deleteType == 1) {
			subject = "Auto Export Delete Successful";
			data += "Deleted package " + packageName
					+ " after successful auto export";
		} else if (deleteType == 2) {
			// A type-2 delete of a package whose status is not 11 is reported as a forced delete
			// instead; status 11 is the value set by setPackageToBeDeleted.
			if (pattr.getStatus() != 11) {
				// send the forced delete notification instead
				checkAndSendNotification(pattr);
				return;
			}

			subject = "No Space Delete Successful";
			data += "Deleted package " + packageName
					+ " due to lack of space";
		} else if (deleteType == 3) {
			// send the forced delete notification instead
			checkAndSendNotification(pattr);
			return;
		} else if (deleteType == 4) {
			subject = "Manual Delete Successful";
			data += "Deleted package " + packageName
					+ " through manual delete";
		} else if (deleteType == 5) {
			subject = "Import Failure Delete Successful";
			data += "Deleted package " + packageName
					+ " due to import failure";
		} else if (deleteType == 6) {
			subject = "Manual Export Delete Successful";
			data += "Deleted package " + packageName
					+ " after successful manual export";
		} else if (deleteType == 7) {
			subject = "Invalid Package Receive Delete";
			data += "New package received.\n" + "Package Name is "
					+ packageName + "\n"
					+ "Package Import failed because it was an invalid "
					+ "package.\n"
					+ "Please check the Package History in the Catcher "
					+ "interface for details.";
		} else if (deleteType == 8) {
			subject = "Delete Package Receive Delete";
			data += "Delete Package received.\n" + "Package Name is "
					+ packageName + "\n"
					+ "This Package is deleted because it received "
					+ "a Delete Package.\n"
					+ "Please check the Package History in the Catcher "
					+ "interface for details.";
		}

		// The package info is appended to every notification built here; without it the text reads
		// "Not available".
		data += "\nPACKAGE INFO:\n";
		if (info != null) {
			data += info.toString();
		} else {
			data += "\tNot available";
		}

		NotificationTask task = new NotificationTask(subject, data, 8);
		task.goDetached();
	}

	public static void deleteUsingCommandShell(File file) {
		// Removes one file by running an external script with the absolute path as its single
		// argument; passing an array to ProcessBuilder keeps a path with spaces as one argument.
		if (file == null) {
			return;
		}
		log.debug("Deleting File " + file.getName());
		String absFileName = file.getAbsolutePath(); // /path/to/file
		String deleteCommand = "/opt/cms-dr/bin/deleteFile.sh";
		String execCommand[] = {deleteCommand, absFileName};
		log.debug("execCommand=" + deleteCommand + " " + absFileName);
		Process process = null;
		try {
			// If the script cannot be started, the stack trace is printed and the method returns
			// without removing anything.
			process = new ProcessBuilder(execCommand).start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (process == null) {
			return;
		}
		
		InputStream is = process.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		String line;
		try {
			// Reading standard output to its end lets the method return once the script has closed
			// its output; the exit status is not checked.
			while ((line = br.readLine()) != null) {
				log.debug(">>" + line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// delete the files recursively
	private void recursiveDelete(File file) {
		// Removes a file or a directory tree: a plain file goes through the delete script, an
		// empty directory through File.delete, and a non-empty directory has each child handled
		// recursively before the directory itself is deleted.
		if (file == null) {
			return;
		}

		// listFiles returns null for a path that is not a directory or cannot be listed, which is
		// how files are told apart from directories here.
		File filelist[] = file.listFiles();
		if (filelist == null) {
			log.debug("action is delete '" + file.getAbsolutePath() + "'");
			deleteUsingCommandShell(file);
			return;
		} else {
			if (filelist.length == 0) {
				log.debug("action is delete '" + file.getAbsolutePath() + "'");
				file.delete();
				return;
			}
		}

		// Each child is handled recursively and then also passed to the delete script, so children
		// are gone before the parent directory is deleted.
		for (int i = 0; i < filelist.length; i++) {
			log.debug("action is recursiveDelete(" + filelist[i].getAbsolutePath()
					+ ")");
			recursiveDelete(filelist[i]);

			log.debug("action is delete '" + filelist[i].getAbsolutePath() + "'");
			deleteUsingCommandShell(filelist[i]);
		}

		log.debug("action is delete '" + file.getAbsolutePath() + "'");
		file.delete();
	} // recursiveDelete(file)

	public Iterator iterator() {
		// The store is opened only for the duration of the iterator() call, so the iterator is
		// handed out after the store has been closed again.
		Iterator it = null;
		try {
			_packageAttrStore.open();
			it = _packageAttrStore.iterator();
		} finally {
			_packageAttrStore.close();
		}

		return it;
	}

	/**
	 * Import the package, waiting while the maximum number of simultaneous
	 * imports is running, and then calling startImport.
	 * 
	 * @return boolean
	 * @param packageAttribute
	 *            PackageAttribute
	 * @param packageReader
	 *            PackageReader
	 * @param importType
	 *            int
	 * @throws readPackageException
	 * @throws PackageNameInUseException
	 * @throws Exception
	 * 
	 */

	public boolean importPackage(PackageAttribute packageAttribute,
			PackageReader packageReader, int importType)
			throws readPackageException, PackageNameInUseException, Exception {

		// Blocks while m_maxImports imports are running, then takes a slot and runs startImport;
		// the slot is released, and one waiter woken, in startImport's finally block, so the count
		// stays correct only when imports go through this method.
		boolean result = true;
		try {
			synchronized (this) {

				// A loop rather than a single wait, so a thread that wakes up and finds every slot
				// taken again waits again.
				while (m_importCount >= m_maxImports) {
					wait();
				}

				m_importCount++;
			}

			// Runs outside the monitor so that several imports, up to the limit, proceed at once.
			result = startImport(packageAttribute, packageReader, importType);
		} catch (InterruptedException ie) {
			// On interruption the import is not started and the method returns true.
			log.error(ie.getMessage(), ie);
		}		
		return result;
	}

	private boolean isPackageDelete(XMLParser parser) {
		// True only when the AMS Verb attribute equals DELETE in any letter case; a missing
		// attribute or any parser error counts as not a delete package.
		boolean result = false;

		try {
			String Verb = parser.getAMSAttribute("Verb");
			log.info("The package attribute [Verb]=" + Verb);

			if (Verb.equalsIgnoreCase("DELETE")) {
				result = true;
			}
		} catch (Exception ignore) {
			// a missing Verb is treated as not a delete package
		}

		return result;
	}

	private boolean doesContainVerbDelete(XMLParser parser) {
		// Scans every Verb value returned for the root element and stops at the first DELETE, so
		// one DELETE anywhere makes the package count as containing a delete.
		boolean result = false;
		String Verb = "";

		Collection coll = parser.getAMSAttributes(parser.getRootElement(),
				"Verb");

		Iterator iter = coll.iterator();
		while (iter.hasNext()) {
			Verb = (String) iter.next();

			if (Verb.equalsIgnoreCase("DELETE")) {
				result = true;
				break;
			}
		}

		return result;
	}

	private boolean isPackageAssociated(String assetProviderId)
			throws SQLException {
		// True when any PACKAGE row already carries this asset provider id; a null or empty id
		// returns false without touching the database.
		boolean result = false;
		if (assetProviderId == null || assetProviderId.length() == 0) {
			return result;
		}

		DBManager dbManager = DBConfig.getInstance().getDBManager();
		ResultSet rs = null;

		try {
			String queryString = "select count(*) from PACKAGE"
					+ " where ASSET_PROVIDER_ID='"
					+ escapeSqlLiteral(assetProviderId) + "'";
			rs = dbManager.executeQuery(queryString);

			rs.next();
			if (rs.getInt(1) > 0) {
				result = true;
			}
			rs.close();
			rs = null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
				}
			}

			if (dbManager != null) {
				dbManager.freeResources();
				dbManager = null;
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}

		return result;
	}

	public boolean isAssociatedPackage(String packageID) throws SQLException {
		// Reads PACKAGE_ASSOCIATED for the package with this hex id and treats 1 as associated; a
		// null id returns false without a query.
		boolean result = false;
		if (packageID == null) {
			return result;
		}
		DBManager dbManager = DBConfig.getInstance().getDBManager();
		ResultSet rs = null;

		try {

			String queryString = "select PACKAGE_ASSOCIATED from PACKAGE where ID=UNHEX('"
					+ packageID + "')";

			rs = dbManager.executeQuery(queryString);

			rs.next();
			if (rs.getInt(1) == 1) {
				result = true;
				log
						.info("This Package is Associated. Package Id:"
								+ packageID);
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
				}
			}

			if (dbManager != null) {
				dbManager.freeResources();
				dbManager = null;
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}

		return result;
	}

	// get other associated packages for package id, which are not exported yet
	// and were received before the given package
	public Collection getNonExportedDependOnPackageIds(String packageID)
			throws SQLException {

		// Finds the hex ids of earlier packages from the same asset provider that are not yet
		// exported. The first query fetches this package's provider id and receive time, and the
		// second lists other packages with that provider, an earlier receive time, EXPORTED not 1
		// and status not 12.
		ArrayList result = new ArrayList();

		if (packageID == null) {
			return result;
		}

		DBManager dbManager = DBConfig.getInstance().getDBManager();
		ResultSet rs = null;
		String queryString = "";
		String assetProviderID;
		String receiveTime;

		try {
			// Packages with status 12 are left out of both queries.
			queryString = "select ASSET_PROVIDER_ID, RECEIVE_TIME from PACKAGE where STATUS !='"
					+ 12 + "' and ID=UNHEX('"
					+ packageID + "')";
			rs = dbManager.executeQuery(queryString);
			rs.next();
			assetProviderID = rs.getString(1);
			receiveTime = rs.getString(2);

			// RECEIVE_TIME is compared as a quoted string, using the text the first query
			// returned.
			queryString = "select HEX(ID) from PACKAGE where EXPORTED !="
					+ 1 + " and STATUS !='"
					+ 12 + "'  and RECEIVE_TIME < '"
					+ escapeSqlLiteral(receiveTime) + "' and ASSET_PROVIDER_ID='"
					+ escapeSqlLiteral(assetProviderID) + "'";
			rs = dbManager.executeQuery(queryString);
			while (rs.next()) {
				result.add(rs.getString(1));
			}

		} catch (SQLException e) {
			// SQL errors here are logged with the last query and the ids gathered so far are
			// returned, unlike the name-based variant, which throws.
			log.error("Last query was:" + queryString, e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
				}
			}

			if (dbManager != null) {
				dbManager.freeResources();
				dbManager = null;
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}

		return result;
	}

	// get other associated packages for package name, which are not exported
	// yet and were received before the given package
	public Collection getNonExportedDependOnPackageNames(String packageName)
			throws SQLException {

		// Same two-step lookup as the id variant but keyed by package name and returning names;
		// SQL errors propagate to the caller.
		ArrayList result = new ArrayList();

		if (packageName == null) {
			return result;
		}

		DBManager dbManager = DBConfig.getInstance().getDBManager();
		ResultSet rs = null;
		String queryString = "";
		String assetProviderID;
		String receiveTime;

		try {
			queryString = "select ASSET_PROVIDER_ID, RECEIVE_TIME from PACKAGE where STATUS !='"
					+ 12
					+ "' and NAME='"
					+ escapeSqlLiteral(packageName) + "'";
			rs = dbManager.executeQuery(queryString);
			rs.next();
			assetProviderID = rs.getString(1);
			receiveTime = rs.getString(2);

			// The given package does not appear in the result because its own receive time is not
			// strictly earlier than itself.
			queryString = "select NAME from PACKAGE where STATUS !='"
					+ 12 + "'"
					+ " and EXPORTED !=" + 1
					+ " and RECEIVE_TIME < '" + escapeSqlLiteral(receiveTime)
					+ "' and ASSET_PROVIDER_ID='"
					+ escapeSqlLiteral(assetProviderID) + "'";
			rs = dbManager.executeQuery(queryString);
			while (rs.next()) {
				result.add(rs.getString(1));
			}

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
				}
			}

			if (dbManager != null) {
				dbManager.freeResources();
				dbManager = null;
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}

		return result;
	}

	// get the ids of all associated packages for the asset provider id
	public Collection getAllDependOnPackageNames(String assetProviderID)
			throws SQLException {

		// Returns the hex ids of every package with this asset provider id and a status other than
		// 12, including the package that triggered the call; deleteAssociatedPackages skips that
		// one by comparing ids.
		ArrayList result = new ArrayList();

		if (assetProviderID == null) {
			return result;
		}

		DBManager dbManager = DBConfig.getInstance().getDBManager();
		ResultSet rs = null;
		String queryString = "";

		try {
			queryString = "select HEX(ID) from PACKAGE where STATUS !='"
					+ 12
					+ "' and ASSET_PROVIDER_ID='"
					+ escapeSqlLiteral(assetProviderID) + "'";
			rs = dbManager.executeQuery(queryString);
			while (rs.next()) {
				result.add(rs.getString(1));
			}

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
				}
			}

			if (dbManager != null) {
				dbManager.freeResources();
				dbManager = null;
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}

		return result;
	}

	private void updateForAssociation(String assetProviderId)
			throws SQLException {
		// Sets PACKAGE_ASSOCIATED to 1 on every PACKAGE row with this asset provider id; an empty
		// id, as produced for older metadata versions in startImport, skips the update.
		boolean result = false;
		if (assetProviderId == null || assetProviderId.length() == 0) {
			return;
		}

		DBManager dbManager = DBConfig.getInstance().getDBManager();

		try {
			log.debug("Updating the package for association, or " + "dependency");
			String updateString = "update PACKAGE" + " set PACKAGE_ASSOCIATED=1"
					+ " where ASSET_PROVIDER_ID='"
					+ escapeSqlLiteral(assetProviderId) + "'";
			dbManager.executeUpdate(updateString);
		} finally {
			if (dbManager != null) {
				dbManager.freeResources();
				dbManager = null;
			}
		}
	}

	private String getPackageMissingInfo(XMLParser parser) {
		// Lists the missing parts in brackets: with title metadata present but no movie metadata
		// and no movie content, the result is "[Movie Metadata, Movie MPEG]".
		String mesg = "[";
		boolean appendComma = false;

		/* Title Metadata */
		Collection coll = parser.getAppData(parser.getRootElement(), "Type");
		if (!coll.contains("title")) {
			mesg += "Title Metadata";
			appendComma = true;
		}

		/* Movie Metadata */
		if (!coll.contains("movie")) {
			if (appendComma) {
				mesg += ", ";
			}
			mesg += "Movie Metadata";
			appendComma = true;
		}

		/* Movie Mpeg */
		if (parser.getContentFor("movie") == null) {
			if (appendComma) {
				mesg += ", ";
			}
			mesg += "Movie MPEG";
		}

		mesg += "]";
		return mesg;
	}

	private boolean isPackageComplete(XMLParser parser) {
		// Complete means the App_Data Type values include both "title" and "movie" and there is
		// content for "movie"; getPackageMissingInfo checks the same three conditions.
		boolean result = false;
		Collection coll = parser.getAppData(parser.getRootElement(), "Type");

		if (coll.contains("title") && coll.contains("movie")
				&& parser.getContentFor("movie") != null) {
			result = true;
		}

		return result;
	}

	private void setPackageToBeDeleted(PackageAttribute pAttribute) {
		// Status 11 defers the delete until export completes and makes a later type-2 delete
		// notification use the no-space message.
		pAttribute.setStatus(11);

		replacePackageAttribute(pAttribute);
	}

	// deletes the packages associated with a delete package; packages still
	// being exported are marked to be deleted later
	private void deleteAssociatedPackages(String packageId, long version,
			String assetProviderID) throws SQLException {
		// Handles an incoming delete package: every package with the same asset provider id is
		// deleted with reason 8, except ones in status 7, which are marked with status 11 to be
		// deleted after their export.
		log.info("A Delete Package has arrived");
		log.info("Deleting all the associated packages for the asset "
				+ "provider id:" + assetProviderID);
		String pkgId;
		PackageAttribute pAttribute;

		Collection collPkgs = getAllDependOnPackageNames(assetProviderID);

		Iterator iterPkg = collPkgs.iterator();

		while (iterPkg.hasNext()) {
			pkgId = (String) iterPkg.next();

			// Every associated id is looked up with the version of the incoming delete package.
			pAttribute = getPackageAttribute(pkgId, version);

			if (pAttribute.getStatus() == 7) {
				log.info("Package:" + pkgId + " is set to be deleted. Will "
						+ "be deleted soon after export is completed.");

				setPackageToBeDeleted(pAttribute);
			} else {
				// The delete package itself is skipped here; it stays stored as a partial package
				// with completion status 1.
				if (!packageId.equals(pkgId)) {
					deletePackage(pAttribute, 8);
				}
			}
		}
	}

	private boolean startImport(PackageAttribute packageAttribute,
			PackageReader packageReader, int importType)
			throws readPackageException, PackageNameInUseException, Exception {
		// Runs one import: tracks it, reads the files into the package directory, sets permissions
		// and the encrypted flag, then for VOD packages classifies them from ADI.XML and drops or
		// acts on incomplete or delete packages. The finally block closes the tracking row and
		// releases the import slot taken by importPackage.
		boolean importresult = true;
		Exception ex = null;
		String preferredName = null;
		DBPackageAttributeStore pStore = (DBPackageAttributeStore) _packageAttrStore;

		log.info("Starting to import package:" + packageAttribute.getName());

		String packageId = packageAttribute.getID();
		// A PACKAGE_TRACK row with ACTION 1 and RESULT 3 is written first; its id is used in the
		// finally block to set the end time and a result of 1 or 0.
		String importId = recordTransactionDetails(packageAttribute, packageId,
				1, importType, "", 3);

		try {

			_packageAttrStore.open();

			// The status should be importing only
			packageAttribute.setStatus(3);
			// Status 3 is stored and the store is closed before the files are read, so the store
			// is not held open during the copy.
			_packageAttrStore.replaceAttribute(packageAttribute);
			_packageAttrStore.close();

			// A bundled non-VOD package is read file by file from the IMPORT_FILES rows for its
			// id; every other package is read and moved in one call.
			if (!packageAttribute.isVOD()
					&& packageAttribute.getImportType() == 0
					&& packageAttribute.getName().contains("Bundled-NonVod_")) {
				log.debug("Importing bundled package.");
				Collection Files = getPackageFileList(packageId);
				Iterator iter = Files.iterator();
				String filePath;
				while (iter.hasNext()) {
					filePath = (String) iter.next();
					packageReader.readIndividualFile(filePath);
				}
			} else {
				packageReader.readAndMoveFiles();
			}

			// check if file needs to be overlayed for MSO data support
			if (packageAttribute.isVOD()) {
				checkAndOverlayMsoData(packageAttribute);
			}
			// The result of setting permissions is not checked, so a failing script does not stop
			// the import.
			setPackagePermissions(packageAttribute.getPath());

			_packageAttrStore.open();

			String packagePath = packageAttribute.getPath();
			boolean isEncrypted = false;
			log.debug("PackageStore:startImport: packagePath=" + packagePath);

			File tmpFile = new File(packagePath);
			// The package counts as encrypted when a file named KEY_FILE is in the top level of
			// its directory, compared ignoring case; subdirectories are not searched.
			String flist[] = tmpFile.list();
			if (tmpFile.isDirectory()) {
				for (int i = 0; i < flist.length; i++) {
					if (flist[i].equalsIgnoreCase(KEY_FILE)) {
						isEncrypted = true;
						break;
					}
				}
			}

			if (isEncrypted) {
				packageAttribute.setEncrypted(true);
			} else {
				packageAttribute.setEncrypted(false);
			}

			_packageAttrStore.replaceAttribute(packageAttribute);

			// Status 5 is stored after the files are in place and the encrypted flag is set.
			packageAttribute.setStatus(5);
			_packageAttrStore.replaceAttribute(packageAttribute);

			// Content scan, VOD import only
			if (packageAttribute.isVOD()) {

				Element root = getRoot(packageAttribute.getID(),
						packageAttribute.getVersion());
				// The package type comes from the AMS Product attribute of the first Metadata
				// element, defaulting to "MOD".
				String packageType = getPackageType(root, packageAttribute
						.getName());
				packageAttribute.setPackageType(packageType);
				boolean pkgCableLabs11OrMore = false;

				boolean exportDependencyOn = false;

				/**
				 * get the xml file
				 */
				String ADIXML_PATH = packageAttribute.getPath()
						+ File.separator + "ADI.XML";
				XMLParser parser = new XMLParser(ADIXML_PATH);

				// begin cablelabs compatibility 1.0/1.1 support
				String xmlMetadataVersion = parser.getMetadataVersion();
				log.info("xmlMetadataVersion=" + xmlMetadataVersion);

				// EXPORT_DEPENDENCY must hold an integer; only 1 turns the dependency mode on.
				int expDependency = (new Integer(DBConfig.getInstance()
						.getProperty("EXPORT_DEPENDENCY"))).intValue();
				if (expDependency == 1) {
					exportDependencyOn = true;
				}

				log.debug("EXPORT_DEPENDENCY is : " + exportDependencyOn);
				int packageCompletionStatus = 2; // 0 is for partial,
													// 1 is for delete, and 2 is
													// for complete
				int packageAssociated = 0;
				String assetProviderID = "";
				boolean pkgComplete = true;
				int containsVerbDelete = 0;
				String product = "";
				product = parser.getAMSAttribute("Product");
				packageAttribute.setProduct(product);
				_packageAttrStore.replaceAttribute(packageAttribute);

				// Completion and delete checks apply only to metadata versions other than ADI1_3
				// and CABLELABSVOD1_0; older packages keep an empty asset provider id and stay
				// counted as complete.
				if (!(xmlMetadataVersion.equals(ADI1_3) || xmlMetadataVersion
						.equals(CABLELABSVOD1_0))) {
					pkgCableLabs11OrMore = true;
					/**
					 * Content scan base on xml File
					 */
					if (isPackageDelete(parser)) {
						packageCompletionStatus = 1;
						pkgComplete = false;
					} else if (!isPackageComplete(parser)) {
						packageCompletionStatus = 0;
						pkgComplete = false;
					} else {
						packageCompletionStatus = 2;
					}

					// The asset provider id joins two AMS attributes, e.g. Asset_ID "A1" and
					// Provider_ID "P9" give "A1::P9"; packages sharing this value are treated as
					// associated.
					assetProviderID = parser.getAMSAttribute("Asset_ID") + "::"
							+ parser.getAMSAttribute("Provider_ID");
					log.debug("assetProviderID=" + assetProviderID);

					// a package containing any Verb:DELETE is treated as
					// incomplete
					if (doesContainVerbDelete(parser)) {
						log.info("This package contains the Verb:DELETE");
						containsVerbDelete = 1;
						pkgComplete = false;
					}
				}// end cablelabs compatibility 1.0/1.1 support

				packageAttribute.setAssetProviderID(assetProviderID);

				// if this package is already associated with other packages
				// then make this package associated using assetproviderid
				if (isPackageAssociated(assetProviderID)) {
					packageAttribute.setPackageAssociated(1);
				}

				packageAttribute.setPartial(packageCompletionStatus);
				packageAttribute.setContainsVerbDelete(containsVerbDelete);
				/**
				 * Package association is set for all packages with the same
				 * asset provider id.
				 */

				updateForAssociation(assetProviderID);

				log.debug("xml found at path:" + ADIXML_PATH);
				Parser adiparser = new Parser(new File(ADIXML_PATH));
				PackageAssetsDetails pkgAssetsDetails = adiparser
						.getPackageAssetsDetails();

				if (pkgAssetsDetails != null) {
					log.debug("settings the package assets details");
					packageAttribute.setPackageAssetsDetails(pkgAssetsDetails);
				} else {
					log.info("Not package asset details. Content size = 0");
				}

				try {
					_packageAttrStore.replaceAttribute(packageAttribute);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}

				// Without export dependency, a partial package, a delete package or one containing
				// a DELETE verb is deleted with reason 7, its source archive is removed, and the
				// import returns false.
				if (!exportDependencyOn) { // ADI1_3/CABLELABS1.0
					if (!pkgComplete) {
						log
								.info("System is set to MOD1.3 or CableLabs1.0. "
										+ "Accepting only Complete packages. "
										+ "Deleting partial/delete package:"
										+ packageAttribute.getName());
						deletePackage(packageAttribute, 7);
						// The source file named by the reader is removed as well, so the rejected
						// package is not kept anywhere.
						deleteTarFile(packageReader.getPackageSource());
						importresult = false;
					}
				} else {// export dependency is ON
					// With export dependency on, an incomplete package is kept; only a delete
					// package (status 1) removes the packages associated with it.
					if ((packageCompletionStatus == 1)) {
						// delete the packages associated with this delete
						// package
						deleteAssociatedPackages(packageAttribute.getID(),
								packageAttribute.getVersion(), assetProviderID);
					}
				} // end else // export dependency is ON
			}// end if (packageAttribute.isVOD())
			else { // non-vod packages
				packageAttribute.setProduct("Non-VOD");

				_packageAttrStore.replaceAttribute(packageAttribute);
			}

		} catch (PackageNameInUseException pniue) {
			ex = pniue;
			throw pniue;
		} catch (readPackageException rpe) {
			_packageAttrStore.open();// the store was closed above

			log.debug("got exception in packagestore, deleting package dir '"
					+ packageAttribute.getPath() + "'");
			log.debug("removing packageattribute '" + packageAttribute.getName()
					+ "'");

			deletePackage(packageAttribute, 5);

			ex = rpe;
			throw rpe;

		} catch (JDOMException jdomex) {
			log.error("Exception while parsing the ADI.XML file", jdomex);
			// ADI.XML parse or read failures delete the package with reason 5 and are rethrown as
			// readPackageException so callers see one failure type.
			deletePackage(packageAttribute, 5);
			ex = new readPackageException("Error found in ADI.XML file");
			throw ex;

		} catch (IOException ioe) {
			log.error("Exception while parsing the ADI.XML file", ioe);
			deletePackage(packageAttribute, 5);
			ex = new readPackageException("Error found in ADI.XML file");
			throw ex;

		} catch (Exception other) {
			ex = other;
			throw other;

		} finally {
			String msg = null;
			boolean result = true;

			// Any exception recorded above marks the tracking row as failed with its message; a
			// package deleted with reason 7 still counts as a successful transaction.
			if (ex != null) {
				msg = ex.getMessage();
				result = false;
			}

			updateTransactionStatus(importId, result, msg);

			log.debug("Closing packageattrstore");
			_packageAttrStore.close();

			// Releases the slot taken in importPackage and wakes one waiting import; this runs
			// even when the import failed.
			synchronized (this) {
				m_importCount--;
				notify();
			}

			log.info("Finished process of importing package:"
					+ packageAttribute.getName());
		}

		return importresult;
	}

	private void deleteTarFile(String tarFileName) {
		// A missing file is not an error here; File.delete simply returns false.
		try {
			File tmpFile = new File(tarFileName);
			log.debug(tmpFile + ".delete()");
			tmpFile.delete();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	public PackageAttribute getPackageAttribute(String packageId, long version) {
		// Opens the store only for this lookup; the result is null if the store holds no such id
		// and version.
		PackageAttribute pattr = null;
		try {
			_packageAttrStore.open();
			pattr = _packageAttrStore.getAttribute(packageId, version);
		} finally {
			_packageAttrStore.close();
		}
		return pattr;
	}

	public boolean replacePackageAttribute(PackageAttribute pattr) {
		boolean stat = false;
		try {
			_packageAttrStore.open();
			stat = _packageAttrStore.replaceAttribute(pattr);
		} finally {
			_packageAttrStore.close();
		}
		return stat;
	}

	public boolean exportPackage(String packageID, long version, String myName,
			String[] args, int exportType, String actionId)
			throws UserException, SQLException, FileNotFoundException,
			TransformerException {
		// Provisions the package downstream by handing a URL of its ADI.XML to a servant created
		// or found through the CORBA package factory. Failures are logged as fatal and rethrown;
		// result is true only when provision returns normally.
		log.info("exportpackage method is called");
		PackageAttribute pattr = null;
		String packagedir = "";
		boolean closed = false;
		boolean result = false;
		String msg = null;
		String metadataVersion = DBConfig.getInstance().getProperty("METADATA");
		log.info("Metadata Spec Version:" + metadataVersion);

		try {
			_packageAttrStore.open();
			pattr = _packageAttrStore.getAttribute(packageID, version);
			packagedir = pattr.getPath();
		} finally {
			_packageAttrStore.close();
			closed = true;
		}

		// The package's own metadata version is read from ADI.XML; if the document cannot be
		// loaded, doc is null and the call fails here before any export step.
		Document doc = getDocument(packageID, version);
		String packageVersion = getVersion(doc.getDocumentElement());
		Exception ex = null;

		try {
			// The ORB is static and created on the first export, so every instance shares it
			// afterwards.
			if (m_orb == null) {
				m_orb = ServantBase_impl.orb_main(args);
			}

			// store the adi content in the database
			storeExportAdi(packagedir, actionId);

			// The ADI text is saved into the PACKAGE_TRACK row named by actionId before
			// provisioning, so it is kept even if provisioning fails.
			String isaVersion = getIsaVersion();
			log.info("ISA Version:" + isaVersion);
			String servantPackageName = getServantPackageName(pattr,
					isaVersion, metadataVersion);
			log.info("servantPackageName=" + servantPackageName);

			String[] strFullPath = null;
			strFullPath = new String[] { "Factories", "PackageFactory" };

			// The factory is looked up by the naming path Factories/PackageFactory; a null result
			// aborts the export with a NullPointerException.
			org.omg.CORBA.Object obj = ServantBase_impl
					.getFactoryObject(strFullPath);

			if (obj == null) {
				throw new NullPointerException(
						"Factory object from ISA is null");
			}

			// Loads m_protocol, m_user and m_userpw for the configured export type; the URL below
			// is built from these fields.
			setExportDetails(DBConfig.getInstance()
					.getProperty("VOD_EXPORT_TYPE"));

			String ip = "";
			String port = "";
			String strURLName;
			DBConfig dbConfig = DBConfig.getInstance();

			if (dbConfig != null) {
				ip = dbConfig.getCatcherProperty("CATCHER_IP");
				port = dbConfig.getProperty("PORT");
				// The port is appended only for http; other protocols use the bare CATCHER_IP
				// value.
				if (m_protocol.equals("http")) {
					ip += ":" + port;
				}
			}
			strURLName = m_protocol + "://" + m_user + ":" + m_userpw + "@"
					+ ip + dos2unix(packagedir) + File.separator + "ADI.XML";

			log.debug("calling package provision");
			// The log line repeats the URL with the password replaced by a fixed mask.
			log.info("provision url is:" + m_protocol + "://" + m_user
					+ ":pass***" + "@" + ip + dos2unix(packagedir)
					+ File.separator + "ADI.XML");

			PackageFactory Packagefactory = PackageFactoryHelper.narrow(obj);

			// Only when the ISA version is ISA1.4 and both the configured and the package metadata
			// versions are newer than ADI1_3 and CABLELABSVOD1_0 is an existing servant reused;
			// otherwise a new servant is always created.
			if (isaVersion.equals(ISA1_4)
					&& (!(metadataVersion.equals(ADI1_3) || metadataVersion
							.equals(CABLELABSVOD1_0)))
					&& (!(packageVersion.equals(ADI1_3) || packageVersion
							.equals(CABLELABSVOD1_0)))) {

				log.info("Calling find on ISA1.4");
				ServantBase existingServant = null;
				try {
					existingServant = Packagefactory.find(servantPackageName);
				} catch (Exception fex) {
					log.info("The servant is not found downstream");
					log.info(fex);
				}
				com.quaradex.isa.PackageModule.Package pkg = null;

				// A failed find is treated as not found, so the servant is then created under the
				// same name.
				if (existingServant != null) {
					log.info("Found servant downstream");
					pkg = PackageHelper.narrow(existingServant);
				} else {
					log.info("Creating the servant");
					pkg = PackageHelper.narrow(Packagefactory
							.createServant(servantPackageName));
				}

				log.info("Calling provision");
				pkg.provision(AdministrativeState.as_InService, strURLName);
			} else {

				com.quaradex.isa.PackageModule.Package pkg = PackageHelper.narrow(Packagefactory
						.createServant(servantPackageName));
				// With ISA1.2 the package is provisioned in the unprovisioned state, and
				// getServantPackageName returns an empty name for that version.
				if (isaVersion.equals(ISA1_2)) {
					pkg.provision(AdministrativeState.as_Unprovisioned,
							strURLName);

				} else {
					pkg.provision(AdministrativeState.as_InService, strURLName);
				}
			}
			result = true;
			log.debug("package provision finished");
		} catch (XmlProcessingException xmle) {
			log.error("XmlProcessingException");
			ex = xmle;
			msg = "Exception " + ex.getClass().getName()
					+ " thrown.  Exception message is " + ex.getMessage();

			throw xmle;
		} catch (TransferException te) {
			log.error("TransferException");
			ex = te;
			TransferExceptionCode teCode = te.theTransferExceptionCode;
			msg = "Exception " + ex.getClass().getName()
					+ " thrown.  Exception message is " + ex.getMessage()
					+ ". The Transfer Exception Code is " + teCode.value();
			throw te;
		} catch (VersionException ve) {
			log.error("VersionException");
			ex = ve;
			msg = "Exception " + ex.getClass().getName()
					+ " thrown.  Exception message is " + ex.getMessage();

			throw ve;
		} catch (ProvisioningFailed pf) {
			log.error("ProvisioningFailed");
			ex = pf;
			msg = "Exception " + ex.getClass().getName()
					+ " thrown.  Exception message is " + ex.getMessage();

			throw pf;
		} catch (UserException us) {
			log.error("UserException");
			ex = us;
			msg = "Exception " + ex.getClass().getName()
					+ " thrown.  Exception message is " + ex.getMessage();

			throw us;
		} catch (RuntimeException e) {
			log.error("RuntimeException");
			ex = e;
			msg = "Exception " + ex.getClass().getName()
					+ " thrown.  Exception message is " + ex.getMessage();
			throw e;

		} finally {

			// Every caught exception is rethrown, so this block only logs it; the return below is
			// reached only on success.
			if (ex != null) {
				log
						.fatal("" + ex.getClass().getName()
								+ " during export \n" + "Message information "
								+ ex.getMessage(), ex);
				result = false;
			}

			if (!closed) {
				_packageAttrStore.close();
			}
		}

		return result;
	}

	private void updateAMSStatus(String packageId) {
		// Records the package id, given in hex, in AMS_PACKAGE_STATUS_LIST.
		String sql_insert = "insert into AMS_PACKAGE_STATUS_LIST " + "(PACKAGE_ID) value (UNHEX('"
				+ packageId + "'))";

		performUpdate(sql_insert);
	}

	public void storeExportAdi(String packagePath, String exportId) {

		// Reads ADI.XML line by line, puts a backslash before each backslash, single quote and
		// semicolon, and stores the text in the METADATA column of the PACKAGE_TRACK row with this
		// id. Errors are only logged.
		String data = "";
		BufferedReader br = null;
		try {
			FileReader fr = new FileReader(packagePath + File.separator + ADIXML);

			br = new BufferedReader(fr);
			// Starting at -2 makes the first search begin at 0; each later search starts at idx+2,
			// past the inserted backslash and the character it escapes.
			int idx = -2;
			String line;
			while ((line = br.readLine()) != null) {
				// Backslashes are doubled before the other passes; done later, this pass would
				// also double the backslashes just put before quotes and semicolons. E.g. a\b
				// becomes a\\b, and the next search starts after both.
				while ((idx = line.indexOf('\\', idx + 2)) != -1) {
					line = line.substring(0, idx) + "\\"
							+ line.substring(idx);
				}

				idx = -2;
				while ((idx = line.indexOf('\'', idx + 2)) != -1) {
					line = line.substring(0, idx) + "\\"
							+ line.substring(idx);
				}
				idx = -2;
				while ((idx = line.indexOf(';', idx + 2)) != -1) {
					line = line.substring(0, idx) + "\\"
							+ line.substring(idx);
				}
				data += (line + "\n");
			}
			br.close();

			// Each line keeps a trailing newline, so the stored text keeps the file's line
			// structure.
			String updateString = "update PACKAGE_TRACK"
					+ " set METADATA = '" + data + "' where ID" + " = '"
					+ exportId + "';";
			performUpdate(updateString);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	public boolean connectionAvailable() {
		// True only when the factory object is found and reports that it exists; any exception,
		// including an ORB start failure, gives false.
		boolean result = false;

		try {
			if (m_orb == null) {
				m_orb = ServantBase_impl.orb_main(null);
			}

			String[] strFullPath = null;
			strFullPath = new String[] { "Factories", "PackageFactory" };

			org.omg.CORBA.Object obj = ServantBase_impl
					.getFactoryObject(strFullPath);

			if (obj != null) {
				if (obj._non_existent() == false) {
					result = true;
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		return result;
	}

	ORB getOrb() {
		// Creates the shared ORB on first use; if creation fails the error is logged and null is
		// returned.
		if (m_orb == null) {
			try {
				m_orb = ServantBase_impl.orb_main(null);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}

		return m_orb;
	}

	public PackageInfo getPackageInfo(PackageAttribute packageAttribute) {
		PackageInfo packageInfo = null;
		ArrayList contentList = null;
		NamedNodeMap nmap = null;
		NodeList childList = null;

		// Builds a PackageInfo from the first AMS element under a top-level Metadata element and
		// attaches the Content values of the top-level Asset elements. Returns null when ADI.XML
		// cannot be loaded or holds no AMS element.
		Element root = getRoot(packageAttribute.getID(), packageAttribute
				.getVersion());

		if (root != null) {
			log.debug("Succesfully got the root");
			NodeList topLevel = root.getChildNodes();

			int numNodes = topLevel.getLength();
			int i;

			boolean found = false;
			nodeLoop: for (int j = 0; j < numNodes; j++) {
				topLevel.item(j);

				if (topLevel.item(j).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
					if (topLevel.item(j).getNodeName().compareTo("Metadata") == 0) {
						childList = topLevel.item(j).getChildNodes();

						for (i = 0; i < childList.getLength(); i++) {
							nmap = childList.item(i).getAttributes();
							if (childList.item(i).getNodeName().compareTo(
									"AMS") == 0) {
								// The AMS element must carry Asset_Name, Provider, Creation_Date,
								// Version_Major, Version_Minor and Description.
								packageInfo = new PackageInfo(packageAttribute
										.getName(), nmap.getNamedItem(
										"Asset_Name").getNodeValue(), nmap
										.getNamedItem("Provider")
										.getNodeValue(), nmap.getNamedItem(
										"Creation_Date").getNodeValue(), nmap
										.getNamedItem("Version_Major")
										.getNodeValue(), nmap.getNamedItem(
										"Version_Minor").getNodeValue(), nmap
										.getNamedItem("Description")
										.getNodeValue());

								found = true;
								// Jumps to the next top-level node, so a Metadata element is not
								// also checked as an Asset.
								continue nodeLoop;
							}
						}

					}

					// Each top-level Asset replaces contentList, so the values of the last one are
					// the ones attached.
					if (topLevel.item(j).getNodeName().compareTo("Asset") == 0) {
						contentList = getContentList(topLevel.item(j));
					}
				}
			}
		}

		if (packageInfo != null) {
			packageInfo.setContentList(contentList);
		}

		return packageInfo;
	}

	private String getIsaVersion() throws SQLException {
		// Reads the ISA version of the configured VOD export type from EXPORT_SETTING; with no
		// matching row the default ISA1_3 is returned.
		String isaVersion = ISA1_3;
		String vodExportType = "";

		DBManager dbManager = DBConfig.getInstance().getDBManager();
		vodExportType = DBConfig.getInstance().getProperty("VOD_EXPORT_TYPE");

		ResultSet rs = null;
		try {
			rs = dbManager
					.executeQuery("select ISA_VERSION from EXPORT_SETTING "
							+ " where ID = '" + vodExportType + "'");

			if (rs.next()) {
				isaVersion = rs.getString(1);
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
				}
			}

			if (dbManager != null) {
				dbManager.freeResources();
				dbManager = null;
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}

		return isaVersion;
	}

	private ArrayList getContentList(Node node) {

		// Collects Content Value attributes in document order, descending into nested Asset
		// elements: Asset{Content v1, Asset{Content v2}} gives [v1, v2].
		NodeList childList = node.getChildNodes();

		int numNodes = childList.getLength();
		int i;
		NamedNodeMap nmap;
		ArrayList currentList = new ArrayList();
		ArrayList contentList;

		for (i = 0; i < numNodes; i++) {

			if (childList.item(i).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				if (childList.item(i).getNodeName().compareTo("Asset") == 0) {
					contentList = getContentList(childList.item(i));
					currentList.addAll(contentList);
				} else if (childList.item(i).getNodeName().compareTo("Content") == 0) {
					nmap = childList.item(i).getAttributes();
					currentList.add(nmap.getNamedItem("Value").getNodeValue());
				}
			}
		}

		return currentList;
	}

	private String dos2unix(String s) {
		int index;
		// Turns backslashes into slashes and drops everything up to and including the first colon:
		// "C:\pkg\x" becomes "/pkg/x".
		String unixstring = s;

		String nobackslash = unixstring.replace('\\', '/');

		if ((index = nobackslash.indexOf(":")) != -1) {
			return nobackslash.substring(index + 1);
		}

		return nobackslash;
	}

	// returns the AMS Asset_Name, or the package name if none is found
	public String getXMLPackageTitle(Element root, String packageName) {
		// Returns the Asset_Name of the first AMS element found under a top-level Metadata
		// element, or packageName when root is null or no AMS element exists.
		String title = packageName;

		if (root != null) {
			log.debug("Succesfully got the root");
			NodeList topLevel = root.getChildNodes();

			int numNodes = topLevel.getLength();
			NamedNodeMap nmap = null;
			NodeList childList = null;
			boolean found = false;
			int j = 0;
			int i;
			for (j = 0; j < numNodes && !found; j++) {

				topLevel.item(j);

				if (topLevel.item(j).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
					if (topLevel.item(j).getNodeName().compareTo("Metadata") == 0) {
						childList = topLevel.item(j).getChildNodes();

						for (i = 0; i < childList.getLength(); i++) {
							nmap = childList.item(i).getAttributes();
							if (childList.item(i).getNodeName().compareTo(
									"AMS") == 0) {
								title = nmap.getNamedItem("Asset_Name")
										.getNodeValue();
								found = true;
								break;
							}
						}
					}
				}
			}
		}
		return title;
	}

	public String getPackageType(Element root, String packageName) {

		String title = packageName;
		// Returns the AMS Product value, or "MOD" when root is null or no AMS element is found;
		// packageName does not affect the result.
		String packageType = "MOD";

		if (root != null) {
			log.debug("Succesfully got the root");
			NodeList topLevel = root.getChildNodes();

			int numNodes = topLevel.getLength();
			NamedNodeMap nmap = null;
			NodeList childList = null;
			boolean found = false;
			int j = 0;
			int i;
			for (j = 0; j < numNodes && !found; j++) {

				topLevel.item(j);

				if (topLevel.item(j).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
					if (topLevel.item(j).getNodeName().compareTo("Metadata") == 0) {
						childList = topLevel.item(j).getChildNodes();

						for (i = 0; i < childList.getLength(); i++) {
							nmap = childList.item(i).getAttributes();
							if (childList.item(i).getNodeName().compareTo(
									"AMS") == 0) {
								packageType = nmap.getNamedItem("Product")
										.getNodeValue();
								found = true;
								break;
							}
						}
					}
				}
			}
		}
		return packageType;
	}

	public Element getRoot(String packageId, long version) {
		// Null when the attribute is missing or ADI.XML cannot be parsed.
		Document document = getDocument(packageId, version);
		Element root = null;

		if (document != null) {
			root = document.getDocumentElement();
		}

		return root;
	}

	public Document getDocument(String packageId, long version) {
		// Parses ADI.XML from the stored path of this package; the store is opened only for the
		// lookup and is closed in the finally block on every path, including the early null
		// return.
		Document document = null;

		try {
			_packageAttrStore.open();
			log.debug("packageId = '" + packageId + "'");
			PackageAttribute pattr = _packageAttrStore.getAttribute(packageId,
					version);

			// A missing attribute gives null without trying to parse.
			if (pattr == null) {
				log.debug("pattr is null!");
				return null;
			}

			String adixmlfile = pattr.getPath() + File.separator + ADIXML;

			document = getDocumentObject(adixmlfile);
		} finally {
			_packageAttrStore.close();
		}

		return document;
	}

    private Document getDocumentObject(String xmlFile) {
		Document document = null;

		try {
			// Parses the file as UTF-8 into a DOM document; every parse, configuration or I/O
			// error is logged and results in null.
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// external entities are not resolved
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			// The file is decoded as UTF-8 regardless of any encoding stated in the XML
			// declaration, since a character reader is handed to the parser.
			InputStreamReader in = new InputStreamReader(new FileInputStream(
					xmlFile), "utf-8");
			InputSource source = new InputSource(new BufferedReader(in));

			document = builder.parse(source);
		} catch (SAXParseException spe) {
			log.error("\n** Parsing error" + ", line "
					+ spe.getLineNumber() + ", uri " + spe.getSystemId(), spe);

			Exception x = spe;

			if (spe.getException() != null) {
				x = spe.getException();
			}

			log
					.error("Exception during parsing of XML file \n"
							+ "Message info " + x.getMessage(), x);
		} catch (SAXException sxe) {
			Exception x = sxe;

			if (sxe.getException() != null) {
				x = sxe.getException();
			}

			log
					.error("Exception during parsing of XML file \n"
							+ "Message info " + x.getMessage(), x);
		} catch (ParserConfigurationException pce) {
			log.error("Exception during parsing of XML file \n"
					+ "Message info " + pce.getMessage(), pce);
		} catch (FileNotFoundException fnfe) {
			log.error("XML file not found\n" + "Message info "
					+ fnfe.getMessage(), fnfe);
		} catch (IOException ioe) {
			log.error("IO Exception during parsing of XML file \n"
					+ "Message info " + ioe.getMessage(), ioe);
		}

		return document;
	}

	private void addAsset(Node node, AssetList assetlist) {
		NamedNodeMap nmap;
		Node child;
		// Builds one Asset from an Asset element: the AMS element gives its name and all AMS
		// attributes as attributes, Content gives its content, and nested Asset elements become
		// child assets through recursion.
		Asset asset = new Asset("");
		NodeList assetchildren = node.getChildNodes();
		int num_asset_children = assetchildren.getLength();

		for (int i = 0; i < num_asset_children; i++) {
			child = assetchildren.item(i);

			if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				if (child.getNodeName().compareTo("Metadata") == 0) {
					log.debug("found Metadata");
					NodeList metadatachildren = child.getChildNodes();

					for (int j = 0; j < metadatachildren.getLength(); j++) {
						nmap = metadatachildren.item(j).getAttributes();
						if (metadatachildren.item(j).getNodeName().compareTo(
								"AMS") == 0) {
							String assetname = nmap.getNamedItem("Asset_Name")
									.getNodeValue();
							asset.setName(assetname);

							for (int k = 0; k < nmap.getLength(); k++) {
								Node amsattrnode = nmap.item(k);
								asset.addAttribute(amsattrnode.getNodeName(),
										amsattrnode.getNodeValue());
								log.debug("added asset attribute : "
										+ amsattrnode.getNodeName() + "='"
										+ amsattrnode.getNodeValue() + "'");
							}
							log.debug("Asset name was '" + assetname + "'");
						}
					}
				} else if (child.getNodeName().compareTo("Content") == 0) {
					nmap = child.getAttributes();
					asset.setContent(nmap.getNamedItem("Value").getNodeValue());
					log.debug("found Content '"
							+ nmap.getNamedItem("Value").getNodeValue() + "'");
				} else if (child.getNodeName().compareTo("Asset") == 0) {
					log.debug("found Asset");

					// Children are added to the asset's own list before the asset itself is
					// appended below, so each list holds fully built assets.
					addAsset(child, asset.getAssets());
				}
			}
		}
		assetlist.add(asset);
	}

	private void checkAndSendNotification(PackageAttribute attr) {
		// Sends the forced-delete notification, including package info read from ADI.XML for VOD
		// packages; deletePackage calls it after the files are removed, so the info may be
		// unavailable by then.
		String subject = "Package Forced Delete: " + attr.getName();
		String data = DBConfig.getInstance()
				.getCatcherProperty("CATCHER_DNS_NAME")
				+ ":\n";
		data += "Forcibly deleted the package " + attr.getName();

		data += "\nPACKAGE INFO:\n";
		PackageInfo info = null;

		if (attr.isVOD()) {
			info = getPackageInfo(attr);
		}

		if (info != null) {
			data += info.toString();
		} else {
			data += "\tNot available";
		}

		NotificationTask task = new NotificationTask(subject, data, 4);
		task.goDetached();
	}

	private void checkAndOverlayMsoData(PackageAttribute attr) {
		/* Check to see if this is a MSO package */

		String packagePath = attr.getPath();
		// When CHANGE.XML is present, its data is overlaid onto ADI.XML for the configured
		// MSO_NAME, and CHANGE.XML and CHANGE.DTD are then removed whether or not the overlay
		// worked or a name was set.
		String xmlFile = packagePath + File.separator + ADIXML;
		String changeXmlFile = packagePath + File.separator + CHANGEXML;
		File file = new File(changeXmlFile);

		if (file.exists()) {
			try {
				// this is a MSO package - get the configured MSO Name
				String msoName = m_dbConfig.getProperty("MSO_NAME");

				if (msoName != null) {
					// lets try and overlay the package
					log.info("Attempting to overlay the CHANGE.XML file on to "
							+ "ADI.XML for mso:" + msoName);
					boolean overlayStatus = overlayMsoData(msoName, xmlFile,
							changeXmlFile);

					if (!overlayStatus) {
						log.info("Problems in overlaying Mso Data");
					}
				}

				// delete change.xml and change.dtd
				log.debug(file + ".delete()");
				// Removing CHANGE.XML means a second call finds no file and does nothing.
				file.delete();
				file = new File(packagePath + File.separator + CHANGEDTD);
				log.debug(file + ".delete()");
				file.delete();
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}// end if (file.exists())
		// else; no change.xml to over lay thats ok
	}

	private boolean overlayMsoData(String msoName, String xmlFile,
			String changeXmlFile) {
		// The result is only logged by the caller; a failed overlay leaves the import running.
		OverlayXML overlayXml = new OverlayXML(msoName, xmlFile, changeXmlFile);
		return overlayXml.overlayData();
	}

	void setMinSize(int threadId, long minSpace) {
		// Stores the minimum in K, e.g. 10,485,760 bytes become 10240. ArrayList.add(index, value)
		// inserts and shifts later entries and throws for an index beyond the size, so threadIds
		// have to be added in order from 0, matching the MIN_SPACE_LIST directory order.
		Long spaceInK = new Long(minSpace / 1024L);
		m_minSizeList.add(threadId, spaceInK);
	}

	private String getServantPackageName(PackageAttribute pattr,
			String isaVersion, String metadataVersion) {
		// ISA1.4 with newer configured metadata uses the "Provider_ID/Asset_ID" name, ISA1.2 gets
		// an empty name, and every other version uses "Provider::Product::Asset_Name".
		String packageName = "";
		if ((isaVersion.equals(ISA1_4))
				&& (!(metadataVersion.equals(ADI1_3)) && !(metadataVersion
						.equals(CABLELABSVOD1_0)))) {
			packageName = getISA14PackageName(pattr);
		} else if (!(isaVersion.equals(ISA1_2))) {
			packageName = getISA13PackageName(pattr);
		}

		return packageName;
	}

	/**
	 * Builds the servant name from the first AMS element, e.g. Provider "Prov", Product "MOD" and
	 * Asset_Name "Film" give "Prov::MOD::Film"; returns an empty string when ADI.XML cannot be
	 * loaded.
	 */
	private String getISA13PackageName(PackageAttribute pattr) {
		String packageName = "";
		String assetName;
		String provider;
		String product;

		Element root = getRoot(pattr.getID(), pattr.getVersion());

		if (root != null) {
			NodeList topLevel = root.getChildNodes();

			int numNodes = topLevel.getLength();
			NamedNodeMap nmap = null;
			NodeList childList = null;
			boolean found = false;
			int j = 0;
			int i;
			for (j = 0; j < numNodes && !found; j++) {
				topLevel.item(j);

				if (topLevel.item(j).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
					if (topLevel.item(j).getNodeName().compareTo("Metadata") == 0) {
						childList = topLevel.item(j).getChildNodes();

						for (i = 0; i < childList.getLength(); i++) {
							nmap = childList.item(i).getAttributes();
							if (childList.item(i).getNodeName().compareTo(
									"AMS") == 0) {
								assetName = nmap.getNamedItem("Asset_Name")
										.getNodeValue();
								provider = nmap.getNamedItem("Provider")
										.getNodeValue();
								product = nmap.getNamedItem("Product")
										.getNodeValue();
								packageName = provider + "::" + product + "::"
										+ assetName;
								found = true;
								break;
							}
						}
					}
				}
			}
		}
		return packageName;
	}

	private String getISA14PackageName(PackageAttribute pattr) {
		String packageName = "";
		String assetId;
		String providerId;
		Element root = getRoot(pattr.getID(), pattr.getVersion());

		if (root != null) {
			NodeList topLevel = root.getChildNodes();

			int numNodes = topLevel.getLength();
			NamedNodeMap nmap = null;
			NodeList childList = null;
			boolean found = false;
			int j = 0;
			int i;
			for (j = 0; j < numNodes && !found; j++) {
				topLevel.item(j);

				if (topLevel.item(j).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
					if (topLevel.item(j).getNodeName().compareTo("Metadata") == 0) {
						childList = topLevel.item(j).getChildNodes();

						for (i = 0; i < childList.getLength(); i++) {
							nmap = childList.item(i).getAttributes();
							if (childList.item(i).getNodeName().compareTo(
									"AMS") == 0) {
								assetId = nmap.getNamedItem("Asset_ID")
										.getNodeValue();
								providerId = nmap.getNamedItem("Provider_ID")
										.getNodeValue();
								// Provider_ID "p.example" and Asset_ID "AB1" give "p.example/AB1".
								packageName = providerId + "/" + assetId;
								found = true;
								break;
							}
						}
					}
				}
			}
		}
		return packageName;
	}

	String recordTransactionDetails(PackageAttribute packageAttribute,
			String packageId, int transactionType, int transactionDetailType,
			String msg, int result) {
		// Inserts a PACKAGE_TRACK row with the start and end time both set to now and returns its
		// ID, or "-1" when the row cannot be read back.
		String id = "-1";
		String reason = "";

		if ((msg != null) && (msg.length() > 0)) {
			reason = msg;
		}

		Date startTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String startTimeString = formatter.format(startTime);

		// The reason text is written as given, so callers pass text without single quotes; the
		// only caller shown passes an empty string.
		String insertString = "insert into PACKAGE_TRACK (ACTION, "
				+ "PACKAGE_ID, START_TIME, END_TIME, "
				+ "TYPE, RESULT, PACKAGE_VERSION, REASON, PACKAGE_ASSOCIATED) values " + "('"
				+ transactionType
				+ "', UNHEX('"
				+ packageId
				+ "'), '"
				+ startTimeString
				+ "', '"
				+ startTimeString
				+ "', '"
				+ transactionDetailType
				+ "', '"
				+ result
				+ "', '"
				+ packageAttribute.getVersion()
				+ "', '" + reason + "', '" + packageAttribute.getPackageAssociated() + "');";

		performUpdate(insertString);

		// The row is found again by package id, identical start and end time to the second, action
		// and result; two such rows in the same second match the same query and the first one
		// returned wins.
		String queryString = "select ID from " + "PACKAGE_TRACK "
				+ "where PACKAGE_ID = UNHEX('" + packageId + "')"
				+ " and START_TIME = '" + startTimeString
				+ "' and END_TIME = '" + startTimeString + "'"
				+ " and ACTION = '" + transactionType + "'"
				+ " and RESULT = '" + result + "';";

		DBManager dbManager = null;
		ResultSet rs = null;

		try {
			dbManager = m_dbConfig.getDBManager();
			rs = dbManager.executeQuery(queryString);

			if (rs != null) {
				if (rs.next()) {
					id = rs.getString("ID");
				}
			}
		} catch (SQLException sqle) {
			log.error(sqle.getMessage(), sqle);
			return id;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return id;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
			}

			if (dbManager != null) {
				dbManager.freeResources();
				dbManager = null;
			}
		}

		return id;
	}

	public static String escapeSingleQuote(String value) {
		// Puts a backslash before each single quote: "it's" becomes "it\'s"; resuming at idx+2
		// skips the quote just escaped.
		int idx = -2;

		while ((idx = value.indexOf('\'', idx + 2)) != -1) {
			value = value.substring(0, idx) + "\\"
					+ value.substring(idx);
		}

		return value;
	}

	// escapes backslashes and single quotes for use inside a quoted SQL literal
	private static String escapeSqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so a\b'c becomes a\\b\'c; in the
		// reverse order the backslash added before a quote would itself be doubled.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	private String escapeNewline(String value) {
		// Replaces each newline with two backslashes and an n, so with backslash escaping in SQL
		// literals the stored REASON shows backslash-n instead of a line break.
		int idx = -2;

		while ((idx = value.indexOf("\n", idx + 2)) != -1) {
			value = value.substring(0, idx) + "\\\\n"
					+ value.substring(idx + 1);
		}

		return value;
	}

	void updateTransactionStatus(String id, boolean result, String msg) {
		// Completes a row from recordTransactionDetails: sets the end time, RESULT 1 or 0 in place
		// of the initial 3, and the escaped message when one is given.
		Date endTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String endTimeString = formatter.format(endTime);

		String updateString = "update " + "PACKAGE_TRACK "
				+ "set END_TIME = '" + endTimeString + "', " + "RESULT = '"
				+ (result ? 1 : 0) + "'";

		if (msg != null) {
			updateString += ", REASON = '"
					+ escapeNewline(escapeSingleQuote(msg)) + "'";
		}

		updateString += (" where ID = '" + id + "';");
		performUpdate(updateString);
	}

	private void performUpdate(String updateString) {
		// Runs one update; SQL and other errors are logged and swallowed, so callers cannot tell
		// whether the statement took effect.
		DBManager dbManager = null;

		try {
			dbManager = m_dbConfig.getDBManager();
			dbManager.executeUpdate(updateString);
		} catch (SQLException sqle) {
			log.error(sqle.getMessage(), sqle);
			return;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return;
		} finally {
			if (dbManager != null) {
				dbManager.freeResources();
				dbManager = null;
			}
		}
	}


	public String getVersion(Element root) {

		// Returns the Value of the App_Data element named Metadata_Spec_Version inside the first
		// top-level Metadata element, or ADI1_3 when root is null or no such entry exists.
		String metadataVersion = null;

		if (root != null) {
			NodeList topLevel = root.getChildNodes();

			int numNodes = topLevel.getLength();
			boolean found = false;
			int j = 0;
			int i;
			Node node = null;
			NodeList childList = null;
			NamedNodeMap nmap = null;
			Node childNode = null;

			for (j = 0; j < numNodes && !found; j++) {
				node = topLevel.item(j);

				if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
					if (node.getNodeName().compareTo("Metadata") == 0) {
						childList = topLevel.item(j).getChildNodes();

						for (i = 0; i < childList.getLength(); i++) {
							childNode = childList.item(i);

							if (childNode.getNodeName().compareTo("App_Data") == 0) {
								nmap = childNode.getAttributes();

								if (nmap.getNamedItem("Name").getNodeValue()
										.equals("Metadata_Spec_Version")) {
									metadataVersion = nmap.getNamedItem(
											"Value").getNodeValue();
									found = true;
									break;
								}
							}

						}// end for
						// found is set after the first Metadata element even without a match, so
						// later Metadata elements are never searched.
						found = true;
					}
				}

			}
		}

		if (metadataVersion == null) {
			// no Metadata_Spec_Version found, treat it as ADI 1.3
			metadataVersion = ADI1_3;
		}

		return metadataVersion;
	}

	public boolean computeFinalExportStatus(String actionId) {
		// False only when the PACKAGE_TRACK row with this ID has RESULT 0; a missing row or a
		// query error counts as success.
		boolean success = true;

		DBManager dbManager = null;
		ResultSet rs = null;

		try {
			String queryString = "select PACKAGE_ID from " + "PACKAGE_TRACK "
					+ "where RESULT = '0' and ID = '" + actionId + "';";

			dbManager = m_dbConfig.getDBManager();
			rs = dbManager.executeQuery(queryString);

			if (rs.next()) {
				success = false;
			}
		} catch (SQLException sqle) {
			log.error(sqle.getMessage(), sqle);
			return success;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return success;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
			}

			if (dbManager != null) {
				dbManager.freeResources();
				dbManager = null;
			}
		}

		return success;
	}

	boolean isPPDaemonRunning() {
		// Runs the daemon status command and treats exit status 0 as running; any exception gives
		// false.
		boolean result = false;
		Runtime runtime;
		Process p=null;
		String cmd = "/opt/cms-dr/scripts/spp_daemon status";

		runtime = Runtime.getRuntime();

		try {
			p = runtime.exec(cmd);

			// Both output streams are read on their own threads so the child process cannot block
			// on a full pipe while waitFor is waiting.
			StreamReaderThread inSrt = new StreamReaderThread(p
					.getInputStream());
			inSrt.start();
			StreamReaderThread errSrt = new StreamReaderThread(p
					.getErrorStream());
			errSrt.start();
			p.waitFor();
			int exitVal = p.exitValue();

			if (exitVal == 0) {
				result = true;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {

			try {
				if (p != null ) { p.getOutputStream().close(); }
			} catch (Exception ignore) {
			}
		}

		return result;
	}

	private boolean setPackagePermissions(String packagePath) {
		// Runs the permissions script on the package path and returns true on exit status 0;
		// Runtime.exec(String) splits the command on whitespace, so a path containing spaces
		// reaches the script as several arguments.
		boolean result = false;
		Runtime runtime;
		Process p = null;

		runtime = Runtime.getRuntime();

		try {
			String cmd = SETPERMISSIONS + packagePath;
			p = runtime.exec(cmd);
			StreamReaderThread inSrt = new StreamReaderThread(p
					.getInputStream());
			inSrt.start();
			StreamReaderThread errSrt = new StreamReaderThread(p
					.getErrorStream());
			errSrt.start();
			p.waitFor();
			int exitVal = p.exitValue();

			if (exitVal == 0) {
				result = true;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			try {
				
				  if (p != null ) { p.getOutputStream().close(); }

			} catch (Exception ignore) {
			}

		}

		return result;
	}

	private Collection getPackageFileList(String packageId) throws SQLException {

		// Lists the FILE_PATH values recorded in IMPORT_FILES for this hex package id; errors are
		// logged and whatever was read so far is returned.
		DBManager dbManager = DBConfig.getInstance().getDBManager();
		ResultSet rs = null;

		// get the file list for the packageId from
		// "IMPORT_FILES" table

		Collection filePathColl = new Vector();

		try {
			rs = dbManager
					.executeQuery("Select FILE_PATH FROM IMPORT_FILES WHERE PACKAGE_ID=UNHEX('"
							+ packageId + "')");
			String filePath;
			while (rs.next()) {
				filePath = rs.getString("FILE_PATH");
				filePathColl.add(filePath);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
				}
			}

			if (dbManager != null) {
				dbManager.freeResources();
				dbManager = null;
			}
		}

		return filePathColl;
	}

	private void setExportDetails(String exportTypeId) throws SQLException {
		// Loads protocol, login and password for this export type into fields; with no matching
		// row the fields keep their previous values, which are null before the first successful
		// call.
		DBManager dbManager = DBConfig.getInstance().getDBManager();
		ResultSet rs = null;

		try {
			rs = dbManager
					.executeQuery("select PROTOCOL, LOGIN, PASSWORD from "
							+ "EXPORT_SETTING" + " where " + "ID" + "='"
							+ exportTypeId + "'");

			if (rs.next()) {
				m_protocol = rs.getString(1);
				m_user = rs.getString(2);
				m_userpw = rs.getString(3);
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
				}
			}

			if (dbManager != null) {
				dbManager.freeResources();
				dbManager = null;
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
		}
	}

	public boolean isExportDependencyON() {
		// The EXPORT_DEPENDENCY property must hold an integer; only 1 gives true.
		boolean result = (new Integer(DBConfig.getInstance().getProperty(
				"EXPORT_DEPENDENCY")).intValue()) == 1;

		log.debug("isExportDependencyON():" + result);

		return result;
	}

	private ArrayList<PackageAttribute> getPackageArchivesMarkedForDelete(
			String packageRoot) throws SQLException {
		// Selects PACKAGE_ARCHIVE rows whose path lies under packageRoot, oldest receive_time
		// first, and returns at most 100 of them.
		int maxReturns = 100;
		ArrayList<PackageAttribute> result = new ArrayList<PackageAttribute>();
		DBManager pamgr = DBConfig.getInstance().getDBManager();
		// The column order here must match the indexes read in resultPackageArchive.
		String query = "select " + "\t\thex(id), version, name, type, "
				+ "\t\timport_type, is_encrypted, is_vod, "
				+ "\t\tsize, path, asset_provider_id, "
				+ "\t\tproduct," + "\t\treceive_time, status, exported from "
				+ "\tPACKAGE_ARCHIVE where"
				+ "\tpath like '"+packageRoot+"/%' " + "order by "
				+ "\t\treceive_time " + "";
		ResultSet rs = null;
		try {
			rs = pamgr.executeQuery(query);
			// rs.next() runs before the count check, so the 101st row is fetched but not added.
			while (rs.next() && (maxReturns-- > 0)) {
				PackageAttribute pa = resultPackageArchive(rs);
				result.add(pa);
			}
			rs.close();
			rs = null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
				}
			}

			if (pamgr != null) {
				pamgr.freeResources();
				pamgr = null;
			}
		}
		return result;
	}

	private PackageAttribute resultPackageArchive(ResultSet rs)
			throws SQLException {
		// Reads the 14 columns by position in the order of the select list in
		// getPackageArchivesMarkedForDelete; the id is already hex text from hex(id).
		String id = (rs.getString(1));
		int version = rs.getInt(2);
		String name = rs.getString(3);
		String type = rs.getString(4);
		int import_type = rs.getInt(5);
		boolean is_encrypted = rs.getBoolean(6);
		boolean is_vod = rs.getBoolean(7);
		long size = rs.getLong(8);
		String path = rs.getString(9);
		String asset_provider_id = rs.getString(10);
		String product = rs.getString(11);
		Timestamp receive_time = rs.getTimestamp(12);
		int status = rs.getInt(13);
		int exported = rs.getInt(14);

		PackageAttribute pa = new PackageAttribute(id, name, receive_time,
				path, status, is_vod);
		pa.setVersion(version);
		pa.setPackageType(type);
		pa.setImportType(import_type);
		pa.setSize(size);
		pa.setAssetProviderID(asset_provider_id);
		pa.setProduct(product);
		pa.setPackageOnceExported(exported);

		return pa;

	}

	private void deletePackageArchive(PackageAttribute pkgArchive)
			throws SQLException {
		// Removes the archived package's track rows, then its archive row, then its files; a null
		// archive or id does nothing.
		if (pkgArchive == null) {
			return;
		}

		if (pkgArchive.getID() == null) {
			return;
		}

		log.info(String.format("Deleting package Archive for space: "
				+ "[%s.%s] %s\n", pkgArchive.getID(), pkgArchive.getVersion(),
				pkgArchive.getPath()));
		DBManager pamgr = DBConfig.getInstance().getDBManager();

		try {
			// Track rows go first, and both statements use the same hex id and version; an SQL
			// error propagates and the files are not touched.
			String sql = String.format("delete from PACKAGE_TRACK_ARCHIVE where "
					+ "Package_id = unhex('%s') and package_version=%s", pkgArchive
					.getID(), pkgArchive.getVersion());
			pamgr.executeUpdate(sql);

			sql = String.format("delete from PACKAGE_ARCHIVE where "
					+ "id = unhex('%s') and version = %s", pkgArchive.getID(),
					pkgArchive.getVersion());
			pamgr.executeUpdate(sql);
		} finally {
			if (pamgr != null) {
				pamgr.freeResources();
				pamgr = null;
			}
		}

		log.info(String
				.format("Removing archive content: %s\n", pkgArchive.getPath()));

		// remove the package content as well.
		File path = new File(pkgArchive.getPath());
		// File removal errors are only logged, so the database rows may be gone while files
		// remain.
		try {
			recursiveDelete(path);
		} catch (Exception e) {
			log.error(e.getMessage());
		}

	}

	/**
	 * This represents the string used to name the file where the key is stored
	 */
	private final String KEYFILE = ".key";

	/**
	 * This represents the local file where the backup of the key is stored
	 */
	private final String KEYBACKUPFILE = ".key.old";

	/**
	 * This represents the delimiter of our meta file
	 */

	private final String TOKEN_SEPARATOR = ":";

	/**
	 * This represents the required first token in a meta file we consider
	 * valid.
	 */

	private final String REQUIRED_FIRST_TOKEN = "ASSETNAME";

	/**
	 * This represents the script that is run to set the permissions
	 */

	private final String SETPERMISSIONS = "/opt/cms-dr/scripts/set_permissions.sh ";

	/**
	 * Shared by every store operation here; each caller opens it before use and closes it in a
	 * finally block.
	 */
	private PackageAttributeStore _packageAttrStore;

	/**
	 * Colon-separated list of storage root directories, tried in order by getFreeStoragePath.
	 */
	private String _packageStoreRoots;

	private String m_minSpaceList;

	// minimum sizes in K used to report insufficient space
	private ArrayList m_minSizeList = new ArrayList();

	/**
	 * Number of imports currently running; read and changed only while holding this object's
	 * monitor, together with wait and notify.
	 */
	private int m_importCount = 0;

	private int m_maxImports;

	private String m_protocol;

	private String m_user;

	private String m_userpw;

	/**
	 * Static, so one ORB serves every PackageStore once created by exportPackage,
	 * connectionAvailable or getOrb.
	 */
	private static ORB m_orb = null;

	/**
	 * Static and set once by init; a non-null value is what marks the shared notification state as
	 * initialized.
	 */
	private static DBConfig m_dbConfig = null;

	private static long m_timeInterval;

	/**
	 * Maps each MIN_SPACE_LIST directory and the "catcher" key to the time and count of the last
	 * no-space message.
	 */
	private static HashMap m_dirMap = null;

	/**
	 * Zero means no limit on no-space messages; init sets it to 1.
	 */
	private static int m_maxMessages = 0;

	private static final long DEFAULT_TIME_INTERVAL = 3600L;

	private static final String ENC_EXT = ".enc";

	private static final String ADIXML = "ADI.XML";

	private static final String ADIDTD = "ADI.DTD";

	private static final String CHANGEXML = "CHANGE.XML";

	private static final String CHANGEDTD = "CHANGE.DTD";

	private static final String ISA1_2 = "ISA1.2";

	private static final String ISA1_3 = "ISA1.3";

	private static final String ISA1_4 = "ISA1.4";

	private static final String CABLELABSVOD1_0 = "CableLabsVOD1.0";

	private static final String ADI1_3 = "ADI 1.3";

	private static final String UENC_EXTENSION = ".uenc";

	public static final String KEY_FILE = ".key";

	public static final String ELTK_FILE = "/opt/cms-dr/etc/.eltk";

	private static final String BKUP_DIR = ".bkup";

	private static final String FILESIZE_TOKEN = "FILESIZE";

	private static final String CRC_TOKEN = "CRCVALUE";

	private static final String MD5_TOKEN = "MD5VALUE";

	/**
	 * Used when the constructor receives fewer than one simultaneous import.
	 */
	private static final int DEFAULT_MAX_IMPORTS = 1;

	// ppdaemon status command to check if ppdaemon is running on unix host
	private static final String PPDAEMON_CMD = "/opt/cms-dr/scripts/spp_daemon status";

	private static final String TEST_PACKAGE = "Catcher::Test::Package";

    /**
     * Formats the current time without zero padding, e.g. 09:05:03.007 prints as "9:5:3.7", while
     * 700 ms would print as ".700".
     */
    private static String now()
	{
		java.text.SimpleDateFormat sdf = new
			java.text.SimpleDateFormat( "H:m:s.S" );
		return( sdf.format( new java.util.Date() ) );
	}

	
}
