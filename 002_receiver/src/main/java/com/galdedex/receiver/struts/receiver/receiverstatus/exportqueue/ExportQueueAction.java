/*
 * Reads and clears the requested action from the list form, runs it against the export queue, then
 * reloads the queue into the form and forwards to "success". The actions are delete_selected,
 * delete_all, move_to_top, pause and unpause. An empty or unknown action runs none of them and
 * only reloads the list. Branches that fail either return "failure" with a saved error at once, or
 * add an ActionError and rethrow, so the outer catch saves the collected errors and forwards to
 * "failure".
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.exportqueue;

import com.galdedex.receiver.bean.receiver.PackagesAssociated.PackagesAssociated;
import com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue.ExportQueue;
import com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue.ExportQueueValues;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatus;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatusValues;
import com.galdedex.receiver.bean.receiver.common.CommonBean;
import com.galdedex.receiver.struts.exceptions.InvalidOperationException;
import com.galdedex.receiver.ui.util.CatcherAction;
import com.galdedex.receiver.util.PConstants;

import java.io.IOException;
import java.sql.SQLException;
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
 * This Action Class sorts the packages retrieved from the Export Queue
 * and also handles the actions on selected packages of the Export Queue.
 */


public class ExportQueueAction extends CatcherAction
{
  private final static Logger log = Logger.getLogger(ExportQueueAction.class);

