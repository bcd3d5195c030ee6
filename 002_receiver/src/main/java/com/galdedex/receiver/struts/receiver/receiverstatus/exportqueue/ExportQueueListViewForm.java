package com.galdedex.receiver.struts.receiver.receiverstatus.exportqueue;

import com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue.ExportQueueValues;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * ActionForm Bean to sort the Export Queue.
 */


public class ExportQueueListViewForm extends ActionForm
{
  private String actionField = "";
  private String sort = ExportQueueAction.sortByPackage;
  private String prevSort = "";
  /**
   * setSortOrder only produces "ascending" or "descending". This initial value is what gets passed
   * until setSortOrder is first called.
   */
  private String sortOrder = "asc";
  /**
   * Stays null until the action sets it from the user's refresh setting.
   */
  private String refresh = null;
  private boolean exportPaused = false;
  private String dependOnPackageNames = "";

  private Collection <ExportQueueValues> exportQItems = null;

  public ExportQueueListViewForm() {
  }

  public String getRefresh() {
    return refresh;
  }
  public void setRefresh(String refresh) {
    this.refresh=refresh;
  }

  public String getActionField()
  {
    return actionField;
  }

  public void setActionField(String actionField)
  {
    this.actionField = actionField;
  }

  public String getSort()
  {
    return sort;
  }

  public void setSort(String sort)
  {
    // Keeps the previous key so setSortOrder can tell whether the same column was chosen twice.
    this.prevSort = this.sort;
    this.sort = sort;
  }

  /**
   * Call this after setSort. Picking the same column again flips the order, and a new column
   * starts ascending. For example, STATUS after PACKAGE_NAME gives ascending, and STATUS again
   * gives descending.
   */
  public void setSortOrder()
  {
    if(prevSort.equals(sort))
      {
        if(sortOrder.equals("ascending") || sortOrder.equals("asc"))
          {
            sortOrder = "descending";
          }
        else
          {
            sortOrder = "ascending";
          }
      }
    else //previous sort is not the current sort
      {
        sortOrder = "ascending";
      }
  }

  public String getSortOrder()
  {
    return sortOrder;
  }

  /**
   * Never returns null. An empty list is returned when nothing has been set.
   */
  public Collection  getExportQueue()
  {
    if (exportQItems == null)
      {
        ArrayList emptyQueueList = new ArrayList();
        return emptyQueueList;
      }
    return exportQItems;
  }

  public void setExportQueue(Collection exportQItems)
  {
    this.exportQItems = exportQItems;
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
   * Performs no validation and returns an <code>ActionErrors</code> object
   * with no recorded error messages.
   *
   * @param mapping The mapping used to select this instance
   * @param request The servlet request we are processing
   */
  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
  {
    ActionErrors errors = new ActionErrors();

    return errors;
  }

 public void setExportPaused(boolean yesno)
 {
   exportPaused = yesno;
 }

 public boolean isExportPaused()
 {
   return exportPaused;
 }

  /**
   * The bean property is named dependendPackageNames, after these accessors and not after the
   * field.
   */
  public String getDependendPackageNames() {
    return dependOnPackageNames;
  }

  public void setDependendPackageNames(String pkgNames) {
    dependOnPackageNames = pkgNames;
  }
}
