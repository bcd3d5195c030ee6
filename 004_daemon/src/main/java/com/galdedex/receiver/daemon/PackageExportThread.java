package com.galdedex.receiver.daemon;

import com.galdedex.receiver.notification.NotificationDB;
import com.galdedex.receiver.resources.Messages;
import com.galdedex.receiver.util.KeyValidator;
import com.galdedex.receiver.util.ReceiverEnums;
import com.galdedex.receiver.util.StreamReaderThread;
import com.galdedex.receiver.util.StringTools;
import com.quaradex.isa.PackageModule.TransferException;
import com.quaradex.isa.PackageModule.VersionException;
import com.quaradex.isa.PackageModule.XmlProcessingException;
import com.quaradex.isa.ServerModule.DuplicateServant;
import com.quaradex.isa.ServerModule.InvalidStateChange;
import com.quaradex.isa.ServerModule.OutOfService;
import com.quaradex.isa.ServerModule.ProvisioningFailed;
import com.quaradex.isa.ServerModule.ServantCreateFailed;
import com.quaradex.isa.ServerModule.UnspecifiedException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * <p>
 * PackageExportThread class is used to export the packages based on
 * the export METHOD configured in the export settings.
 * </p>
 * <p>The following operations are handled through this thread.
 * <ol>
 * 	<li>Key Validation if the package is flagged as <i>Encrypted.</i> If the PP daemon is not running or the key validation fails the package export is failed.</li>
 *  <li>VOD packages have their XML parsed. If parsing fails, the package export is failed.</li>
 *  <li>Runs the configured pre-export and post-export shell commands around the export</li>
 *  <li>Marks the acknowledgement as pending for successfully exported packages if enabled</li>
 *  <li>Sends notifications appropriately</li>
 *  <li>Archives/deletes the export and inserts the entries in the package_track table appropriately</li>
 *  <li>Initiates deletion of the package depending on the configured export delete type</li>
 * </ol>
 * </p>
 */
public class PackageExportThread extends Thread {
	/**
	 * Class level Logger
	 */
	private static final Logger log = Logger.getLogger(PackageExportThread.class);
	/**
	 * spp_daemon status command, which is used to check the status of the PP daemon
	 */
	private static final String PPDAEMON_CMD = "/opt/cms-dr/etc/init.d/spp_daemon status";
	/**
	 * string constant for Failure state, message "Package failed for dependency.".
	 */
	public static final String FAIL_DEPENDENCY = "Package failed for dependency.";
	/**
	 * string constant for Failure state, print the message "Invalid VOD XML File.", when package xml processing fails.
	 */
	public static final String FAIL_XML = "Invalid VOD XML File.";
	/**
	 * string constant for Failure state, print the message "Unsupported export type for package.", when the export type is not supported for the package.
	 */
	public static final String FAIL_UNSUPPORTED_EXPORT_TYPE = "Unsupported export type for package.";
	/**
	 * string constant for Failure state, print the message "PP Daemon not running.", when pp_daemon is not running and try to export any package.
	 */
	public static final String FAIL_PP_DAEMON = "PP Daemon not running.";
	/**
	 * string constant for Failure state, print the message key validation error, when key validation fails.
	 */
	public static final String FAIL_KEY_VAL = "Key validator error.";
	/**
	 * string constant for Failure state, print the message 'error during export".
	 */
	public static final String FAIL_EXPORT_ERROR = "Error during export.";
	/**
	 * string constant for Failure state, print the message 'SQL error", for database failure during exporting any package.
	 */
	public static final String FAIL_SQL_ERROR = "Database SQL error.";
	/**
	 * string constant for Failure state, print the message "PRE_EXPORT script failed.", when pre-export shell script fails.
	 */
	public static final String FAIL_PRE_EXPORT_ERROR = "PRE_EXPORT script failed.";

