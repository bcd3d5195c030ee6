/*
 * Struts form bean for the package tracking page: the request binds actionField, packageID and
 * packageVersion. The tracking action then fills in the history records, package name, path and
 * status flag for the view. String defaults keep those getters from returning null before binding,
 * and the records getter substitutes an empty list when none are set.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.PackageTracking;

import com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistoryTrackingValues;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form bean for the Struts package tracking form.
 */

public class PackageTrackingForm extends ActionForm {
  private String actionField = "";
  /**
   * Defaults to "0" when the request carries no packageID; the action uses it as the lookup key.
   */
  private String packageID = "0";
  private String packageName = "";
  private String packageVersion = "";
  /**
   * Set by the action from the package status, and false until then.
   */
  private boolean packageXMLSafe = false;
  private Collection<PackageHistoryTrackingValues> packageHistoryTrackingValues = null;
  private String packagePath = "";

    public PackageTrackingForm() {
    super();
  }

    public String getActionField() {
    return actionField;
  }

    public void setActionField(String actionField) {
    this.actionField = actionField;
  }

    public String getPackageID() {
    return packageID;
  }

    public void setPackageID(String packageID) {
    this.packageID = packageID;
  }
    public String getPackageName() {
    return packageName;
  }

    public void setPackageName(String packageName) {
    this.packageName = packageName;
  }


    public Collection<PackageHistoryTrackingValues> getPackageHistoryTrackingValues()	{
        // A null field yields a fresh empty list that is not stored, so the view can iterate
        // without a null check.
        if (packageHistoryTrackingValues == null) {
            return new ArrayList<PackageHistoryTrackingValues>();
        } else {
            return packageHistoryTrackingValues;
        }
  }
    public void setPackageHistoryTrackingValues( Collection<PackageHistoryTrackingValues> packageHistoryTrackingValues)	{
    this.packageHistoryTrackingValues = packageHistoryTrackingValues;
  }
	
    public boolean isPackageXMLSafe() {
    return packageXMLSafe;
  }

    public void setPackageXMLSafe(boolean packageXMLSafe) {
    this.packageXMLSafe = packageXMLSafe;
  }

    public void reset(ActionMapping mapping, HttpServletRequest request) {


}

    /**
     * Always returns an empty error list, so validation never stops the request.
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    ActionErrors errors = new ActionErrors();

    return errors;
}

    public String getPackageVersion() {
        return packageVersion;
    }
    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }
    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }
}
