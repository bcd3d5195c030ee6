/*
 * Runs manual export of stored packages in two passes over the same selection. Each pass parses
 * the selected "PACKAGE-ID_<id>PACKAGE-VERSION_<version>" strings, loads their storage status and
 * records whether VOD and non-VOD packages are present. When dependency export is on, it drops
 * packages that depend on unselected non-exported packages, then sorts the rest by version onto
 * the form. Without "update" it builds the VOD and non-VOD export location lists and forwards to
 * "export"; with "update" it queues each kept package to the location the form chose for its type.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus;

import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSettingsManager;
import com.galdedex.receiver.bean.receiver.PackagesAssociated.PackagesAssociated;
import com.galdedex.receiver.bean.receiver.Settings.ExportLocationLite;
import com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue.ExportQueue;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatus;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatusValues;
import com.galdedex.receiver.bean.receiver.common.CommonBean;
import com.galdedex.receiver.struts.exceptions.ExportInProgressException;
import com.galdedex.receiver.struts.exceptions.ExportInQueueException;
import com.galdedex.receiver.ui.util.CatcherAction;
import com.galdedex.receiver.util.PConstants;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ManualExportAction extends CatcherAction {

    private static final Logger log = Logger.getLogger(ManualExportAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {

        ManualExportForm mform = (ManualExportForm) form;
        String action = mform.getActionField();
        // The field is cleared once read, so only the submission that carries "update" queues
        // exports.
        mform.setActionField("");
        log.debug("ManualExportAction: action= " + action);

        sessionInfo(request);
        Collection<String> selectedPackages = PConstants.getSelectedPkgDetails(request);
        ActionErrors errors = new ActionErrors();

        try {
            Iterator<String> pkgIterator = null;
            Iterator<StorageStatusValues> ssvIterator = null;
            String packageId = "";
            String packageVersion = "";
            String pkgLabel = "PACKAGE-ID_";
            String versionLabel = "PACKAGE-VERSION_";
            boolean anyFailures = false;

            StorageStatus st = StorageStatus.getInstance();
            ArrayList<StorageStatusValues> storageStatusValuesColl = new ArrayList<StorageStatusValues>();
            ArrayList<StorageStatusValues> selectedStatusValuesColl = new ArrayList<StorageStatusValues>();

            boolean exportDependencyON = CommonBean.getInstance().isExportDependencyON();

            PackagesAssociated pkgAssc = PackagesAssociated.getInstance();

            if (selectedPackages.size() > 0) {
                pkgIterator = selectedPackages.iterator();
                while (pkgIterator.hasNext()) {
                    String tmpStr = (String) pkgIterator.next();
                    // "PACKAGE-ID_42PACKAGE-VERSION_3" gives id "42" and version "3"; a string
                    // without the version label makes substring throw, and the outer catch
                    // forwards to "failure".
                    packageId = tmpStr.substring(pkgLabel.length(), tmpStr.indexOf(versionLabel));
                    packageVersion = tmpStr.substring(tmpStr.indexOf(versionLabel) + versionLabel.length());
                    log.debug("ManualExportAction: packageId= " + packageId);
                    log.debug("ManualExportAction: packageVersion= " + packageVersion);
                    StorageStatusValues ssv = st.getStorageStatus(packageId, packageVersion);
                    if (ssv == null) {
                        // getStorageStatus gives null only on a database error
                        errors.add("sql_exception", new ActionError("error.sqlexception"));
                        saveErrors(request, errors);
                        return mapping.findForward("failure");
                    }

                    // A positive VOD status marks the package as VOD, and the form records that
                    // the selection holds at least one package of that kind; nothing here sets
                    // either flag back to false.
                    if (ssv.getVodStatus() > 0) {
                        // one of the packages is a VOD
                        mform.setHasVod(true);
                    } else {
                        // one of the packages is a non-VOD
                        mform.setHasNonVod(true);
                    }

                    selectedStatusValuesColl.add(ssv);
                }

                Map<String, Collection<String>> pkgDependencies = new HashMap<String, Collection<String>>();

                // tmpSsv starts as the current package and is set to null when the package must be
                // held back, so the check at the end of the loop body decides whether it is kept.
                StorageStatusValues tmpSsv = null; // reusable container

                // keep only packages without unselected non-exported dependencies
                for (Iterator iterator = selectedStatusValuesColl.iterator(); iterator.hasNext();) {
                    StorageStatusValues storageStatusValues = (StorageStatusValues) iterator.next();

                    log.debug("Package selected for manual export : " + storageStatusValues.getPackageName());
                    tmpSsv = storageStatusValues;
                    if (exportDependencyON) {
                        // Dependencies are looked up only when the global switch is on and the
                        // package's associated value is 1; otherwise the package is kept.
                        if (storageStatusValues.getPackageAssociated() == 1) {
                            // Get the non-exported dependencies
                            packageId = storageStatusValues.getPackageId();
                            packageVersion = storageStatusValues.getPackageVersion();
                            log.debug("Getting non-exported dependencies for id: '" + packageId + "' -\t ver: '"
                                    + packageVersion + "'");
                            Collection<StorageStatusValues> collPkgAssc = pkgAssc.getNonExportedDependOnPackages(
                                    packageId, packageVersion);
                            if (collPkgAssc.size() > 0) {
                                log.debug("Total assoiciated packages : " + collPkgAssc.size());

                                Collection<String> depVals = new ArrayList<String>();
                                String svalVersion = "";
                                for (StorageStatusValues sval : collPkgAssc) {
                                    // A dependency that is itself selected causes no hold-back
                                    // because it is exported in the same request; contains relies
                                    // on the equals method of StorageStatusValues.
                                    if (selectedStatusValuesColl.contains(sval)) {
                                        continue;
                                    }
                                    // The non-breaking space entities are part of the stored text;
                                    // for major 2 and minor 5 the entry reads
                                    // "name&nbsp;Version:&nbsp;2.5".
                                    svalVersion = sval.getPackageName() + "&nbsp;Version:&nbsp;"
                                            + sval.getMajorPackageVersion() + "." + sval.getMinorPackageVersion();
                                    depVals.add(svalVersion);
                                }
                                if (depVals.size() > 0) {
                                    String pkgAndVersion = storageStatusValues.packageName + "&nbsp;Version:&nbsp;"
                                            + storageStatusValues.getMajorPackageVersion() + "."
                                            + storageStatusValues.getMinorPackageVersion();
                                    // The held-back package becomes a map key listing its missing
                                    // dependencies; two selections with the same name and version
                                    // text share one key, and the later list replaces the earlier.
                                    pkgDependencies.put(pkgAndVersion, depVals);
                                    tmpSsv = null;
                                }
                            }
                        }
                    }

                    if (tmpSsv != null) {
                        storageStatusValuesColl.add(tmpSsv);
                    }

                }

                mform.setDependOnPackages(pkgDependencies);
            }

            // Orders by major version, then minor version, ascending: 1.9 sorts before 2.0 because
            // the majors differ, and 2.3 before 2.10 because minors are compared as integers.
            // Equal versions return 0, and Collections.sort is stable, so they keep their
            // selection order.
            Comparator<StorageStatusValues> c = new Comparator<StorageStatusValues>() {
                // OK.. here we compare them on Major/Minor version pairs. If
                // it's equal, then
                // sort on that.
                @Override
                public int compare(StorageStatusValues a, StorageStatusValues b) {
                    int result = 0;

                    int aVerMaj = a.getMajorPackageVersion();
                    int aVerMin = a.getMinorPackageVersion();
                    int bVerMaj = b.getMajorPackageVersion();
                    int bVerMin = b.getMinorPackageVersion();

                    if (aVerMaj == bVerMaj) {

                        if (aVerMin == bVerMin) {

                            result = 0;
                        } else if (aVerMin < bVerMin) {

                            result = -1;
                        } else {
                            result = 1;
                        }

                    } else if (aVerMaj < bVerMaj) {
                        result = -1;
                    } else {
                        result = 1;
                    }

                    return result;
                }
            };

            Collections.sort(storageStatusValuesColl, c);

            mform.setPackages(storageStatusValuesColl);

            if ("update".equals(action)) {

                log.debug("ManualExportAction: actionUpdate= " + action);

                // export newest versions first
                Collections.reverse(storageStatusValuesColl);

                StorageStatus stStatus = StorageStatus.getInstance();
                ExportQueue mExport = new ExportQueue();
                log.debug("ManualExportAction: storageStatusValuesColl size= " + storageStatusValuesColl.size());
                if (storageStatusValuesColl.size() > 0) {
                    ssvIterator = storageStatusValuesColl.iterator();
                    while (ssvIterator.hasNext()) {
                        try {
                            StorageStatusValues stValues = (StorageStatusValues) ssvIterator.next();
                            // An exception from either call skips the rest of this package, but
                            // the loop goes on to the next one, so one error is collected per
                            // failed package.
                            stStatus.setStatus(stValues.getPackageId(), stValues.getPackageVersion());
                            int exportLocationId = -1;
                            // Each package goes to the location chosen for its own type, so a
                            // mixed selection uses both form fields.
                            if (stValues.getVodStatus() > 0) {
                                // we export to a VOD type
                                exportLocationId = mform.getVodExportLocation();
                            } else {
                                // We export to non-VOD type
                                exportLocationId = mform.getNonVodExportLocation();
                            }
                            mExport.exportPackage(stValues.getPackageId(), stValues.getPackageVersion(),
                                    exportLocationId);
                        } catch (SQLException sqe) {
                            log.error(sqe.getMessage(), sqe);

                            errors.add("sql_exception", new ActionError("error.sqlexception"));
                            anyFailures = true;
                        } catch (ExportInQueueException eq) {
                            log.error(eq.getMessage(), eq);
                            anyFailures = true;
                            errors.add("export_in_queue", new ActionError("error.in.queue", eq.getMessage()));
                        } catch (ExportInProgressException ep) {
                            log.error(ep.getMessage(), ep);
                            errors.add("export_in_progress", new ActionError("error.in.progress", ep.getMessage()));
                            anyFailures = true;
                        }
                    }
                }
                // Packages queued before or after a failure stay queued; the extra message reports
                // that some were not scheduled.
                if (anyFailures) {
                    errors.add("error_not_scheduled", new ActionError("error.not.scheduled.for.export"));
                    saveErrors(request, errors);
                    return mapping.findForward("failure");
                }
                // Success is also returned when every selected package was held back for
                // dependencies, since nothing was attempted and no failure was recorded.
                return mapping.findForward("success");
            } else {
                mform = buildExportLocations(mform);
                return mapping.findForward("export");
            }

        } catch (Exception e) {
            // Errors not caught above, such as a failure in the dependency lookup or in building
            // export locations, forward to "failure" with no message saved.
            log.error(e.getMessage(), e);

            return mapping.findForward("failure");
        }
    }

    /*
     * Creates a collection of expot locations configured. Saves the collection
     * to a bean.
     */
    private ManualExportForm buildExportLocations(ManualExportForm mform) throws Exception {
        log.debug("Builing export locations");

        CatcherSettingsManager csm = CatcherSettingsManager.getInstance();
        Collection<ExportLocationLite> locs = csm.getLocationLiteList();
        Collection<ExportLocationLite> vodLocs = new ArrayList<ExportLocationLite>();
        Collection<ExportLocationLite> nonVodLocs = new ArrayList<ExportLocationLite>();

        boolean containsVODPackages = false;
        Collection<?> packages = mform.getPackages();
        if (packages != null) {
            for (Iterator<?> iterator = packages.iterator(); iterator.hasNext();) {
                StorageStatusValues value = (StorageStatusValues) iterator.next();
                if (value.getVodStatus() > 0) {
                    containsVODPackages = true;
                }
            }
        }

        // Every location is offered for VOD packages; for non-VOD packages a location is offered
        // when it is the non-VOD default or its method is not "ADI". When several locations carry
        // a default flag, the last one in list order sets the form's default id.
        for (Iterator<ExportLocationLite> iterator = locs.iterator(); iterator.hasNext();) {
            ExportLocationLite loc = iterator.next();
            if (loc.isVodDefault()) {
                mform.setDefaultVod(Integer.toString(loc.getId()));
            }
            vodLocs.add(loc);
            if (loc.isNonVodDefault()) {
                nonVodLocs.add(loc);
                mform.setDefaultNonVod(Integer.toString(loc.getId()));
            } else {
                // ADI locations are only offered for VOD packages
                if (!loc.getMethod().equals("ADI"))
                    nonVodLocs.add(loc);
            }
        }
        mform.setVodExportLocations(vodLocs);
        mform.setNonVodExportLocations(nonVodLocs);
        return mform;
    }
}