	/**
	 * int constant for ADI_EXPORT.
	 */
	private static final int ADI_EXPORT = 0;
	/**
	 * int constant for FTP_EXPORT.
	 */
	private static final int FTP_EXPORT = 1;
	/**
	 * int constant for SSH_EXPORT.
	 */
	private static final int SSH_EXPORT = 2;
	/**
	 * int constant for MOUNT_COPY_EXPORT.
	 */
	private static final int MOUNT_COPY_EXPORT = 3;
	/**
	 * int constant for flag that indicates whether the acknowledgements are pending or not.
	 */
	private static final int ACK_PENDING = 1;
	/**
	 * int constant for defining the type of package VOD.
	 */
	private static final int PKG_TYPE_VOD = 1;
	/**
	 * int constant for defining the type of package NONVOD.
	 */
	private static final int PKG_TYPE_NONVOD = 2;
	/**
     * int constant for defining the type of package BOTH (VOD + NONVOD).
     */
    private static final int PKG_TYPE_BOTH = 3;
    /**
     * int constant for defining the value is true.
     */
    private static final int TRUE = 1;
    /**
     * string constant for Field name.
     */
    private static final String NAME = "NAME";
    /**
     * string constant for SYSTEM_SETTING.
     */
    private static final String SYSTEM_SETTING = "SYSTEM_SETTING";
    /**
     * string constant for SETTING_VALUE.
     */
    private static final String SETTING_VALUE = "SETTING_VALUE";
    /**
     * string constant for VOD_EXPORT_TYPE.
     */
    private static final String VOD_EXPORT_TYPE = "VOD_EXPORT_TYPE";
    /**
     * string constant for NONVOD_EXPORT_TYPE.
     */
    private static final String NONVOD_EXPORT_TYPE = "NONVOD_EXPORT_TYPE";
    
    /**
     * String constant for DISPLAY_NAME.
     */
    private static final String DISPLAY_NAME = "DISPLAY_NAME";
    
    /**
     * String constant for EXPORT_DELETE_TYPE.
     */
    private static final String EXPORT_DELETE_TYPE = "EXPORT_DELETE_TYPE";
    
    /**
     * String constant for SEND_EXPORT_ACK.
     */
    private static final String SEND_EXPORT_ACK = "SEND_EXPORT_ACK";
    
    /**
     * String constant for MAX_EXPORT_RETRY_COUNT.
     */
    private static final String MAX_EXPORT_RETRY_COUNT = "MAX_EXPORT_RETRY_COUNT";
    
    /**
     * String constant for EXPORT_RETRY_INTERVAL.
     */
    private static final String EXPORT_RETRY_INTERVAL = "EXPORT_RETRY_INTERVAL";
    
    /**
     * string constant for EXPORT_VOD20_AS_NONVOD.
     */
    private static final String EXPORT_VOD20_AS_NONVOD = "EXPORT_VOD20_AS_NONVOD";
    
	private static final String EXPORT_SETTING = "EXPORT_SETTING";
	private static final String ID = "ID";
	private static final String PACKAGE_TYPES = "PACKAGE_TYPES";

	private static final String EXPORT_METHOD = "METHOD";
	private static final String EXPORT_NAME = "NAME";

	private static final String PROPERTIES = "/opt/cms-dr/etc/catcher_daemon.cfg";
	private static final String PRE_EXPORT_SHELL = "PRE_EXPORT_SHELL";
	private static final String POST_EXPORT_SHELL = "POST_EXPORT_SHELL";

	private static final Settings SYS_SETTING = new Settings(SYSTEM_SETTING, NAME, SETTING_VALUE);
	private static final Settings EXP_SETTING = new Settings(EXPORT_SETTING, EXPORT_NAME, ID);

	/**
	 * Export threads are tracked here only while isAlive() is true. Since the constructor
	 * registers a thread before start() is called, the next cleanup drops a registered thread that
	 * has not yet started.
	 */
	private static final ArrayList<PackageExportThread> activeExports = new ArrayList<PackageExportThread>();
	private Export export;
	private Package expPkg;
	private int expMode;

