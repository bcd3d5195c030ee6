/*
 * Handles both steps of deleting stored packages. A first request sorts the selected packages into
 * delete-safe and not-delete-safe lists by their stored status, then forwards to "delete" for
 * confirmation. A second request, whose action field is "update", removes each selected package
 * from the export queue and deletes it. In both branches each selection is a request string of the
 * form "PACKAGE-ID_<id>PACKAGE-VERSION_<version>", parsed the same way.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus;

import com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue.ExportQueue;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatus;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatusValues;
import com.galdedex.receiver.struts.exceptions.ExportInProgressException;
import com.galdedex.receiver.ui.util.CatcherAction;
import com.galdedex.receiver.util.PConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class DeletePackageAction extends CatcherAction {

    private static final Logger log = Logger.getLogger(DeletePackageAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        ActionErrors errors = new ActionErrors();
        DeletePackageForm dpform = (DeletePackageForm) form;
        String action = dpform.getActionField();
        // The field is cleared once read, so a later submit of the same form reaches the delete
        // branch only if the page sets "update" again.
        dpform.setActionField("");

        sessionInfo(request);
        Collection<String> selectedPackages = PConstants.getSelectedPkgDetails(request);
        String packageId = "";
        String packageVersion = "";
        String pkgLabel = "PACKAGE-ID_";
        String versionLabel = "PACKAGE-VERSION_";
        Iterator<String> pkgIterator = null;
        StorageStatus st = null;

        try {

            if ("update".equals(action)) {
                // do delete case

                log.debug("DeletePackageAction: actionUpdate= " + action);
                pkgIterator = selectedPackages.iterator();
                st = StorageStatus.getInstance();
                ExportQueue eq = new ExportQueue();

                while (pkgIterator.hasNext()) {
                    String tmpStr = (String) pkgIterator.next();
                    // Parsing assumes the id label comes first and the version label follows;
                    // "PACKAGE-ID_42PACKAGE-VERSION_3" yields id "42" and version "3". A missing
                    // version label makes indexOf return -1 and substring throw, and the catch
                    // below turns that into a "failure" forward.
                    packageId = tmpStr.substring(pkgLabel.length(), tmpStr.indexOf(versionLabel));
                    packageVersion = tmpStr.substring(tmpStr.indexOf(versionLabel) + versionLabel.length());
                    log.debug("DeletePackageAction: packageId= " + packageId);
                    log.debug("DeletePackageAction: packageVersion= " + packageVersion);
                    try {
                        // Queue rows are removed before the stored package is deleted. Deletions
                        // already done for earlier selections stay in place when a later one
                        // fails, because the loop returns at the first error.
                        eq.removeRowsForPackage(packageId, 1);
                        st.deletePackage(packageId, 4, packageVersion);
                    } catch (ExportInProgressException ex) {
                        log.error(ex);
                        errors.add(ex.getMessage(), new ActionError("error.in.progress"));
                        saveErrors(request, errors);
                        return mapping.findForward("failure");
                    } catch (Exception e) {
                        log.error(null, e);
                        saveErrors(request, errors);
                        return mapping.findForward("failure");
                    }

                }

                // Also reached when nothing was selected, since the loop then deletes nothing.
                return mapping.findForward("success");
            }
            st = StorageStatus.getInstance();

            Collection<StorageStatusValues> deletesafestorageStatusValuesColl = new ArrayList<StorageStatusValues>(); // package
            // that
            // are
            // delete
            // safe
            Collection<StorageStatusValues> nondeletesafestorageStatusValuesColl = new ArrayList<StorageStatusValues>(); // packages
            // that
            // are
            // not
            // delete
            // safe
            // do delete safe check
            if (selectedPackages.size() > 0) {
                log.debug("DeletePackageAction: actionDelete= " + action);
                pkgIterator = selectedPackages.iterator();
                while (pkgIterator.hasNext()) {
                    String tmpStr = (String) pkgIterator.next();
                    packageId = tmpStr.substring(pkgLabel.length(), tmpStr.indexOf(versionLabel));
                    packageVersion = tmpStr.substring(tmpStr.indexOf(versionLabel) + versionLabel.length());
                    log.debug("DeletePackageAction: packageId= " + packageId);
                    log.debug("DeletePackageAction: packageVersion= " + packageVersion);
                    // A null status leaves the package out of both lists, so it is shown neither
                    // as safe nor as blocked.
                    StorageStatusValues storageStatusValues = st.getStorageStatus(packageId, packageVersion);
                    if (storageStatusValues != null) {
                        log.debug("DeletePackageAction: PackageStatus= " + storageStatusValues.getPackageStatus());
                        // check if we are not in an delete safe status like ON
                        // DISK, EXPORTED etc.
                        if (!storageStatusValues.getPackageStatus().equals("On Disk") &&
                                !storageStatusValues.getPackageStatus().equals("Exported") &&
                                !storageStatusValues.getPackageStatus().equals("Exported With Errors") &&
                                !storageStatusValues.getPackageStatus().equals("Export Failed") &&
                                !storageStatusValues.getPackageStatus().equals("In Queue")) {
                            // Status is compared by exact, case-sensitive text; only the five
                            // listed states count as safe to delete, and every other state lands
                            // in this blocked list.
                            nondeletesafestorageStatusValuesColl.add(storageStatusValues);
                            continue;
                        } else
                            deletesafestorageStatusValuesColl.add(storageStatusValues);

                    }
                }
            }

            dpform.setDeleteSafePackages(deletesafestorageStatusValuesColl);
            dpform.setNonDeleteSafePackages(nondeletesafestorageStatusValuesColl);
            return mapping.findForward("delete");

        } catch (Exception e) {
            // Failures outside the delete loop, including one from StorageStatus.getInstance,
            // forward to "failure" without an error message.
            log.error(null, e);

            return mapping.findForward("failure");
        }
    }

}
