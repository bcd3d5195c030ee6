/*
 * Exports a package by running an external shell script once per file, skipping the ".key" entry,
 * with arguments built by Package.getExportArgs and run by the inherited sysexec. When every file
 * succeeds, the package row is reloaded and given status 12 if a package delete was initiated;
 * otherwise it gets status 8 and is marked exported. The export is then set to status 3. If a null
 * pointer, I/O, interrupt or SQL error occurs, fail logs it and, if any file was already copied,
 * runs the script in "delpackage" mode; the original exception is then rethrown. isPackageExported
 * checks each file with the script's "exists" mode.
 */
package com.galdedex.receiver.daemon;

import com.galdedex.receiver.util.ReceiverEnums;
import com.galdedex.receiver.util.StringTools;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SSHExport extends CommonExport {
    private static final String KEY_FILE = ".key";
    private static final String EXPORT_COMMAND = "/opt/cms-dr/export_scripts/ssh.sh";
    private static final String UNEXPORT_COMMAND = "/opt/cms-dr/export_scripts/ssh.sh";
    private static final Logger log = Logger.getLogger(SSHExport.class);
    private static final String SYSTEM_SETTING = "SYSTEM_SETTING";
    private static final String NAME = "NAME";
    private static final String SETTING_VALUE = "SETTING_VALUE";
    private static final Settings SYS_SETTING =
        new Settings(SYSTEM_SETTING, NAME, SETTING_VALUE);

    public static boolean export(Package expPkg, Export exp) throws IOException,
        InterruptedException,
        SQLException,
        DuplicatePackageException {
            String tag = expPkg.getAssetProviderId() + " " + expPkg.getName() + " [" + expPkg.getPath() + "]";
            log.info("[Export Type: SSH, Package Name: " + Package.toUtf8(expPkg.getName()) + ", Package Path: " + Package.toUtf8(expPkg.getPath()) + "]");
            int exportId = exp.getExportId();
            // Records the files copied so far; fail uses it to decide whether a partial copy must
            // be removed.
            ArrayList<String> exported = new ArrayList<String>(); 

            try {
                for (String file : expPkg.getFiles()) {
                    if (KEY_FILE.equals(file)) {
                        continue;
                    }
                    String[] shellCmd = expPkg.getExportArgs(EXPORT_COMMAND, "regularFile", file, exportId);
                    // destdir is taken from position 9 of the argument array and is used only in
                    // log and error messages.
                    String destdir = shellCmd[9];
                    int result = sysexec(shellCmd);
                    // The first non-zero exit code stops the loop, and the catch below starts the
                    // rollback.
                    if (result != 0) {
                        throw new IOException(String.format("File export failed[%s]: %s/%s", result, destdir, file));
                    }
                    log.info(String.format("Exported file: %s/%s", destdir, file));
                    exported.add(file);
                }
                log.debug("Package exported: " + tag);
                // The delete-initiated check runs after select(), so it reads the package state as
                // select leaves it.
                expPkg.select();
                if (expPkg.getDeleteInitiated() == ReceiverEnums.DeleteType.PACKAGE.getCode()) {

                    expPkg.setStatus(12);
                    expPkg.update();
                } else {

                    expPkg.setStatus(8);
                    expPkg.setExported(true);
                    expPkg.update();
                }
                exp.setStatus(3);
                return true;
            } catch (NullPointerException e) {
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
     * Handle exceptions
     */
    private static void fail(Package expPkg, Exception e, ArrayList<String> exported, int exportId) {
        log.error(String.format("export(%s): %s %s", expPkg.getName(), e.getMessage(), e.getCause()));
        if (!(e instanceof DuplicatePackageException)) {
            log.debug(StringTools.stackTrace(e));
        }
        // Rollback happens only after at least one successful copy, so a failure on the first file
        // runs no script.
        if (exported != null && exported.size() > 0) {
            // If we've exported some files but failed, delete the exported pkg
            try {
                String [] rollbackShellCmd = 
                        expPkg.getExportArgs(EXPORT_COMMAND, "delpackage", "", exportId);
                sysexec(rollbackShellCmd);
            
            } catch (Exception e2) {
                log.error(String.format("fail(%s): %s",expPkg.getName(), e2.getMessage() + e2.getCause()));
            }
        }
    }

    /**
     * Returns true only if every non-key file passes "exists" and stops at the first non-zero
     * code. An empty file list gives true.
     */
    private static boolean isPackageExported(Package expPkg, int exportId) throws SQLException, IOException, InterruptedException {
        boolean result = true;

        for ( String file : expPkg.getFiles()) {
            if (KEY_FILE.equals(file)) {
                continue;
            }
            int retcode = sysexec(expPkg.getExportArgs(EXPORT_COMMAND, "exists", file, exportId));
            if (retcode != 0) {
                result = false;
                break;
            }
        }

        log.debug("isPackageExported()=" + result);
        return result;
    }
}
