/*
 * Handles the create, edit, update and save requests for a single user. execute reads and clears
 * the form's action field, loads the role list into the form, and then branches on the action
 * value. "create" and "edit" only prefill the form for the input page. "update" and "save" write
 * the user through UserAdministrator and then store the nine notification flags through the
 * private notification helper. Permission checks read the User stored under the session attribute
 * "user". Naming and SQL failures become an ActionError plus the "error" forward, and any other
 * exception goes to "internalError".
 */
package com.galdedex.receiver.struts.receiver.user;

import com.galdedex.receiver.bean.receiver.Notifications.Notifications;
import com.galdedex.receiver.bean.receiver.NotificationsManager.NotificationsManager;
import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.bean.receiver.User.UserModel;
import com.galdedex.receiver.bean.receiver.UserAdministrator.UserAdministrator;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.IOException;
import java.sql.SQLException;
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

public class UserAddAction extends CatcherAction
{

 String catcherName = "catcherng";
 private static final Logger log = Logger.getLogger(UserAddAction.class);

  /**
   * Copies the nine notification checkboxes from the form into a fresh Notifications object and
   * stores it under user.getUserId(). The result is whatever updateNotification reports, and false
   * makes the caller show the notifications error. Both update (passing the edited UserModel) and
   * save (passing the User returned by insertUser) come through here, so a UserModel is accepted
   * as a User.
   */
  private boolean notification(UserAddForm uaform, User user) throws SQLException, NamingException,Exception
  {
        NotificationsManager notificationsManager =  NotificationsManager.getInstance();
        Notifications notifications = new Notifications();
        notifications.setPackageReceiveSuccesful(uaform.isPackageReceiveSuccesful());
        notifications.setPackageReceiveFailure(uaform.isPackageReceiveFailure());
        notifications.setPackageExportSuccesful(uaform.isPackageExportSuccesful());
        notifications.setPackageExportFailure(uaform.isPackageExportFailure());
        notifications.setPackageManualExportSuccesful(uaform.isPackageManualExportSuccesful());
        notifications.setPackageManualExportFailure(uaform.isPackageManualExportFailure());
        notifications.setPackageForcedDelete(uaform.isPackageForcedDelete());
        notifications.setPackageDelete(uaform.isPackageDelete());
        notifications.setDiskSpace(uaform.isDiskSpace());
       boolean success = false;
        success = notificationsManager.updateNotification(user.getUserId(), notifications);
        return success;
    }


