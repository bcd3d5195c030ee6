package com.galdedex.receiver.struts.receiver.receiverstatus.exportqueue;

import com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue.ExportQueue;
import com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue.ExportQueueValues;
import com.galdedex.receiver.struts.exceptions.ExportInProgressException;
import com.galdedex.receiver.struts.exceptions.FinderException;
import com.galdedex.receiver.ui.util.CatcherAction;
import com.galdedex.receiver.util.PConstants;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handles removal of packages from the Export Queue.
 */


public final class DeleteExportAction extends CatcherAction
{
  private static final Logger log = Logger.getLogger(DeleteExportAction.class);
  /**
   * Process the specified HTTP request and return an <code>ActionForward</code>
   * instance describing where control should be forwarded.
   *
   * @param mapping  The ActionMapping used to select this instance
   * @param form  The Optional ActionForm bean for this request (if any)
   * @param request    The HTTP request we are processing
   * @param response  The HTTP response we are creating
   *
   * @exception  java.io.IOException  if an unrecoverable I/O Error occurs
   * @exception  javax.servlet.ServletException if a servlet exception occurs
   */
  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
      throws IOException, ServletException
  {
    //Save the errors in this object
    ActionErrors errors = new ActionErrors();

    DeleteExportForm dpform = (DeleteExportForm) form;
    String action = dpform.getActionField();
    // Cleared right after reading, so if this form instance is reused, a later submission that
    // does not set the field is not treated as another delete.
    dpform.setActionField("");
    Collection selectedPackages = PConstants.getStringParams(request, "checkbox");
    Iterator iter = null;
    try
    {
      if ("delete".equals(action)) {
        iter = selectedPackages.iterator();
        ExportQueue eq = new ExportQueue();
        ExportQueueValues val = null;
        boolean inProgressErrorOccured = false;
        boolean finderErrorOccured = false;
        while (iter.hasNext())
        {
          // Reset each pass so a not-found message never uses the previous package's name.
          val = null;
          // Checkbox values must be decimal integers. A bad value throws outside the inner try and
          // ends in the outer failure forward. Rows removed before it stay removed.
          Integer exportQId = new Integer((String) iter.next());
          log.info("Action Request: DELETE SELECTED from export queue with export id:"+exportQId);
          try
          {
            // Read before removal so the package name is still available for the not-found
            // message. If this lookup is what fails, val stays null and no per-package message is
            // added.
            val = eq.getExportQueue(exportQId);
            eq.removeSelectedRow(exportQId, 0);
          }
          catch (SQLException sqe)
          {
            errors.add("sql_exception", new ActionError("error.sqlexception"));
            // An SQL error stops the loop. The remaining ids are not attempted, and the outer
            // catch saves the sql_exception message.
            throw sqe;
          }
          catch (FinderException fe)
          {
            finderErrorOccured = true;
            log.error("Package Not Found", fe);
            if (val != null) {
              errors.add("package_not_found", new ActionError("error.dynamic.message", val.getPackageName() + " package not found"));
            }
          }
          catch (ExportInProgressException pe)
          {
            inProgressErrorOccured = true;
            log.error("Export is in Progress", pe);
            errors.add("export_in_progress", new ActionError("error.in.progress", pe.getMessage()));
          }
        } // end while iter.hasNext()
        // Success only when every id went through without a finder or in-progress error. An empty
        // selection also counts as success.
        if (!(inProgressErrorOccured || finderErrorOccured)) {
          return mapping.findForward("success");
        }
        //else some packages could not be deleted. Notify user about this.
        else {
          // The summary line is added only for in-progress failures. Not-found failures rely on
          // the per-package messages.
          if (inProgressErrorOccured)
          {
            errors.add("error_not_deleted_from_export", new ActionError("error.not.deleted.from.export"));
          }
          saveErrors(request, errors);
          return mapping.findForward("failure");
        }
      }
      else
      { //if (!delete)
        //Just display the confirmation page for the selected packages
        ExportQueue eq = new ExportQueue();
        Collection exportQueueValuesColl = new ArrayList();
        Integer exportId = null;
        ExportQueueValues value = null;
        if (selectedPackages.size() > 0)
        { //packages were selected
          iter = selectedPackages.iterator();
          while (iter.hasNext())
          {
            value = null;
            // Ids that cannot be loaded are logged and left out, so the confirmation page may list
            // fewer packages than were checked.
            exportId = new Integer((String)iter.next());
            try
            {
              value = eq.getExportQueue(exportId);
            }
            catch (SQLException sqe)
            {
              log.error("Exception while getting the values for export with id:"+exportId);
            }
            catch (FinderException fe)
            {
              log.error("Could not find the object for export id:"+exportId);
            }
            if (value != null)
            {
              exportQueueValuesColl.add(value);
            }
          }
        } // end packages.size>0
        dpform.setPackages(exportQueueValuesColl);
        return mapping.findForward("delete");
      } // end if/else (!delete)
    }
    catch (Exception e)
    { //Catches all other exceptions
      // For exceptions that added no message, such as a bad id, the failure page gets an empty
      // error list.
      log.error(null, e);
      //Save the errors collected in this object so that they can be displayed
      saveErrors(request, errors);
      return mapping.findForward("failure");
    }
  }
}
