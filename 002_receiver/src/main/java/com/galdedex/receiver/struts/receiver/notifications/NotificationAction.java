/*
 * Shows and updates a user's nine notification flags, covering package receive, export, manual
 * export, delete and forced delete outcomes, plus disk space. When actionField is update, the
 * caller must have role "1" or be editing their own user name; the flags from the form are then
 * stored through NotificationsManager under that user's ID. Every successful path then refills the
 * form with the caller's role, the user list from the LOGIN lookup, and the stored flags for the
 * selected user, which defaults to the logged-in principal. Naming and SQL failures forward to
 * error with a message, and other failures forward to internalError.
 */
package com.galdedex.receiver.struts.receiver.notifications;

import com.galdedex.receiver.bean.receiver.Notifications.Notifications;
import com.galdedex.receiver.bean.receiver.NotificationsManager.NotificationsManager;
import com.galdedex.receiver.bean.receiver.Settings.SettingsManager;
import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.bean.receiver.User.UserModel;
import com.galdedex.receiver.bean.receiver.UserAdministrator.UserAdministrator;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.IOException;
import java.sql.SQLException;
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

public class NotificationAction extends CatcherAction {

	private static final Logger log = Logger.getLogger(NotificationAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws java.io.IOException, ServletException {
		ActionErrors errors = new ActionErrors();
		try{
			NotificationForm nform = (NotificationForm)form;
			String action = nform.getActionField();
			// Cleared at once, so the form returned to the page carries no pending update value.
			nform.setActionField("");
			SettingsManager settingsManager = SettingsManager.getInstance();
			UserAdministrator userAdministrator = UserAdministrator.getInstance();
			NotificationsManager notificationsManager = NotificationsManager.getInstance();
			UserModel userModel = userAdministrator.getUserModel(request.
					getUserPrincipal().getName());
			if("update".equals(action)){
				// The role check is an exact string match on "1"; a null user model throws here
				// and ends at internalError.
				if (!"1".equals(userModel.getRole())
						&& !request.getUserPrincipal().getName().equals(nform.getUserName())) {
					return mapping.findForward("notAuthorized");
				}
				// The target is the form's user name, not the principal, so a role "1" user can
				// update any user.
				User user = userAdministrator.getUser(nform.getUserName());
				Notifications notifications = new Notifications();
				notifications.setPackageReceiveSuccesful(nform.isPackageReceiveSuccesful());
				notifications.setPackageReceiveFailure(nform.isPackageReceiveFailure());
				notifications.setPackageExportSuccesful(nform.isPackageExportSuccesful());
				notifications.setPackageExportFailure(nform.isPackageExportFailure());
				notifications.setPackageManualExportSuccesful(nform.isPackageManualExportSuccesful());
				notifications.setPackageManualExportFailure(nform.isPackageManualExportFailure());
				notifications.setPackageForcedDelete(nform.isPackageForcedDelete());
				notifications.setPackageDelete(nform.isPackageDelete());
				notifications.setDiskSpace(nform.isDiskSpace());
				boolean success = false;
				success = notificationsManager.
				updateNotification(user.getUserId(), notifications);
				// A false result forwards to error with error.notifications.update, and the form
				// is not refilled.
				if(!success){
					errors.add("", new ActionError("error.notifications.update",""));
					saveErrors(request, errors);
					return mapping.findForward("error");
				}


			}
			// The form is reloaded after an update so the page shows what the manager now returns,
			// not just what was submitted.
			nform.setRole(userModel.getRole());
			Collection usersColl = settingsManager.getLookup("LOGIN", "LOGIN", "USER");
			nform.setUsers(usersColl);
			String userName = "";	
			// A null or empty name falls back to the principal; a first visit with no userName
			// therefore shows the logged-in user's settings.
			if(nform.getUserName() == null || nform.getUserName().length() == 0){
				userName = request.getUserPrincipal().getName();
			}
			else{
				userName = nform.getUserName();
			}
			nform.setUserName(userName);
			Notifications notifications = notificationsManager.
			getNotifications(userName);
			nform.setPackageReceiveSuccesful(notifications.
					isPackageReceiveSuccesful());
			nform.setPackageReceiveFailure(notifications.
					isPackageReceiveFailure());
			nform.setPackageExportSuccesful(notifications.
					isPackageExportSuccesful());
			nform.setPackageExportFailure(notifications.
					isPackageExportFailure());
			nform.setPackageManualExportSuccesful(notifications.
					isPackageManualExportSuccesful());
			nform.setPackageManualExportFailure(notifications.
					isPackageManualExportFailure());
			nform.setPackageForcedDelete(notifications.
					isPackageForcedDelete());
			nform.setPackageDelete(notifications.
					isPackageDelete());
			nform.setDiskSpace(notifications.
					isDiskSpace());
			return mapping.findForward("success");
		}
		catch (NamingException ex) {
			// NamingException and SQLException are caught ahead of Exception, each with its own
			// message key.
			log.error(null, ex);
			errors.add("", new ActionError("error.namingexception",""));
			saveErrors(request, errors);
			return mapping.findForward("error");
		}
		catch (SQLException ex) {
			log.error(null, ex);
			errors.add("", new ActionError("error.sqlexception",""));
			saveErrors(request, errors);
			return mapping.findForward("error");
		}
		catch(Exception e)
		{
			// All other failures, such as a request with no principal, go to internalError with no
			// saved errors.
			log.error(null, e);
			return mapping.findForward("internalError");
		}
	}
}
