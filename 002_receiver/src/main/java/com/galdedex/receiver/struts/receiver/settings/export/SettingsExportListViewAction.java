/*
 * Struts action behind the export location list page. It reads the requested action from
 * SettingsExportListViewForm and clears the form's action and delete prompt, then runs the branch
 * for "create", "delete"/"delete_selected", "edit" or "update". Create and edit return a forward
 * at once. Delete and update, once they finish their work, fall through to code that reloads every
 * lookup list, the location list, the export settings and their limits into the form, and forwards
 * "success". Create, delete and update require the logged-in user's role to be "1". Exceptions
 * rethrown by the branches reach the outer catches, which log them and forward "loadError".
 */
package com.galdedex.receiver.struts.receiver.settings.export;

import com.galdedex.receiver.backend.LockManager;
import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSetting;
import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSettingsManager;
import com.galdedex.receiver.bean.receiver.GlobalSettings.ExportType;
import com.galdedex.receiver.bean.receiver.Settings.ExportLocationLite;
import com.galdedex.receiver.bean.receiver.Settings.SettingsManager;
import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.bean.receiver.UserAdministrator.UserAdministrator;
import com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue.ExportQueue;
import com.galdedex.receiver.ui.util.CatcherAction;
import com.galdedex.receiver.util.Resources;

import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;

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

public final class SettingsExportListViewAction extends CatcherAction {
    // -----------------------------------------------------
	// Class Variables
	// -----------------------------------------------------
	private static final Logger log = Logger.getLogger(SettingsExportListViewAction.class);
	/**
	 * Request parameter names for other code to use; the delete branch reads the same "id"
	 * parameter by its literal.
	 */
	public static final String ADD_METHOD_PARAM = "method";
	public static final String EDIT_ID_PARAM = "id";
    public SettingsExportListViewAction() {
        super();
    }
    
