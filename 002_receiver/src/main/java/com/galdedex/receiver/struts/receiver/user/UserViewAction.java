/*
 * Lists users and carries out the list page's bulk commands. "confirmdelete" gathers the checked
 * login names into the form's delete list. "delete" removes those users and their notifications,
 * and "changeStatus" flips each checked user between "A" and "I". "sort" flips or resets the sort
 * order. Except for "confirmdelete" and the early error or permission returns, every path then
 * reloads the user list in the chosen order and records whether the logged-in user's role is "1".
 */
package com.galdedex.receiver.struts.receiver.user;

import com.galdedex.receiver.bean.receiver.NotificationsManager.NotificationsManager;
import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.bean.receiver.UserAdministrator.UserAdministrator;
import com.galdedex.receiver.ui.util.CatcherAction;
import com.galdedex.receiver.util.PConstants;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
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

public final class UserViewAction extends CatcherAction
  {
    public static final String actionSort = "sort";
   
 private static final Logger log = Logger.getLogger(UserViewAction.class);

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
        throws IOException, ServletException
    {
        ActionErrors errors = new ActionErrors();
        String sortBy = "";
        String sort = "";
        String sortOrder = "";
    try {
        UserViewForm userform = (UserViewForm)form;
      String action = userform.getActionField();
      userform.setActionField("");

      sessionInfo(request);
        User loggedUser = (User)request.getSession(true).getAttribute("user");
        UserAdministrator userAdministrator = UserAdministrator.getInstance();
        NotificationsManager notificationsManager =  NotificationsManager.getInstance();
        // Listing and sorting are open to every logged-in user, but the three commands that change
        // data need role "1".
        if (!loggedUser.getRole().equals("1")
                && (action.equals("delete") || action.equals("changeStatus") || action.equals("confirmdelete")))
        {
            return mapping.findForward("notAuthorized");
        }
        if( action.equals( "delete" ) )
        {
            // Delete acts on the list stored by confirmdelete rather than on the current
            // checkboxes, so it depends on the form keeping that list between the two requests.
            Collection userModelColl = userform.getDeleteUserModel();
            Iterator itr = userModelColl.iterator();
              while (itr.hasNext()) {
                User user = (User)itr.next();
                // A failed user delete stops the loop. Users earlier in the list stay deleted and
                // later ones are untouched.
                try
                {
                    userAdministrator.deleteUser(user.getLoginName());
                }
                catch(Exception e)
                {
                    log.error("error deleting user - "+user.getLoginName() );
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.user.deleting", "userName"));
                    saveErrors(request, errors);
                    return mapping.findForward("error");
                }
                // A failure to clean up notifications is only logged, and the loop goes on to the
                // next user.
                try
                {
                    String catcherName = (String)request.getSession(true).getAttribute("catcherName");
                     notificationsManager.deleteNotifications(user.getUserId());
                }
                 catch(Exception e)
                {
                    log.error("error deleting notifications - "+user.getLoginName() );
                }
              }
        }

        else if (action.equals("changeStatus"))
        {
            // The checked boxes carry login names. With none checked, the command is rejected
            // before any lookup.
            Collection userKeyColl = PConstants.getStringParams(request, "checkbox");
            if(userKeyColl.size() == 0)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.user.noselection",""));
                saveErrors(request, errors);
                return mapping.findForward("error");
            }
            Iterator itr = userKeyColl.iterator(); //loginName
            while (itr.hasNext())
            {
                String loginName = (String)itr.next();
                User user = userAdministrator.getUser(loginName);

                // Status "A" becomes "I" and "I" becomes "A". Any other status is passed to
                // updateStatus unchanged.
                String status = user.getStatus();
                if(status.equals("A"))
                {
                    user.setStatus("I");
                }
                else if(status.equals("I"))
                {
                    user.setStatus("A");
                }
                userAdministrator.updateStatus(user);
            }
        }
        else if( action.equals( "confirmdelete" ) )
        {
            Collection userKeyColl = PConstants.getStringParams(request, "checkbox");
            if(userKeyColl.size() == 0)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.user.noselection",""));
                saveErrors(request, errors);
                return mapping.findForward("error");
            }
            // The User objects are resolved now and kept in the form, so the confirmation page can
            // show them and the following delete request can use them.
            Collection userModelColl = new ArrayList();
            Iterator itr = userKeyColl.iterator();      //loginName
              while (itr.hasNext()) {
                   String loginName = (String)itr.next();
                   User user = userAdministrator.getUser(loginName);
                   userModelColl.add(user);
              }
            userform.setDeleteUserModel(userModelColl);
            return mapping.findForward("confirmdelete");
        }
        else if( action.equals( "sort" ) )
        {
            // Clicking the same column as last time flips the order; for example, previous
            // LOGIN/asc plus a new LOGIN click gives desc. A different column restarts at asc.
            // prevSort and prevSortOrder are then updated so the next click compares against this
            // one.
            sort = userform.getSort();
            if (userform.getPrevSort().equals(userform.getSort()))
            {
                if(userform.getPrevSortOrder().equals("asc"))
                {
                    userform.setSortOrder("desc");
                }
                else
                {
                     userform.setSortOrder("asc");
                }
            }
            else
            {
                userform.setSortOrder("asc");
            }
            userform.setPrevSort(userform.getSort());
            userform.setPrevSortOrder(userform.getSortOrder());

            if( sort == null )
                sortBy = "LOGIN";

            // Only LOGIN and EMAIL_ADDRESS are passed to getUsers; any other submitted column
            // falls back to LOGIN.
            if( sort.equals( "LOGIN" ) )
                sortBy = "LOGIN";
            else if( sort.equals( "EMAIL_ADDRESS" ) )
                sortBy = "EMAIL_ADDRESS";
             else
                sortBy = "LOGIN";
            sortOrder = userform.getSortOrder();
        }
        else
        {
            // this session's last sort (the form is session-scoped)
            sort = userform.getSort();
            // The same column whitelist is applied to the stored values, and any order other than
            // "desc" becomes "asc". An unset or unexpected value therefore lists by LOGIN
            // ascending.
            sortBy = "EMAIL_ADDRESS".equals(sort) ? "EMAIL_ADDRESS" : "LOGIN";
            sortOrder = "desc".equals(userform.getSortOrder()) ? "desc" : "asc";
        }
        // Delete and changeStatus also reach this point, so the list shown reflects their changes.
        Collection userModels = userAdministrator.getUsers(sortBy, sortOrder);
        userform.setUserModels(userModels);
        userform.setUserID(loggedUser.getUserId());

        // The admin flag follows the same role "1" test used for the command checks above.
        if(loggedUser.getRole().equals("1"))
        {
            userform.setAdmin(true);
        }
        else
        {
            userform.setAdmin(false);
        }

        return mapping.findForward("success");
    }

     catch (NamingException ex)
    {
      // Naming and SQL failures show a message on the error page. Anything else is logged and sent
      // to "internalError".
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
