/*
 * Serves the global settings page: an update stores the posted settings, and every request then
 * reloads the stored settings into the form. For an "update", the code finds the logged-in user
 * and stops with "notAuthorized" unless the user's role is "1". It saves each posted setting
 * through CatcherSettingsManager, the applications XML through SettingsManager, and the refresh
 * time on the user record. It then loads the lookup option lists and the current settings into the
 * form. The request forwards to "error" if the update failed, to "success" if it did not, and to
 * "loadError" if loading throws.
 */
package com.galdedex.receiver.struts.receiver.settings.global;

import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSetting;
import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSettingsManager;
import com.galdedex.receiver.bean.receiver.Settings.SettingsManager;
import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.bean.receiver.UserAdministrator.UserAdministrator;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class SettingsGlobalViewAction extends CatcherAction {
    private static final org.apache.log4j.Logger log =
            org.apache.log4j.Logger.getLogger(SettingsGlobalViewAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws java.io.IOException,
                                                                      ServletException {

        ActionErrors errors = new ActionErrors();
        try {

            // If the form is not a SettingsGlobalViewForm, this cast throws and the final catch
            // sends the request to "loadError".
            SettingsGlobalViewForm sgform = (SettingsGlobalViewForm)form;
            // The field is read and then cleared, so the form shown after this request holds no
            // pending action.
            String action = sgform.getActionField();
            sgform.setActionField("");
            String currentUserRole = "";
            CatcherSettingsManager catcherSettingsManager =
                CatcherSettingsManager.getInstance();
            // Only "update" writes. Any other value, including the cleared empty string or null,
            // just reloads the current settings.
            if ("update".equals(action)) {
                try {
                    UserAdministrator ua = UserAdministrator.getInstance();
                    // A missing principal or user makes this throw. The inner catch then adds an
                    // error, and the request goes on to reload and forwards to "error".
                    User user =
                        ua.getUser(request.getUserPrincipal().getName());
                    currentUserRole = user.getRole();
                    log.debug("DEBUG STEP: SettingGlobalViewAction: Logged in user is: " +
                              user.getLoginName() + " with Role: " +
                              user.getRole());
                    //Check if Role is other than system Administrator(Role Id = 1)
                    if (!"1".equals(currentUserRole)) {
                        log.debug("DEBUG STEP: You are not authorized to perform this action. " );
                        // This return comes before any save and before the reload, so an
                        // unauthorized request changes nothing and skips loading the page data.
                        return mapping.findForward("notAuthorized");
                    }

                    // Thirteen settings are saved one at a time. If one save throws, the earlier
                    // saves stay stored, the later ones are skipped, and the inner catch records
                    // the failure. IP and DNS are loaded below but are not saved here.
                    CatcherSetting catcherSetting = sgform.getMso();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = sgform.getUsbDevice();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = sgform.getDvdDevice();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = sgform.getSpaceMgmt();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = sgform.getMinimumSpaceList();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = sgform.getInsufficientDiskSpaceMgmt();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = sgform.getSenderAddress();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = sgform.getMail();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = sgform.getDisplayName();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = sgform.getMulticatcher();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = sgform.getInactiveTime();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = sgform.getArchivePeriod();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);
                    catcherSetting = sgform.getPurgePeriod();
                    catcherSettingsManager.saveCatcherSetting(catcherSetting);

                    SettingsManager sManager =
                        SettingsManager.getInstance();
                    // A null or empty applications value is replaced by a fixed XML string holding
                    // one app element with empty n and l attributes, so an XML value is stored for
                    // the applications.
                    if (sgform.getApplications() != null &&
                        sgform.getApplications().length() >= 1)
                        sManager.setApplication(sgform.getApplications());
                    else
                        sManager.setApplication("<apps><app n=\"\" l=\"\"/></apps>");
                    // The refresh time is the user's own setting, as loaded below.
                    user.setRefreshtime(Long.parseLong(sgform.getRefreshTime().getSettingValue().trim()));
                    // The refresh value is trimmed before parsing, so " 45 " becomes 45. A value
                    // that is not a whole number throws before this call. The settings and
                    // applications above then stay saved, but the user record is not updated.
                    ua.updateUser(user);
                } catch (Exception e) {
                    // The failure is logged and an error is added, so the request goes on to
                    // reload and forwards to "error".
                    log.error(null, e);
                    errors.add("",
                               new ActionError("error.settings.global.nosettings"));
                }
            }

            // get the session info
            this.sessionInfo(request);
            // The three lookup groups give the option lists for the space management, insufficient
            // disk space and multicatcher choices on the page.
            SettingsManager settingsManager = SettingsManager.getInstance();
            
            //Set Export/Delete Files Options from LookUp Table
            Collection spaceMgmtColl =
                settingsManager.getLookup("EXPORT_DELETE_TYPE");
            sgform.setSpaceMgmtColl(spaceMgmtColl);
            //Set Insufficient Disk Space Options from LookUp Table
            Collection insuffientTypesColl =
                settingsManager.getLookup("INSUFFICIENT_DELETE_TYPE");
            sgform.setInsufficientDiskSpaceMgmtColl(insuffientTypesColl);
            //Set Multicatcher Options from Lookup
            Collection multicatcherColl =
                settingsManager.getLookup("ONOFF");
            sgform.setMulticatcherColl(multicatcherColl);

            // Every setting is read back from storage, even right after an update, so the page
            // shows the stored values rather than the posted ones.
            CatcherSetting catcherSetting =
                catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.CATCHER_IP);
            sgform.setIp(catcherSetting);
            catcherSetting =
                    catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.CATCHER_DNS_NAME);
            sgform.setDns(catcherSetting);
            catcherSetting =
                    catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.USB_DEVICE);
            sgform.setUsbDevice(catcherSetting);
            catcherSetting =
                    catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.DVD_DEVICE);
            sgform.setDvdDevice(catcherSetting);
            catcherSetting =
                    catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.MSO_NAME);
            sgform.setMso(catcherSetting);
            catcherSetting =
                    catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.AUTO_ARCHIVE_PERIOD);
            sgform.setArchivePeriod(catcherSetting);
            catcherSetting =
                    catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.AUTO_PURGE_PERIOD);
            sgform.setPurgePeriod(catcherSetting);
            catcherSetting =
                    catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.EXPORT_DELETE_TYPE);
            sgform.setSpaceMgmt(catcherSetting);
            catcherSetting =
                    catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.INSUFFICIENT_DELETE_TYPE);
            sgform.setInsufficientDiskSpaceMgmt(catcherSetting);
            catcherSetting =
                    catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.MIN_SPACE_LIST);
            sgform.setMinimumSpaceList(catcherSetting);
            catcherSetting =
                    catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.SENDER_ADDRESS);
            sgform.setSenderAddress(catcherSetting);           
            catcherSetting =
                    catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.MAIL_SERVER);
            sgform.setMail(catcherSetting);
            catcherSetting =
                    catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.DISPLAY_NAME);
            sgform.setDisplayName(catcherSetting);
            // Refresh time is loaded for the current user's login name, matching the per-user
            // value that an update writes to the user record.
            catcherSetting =
                    catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.REFRESH_TIME,
                                                             request.getUserPrincipal().getName());
            sgform.setRefreshTime(catcherSetting);
            
            //Get Multicatcher
            catcherSetting =
                catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.MULTICATCHER);
            sgform.setMulticatcher(catcherSetting);
            
            //Get Inactive Time for Multicatcher
            catcherSetting =
                catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.INACTIVE_TIME);
            sgform.setInactiveTime(catcherSetting);

            // When no applications value is stored, the form keeps whatever value it already held.
            String application = settingsManager.getApplication();
            if (application != null)
                sgform.setApplications(application);

            // Check for errors
            if (!errors.isEmpty()) {
                // Errors at this point can come only from the update block, because load failures
                // go to the catch blocks below.
                this.saveErrors(request, errors);
                return mapping.findForward("error");
            }
            return mapping.findForward("success");

        } catch (javax.naming.NamingException ex) {
            // All three catch blocks do the same thing: log, add the same message and forward to
            // "loadError". Failures inside the update block are caught there, so these blocks see
            // only cast, session and load failures.
            log.error(null,ex);
            errors.add("",
                       new ActionError("error.settings.global.nosettings"));
            this.saveErrors(request, errors);
            return mapping.findForward("loadError");
        } catch (java.sql.SQLException ex) {
            log.error(null,ex);
            errors.add("",
                       new ActionError("error.settings.global.nosettings"));
            this.saveErrors(request, errors);
            return mapping.findForward("loadError");
        } catch (Exception e) {
            log.error(null, e);
            errors.add("",
                       new ActionError("error.settings.global.nosettings"));
            this.saveErrors(request, errors);
            return mapping.findForward("loadError");
        }
    }
}