    @Override
    public ActionForward execute(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException {
        final ActionErrors errors = new ActionErrors();
        try {
            final SettingsExportListViewForm ssform = (SettingsExportListViewForm)form;
            // The action is read before it is cleared, so this request's value drives the branches
            // while the page gets back a form with no leftover action.
            final String action = ssform.getActionField();
            ssform.setActionField("");
            ssform.setDeleteMessage("");
            // "-1" means no delete is waiting for confirmation; only the queue warning in the
            // delete branch sets a real id.
            ssform.setDeleteId("-1");
            this.sessionInfo(request);
            // Stays "" in every path shown and is copied to the form before the reload.
            String status = "";
            String currentUserRole = "";
            final CatcherSettingsManager catcherSettingsManager = CatcherSettingsManager.getInstance();
            // The user is looked up by the principal's name; without a principal the call throws,
            // and the outer catch sends the request to loadError.
            if ("create".equals(action)) {
                try {
                    final UserAdministrator ua = UserAdministrator.getInstance();
                    final User user = ua.getUser(request.getUserPrincipal().getName());
                    currentUserRole = user.getRole();
                    SettingsExportListViewAction.log.debug("DEBUG STEP: SettingSystemViewAction: Logged in user is: " + user.getLoginName() + " with Role: " + user.getRole());
                    if ("1".equals(currentUserRole)) {
                        return mapping.findForward("create");
                    }
                    SettingsExportListViewAction.log.debug("DEBUG STEP:SettingSystemViewAction: You are not authorized to perform this action. ");
                    return mapping.findForward("notAuthorized");
                }
                catch (Exception e) {
                    // Rethrows so the outer catches log the error and forward loadError.
                    throw e;
                }
            }
            // Delete gets the queue lock, removes the location's queued items and then the
            // location. A plain "delete" first stops to warn when items are queued, and
            // "delete_selected" skips that warning.
            if ("delete".equals(action) || "delete_selected".equals(action)) {
            	SettingsExportListViewAction.log.debug("In delete");
                boolean queueLocked = false;
                try {
                    final UserAdministrator ua = UserAdministrator.getInstance();
                    final User user = ua.getUser(request.getUserPrincipal().getName());
                    currentUserRole = user.getRole();
                    if (!"1".equals(currentUserRole)) {
                        return mapping.findForward("notAuthorized");
                    }
                    final String idStr = request.getParameter("id");
                    SettingsExportListViewAction.log.debug("Got export location ID: " + idStr);
                    // A missing or non-numeric id makes parseInt throw before any lock is taken,
                    // ending in loadError.
                    final int id = Integer.parseInt(idStr);
                    // Id 0 is refused with the ADI delete error before the queue is locked.
                    if (id == 0) {
                    	errors.add("", new ActionError("error.settings.export.adi.delete"));
                        this.saveErrors(request, errors);
                        return mapping.findForward("error");
                    }
                    // A failed lock is logged and ends in loadError, so the delete steps below do not run.
                    queueLocked = LockManager.getInstance().lockExportQueue();
                    if (!queueLocked) {
                    	SettingsExportListViewAction.log.error("Could not lock the Export Queue");
                        throw new IllegalStateException("Could not lock the Export Queue");
                    }
                    final ExportQueue exportQ = new ExportQueue();
                    // Stays -1 for "delete_selected", so the queue size is never queried and the
                    // test below still passes.
                    int qCount = -1;
                    if ("delete".equals(action)) {
                        qCount = exportQ.findQueueSizeForLocation(id);
                        // Items are still queued, so the action deletes nothing and sets a prompt
                        // and deleteId so the page can ask again. Example: location "Main" with 3
                        // queued items gives args {"Main", 3}. Returning here skips the reload
                        // below, though the finally block still unlocks.
                        if (qCount > 0) {
                            final String rMsg = Resources.getString("settings.system.label.delete.queue.warn");
                            final ExportType et = catcherSettingsManager.getExportType(id);
                            final Object[] args = { et.getName(), qCount };
                            final String msg = MessageFormat.format(rMsg, args);
                            ssform.setDeleteMessage(msg);
                            ssform.setDeleteId(idStr);
                            return mapping.findForward("success");
                        }
                    }
                    // Reached with qCount 0 (plain delete, empty queue) or with "delete_selected"
                    // (qCount -1).
                    if (qCount < 1 || "delete_selected".equals(action)) {
                        SettingsExportListViewAction.log.debug("Deleting ID: " + idStr);
                        final ExportType exptyp = catcherSettingsManager.getExportType(id);
                        // Locations marked as VOD or non-VOD default cannot be deleted; only the
                        // location list is reloaded before the error forward.
                        if (exptyp.isNonVodDefault() || exptyp.isVodDefault()) {
                            errors.add("", new ActionError("error.settings.export.vodnvod.delete"));
                            this.saveErrors(request, errors);
                            final Collection<ExportLocationLite> locations = catcherSettingsManager.getLocationLiteList();
                            ssform.setExportLocations(locations);
                            return mapping.findForward("error");
                        }
                        // Queue entries go first, while the queue is still locked, and then the
                        // location itself.
                        exportQ.removeAllForExportLocation(id);
                        catcherSettingsManager.deleteExportType(id);
                    }
                }
                catch (Exception e) {
                    throw e;
                }
                finally {
                    // Unlocks only if the lock was taken; a failed unlock is logged but does not
                    // change the forward.
                    if (queueLocked && !LockManager.getInstance().unlockExportQueue()) {
                    	SettingsExportListViewAction.log.error("Could not unlock the Export Queue");
                    }
                }
            }
            // Edit forwards without a role check, unlike create, delete and update.
            if ("edit".equals(action)) {
                try {
                    return mapping.findForward("edit");
                }
                catch (Exception e) {
                    throw e;
                }
            }
            // Saves the seven export settings one by one from the form and then falls through, so
            // the page shows the values as they are read back from the manager.
            if ("update".equals(action)) {
                try {
                    final UserAdministrator ua = UserAdministrator.getInstance();
                    final User user = ua.getUser(request.getUserPrincipal().getName());
                    currentUserRole = user.getRole();
                    SettingsExportListViewAction.log.debug("DEBUG STEP: SettingSystemViewAction: Logged in user is: " + user.getLoginName() + " with Role: " + user.getRole());
                    if (!"1".equals(currentUserRole)) {
                        SettingsExportListViewAction.log.debug("DEBUG STEP:SettingSystemViewAction: You are not authorized to perform this action. ");
                        return mapping.findForward("notAuthorized");
                    }
                    CatcherSetting catcherSetting = null;
                    catcherSetting = ssform.getAutoExport();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = ssform.getSendExportAck();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = ssform.getExportVOD20AsNonVOD();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = ssform.getExportDependency();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = ssform.getExportRetryInt();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = ssform.getMaxExportRetries();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = ssform.getMaxExports();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                }
                catch (Exception e) {
                    throw e;
                }
            }
            ssform.setStatus(status);
            // The reload runs after a delete that got through, after update, and for any other or
            // empty action, so the page always gets current data on success.
            final SettingsManager settingsManager = SettingsManager.getInstance();
            final Collection autoExportColl = settingsManager.getLookup("AutoExport");
            ssform.setAutoExportColl(autoExportColl);
            final Collection sendExportAckColl = settingsManager.getLookup("SendExportAck");
            ssform.setSendExportAckColl(sendExportAckColl);
            final Collection exportVOD20AsNonVODColl = settingsManager.getLookup("ExportVOD20AsNonVOD");
            ssform.setExportVOD20AsNonVODColl(exportVOD20AsNonVODColl);
            final Collection exportDependColl = settingsManager.getLookup("EXPORT_DEPENDENCY");
            ssform.setExportDependColl(exportDependColl);
            final Collection<ExportLocationLite> locations = catcherSettingsManager.getLocationLiteList();
            ssform.setExportLocations(locations);
            CatcherSetting catcherSetting = catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.AUTO_EXPORT);
            ssform.setAutoExport(catcherSetting);
            catcherSetting = catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.SEND_EXPORT_ACK);
            ssform.setSendExportAck(catcherSetting);
            catcherSetting = catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.EXPORT_VOD20_AS_NONVOD);
            ssform.setExportVOD20AsNonVOD(catcherSetting);
            catcherSetting = catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.EXPORT_DEPENDENCY);
            ssform.setExportDependency(catcherSetting);
            catcherSetting = catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.EXPORT_RETRY_INTERVAL);
            ssform.setExportRetryInt(catcherSetting);
            catcherSetting = catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.MAX_EXPORT_RETRY_COUNT);
            ssform.setMaxExportRetries(catcherSetting);
            catcherSetting = catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.SIMULTANEOUS_EXPORTS);
            ssform.setMaxExports(catcherSetting);
            // Max and min bounds for the three numeric settings, loaded so the page can show the
            // allowed range.
            catcherSetting = catcherSettingsManager.getSystemSettingMaxValue(CatcherSettingsManager.EXPORT_RETRY_INTERVAL);
            ssform.setExportRetryIntMaxValue(catcherSetting);
            catcherSetting = catcherSettingsManager.getSystemSettingMinValue(CatcherSettingsManager.EXPORT_RETRY_INTERVAL);
            ssform.setExportRetryIntMinValue(catcherSetting);
            catcherSetting = catcherSettingsManager.getSystemSettingMaxValue(CatcherSettingsManager.MAX_EXPORT_RETRY_COUNT);
            ssform.setMaxExportRetriesMaxValue(catcherSetting);
            catcherSetting = catcherSettingsManager.getSystemSettingMinValue(CatcherSettingsManager.MAX_EXPORT_RETRY_COUNT);
            ssform.setMaxExportRetriesMinValue(catcherSetting);
            catcherSetting = catcherSettingsManager.getSystemSettingMaxValue(CatcherSettingsManager.SIMULTANEOUS_EXPORTS);
            ssform.setMaxExportsMaxValue(catcherSetting);
            catcherSetting = catcherSettingsManager.getSystemSettingMinValue(CatcherSettingsManager.SIMULTANEOUS_EXPORTS);
            ssform.setMaxExportsMinValue(catcherSetting);
            return mapping.findForward("success");
        }
        catch (NamingException ex) {
        	SettingsExportListViewAction.log.error(null, ex);
            errors.add("", new ActionError("error.settings.system.nosettings"));
            this.saveErrors(request, errors);
            return mapping.findForward("loadError");
        }
        catch (SQLException ex) {
        	SettingsExportListViewAction.log.error(null, ex);
            errors.add("", new ActionError("error.settings.system.nosettings"));
            this.saveErrors(request, errors);
            return mapping.findForward("loadError");
        }
        catch (Exception e) {
        	SettingsExportListViewAction.log.error(null, e);
            errors.add("", new ActionError("error.settings.system.nosettings"));
            this.saveErrors(request, errors);
            return mapping.findForward("loadError");
        }
    }
}
