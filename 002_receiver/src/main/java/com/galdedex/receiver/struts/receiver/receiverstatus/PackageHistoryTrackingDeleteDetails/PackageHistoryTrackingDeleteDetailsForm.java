/*
 * Struts form bean for the delete detail page: the request binds actionField and actionID, and the
 * action fills in the delete values it looked up for the view to read.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.PackageHistoryTrackingDeleteDetails;

import com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistoryTrackingDeleteValues;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class PackageHistoryTrackingDeleteDetailsForm extends ActionForm {
  private String actionField = "";
  /**
   * Defaults to "0" when the request carries no actionID; the action passes it unchanged as the
   * lookup key.
   */
  private String actionID = "0";
  private String deleteID = "0";
  /**
   * Stays null until the action sets it, and remains null when the lookup finds no record.
   */
  private PackageHistoryTrackingDeleteValues phdvalues = null;



    public PackageHistoryTrackingDeleteDetailsForm() {
    super();
  }

    public String getActionField() {
    return actionField;
  }

    public void setActionField(String actionField) {
    this.actionField = actionField;
  }
    public String getActionID() {
    return actionID;
  }

    public void setActionID(String actionID) {
    this.actionID = actionID;
  }

    public PackageHistoryTrackingDeleteValues getPackageHistoryTrackingDeleteValues()	{
    return phdvalues;
  }
    public void setPackageHistoryTrackingDeleteValues(PackageHistoryTrackingDeleteValues phdvalues)	{
    this.phdvalues = phdvalues;
  }


    public void reset(ActionMapping mapping, HttpServletRequest request) {


}

    /**
     * Returns an empty error list, so Struts never stops the request on validation.
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    ActionErrors errors = new ActionErrors();

    return errors;
}  
        
}
