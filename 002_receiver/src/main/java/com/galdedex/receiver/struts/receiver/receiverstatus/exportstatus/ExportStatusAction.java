/*
 * Serves the export status page. It reads an action code from the form and does the matching queue
 * operation: add a package to the export queue, remove a queue entry, or move one to the top.
 * Other codes only adjust the search, paging or sort state the form carries between requests. Any
 * failed operation records an ActionError and forwards to "failure". Otherwise control reaches the
 * shared load step, which fetches one page of export status rows, the export locations and the
 * storage capacity into the form and forwards to "success".
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.exportstatus;

import com.galdedex.receiver.bean.receiver.ExportStatus.ExportLocation;
import com.galdedex.receiver.bean.receiver.ExportStatus.ExportStatus;
import com.galdedex.receiver.bean.receiver.ExportStatus.ExportStatusValue;
import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.bean.receiver.UserAdministrator.UserAdministrator;
import com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue.ExportQueue;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatus;
import com.galdedex.receiver.struts.exceptions.ExportInProgressException;
import com.galdedex.receiver.struts.exceptions.ExportInQueueException;
import com.galdedex.receiver.struts.exceptions.FinderException;
import com.galdedex.receiver.struts.exceptions.InvalidOperationException;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExportStatusAction extends CatcherAction
{
    /**
     * These are the values the form's actionField can carry; a code matching none of them,
     * including an empty one, falls to the final else branch, which resets paging, search and sort
     * to their defaults.
     */
    public static final String actionSearch 			   = "search";
    public static final String actionCancel                = "default";
    public static final String actionAddToQueue            = "actionExport";
    public static final String actionRefresh               = "refresh";
    public static final String actionPage                  = "actionPage";
    public static final String actionDelete                = "delete";
    public static final String actionSort                  = "sort";
    public static final String actionMoveToTop             = "move_to_top";


    private static final Logger  log                       = Logger.getLogger(ExportStatusAction.class);

    /**
     * Runs one operation chosen by the action code, then always rebuilds the page data in the try
     * block at the end, so even a pure state change such as sort or search ends with a fresh
     * query.
     */
    public ActionForward execute(ActionMapping mapping,
            ActionForm   form,
            HttpServletRequest    request,
            HttpServletResponse   response)
            throws ServletException
    {
        ActionErrors errors = new ActionErrors();
        ExportStatusForm esForm = (ExportStatusForm)form;
        String pkgNameFilter = "";
        String sortBy = "";
        String sort = "";
        String sortOrder = "";
        
        
        // The code is copied to a local before the field is cleared; every branch below tests the
        // local copy.
        String action = esForm.getActionField();
            esForm.setActionField("");
           

            log.info("Action Request: " + action);

            esForm.setActionField("");

            // Cancelling only drops the form's session attribute; execution still continues
            // through the branches and the page load below.
            if (isCancelled(request)) {
                if (mapping.getAttribute() != null) {
                       HttpSession session = request.getSession();
                       session.removeAttribute(mapping.getAttribute());
                }
            }
            
           // This call sits outside any try block, so an exception here, including a null
           // principal, propagates out of execute instead of forwarding to "failure".
           esForm.setRefresh( getSystemSetting_DyanmicRefresh(request.getUserPrincipal().getName()));

            /* let's log our session info */
            sessionInfo(request);

            // Queue operations return "failure" early on error; on success they fall through to
            // reload the page so the new queue state is shown.
            if (actionAddToQueue.equals(action))
            {
                ExportQueue mExport = new ExportQueue();
                String pkgId = esForm.getExportPkgId();
                String pkgVer = esForm.getExportPkgVer();
                
                try
                {
                    
                   
                    // The export location arrives as text; an empty or non-numeric value throws
                    // NumberFormatException and is reported as "Invalid export location".
                    mExport.exportPackage(pkgId, pkgVer, Integer.parseInt(esForm.getExportLoc()));
                   
                }
                
                catch (NumberFormatException nfe)
                {
                    errors.add("export_in_queue", new ActionError("error.in.queue","Invalid export location"));
                    saveErrors(request,errors);
                    return mapping.findForward("failure");
                }
                
                catch (ExportInQueueException eiqe)  
                {
                    errors.add("export_in_queue", new ActionError("error.in.queue",eiqe.getMessage()));
                    saveErrors(request,errors);
                    return mapping.findForward("failure");
                }                   
                catch (ExportInProgressException eipe)
                {
                    errors.add("export_in_progress", new ActionError("error.in.progress",eipe.getMessage()));
                    saveErrors(request,errors);
                    return mapping.findForward("failure");
                }
                
                catch (SQLException e)
                {
                    // Unlike the other failures in this branch, a database error is only logged;
                    // no ActionError is saved for the page.
                    log.error(null,e);
                    return mapping.findForward("failure");
                }

            }
           
            else if (actionDelete.equals(action))
            {
                ExportQueue mExport = new ExportQueue();                 
                // The row is identified by the queue id, not by the package id and location
                // written to the log below.
                String exportQId = esForm.getExportQueueId();                 
                log.info("Action Request: DELETE SELECTED from export queue with export id: " + esForm.getExportPkgId() + " and loc: " + esForm.getExportLoc());
                try
                {                    
                    mExport.removeSelectedRow(Integer.parseInt(exportQId), 0);
                }
                 
                catch (NumberFormatException e)
                {
                    errors.add("export_in_queue", new ActionError("error.in.queue","Invalid export queue Id"));
                    saveErrors(request,errors);
                    return mapping.findForward("failure");
                }
                catch (FinderException e)
                {
                    errors.add("package_not_found", new ActionError("error.dynamic.message",e.getMessage()));
                    saveErrors(request,errors);
                    return mapping.findForward("failure");
                }                
                catch (ExportInProgressException eipe)
                {
                    errors.add("export_in_progress", new ActionError("error.in.progress",eipe.getMessage()));
                    saveErrors(request,errors);
                    return mapping.findForward("failure");
                }
                catch (SQLException e)
                {
                    errors.add("sql_exception", new ActionError("error.sqlexception",e.getMessage()));
                    saveErrors(request,errors);
                    log.error(null,e);
                    return mapping.findForward("failure");
                } 
        }
            else if(actionMoveToTop.equals(action))
            {
                ExportQueue mExport = new ExportQueue(); 
                // A non-numeric queue id is reported like the delete branch; an
                // InvalidOperationException from moveToTop is both shown to the user and logged.
                String exportQId = esForm.getExportQueueId();                 
                log.info("Action Request: Move the package to the top of queue (id:" + esForm.getExportPkgId() + " and loc: " + esForm.getExportLoc() + ")");
                try 
                {
                    mExport.moveToTop(Integer.parseInt(exportQId));                        
                } 
                catch (NumberFormatException e)
                {
                    errors.add("export_in_queue", new ActionError("error.in.queue","Invalid export queue Id"));
                    saveErrors(request,errors);
                    return mapping.findForward("failure");
                }
                catch (InvalidOperationException e)
                {                
                    errors.add("invalid_operation_exception", new ActionError("error.invalidoperation",e.getMessage()));
                    saveErrors(request,errors);
                    log.error(null,e);
                    return mapping.findForward("failure");
                    
                }
                catch (SQLException e)
                {
                    errors.add("sql_exception", new ActionError("error.queue.sqlexception",e.getMessage()));
                    saveErrors(request,errors);
                    log.error(null,e);
                    return mapping.findForward("failure");
                }                
            }
            
            else if(actionPage.equals(action))
            {
                //do nothing
            }
            
            else if (actionSearch.equals(action))
            {
                // A new search restarts at page 1 so the filtered results begin with their first
                // row.
                esForm.setSearch(true);
                esForm.setCurrentPage("1");
            }
            
            else if (actionCancel.equals(action))
            {
                // This branch clears the search and filter and restarts at page 1.
                esForm.setCurrentPage("1");
                esForm.setSearch(false);
                esForm.setPkgNameFilter("");
               
            }
            
            else if (actionRefresh.equals(action))
            {
                
            }
            
            else if (actionSort.equals(action)){
            	
            	// Clicking the same column again flips the order: with prevSort "receive_time",
            	// sort "receive_time" and prevSortOrder "asc", the order becomes "desc"; a
            	// different column always starts at "asc". The chosen values are then stored as
            	// the new previous ones.
            	esForm.setCurrentPage("1");
            	

            	if(esForm.prevSort.equals(esForm.getSort())){
            		
            		if(esForm.prevSortOrder.equals("asc")){
            			esForm.setSortOrder("desc");
            		}
            		else
            			esForm.setSortOrder("asc");
            	}
            	else{
            		esForm.setSortOrder("asc");
            	}
            	esForm.setPrevSort(esForm.getSort());
                esForm.setPrevSortOrder(esForm.getSortOrder());
                
                
            }
            else{
            	
            	// Any unrecognised or empty code shows the first page, unfiltered, sorted by
            	// receive_time descending.
            	esForm.setCurrentPage("1");
            	
            	
            	esForm.setSearch(false);
                esForm.setPkgNameFilter("");
            	sortBy = "receive_time";
            	esForm.setSort(sortBy);
            	esForm.setSortOrder("desc");
            	esForm.setPrevSort(esForm.getSort());

            }
            
                
            
                   
            
            
            
            // The filter is applied only while the search flag is set; otherwise an empty filter
            // is passed to the query.
            if (esForm.isSearch()){
                pkgNameFilter = esForm.getPkgNameFilter();
                //  substitute all stars with percent
                if (pkgNameFilter.lastIndexOf('*') != -1 )
                {
                    // replace swaps every star, not just the last one, so "pkg*v*" becomes
                    // "pkg%v%"; lastIndexOf only checks that at least one star exists.
                    pkgNameFilter = pkgNameFilter.replace('*','%');
                }
            }

            try
            {
                // Page size and history size come from the logged-in user's settings and overwrite
                // the form's built-in defaults.
                UserAdministrator ua = UserAdministrator.getInstance();
                User user = ua.getUser(request.getUserPrincipal().getName());
                int rowsPerPage = new Long(user.getRowsPerPage()).intValue();
                int rowsHistory = new Long(user.getRowsExportStatusPage()).intValue();
                
               

                // A non-numeric currentPage throws here and is handled by the catch at the end,
                // which forwards to "failure".
                int page = new Long(esForm.getCurrentPage()).intValue();
                // The first row is 1-based: with 10 rows per page and page 3, rowStart is 1 + 10 *
                // 2 = 21.
                int rowStart = 1 + rowsPerPage * (page - 1);

                /*
                 *   detect if we are coming from search. If so, we
                 *   will use pkgNameFilter in search sql.
                 *   
                 */
                
                ExportStatus eStatus = ExportStatus.getInstance();
                
                    if(sort == null){
                        sortBy = "receive_time";
                        }else
                    sortBy = esForm.getSort();
                    sortOrder = esForm.getSortOrder(); 
                 
                // The column must start with a letter or underscore and contain only letters,
                // digits, underscores and dots, otherwise receive_time is used; "name desc" fails
                // because of the space. The order must be asc or desc in any case, otherwise asc.
                if (sortBy == null || !sortBy.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
                    sortBy = "receive_time";
                }
                if (!"asc".equalsIgnoreCase(sortOrder) && !"desc".equalsIgnoreCase(sortOrder)) {
                    sortOrder = "asc";
                }
                 
                // The query gets the filter, the first row and the row count, so only one page of
                // rows is returned.
                ExportStatusValue esValue = eStatus.getExportStatusValue(pkgNameFilter, rowStart, rowsPerPage, sortBy, sortOrder);
                
                esForm.setEsValue(esValue);
                esForm.setPackageList(esValue.getExportStatusValues());
                esForm.setRowsPerPage(rowsPerPage);
                esForm.setRowsForHistory(rowsHistory);
                
               
                // Both location lists and the capacity are reloaded on every request, not just
                // after queue changes.
                ArrayList<ExportLocation> expLocList = eStatus.getExportLocationsList();
                esForm.setExportLocationsList(expLocList);
                esForm.setAdiExpLocList(eStatus.getAdiExpLocList());
                esForm.setCapacity(StorageStatus.getInstance().getStorageAvailable());
   
                return mapping.findForward("success");

            }
            catch (Exception e)
            {
                // Any failure in the load step is logged and shown as a generic message under an
                // empty property key.
                log.error(null,e);
                errors.add("", new ActionError("error.dynamic.message",e.getMessage()));
                saveErrors(request, errors);
                return mapping.findForward("failure");
            }
    }
}