  /**
   * The forward name picks the next page: "create", "edit", "notAuthorized", "error",
   * "internalError" or "success". An action value that matches no branch falls through to
   * "success" without changing anything.
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException
  {
    ActionErrors errors = new ActionErrors();

    try {

      UserAddForm uaform = (UserAddForm)form;
      String action = uaform.getActionField();

      // The field is cleared right after it is read, so the command does not linger in the form
      // for a later request that reuses it.
      uaform.setActionField("");

      sessionInfo(request);
      UserAdministrator userAdministrator = UserAdministrator.getInstance();
      // The roles are loaded before branching, so every forward taken after this point has the
      // role list in the form.
      Collection rolesColl = userAdministrator.getUserRoles();   
      uaform.setRoles(rolesColl);
      // getSession(true) creates a session if none exists. The branches below read this object's
      // role, id and login name.
      User loggedUser = (User)request.getSession(true).getAttribute("user");

      if (action.equals("create"))
        {

            // Only a logged-in user whose role is "1" may open the create page; everyone else gets
            // "notAuthorized".
            if (loggedUser.getRole().equals("1"))
            {
                // Seeds a blank model with the role value looked up for the "User" role name,
                // status "I", 10 rows per page, 25 log rows and a refresh time of 30. These meet
                // the form's validate minimums of 5, 5 and 30, so saving without editing them
                // passes those checks.
                UserModel userModel = new UserModel();
                userModel.setRole(userAdministrator.getUserRoleValue("User"));
                userModel.setRoleName("User");
                userModel.setStatus("I");

                userModel.setRowsPerPage(10L);                    //default rows per page
                userModel.setRowsPerLogPage(25L);                 //default rows per log page
                userModel.setRefreshtime(30L);

                // All notification flags start cleared for a new user.
                uaform.setPackageReceiveSuccesful(false);
                uaform.setPackageReceiveFailure(false);
                uaform.setPackageExportSuccesful(false);
                uaform.setPackageExportFailure(false);
                uaform.setPackageManualExportSuccesful(false);
                uaform.setPackageManualExportFailure(false);
                uaform.setPackageForcedDelete(false);
                uaform.setPackageDelete(false);
                uaform.setDiskSpace(false);

                uaform.setUser(userModel);

                return mapping.findForward("create");
            }
            else
            {
                return mapping.findForward("notAuthorized");
            }
        }
        else if (action.equals("edit"))
        {
            // Edit looks the user up by the login name submitted in the form. A null model means
            // there is no such login and produces "error.user.userNotFound".
            String loginname = uaform.getLoginName();
            UserModel userModel = userAdministrator.getUserModel(loginname);
            if(userModel == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.user.userNotFound", "userName"));
                saveErrors(request, errors);
                return mapping.findForward("error");
            }
            uaform.setUser(userModel);
            NotificationsManager notificationsManager =  NotificationsManager.getInstance();
            // Flags are read here by login name but written in notification() by user id. When no
            // row exists, every flag is cleared so the page shows them unchecked instead of
            // whatever the form held before.
            Notifications notifications = notificationsManager.getNotifications(userModel.getLoginName());
            if(notifications != null)
            {
                 uaform.setPackageReceiveSuccesful(notifications.isPackageReceiveSuccesful());
                 uaform.setPackageReceiveFailure(notifications.isPackageReceiveFailure());
                 uaform.setPackageExportSuccesful(notifications.isPackageExportSuccesful());
                 uaform.setPackageExportFailure(notifications.isPackageExportFailure());
                 uaform.setPackageManualExportSuccesful(notifications.isPackageManualExportSuccesful());
                 uaform.setPackageManualExportFailure(notifications.isPackageManualExportFailure());
                 uaform.setPackageForcedDelete(notifications.isPackageForcedDelete());
                 uaform.setPackageDelete(notifications.isPackageDelete());
                 uaform.setDiskSpace(notifications.isDiskSpace());
            }
            else
            {
                 uaform.setPackageReceiveSuccesful(false);
                 uaform.setPackageReceiveFailure(false);
                 uaform.setPackageExportSuccesful(false);
                 uaform.setPackageExportFailure(false);
                 uaform.setPackageManualExportSuccesful(false);
                 uaform.setPackageManualExportFailure(false);
                 uaform.setPackageForcedDelete(false);
                 uaform.setPackageDelete(false);
                 uaform.setDiskSpace(false);
            }
            return mapping.findForward("edit");
          }
      else if(action.equals("update"))
      {
          UserModel userModel = uaform.getUser();
          // A user whose role is not "1" may only update their own record. Both the user id and
          // the login name in the submitted model must match the logged-in user, and a mismatch in
          // either returns "notAuthorized". For example, logged-in id 7 submitting a model with id
          // 8 is refused even when the login names match.
          if (!loggedUser.getRole().equals("1") && (loggedUser.getUserId() != userModel.getUserId()
                  || !loggedUser.getLoginName().equals(userModel.getLoginName())))
          {
              return mapping.findForward("notAuthorized");
          }
          // The stored copy is fetched before updateUser so its password can be compared with the
          // submitted one. The password is rewritten only when the two differ.
          UserModel userModelCurrent = userAdministrator.getUserModel(userModel.getLoginName());
          boolean success = false;
          success = userAdministrator.updateUser(userModel);
          if(!userModelCurrent.getUserPw().equals(userModel.getUserPw()))
          {
              // updateUserPassword is the left operand of &&, so it runs even when updateUser
              // already failed. success stays true only if both calls succeeded.
              success = userAdministrator.updateUserPassword(userModel) && success;
          }
          if (!success)
          {
              errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.user.updating"));
              saveErrors(request, errors);
               return mapping.findForward("error");
          }

          // Notifications are written only after the user update succeeded. A failure here returns
          // the error page, and this method does not undo the user update done above.
          success = notification(uaform,userModel);
          if (!success)
          {
              errors.add("", new ActionError("error.notifications.update", ""));
              saveErrors(request, errors);
               return mapping.findForward("error");
          }
      }
      else if (action.equals("save"))
      {
        // Saving a new user needs role "1", the same rule as opening the create page.
        if (!loggedUser.getRole().equals("1"))
        {
            return mapping.findForward("notAuthorized");
        }
        UserModel userModel = uaform.getUser();

        boolean success = false;

        // The new login name is compared case-insensitively against every existing user, so "Bob"
        // is rejected when "bob" exists.
        Collection users = userAdministrator.getUsers();    //check if duplicate usename
        Iterator itr = users.iterator();
        while (itr.hasNext()) {
          User user = (User)itr.next();
          if(userModel.getLoginName().equalsIgnoreCase(user.getLoginName()))
          {
              errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.user.duplicateUser", "userName"));
              saveErrors(request, errors);
              return mapping.findForward("error");
          }
        }
        User newUser = null;
        // A null or empty display name defaults to the login name.
        if(userModel.getUserName() == null || userModel.getUserName().equals(""))
        {
            userModel.setUserName(userModel.getLoginName());
        }
        // A null result from insertUser is reported with the same duplicate-user message as the
        // loop above.
        newUser = userAdministrator.insertUser(userModel);
          if (newUser == null)
          {
              errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.user.duplicateUser", "userName"));
              saveErrors(request, errors);
              return mapping.findForward("error");
          }

          // Passes the User returned by insertUser rather than the form's model, so the
          // notifications are stored under the id carried by that returned object.
          success = notification(uaform, newUser);
          if (!success)
          {
              errors.add("", new ActionError("error.notifications.update", ""));
              saveErrors(request, errors);
               return mapping.findForward("error");
          }
            return mapping.findForward("success");

      }
      // Reached after a successful update, or when the action matched no branch.
      return mapping.findForward("success");
    }
    catch (NamingException ex)
    {
      // Naming and SQL failures get a specific message on the error page. Every other exception is
      // only logged and sent to "internalError" with no ActionError.
      log.error(null,ex);
      errors.add("", new ActionError("error.namingexception", ""));
      saveErrors(request, errors);
      return mapping.findForward("error");
    }
     catch (SQLException ex)
      {
        log.error(null,ex);
      errors.add("", new ActionError("error.sqlexception", ""));
      saveErrors(request, errors);
      return mapping.findForward("error");
    }
    catch(Exception e)
    {
        log.error(null,e);
        return mapping.findForward("internalError");
    }

  }
}