  /**
   * Sort keys for the queue list: the form starts with sortByPackage, and whichever key it holds
   * is passed with its sort order to ExportQueue.getExportQueue at the end of execute.
   */
  public static final String sortByPackage = "PACKAGE_NAME";
  public static final String sortByAttempts = "ATTEMPT_NUMBER";
  public static final String sortByExportType = "EXPORT_TYPE";
  public static final String sortByEarliestTime = "EARLIEST_RETRY_TIME";
  public static final String sortByStatus= "STATUS";

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
      throws IOException, ServletException
  {
    ExportQueueListViewForm exportform = (ExportQueueListViewForm)form;

    //Save the errors in this object
    ActionErrors errors = new ActionErrors();

    String action = exportform.getActionField();
    // Cleared after reading so a reused form instance does not replay the same action on its next
    // submission.
    exportform.setActionField("");
    //clear the string for dependent packages
    exportform.setDependendPackageNames("");
    sessionInfo(request);
    String user = request.getUserPrincipal().getName();
    // The refresh value comes from a per-user system setting, looked up by the logged-in
    // principal's name.
    exportform.setRefresh(getSystemSetting_DyanmicRefresh(user));


    try
      {
        ExportQueue exportQ = new ExportQueue();
        CommonBean cBean = CommonBean.getInstance();
        // Taken from CommonBean before any action runs; the pause and unpause branches then
        // overwrite it with the new state.
        exportform.setExportPaused(cBean.isExportPaused());
        // Only checks that something is selected and forwards to "delete"; the queue itself is not
        // changed in this branch.
        if ("delete_selected".equals(action))
          {
            //Get Selected packages from the checkbox
            Collection exportQIds = PConstants.getSelectedIds(request, "checkbox");
            if (exportQIds != null && !exportQIds.isEmpty()) {
              return (mapping.findForward("delete"));
            }
            else {
              errors.add("package_not_selected", new ActionError("error.nothing.selected"));
              //Save the errors collected in this object so that they can be displayed
              saveErrors(request, errors);
              return mapping.findForward("failure");
            }
          }
        else if ("delete_all".equals(action))
          {
            try
              {
                log.info("Action Request: DELETE ALL the rows from export queue");
                // A SQLException here adds an error and is rethrown, so the outer catch saves it
                // and skips the reload.
                exportQ.removeAll();
              }
            catch (SQLException e)
              {
                errors.add("error_export_remove_all", new ActionError("error.sqlexception"));
                throw e;
              }
          }
        else if ("move_to_top".equals(action))
          {
            try
              {
                //Get Selected packages from the checkbox
                Collection  exportQIds = PConstants.getSelectedIds(request,"checkbox");
                // Exactly one selected package is required: none and more than one each fail with
                // their own message.
                if (exportQIds == null || exportQIds.isEmpty())
                  {
                    errors.add("package_not_selected", new ActionError("error.nothing.selected"));
                    //Save the errors collected in this object so that they can be displayed
                    saveErrors(request, errors);
                    return mapping.findForward("failure");
                  }
                //user can select movetotop only for one package
                if (exportQIds.size() > 1)
                  {
                    errors.add("more_than_one_selected", new ActionError("error.more.than.one.selected"));
                    //Save the errors collected in this object so that they can be displayed
                    saveErrors(request, errors);
                    return mapping.findForward("failure");
                  }
                Iterator iter = exportQIds.iterator();
                // getSelectedIds yields Long values here; they are narrowed to int for the queue
                // lookup.
                Integer exportQId = new Integer(((Long)iter.next()).intValue());

                ExportQueueValues exVal = exportQ.getExportQueue(exportQId);
                // Only rows that are in the queue, waiting to retry, or paused may be moved; any
                // other status fails before moveToTop is called.
                if (!(exVal.getStatus().equals(PConstants.EXPORT_IN_QUEUE)
                        || exVal.getStatus().equals(PConstants.EXPORT_RETRY_IN_QUEUE)
                        || exVal.getStatus().equals(PConstants.EXPORT_PAUSED)))
                  {
                    errors.add("not_in_queue_retry_pause", new ActionError("not.in.queue.retry.pause"));
                    saveErrors(request, errors);
                    return mapping.findForward("failure");

                  }

                // collect the names of the dependon packages of the selected package
                // that have not been exported yet
                boolean exportDependencyON = CommonBean.getInstance().isExportDependencyON();
                // With export dependency on, the names of depend-on packages not yet exported are
                // collected for display; they never block the move.
                if (exportDependencyON)
                  {
                    String packageId = exVal.getPackageId();
                    String packageVersion = exVal.getPackageVersion();
                    StorageStatus ss = StorageStatus.getInstance();
                    StorageStatusValues storageStatusValues = ss.getStorageStatus(packageId, packageVersion);
                    // A value of 1 marks a package that has associated packages; for any other
                    // value no names are collected.
                    if (storageStatusValues.getPackageAssociated() == 1)
                      {
                        // Get singleton PackagesAssociated instance.
                        PackagesAssociated pkgAssc = PackagesAssociated.getInstance();
                        // get all of the packages this package depends on, that have not been exported
                        Collection collPkgAssc = pkgAssc.getNonExportedDependOnPackages(packageId, packageVersion);
                        Iterator iterAssc = collPkgAssc.iterator();
                        // Now iterate through this collection of StorageStatusValues objects to retrieve the
                        // packages.
                        StringBuffer dependOnPackageNames = new StringBuffer();
                        while (iterAssc.hasNext())
                          {
                            StorageStatusValues depPkg = (StorageStatusValues)iterAssc.next();
                            String pkgName = depPkg.getPackageName();
                            // A separator is added only when another name follows, so A, B and C
                            // become "A, B, C" with no trailing comma.
                            if (iterAssc.hasNext())
                              {
                                pkgName += ", ";
                              }
                             dependOnPackageNames.append(pkgName);
                          }
                        exportform.setDependendPackageNames(dependOnPackageNames.toString());
                      }

                  }
                log.info("Action Request: MOVE TO TOP with export id:"+exportQId);
                // Runs after the dependency lookup, so the names collected above are shown
                // together with the moved row.
                exportQ.moveToTop(exportQId);
              }
            catch (SQLException e)
              {
                errors.add("error_sql_exception", new ActionError("error.sqlexception"));
                throw e;
              }
            catch (InvalidOperationException e)
              {
                errors.add("error_invalid_operation_exception", new ActionError("error.invalidoperation"));
                throw e;
              }
          }
        else if ("pause".equals(action))
          {
            try {
              log.info("Action Request: PAUSE export");
              exportQ.pauseExport();
              // The flag is updated only after pauseExport returns normally.
              exportform.setExportPaused(true);
            }
            catch (Exception e)
              {
                // Rethrown with no ActionError added, so the failure page gets an empty error set.
                throw e;
              }
          }
        else if ("unpause".equals(action))
          {
            try
              {
                log.info("Action Request: UNPAUSE export");
                exportQ.unPauseExport();
                exportform.setExportPaused(false);
              }
            catch (SQLException e)
              {
                errors.add("error_sqlexception", new ActionError("error.sqlexception"));
                throw e;
              }
          }
        // Reached by every action that did not return early, so the list always reflects the
        // changes made above.
        exportform.setExportQueue(exportQ.getExportQueue(exportform.getSort(), exportform.getSortOrder()));
      }
    catch(Exception e)
      { //Catches all other exceptions
        // Catches the rethrown exceptions as well as any thrown elsewhere, and saves whatever
        // errors were collected before them.
        log.error(e.getMessage(), e);
        //Save the errors collected in this object so that they can be displayed
        saveErrors(request, errors);
        return mapping.findForward("failure");
      }
    return mapping.findForward("success");
  }
}
