/*
 * Form bean for the add and edit user page. It holds the command in actionField, the login name
 * used to look up a user for editing, the UserModel being edited, the role list, and nine
 * notification checkbox flags. UserAddAction fills these before showing the page and reads them
 * back on submit. reset clears only the checkbox flags before Struts populates the form. validate
 * checks the UserModel fields only for the "save" and "update" commands.
 */
package com.galdedex.receiver.struts.receiver.user;

import com.galdedex.receiver.bean.receiver.User.UserModel;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class UserAddForm extends ActionForm
{

    private static final Category log = Category.getInstance( UserAddForm.class.getName() );
    /**
     * Starts as the empty string, which matches none of the commands.
     */
    private String actionField = "";
    private String loginName = "";
    /**
     * Null until the action calls setUser. validate reads it directly for save and update.
     */
    private UserModel user = null;
    private Collection roles = null;

    /**
     * One flag per notification kind, each copied one-to-one to a Notifications property in
     * UserAddAction.
     */
    private boolean packageReceiveSuccesful = false;
    private boolean packageReceiveFailure = false;

    private boolean packageExportSuccesful = false;
    private boolean packageExportFailure = false;

    private boolean packageManualExportSuccesful = false;
    private boolean packageManualExportFailure = false;

    private boolean  packageForcedDelete  = false;
    private boolean  packageDelete = false;
    
    private boolean diskSpace = false;
     
    public String getActionField()
    {
        return actionField;
    }
    
    public void setActionField(String actionField)
    {
        this.actionField = actionField;
    }
    
    public String getLoginName()
    {
        return loginName;
    }
    
    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }
    
    public UserModel getUser()
    {
        return user;
    }
    
    public void setUser(UserModel user)
    {
        this.user = user;
    }
    
    /**
     * Returns a new empty list instead of null, so the page can iterate roles before setRoles is
     * called. That empty list is not stored.
     */
    public Collection getRoles()
    {
        if (roles == null)
          return new ArrayList();

        return roles;
    }
    
    public void setRoles(Collection roles)
    {
        this.roles = roles;
    }

    public boolean isPackageReceiveSuccesful() {
        return packageReceiveSuccesful;
    }

    public void setPackageReceiveSuccesful(boolean packageReceiveSuccesful) {
        this.packageReceiveSuccesful = packageReceiveSuccesful;
    }

    public boolean isPackageReceiveFailure() {
        return packageReceiveFailure;
    }

    public void setPackageReceiveFailure(boolean packageReceiveFailure) {
        this.packageReceiveFailure = packageReceiveFailure;
    }

    public boolean isPackageExportSuccesful() {
        return packageExportSuccesful;
    }

    public void setPackageExportSuccesful(boolean packageExportSuccesful) {
        this.packageExportSuccesful = packageExportSuccesful;
    }

    public boolean isPackageExportFailure() {
        return packageExportFailure;
    }

    public void setPackageExportFailure(boolean packageExportFailure) {
        this.packageExportFailure = packageExportFailure;
    }

    
    public boolean isPackageManualExportSuccesful() {
        return packageManualExportSuccesful;
    }

    public void setPackageManualExportSuccesful(boolean packageManualExportSuccesful) {
        this.packageManualExportSuccesful = packageManualExportSuccesful;
    }

    public boolean isPackageManualExportFailure() {
        return packageManualExportFailure;
    }

    public void setPackageManualExportFailure(boolean packageManualExportFailure) {
        this.packageManualExportFailure = packageManualExportFailure;
    }

     public boolean isPackageForcedDelete() {
        return packageForcedDelete;
    }

    public void setPackageForcedDelete(boolean packageForcedDelete) {
        this.packageForcedDelete = packageForcedDelete;
    }
 
    public boolean isPackageDelete() {
        return packageDelete;
    }

    public void setPackageDelete(boolean packageDelete) {
        this.packageDelete = packageDelete;
    }

    public boolean isDiskSpace() {
        return diskSpace;
    }

    public void setDiskSpace(boolean diskSpace) {
        this.diskSpace = diskSpace;
    }
    
    /**
     * Browsers leave unchecked checkboxes out of the post, so the flags are cleared before
     * population; otherwise a box the user unchecked would keep its earlier true value. Text
     * fields and the user model are left as they were.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
         packageReceiveSuccesful = false;
         packageReceiveFailure = false;
         packageExportSuccesful = false;
         packageExportFailure = false;
         packageManualExportSuccesful = false;
         packageManualExportFailure = false;
         packageForcedDelete = false;
         packageDelete = false;
         diskSpace = false;
    }

    /**
     * Returns null when nothing failed so Struts goes on to the action. Any error sends the
     * request back to the input page.
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
    {
        ActionErrors errors = new ActionErrors();
        // Only save and update carry user data to check; create, edit and any other command pass
        // with no checks.
        if (getActionField().equals("save") || getActionField().equals("update"))
        {
            // Login names shorter than 3 characters are rejected; for example "ab" fails and "abc"
            // passes.
            if (getUser().getLoginName().length() < 3)
                errors.add("userName", new ActionError("error.user.username"));

            if(getUser().getEmailAddress().length() == 0 )
            {
                errors.add("emailAddress", new ActionError("error.user.useremail"));
            }

            // Both password checks report under "userPw", so a short password that also mismatches
            // its repeat yields two messages for that property.
            if(!getUser().getUserPw().equals(getUser().getUserPwAgain()))
            {
                errors.add("userPw", new ActionError("error.user.repassword"));
            }
            if (getUser().getUserPw().length() < 6)
            {
                errors.add("userPw", new ActionError("error.user.password"));
            }

            // Each numeric field is wrapped in a new Long and compared with its minimum. The catch
            // turns any exception from reading the value into the same message as a too-small
            // value.
            long intValue = 0;
            try
            {
              // Rows per page must be at least 5, so 4 fails and 5 passes.
              intValue = new Long(getUser().getRowsPerPage()).longValue();
              if(intValue < 5)
              {
              errors.add("rowsPerPage", new ActionError("error.user.rowsperpage"));
              }
            }
            catch(Exception e)
            {
              errors.add("rowsPerPage", new ActionError("error.user.rowsperpage"));
            }

            intValue = 0;
            try
            {
              // Rows per log page has the same minimum of 5 but its own message key.
              intValue = new Long(getUser().getRowsPerLogPage()).longValue();
              if(intValue < 5)
              {
              errors.add("rowsPerLogPage", new ActionError("error.user.rowsperhistorypage"));
              }
            }
            catch(Exception e)
            {
              errors.add("rowsPerLogPage", new ActionError("error.user.rowsperhistorypage"));
            }

            intValue = 0;
            try
            {
              // Refresh time must be at least 30, which the create defaults meet exactly.
              intValue = new Long(getUser().getRefreshtime()).longValue();
              if(intValue < 30)
              {
              errors.add("refreshtime", new ActionError("error.user.refreshtime"));
              }
            }
            catch(Exception e)
            {
              errors.add("refreshtime", new ActionError("error.user.refreshtime"));
            }

        }

        // An empty error list is turned into null, matching the no-error result described above.
        if( errors.size() == 0 )
          return null;

        return errors;
    }

}