	public PackageExportThread(Package p, Export e) {
	    try {
		    setName("PkgExpThr_"+Calendar.getInstance().getTimeInMillis());
	    } catch (Exception ignore) {}
		this.export = e;
		this.expPkg = p;
		// The thread registers itself in the constructor, before start().
		registerThread(this);
	}
	
	/**
	 * Gets the Export associated with this thread.
	 * @return the Export associated with this thread.
	 */
	public Export getExport() {
		return export;
	}
	
	/**
	 * Gets the Package associated with this thread.
	 * @return the Package associated with this thread.
	 */
	public Package getPackage() {
		return expPkg;
	}

	public void run() {
		try {
			String tag = String.format("%s (%s)", expPkg.getName(), expPkg.getPath());
			log.debug(String.format("Starting export of package: %s%n%s%n%nExport settings:%n%s%n%n", tag, expPkg,
					export));
			log.info("Exporting package: " + expPkg.getName());
			// Status 1 and the start date are saved before any work, so the running state is
			// visible while the export proceeds.
			export.setStatus(1);
			export.setStartDate(new Date());
			export.setLastUpdateTime(new java.util.Date());
			export.update();
			// The export method is read fresh on each run and selects the branch in exportPackage.
			expMode = EXP_SETTING.getInt(ID, export.getExportId(), EXPORT_METHOD);

			// The delete type is read before the export, so a setting change during the export is
			// not seen.
			String delType = SYS_SETTING.getString(EXPORT_DELETE_TYPE);
			doExport();
			
			// check for deletion.
			if (export.getStatus() == 3) {
			    
			    // Only status 3 triggers deletion, and this class never sets it. Export type 0 is
			    // manual and any other type is automatic. DELETE_EXPORTED_PACKAGE deletes after
			    // either kind.
			    if (ReceiverEnums.ExportDeleteType.AUTO_EXPORT_AND_DELETE.toString().equals(delType) && export.getExportType() != 0) {
                    expPkg.setDeleteInitiated(ReceiverEnums.DeleteType.EXPORT_THREAD.getCode());
                    expPkg.setStatus(12);
                    expPkg.update();
			        log.debug(String.format("Delete initiated for Auto Exported Package(%s): %s - %s", delType, expPkg.getName(), expPkg.getPath()));
			    }
			    else if (ReceiverEnums.ExportDeleteType.MANUAL_EXPORT_AND_DELETE.toString().equals(delType) && export.getExportType() == 0) {
                    expPkg.setDeleteInitiated(ReceiverEnums.DeleteType.EXPORT_THREAD.getCode());
                    expPkg.setStatus(12);
                    expPkg.update();
                    log.debug(String.format("Delete initiated for Manually exported package(%s): %s - %s", delType, expPkg.getName(), expPkg.getPath()));
			    }
			    else if (ReceiverEnums.ExportDeleteType.DELETE_EXPORTED_PACKAGE.toString().equals(delType)) {
                    expPkg.setDeleteInitiated(ReceiverEnums.DeleteType.EXPORT_THREAD.getCode());
                    expPkg.setStatus(12);
                    expPkg.update();
			        log.debug(String.format("Delete initiated for successfully exported package(%s): %s - %s", delType, expPkg.getName(), expPkg.getPath()));
			    }
			}
		} catch (Exception e) {
			// The message always gets a trailing line separator. A null exception message becomes
			// "null".
			failExport(expPkg, export, String.format("%s%n", e.getMessage()));
		}
	}

