/*
 * Holds the user list page state across requests. This covers the submitted command, the current
 * and previous sort column and order (which UserViewAction compares to flip the order), the
 * logged-in user's id and admin flag, the listed users, and the users picked for deletion.
 * validate never reports errors and reset changes nothing, so submitted values simply overwrite
 * the fields.
 */
package com.galdedex.receiver.struts.receiver.user;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public final class UserViewForm extends ActionForm {

    private static final Category log = Category.getInstance(UserViewForm.class.getName());
    private String actionField = "";
    /**
     * These defaults give a list sorted by LOGIN ascending on first load.
     */
    private String sort = "LOGIN";
    private String sortOrder = "asc";

    /**
     * Empty previous values never equal a named column, so the first sort click on a column starts
     * at asc.
     */
    private String prevSort = "";
    private String prevSortOrder = "";

    /**
     * Stays -1 until the action sets the logged-in user's id.
     */
    private int userID = -1;
    private boolean admin = false;

    private Collection userModels = null;
    private Collection deleteUserModel = null;  /*User*/

    public String getActionField() {
        return actionField;
    }

    public void setActionField(String actionField) {
        this.actionField = actionField;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getPrevSort() {
        return prevSort;
    }

    public void setPrevSort(String prevSort) {
        this.prevSort =  prevSort;
    }

    public String getPrevSortOrder() {
        return prevSortOrder;
    }

    public void setPrevSortOrder(String prevSortOrder) {
        this.prevSortOrder =  prevSortOrder;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID =  userID;
    }

    public boolean getAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin =  admin;
    }

    /**
     * The getter is named getUsersModels while the setter is setUserModels, so the readable bean
     * property is usersModels. When the field is null, a fresh empty list is returned.
     */
    public Collection getUsersModels() {
        if (userModels == null) {
            return new ArrayList();
        }

        return userModels;
    }

    public void setUserModels(Collection userModels) {
        this.userModels = userModels;
    }

    /**
     * Returns an empty list when confirmdelete has not run, so a delete request without it removes
     * nobody.
     */
    public Collection getDeleteUserModel() {
        if (deleteUserModel == null) {
            return new ArrayList();
        }

        return deleteUserModel;
    }

    public void setDeleteUserModel(Collection deleteUserModel) {
        this.deleteUserModel = deleteUserModel;
    }
    
      public String getSortOrder()
    {
        return sortOrder;
    }
    
    public void setSortOrder(String sortOrder)
    {
        this.sortOrder = sortOrder;
    }
    
    /**
     * The empty reset keeps every field from the previous request, including the delete list and
     * the sort state.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
    }

    /**
     * An empty ActionErrors is treated by Struts as passing.
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();

        return errors;
    }
}
