package com.galdedex.receiver.struts.receiver.receiverstatus.exportqueue;

import com.galdedex.receiver.util.PConstants;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * ActionForm Bean to delete export from the Export Queue.
 */


public final class DeleteExportForm extends ActionForm
{
  private String actionField = "";
  private Collection packages = null;

  public String getActionField()
  {
    return actionField;
  }

  public void setActionField(String actionField)
  {
    this.actionField = actionField;
  }

  /**
   * Never returns null. When nothing has been set, a new empty list is returned and not stored.
   */
  public Collection getPackages()
  {
    if (packages == null)
    {
      return new ArrayList();
    }
    return packages;
  }

  public void setPackages (Collection packages)
  {
    this.packages = packages;
  }

  /**
   * Leaves the form data unchanged.
   *
   * @param mapping The mapping used to select this instance
   * @param request The servlet request we are processing
   */
  public void reset(ActionMapping mapping, HttpServletRequest request)
  {
  }

  /**
   * Validate the properties that have been set from this HTTP request, and
   * return an <code>ActionErrors</code> object that encapsulates any
   * validation errors that have been found.  If no errors are found, the
   * returned <code>ActionErrors</code> object has no recorded error messages.
   *
   * @param mapping The mapping used to select this instance
   * @param request The servlet request we are processing
   */
  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
  {
    ActionErrors errors = new ActionErrors();

    // The selection check is skipped only for "update". Every other action, including an empty
    // one, needs at least one checkbox.
    if (!getActionField().equals("update") )
    {
      Collection selectedPackages = PConstants.getStringParams(request, "checkbox");
      // A null result and an empty one are both reported as nothing selected.
      if (selectedPackages == null || selectedPackages.size() == 0)
      {
        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.nothing.selected"));
      }
    }

    return errors;
  }
} // end class DeleteExportForm