	private void doExport() throws IOException, InterruptedException, ExportException {
		try {
			String expName = EXP_SETTING.getString(ID, export.getExportId(), EXPORT_NAME);

			// A VOD package must parse before anything runs. A non-VOD package cannot use ADI
			// export.
			if (expPkg.isVod()) {
				try {
					expPkg.parseXml();
				} catch (Exception e) {
					throw new ExportException(String.format("%s(%s)", FAIL_XML, e));
				}
			} else if (expMode == ADI_EXPORT) {
				throw new ExportException(String.format("%s: %s(%s)", FAIL_UNSUPPORTED_EXPORT_TYPE, expName, expMode));
			}

			// An encrypted package needs the PP daemon running and a valid key before any shell or
			// transfer runs.
			if (expPkg.isEncrypted()) {
				if (!isPPDaemonRunning()){
					throw new ExportException(FAIL_PP_DAEMON);
				}

				// The key file is expected as ".key" inside the package directory.
				String keyFilePath = new File(expPkg.getPath(), ".key").getPath();
				KeyValidator keyValidator = new KeyValidator(keyFilePath, "/opt/cms-dr/etc/.eltk");
				if (!keyValidator.validate()) {
					throw new ExportException(String.format("%s(%s)", FAIL_KEY_VAL, keyValidator.getErrorMessage()));
				}
			}

			// PRE_EXPORT_SHELL must exit 0 before exportPackage runs. Only invokeConfiguredShell
			// throws ShellFailedException, so FAIL_PRE_EXPORT_ERROR always means the pre-export
			// script failed.
			try {
				invokeConfiguredShell(PRE_EXPORT_SHELL);
				// A false result from exportPackage fails the export, as an exception does.
				if (!exportPackage()) {
					throw new ExportException(FAIL_EXPORT_ERROR);
				}
			} catch (ShellFailedException e) {
				throw new ExportException(String.format("%s(%s)", FAIL_PRE_EXPORT_ERROR, e));
			} catch (Exception e) {
				throw new ExportException(String.format("%s(%s)", FAIL_EXPORT_ERROR, e));
			} finally {
				try {
					// The post-export shell runs even when the pre-export shell or the export
					// failed. Its own failure is only logged and never fails the export.
					invokeConfiguredShell(POST_EXPORT_SHELL);
				} catch (Exception e) {
					log.error(String.format("Post export shell failed: Package: %s%nExport: %s%nError:%s%n%s", expPkg, export,
							e, StringTools.stackTrace(e)));
				}
			}

			closeExport();
			return;
		} catch (SQLException e) {
			// SQL errors raised inside the shell/export block are reported as FAIL_EXPORT_ERROR.
			// Only the name lookup and closeExport reach this branch.
			throw new ExportException(String.format("%s(%s)", FAIL_SQL_ERROR, e));
		}
	}

	private void closeExport() throws SQLException , UnsupportedEncodingException {
	    // An acknowledgement is marked pending only when the import type is 1 and SEND_EXPORT_ACK
	    // equals 1.
	    if (expPkg.getImportType() == 1 && SYS_SETTING.getInt(SEND_EXPORT_ACK) == TRUE){
	        expPkg.setAckPending(true);
	    }
		expPkg.update();
		export.setEndDate(new Date());
		// The end date is set first so the archived record carries it. The active export row is
		// then deleted.
		export.archive();
		export.delete();
		// Failures write the same action code 2, so success and failure share one track action.
		int action = 2;
		int type = export.getExportType();
		Date start = export.getStartDate();
		Date end = export.getEndDate();
		// A successful track has an empty reason and records the export directory.
		PackageTrack track = PackageTrack.insert(expPkg, action, type, start, end, true,"",export.getExportId(),expPkg.getExportDir(export.getExportId()));
		sendNotification(expPkg, export, track);
	}

