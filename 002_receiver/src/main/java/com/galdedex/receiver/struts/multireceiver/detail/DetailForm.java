/*
 * Struts form bean holding two strings for the detail page: DetailAction writes the
 * stylesheet-rendered status output into xsl before forwarding to "success", where the view reads
 * it back. Both fields start as empty strings, so the getters never return null unless a caller
 * sets null. reset does nothing, and validate always returns an empty ActionErrors, so this form
 * never rejects a request.
 */
package com.galdedex.receiver.struts.multireceiver.detail;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class DetailForm extends ActionForm {

    // ------------------------------------------------------------------------
    // Private objects
    // ------------------------------------------------------------------------

    private static final Category log =
            Category.getInstance(DetailForm.class.getName());

    private String actionField = "";
    private String xsl = "";

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    public String getActionField() {
        return actionField;
    }
    
    public void setActionField(String action) {
        actionField = action;
    }
    
    public String getXsl() {
        return xsl;
    }
    
    public void setXsl(String xslValue) {
        xsl = xslValue;
    }
    // ------------------------------------------------------------------------
    // Overridden methods
    // ------------------------------------------------------------------------

    public void reset(ActionMapping mapping, HttpServletRequest request) {


    }


    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {

        ActionErrors errors = new ActionErrors();

        return errors;

    }

}
