/*
 * Carries the action field and the two package lists that DeletePackageAction fills for the delete
 * confirmation page, and rejects a first-step request that selects no package.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus;

import com.galdedex.receiver.util.PConstants;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public final class DeletePackageForm extends ActionForm {

    private String actionField = "";

    private Collection deleteSafePackages = null;

    private Collection nonDeleteSafePackages = null;

    public String getActionField() {
        return actionField;
    }

    public void setActionField(String actionField) {
        this.actionField = actionField;
    }

    /**
     * A null field becomes a fresh empty list here, whereas getNonDeleteSafePackages returns null
     * until its setter runs.
     */
    public Collection getDeleteSafePackages() {
        if (deleteSafePackages == null) {
            return new ArrayList();
        } else
            return deleteSafePackages;
    }

    public void setDeleteSafePackages(Collection deleteSafePackages) {

        this.deleteSafePackages = deleteSafePackages;
    }

    public Collection getNonDeleteSafePackages() {
        return nonDeleteSafePackages;
    }

    public void setNonDeleteSafePackages(Collection nonDeleteSafePackages) {

        this.nonDeleteSafePackages = nonDeleteSafePackages;
    }

    /**
     * Nothing is cleared, so the action field and both lists keep whatever values were last set.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {

    }

    /**
     * The "update" confirmation is not checked, so it passes even with nothing selected; when
     * there is no error an empty ActionErrors is returned rather than null.
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();

        if (!getActionField().equals("update")) {
            Collection selectedPackages = PConstants.getSelectedPkgDetails(request);
            if ((selectedPackages == null) || (selectedPackages.size() == 0)) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.manualexport.nopackageselected"));
            }
        }

        return errors;
    }

}