	/**
     * Updates the export failure message in the Package_track table and sends appropriate email notification.
     * 
     * @param expPkg
     *            Pkg object.
     * @param export
     *            Export object containing the export information for this package.
     * @param msg
     *            Failure reason to be updated in the package tracking.
     */
	public static void failExport(Package expPkg, Export export, String msg) {
	    log.debug("failExport("+expPkg.getPath()+"[.exists="+new File(expPkg.getPath()).exists()+"]  msg="+msg);
        log.debug("Updating the transaction details with message:"+msg);

	    log.error("Failed to export package:"+expPkg.getName()+". Message:"+msg);
		export.setEndDate(new Date());
		int action = 2;
		int type = export.getExportType();
		int exportId = export.getExportId();
		Date start = export.getStartDate();
		Date end = export.getEndDate();
		try {
			// Status 7 skips the retry logic and closes the export at once.
			if (export.getStatus() == 7) {
	            // When the package delete was already requested, status 12 is saved here.
	            // Otherwise status 10 is only saved by the update after the branches.
	            if (expPkg.getDeleteInitiated() == ReceiverEnums.DeleteType.PACKAGE.getCode()) {
	                expPkg.setStatus(12);
	                expPkg.update();
	            } else {
	                expPkg.setStatus(10);
	            }
	            
				export.archive();
				export.delete();
				PackageTrack track = PackageTrack.insert(expPkg, action, type, start, end, false, msg, exportId, "");
				sendNotification(expPkg, export, track);
			} else {
				int retryCnt = export.getRetryCount();
				// Retries continue while retryCnt is below the maximum. With a maximum of 3,
				// failures at counts 0, 1 and 2 are rescheduled, and the fourth failure is final.
				if (retryCnt < SYS_SETTING.getInt(MAX_EXPORT_RETRY_COUNT)) {
					expPkg.setStatus(6);
					export.setScheduleTime(Export.getMinScheduleTime());
					export.setRetryCount(retryCnt + 1);
					// The interval setting is in minutes, and 5 gives 5 * 60 * 1000 = 300000 ms.
					// The product is int arithmetic and overflows above 35791 minutes.
					export.setEarliestRetryTime(new Date(System.currentTimeMillis()
							+ SYS_SETTING.getInt(EXPORT_RETRY_INTERVAL) * 60 * 1000));
					//updating existing pending export with the latest transaction details.
					export.setStatus(2);
					// The retry path reuses the same export row and sends no notification. Only
					// final failures notify.
					export.update();
					PackageTrack.insert(expPkg, action, type, start, end, false, msg, exportId, "");
				} else {
		            if (expPkg.getDeleteInitiated() == ReceiverEnums.DeleteType.PACKAGE.getCode()) {
		                expPkg.setStatus(12);
		                expPkg.update();
		            } else {
		                expPkg.setStatus(10);
		            }
					// Status 4 must be set before sendNotification, which maps it to an "error"
					// subject.
					export.setStatus(4);
					export.archive();
					export.delete();
					PackageTrack track = PackageTrack.insert(expPkg, action, type, start, end, false, msg, exportId, "");
					sendNotification(expPkg, export, track);
				}
			}
	        // This persists the package status set in the branches above (6 or 10).
	        expPkg.update();
		} catch (SQLException e) {
			// SQL failures are only logged. failExport never propagates them, so a failing run()
			// still ends normally.
			log.error(String.format("failExport() - Package update failed: %s", e));
		}
	}

	private void invokeConfiguredShell(String configSetting) throws IOException, InterruptedException,
			ShellFailedException {
		String[] execCommand = getConfiguration(configSetting);
		// A missing or empty configuration makes this a no-op. A non-zero exit raises
		// ShellFailedException.
		if (execCommand != null && execCommand.length > 0) {
			try {
				int result = CommonExport.sysexec(execCommand);
				log.debug("invokeConfiguredShell(" + configSetting + ") result=" + result);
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

	private String[] getConfiguration(String cfgName) {
		String[] result = null;
		if (PROPERTIES != null) {
			try {
				Properties p = new Properties();
				// The configuration file is read again on every call, so edits take effect on the
				// next export.
				FileReader reader = new FileReader(PROPERTIES);
				try {
					p.load(reader);
				} finally {
					reader.close();
				}
				// When the property is missing, getProperty returns null and trim() throws
				// NullPointerException. That is caught below, so result stays null and no shell
				// runs.
				String cfg = p.getProperty(cfgName).trim();
				if (cfg != null) {
					result = cfg.split("\\s+");
					// Token 0 is the command as written. Each later token is a package field name
					// replaced by its trimmed value, so "cmd NAME PATH" becomes {"cmd", name
					// value, path value}.
					for (int i = 1; i < result.length; i++) {
						try {
							result[i] = expPkg.getString(result[i]).trim();
							// One pair of enclosing single quotes is stripped from a resolved
							// value, so 'a b' becomes a b.
							if (result[i].matches("^'.*'$")) {
								result[i] = result[i].replaceFirst("^'", "").replaceFirst("'$", "");
							}
						} catch (Exception e) {
							// When a field lookup fails, its argument becomes an empty string
							// rather than aborting the command.
							result[i] = "";
						}
					}
				}
			} catch (NullPointerException e) {
				// Failed to find property
			} catch (Exception e) {
				log.debug("No configuration: " + PROPERTIES + " [" + cfgName + "]");
			}
		}
		return result;
	}

    /**
     * Send a notification for a package export attempt.
     * <p>
     * The subject and message for the notification will depend on the type of export (automatic / manual) and the export
     * status (success / failure).
     * 
     * @param expPkg
     *            The package that was exported.
     * @param export
     *            The object holding the destination information.
     * @param pkgTrack
     *            The object holding the notification information.
     * @throws SQLException
     */
	private static void sendNotification(Package expPkg, Export export, PackageTrack pkgTrack) throws SQLException {
	    String catcher = SYS_SETTING.getString(DISPLAY_NAME);
	    int notifyType = ReceiverEnums.NotificationType.PKG_EXP_FAILURE.getId();
	    int expStat = export.getStatus();
	    int expType = export.getExportType();
	    String status = "";
	    String location = "";
	    String type = "";
	    String reason = "";

        // The location must be non-null, since it is trimmed.
        location = Export.selectLocation(Integer.toString(export.getExportId())).trim();
        // get the type
        switch (expType) {
            // Types other than 0, 1 and 2 leave type empty, which gives the
            // "notification.export.subject" key.
            case 0:
                type = "manual";
                notifyType = ReceiverEnums.NotificationType.MANUAL_EXP_FAILURE.getId();
                break;
            case 1:
                type = "auto";
                break;
            case 2:
                type = "auto";
                break;
        }
        // get the status
        switch (expStat) {
            // Only statuses 4 and 7 give an error subject. Any other status besides 3 keeps a
            // failure notification type with a non-error subject.
            case 3:
                status = "success";
                notifyType = (expType == 0 ? ReceiverEnums.NotificationType.MANUAL_EXP_SUCCESS.getId() : ReceiverEnums.NotificationType.PKG_EXP_SUCCESS.getId());
                break;
            case 4:
                status = "error";
                reason = String.format("Reason: %s", pkgTrack.getReason());
                break;
            case 7:
                status = "error";
                reason = String.format("Reason: %s", pkgTrack.getReason());
                break;
        }

        log.info(String.format("%s Package Export %s - %s [%s]", type, status, expPkg.getName(), expPkg.getPath()));
        log.debug(String.format("Package Info:%n%s%n", expPkg.toString()));

        // build and send the message
        String subjectProperty = "notification.export";
        // A manual failure builds the key "notification.export.manual.error.subject".
        if (!type.isEmpty()) {
            subjectProperty += "." + type;
        }
        if ("error".equals(status)) {
            subjectProperty = subjectProperty.concat(".error");
        }
        subjectProperty = subjectProperty.concat(".subject");

        // The subject reads "<package name> to <location>".
        String subject = Messages.getString(subjectProperty, new Object[] { expPkg.getName() + " to " + location });
        String message = Messages.getString("notification.export.message", new Object[] { catcher, subject, (reason.isEmpty() ? "" : reason), expPkg.toString() });

        log.debug("Adding notification " + ReceiverEnums.NotificationType.getNotificationType(notifyType).toString() +" to DB."+ System.getProperty("line.separator") + "subject = " + subject
                + System.getProperty("line.separator") + "message = " + message);

        NotificationDB.insertNotificationQueue(notifyType, subject, message);
    }

    /**
     * This method exports the package to the corresponding exports.
     * @return true if the package is exported successfully; false if it is failed.
     * @throws VersionException
     * @throws NotFound
     * @throws InvalidStateChange
     * @throws UnspecifiedException
     * @throws XmlProcessingException
     * @throws TransferException
     * @throws ProvisioningFailed
     * @throws ServantCreateFailed
     * @throws OutOfService
     * @throws DuplicateServant
     * @throws SQLException
     * @throws IOException 
     * @throws InterruptedException 
     * @throws DuplicatePackageException 
     * @throws ExportTypeException 
     */
    private boolean exportPackage() throws VersionException, NotFound, InvalidStateChange, UnspecifiedException,
	    XmlProcessingException, TransferException, ProvisioningFailed, ServantCreateFailed, OutOfService,
	    DuplicateServant, SQLException, IOException, InterruptedException, DuplicatePackageException, ExportTypeException, Exception {
    	
    	// expMode comes from the export settings. Any value outside 0 to 3 throws
    	// ExportTypeException.
    	switch (expMode) {
    		case ADI_EXPORT:
    			return ADIExport.export(expPkg, export);
    		case FTP_EXPORT:
    			return FTPExport.export(expPkg, export);
    		case SSH_EXPORT:
    			return SSHExport.export(expPkg, export);
    		case MOUNT_COPY_EXPORT:
    			return MountCopyExport.export(expPkg, export);
    		default:
    			throw new ExportTypeException(String.format("Invalid export type %s.", expMode));
    	}
    }

    /**
     * This method checks whether PP Daemon is running or not.
     * 
     * @return true if PP Daemon is running; false otherwise.
     */
    private boolean isPPDaemonRunning() {
        boolean result = false;

        Runtime runtime = Runtime.getRuntime();
        Process p = null;

        try {
            p = runtime.exec(PPDAEMON_CMD);
            // stdout and stderr are drained on separate threads, so the status command cannot
            // block on a full pipe before waitFor returns.
            StreamReaderThread inSrt = new StreamReaderThread(p.getInputStream());
            inSrt.start();
            StreamReaderThread errSrt = new StreamReaderThread(p.getErrorStream());
            errSrt.start();
            p.waitFor();
            // Exit code 0 means the daemon is running. Any exception yields false.
            if (p.exitValue() == 0) {
                result = true;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            try {
                // When exec throws, p is null. The resulting NullPointerException is swallowed
                // here.
                p.getOutputStream().close();
            } catch (Exception ignore) {
            }
        }
        return result;
    }
    
    /**
     * These three methods are static synchronized and so share the class lock. Registration,
     * counting and cleanup never interleave.
     */
    private static synchronized void registerThread(PackageExportThread pet) {
        cleanupActiveExports();
        activeExports.add(pet);
    }
    
    public static synchronized int getActiveThreadCount() {
        cleanupActiveExports();
        return activeExports.size();
    }
    
    private static synchronized void cleanupActiveExports() {
        // This iterates over a copy and removes from the original, so activeExports is never
        // changed while it is being iterated.
        ArrayList<PackageExportThread> threads = new ArrayList<PackageExportThread>(activeExports);
        for (PackageExportThread pkgExport : threads) {
            if (!pkgExport.isAlive()) {
                activeExports.remove(pkgExport);
            }
        }
    }

    public class ExportTypeException extends Exception {
    	private static final long serialVersionUID = 1L;
    	public ExportTypeException(String msg) { super(msg); }
    }
	
	private class ShellFailedException extends Exception {
		private static final long serialVersionUID = 1L;
		private ShellFailedException() { super(); }
		private ShellFailedException(String msg) { super(msg); }
	}

	private class ExportException extends Exception {
		private static final long serialVersionUID = 1L;
		private ExportException() { super(); }
		private ExportException(String msg) { super(msg); }
	}
}
