/*
 * A Struts action behind the storage status page that works out which packages to show for the
 * requested action, asks StorageStatus for one page of them, and puts the result, storage capacity
 * and a filtered status list into StorageStatusForm. execute() resets its per-request fields,
 * clears the form's action field and then dispatches on it. Each branch may set the hide flag,
 * reset the paging, flip the sort order through getSortValues() or turn the form's search inputs
 * into query values through getSearchFields(). Those helpers share state with execute() through
 * instance fields, which is why execute() is synchronized. USB and DVD import actions forward
 * early after a drive check.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus;

import com.galdedex.receiver.bean.receiver.Settings.SettingsManager;
import com.galdedex.receiver.bean.receiver.Settings.SettingsValues;
import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.bean.receiver.UserAdministrator.UserAdministrator;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.DVDImport;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatus;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatusValue;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.USBImport;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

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

/*
 * Retrieves storageStatusValue object containing storage information and sets it in the form 
 */

public final class StorageStatusAction extends CatcherAction {
	/* Define different actions supported by the action class */

	public static final String actionSort = "sort";
	/**
	 * Each value is compared with the form's action field in execute(), and any value not listed
	 * falls into the branch that resets to the defaults.
	 */
	public static final String actionSearch = "search";
	public static final String actionDefault = "default";
	public static final String actionHideIncoming = "hideIncomingPackages";
	public static final String actionUnHideIncoming = "unHideIncomingPackages";
	public static final String actionPage = "actionPage";
    public static final String actionUSBImport = "USBImport";
    public static final String actionDVDImport = "DVDImport";
	public static final String actionField = "actionField";
	public static final String dateField = "date";
	// Define Declarations
	private String packageName = null;
	/**
	 * Reset to -1 on every request and changed only when a status search is in effect.
	 */
	private int status;
	private int prevStatus;
	private String product = "";
	public String sortBy = "";
	public String sort = "";
	public String sortOrder = "";
	/**
	 * Holds the current request's form so that getSortValues() and getSearchFields() can reach it
	 * without a parameter.
	 */
	private StorageStatusForm sform = null;
	private String searchField = null;
	private String valueField = null;
	private String startDate = "";
	private String endDate = "";
	

	private static final Logger log = Logger.getLogger(StorageStatusAction.class);
    
	/**
	 * One action instance serves every request and keeps per-request values in fields, so
	 * synchronizing stops two requests from overwriting each other's filters.
	 */
	public synchronized ActionForward execute(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response)
				throws ServletException {
				int usbExists = 0;
				int dvdExists = 0;
				ActionErrors errors = new ActionErrors();
				
				sform = (StorageStatusForm) form;
				packageName = "";
				status = -1;
				product ="";
				startDate = "";
				endDate = "";
				String action = sform.getActionField();
				// Cleared before anything else, so a later submission that sets no action gets the
				// default branch instead of repeating this one.
				sform.setActionField("");
	
				// Remove session attribute if cancelled
				if (isCancelled(request)) {
				// Cancelling only drops the mapped session attribute, and the page is still built
				// below.
				if (mapping.getAttribute() != null) {
					HttpSession session = request.getSession();
					session.removeAttribute(mapping.getAttribute());
				}
			}

				// Get DynamicRefresh Value
  			sform.setRefresh(getSystemSetting_DyanmicRefresh(request.getUserPrincipal().getName()));

			// Failures here are only logged, so the page still renders.
			try{
				sessionInfo(request);
			}catch(Exception e){
				log.error(null, e);
			}

			try{
				catcherInfo(request);
			}catch(Exception e){
				log.error(null, e);
			}


			//set the right search fields /sort/hide/unhide etc. to supply to the backend depending upon the action being performed.
			if (StorageStatusAction.actionHideIncoming.equals(action)) {
				// Hiding is kept on the form, so it holds for later paging, sorting and refresh
				// until unhidden.
				log.debug("StorageStatusAction: Hide Incoming Packages");
				sform.setHideIncoming(true);
			} 
			else if (StorageStatusAction.actionUnHideIncoming.equals(action)) {
				sform.setHideIncoming(false);
			} 
			else if (StorageStatusAction.actionUSBImport.equals(action)) {
				log.debug("StorageStatusAction: Action is USB Import");
				
				//checkUSBExists method call +++, 
				USBImport usbImport = USBImport.getInstance();
				// Return code 1 means the drive is not available and 2 gives a null-drive error.
				// Any other code forwards to the import page.
				usbExists = usbImport.checkUSBExists();
				if(usbExists == 1){
					errors.add("USB not available",
							new ActionError("error.USBdrive.notavailable"));
					saveErrors(request, errors);
					return mapping.findForward("failure");
				}
				else if(usbExists == 2){
					errors.add("DVD null",
							new ActionError("error.USBdrive.null"));
					saveErrors(request, errors);
					return mapping.findForward("failure");
				}
				else{
					log.debug("StorageStatusAction: Validate that USB exists. Forwarding to the USB Export Page");
					return mapping.findForward("usbimport");
				}
			}
			else if (StorageStatusAction.actionDVDImport.equals(action)) {
				log.debug("StorageStatusAction: Action is DVD Import");
				
				//checkDVDExists method call +++
				DVDImport dImport = DVDImport.getInstance();
				// Uses the same return codes as the USB check: 1 and 2 are errors and anything
				// else forwards.
				dvdExists = dImport.checkDVDExists();
				if(dvdExists == 1){
					errors.add("DVD not available",
							new ActionError("error.dvddrive.notavailable"));
					saveErrors(request, errors);
					return mapping.findForward("failure");
				}
				else if(dvdExists == 2){
					errors.add("DVD null",
							new ActionError("error.dvddrive.null"));
					saveErrors(request, errors);
					return mapping.findForward("failure");
				}
				else{
					log.debug("StorageStatusAction: Validate that DVD exists. Forwarding to the DVD Export Page");
					return mapping.findForward("dvdimport");
				}
			}
			else if (StorageStatusAction.actionSort.equals(action)) {
				// A new sort starts again at page 1, and an active search is re-applied first so
				// the sort does not drop the filter.
				sform.setCurrentPage("1");
				if(sform.isSearch()){
				    getSearchFields();
				}
				getSortValues();
			} else if (StorageStatusAction.actionPage.equals(action)) {
				//if a search was set for this page before then get those values as well.
				if(sform.isSearch()){
				    // Paging keeps the current page number and re-applies the stored search.
				    // Without a search, the filters keep the empty values set at the start.
				    getSearchFields();
				}
				
			}else if (StorageStatusAction.actionSearch.equals(action)) {
				// Set search Flag in the FormBean as true
				sform.setSearch(true);
				// The status from this submission is stored in prevStatus.
				searchField = sform.getSearchField();
				if(searchField.equals("status")){
					prevStatus =  new Long(sform.getStatus()).intValue();
				}
				valueField = sform.getValueField();					

				// A new search always starts at page 1.
				sform.setCurrentPage("1");
				getSearchFields();

			} else if (StorageStatusAction.actionDefault.equals(action)) {
		
				// Puts the paging, search, sort column and order back to their defaults:
				// receive_time, newest first. The hide flag is left as it was.
				sform.setCurrentPage("1");
				sform.setSearch(false);
				// Set the default Search fields also
				sform.setSort("receive_time");
				sform.setPrevSort(sform.getSort());
				sform.setSortOrder("desc");
				sform.setPrevSortOrder(sform.getSortOrder()); //default is desc
				sform.setSearchField("");
				sform.setValueField("");
				sform.setStartDate("");
				sform.setEndDate("");
				getSearchFields();
			
				
			} else if ("refresh".equals(action)) {
				// Refresh keeps the page and sort, and re-applies the search only if one is
				// active.
				if(sform.isSearch()){
				    getSearchFields();
				}
				
			} else {	
				// Same defaults as the "default" action. It is used for no action and for unknown
				// ones.
				sform.setCurrentPage("1");
				sform.setSearch(false);
				// Set the default Search fields also
				sform.setSort("receive_time");
				sform.setPrevSort(sform.getSort());
				sform.setSortOrder("desc");
				sform.setPrevSortOrder(sform.getSortOrder()); //default is desc
				sform.setSearchField("");
				sform.setValueField("");
				sform.setStartDate("");
				sform.setEndDate("");
					
				getSearchFields();
					
				
			}
			// Null here only comes from getSearchFields() failing to parse a date.
			if (startDate == null || endDate == null) {
				return mapping.findForward("failure");
			}
			try {
				UserAdministrator ua = UserAdministrator.getInstance();
				User user = ua.getUser(request.getUserPrincipal().getName());
				// The page size comes from the logged-in user's settings. A page number that is
				// not numeric throws and is caught below as "failure".
				int rowsPerPage = (new Long(user.getRowsPerPage())).intValue();
				int page = (new Long(sform.getCurrentPage())).intValue();
				// A 1-based first row, so page 3 with 20 rows per page starts at row 41.
				int rowStart = ((page - 1) * rowsPerPage) + 1;
				if (sort == null) {
					sortBy = "receive_time";
				} else {
					sortBy = sform.getSort();
				}
				sortOrder = sform.getSortOrder();
				StorageStatus st = StorageStatus.getInstance();
				boolean hideIncoming = sform.isHideIncoming();
		
				// Filters that were not searched keep their reset values: an empty name, empty
				// product, status -1 and empty dates.
				StorageStatusValue storageStatusValue = st.getStorageStatus(packageName, status,product,startDate, endDate,sortBy, sortOrder, rowStart, rowsPerPage, hideIncoming);
								
				sform.setStorageStatusValue(storageStatusValue);

				sform.setCapacity(st.getStorageAvailable());
				
				SettingsManager settingsManager = SettingsManager.getInstance();
				Collection statusList = settingsManager.getLookup("PACKAGE_STATUS");
				
				//dont show status 2, 11, 12
				Collection modifiedList = new ArrayList();
				// Status values 2, 11 and 12 are left out of the list the page offers. A value
				// that is not an integer throws NumberFormatException and gives "failure".
				Iterator iter = statusList.iterator();
				while(iter.hasNext()){
					SettingsValues val = (SettingsValues)iter.next();
					boolean addtolist = true;
					if ((Integer.valueOf(val.getVariableValue()) ).intValue() == 2){
						addtolist = false;
					}
                    if ((Integer.valueOf(val.getVariableValue())).intValue() == 11){
                        addtolist = false;
                    }
                    if ((Integer.valueOf(val.getVariableValue())).intValue() == 12){
                        addtolist = false;
                    }	
				    if (addtolist){
				    	modifiedList.add(val);
				    }
				}
				sform.setStatusList(modifiedList);
				sform.setRowsPerPage(rowsPerPage);
				// The same page size is used for both the package rows and the log rows.
				sform.setRowsPerLogPage(rowsPerPage);
				return mapping.findForward("success");
			} catch (Exception e) {
				log.error(null, e);
				return mapping.findForward("failure");
			}
		
		}
		/**
		 * Clicking the same column again flips its order, so asc becomes desc and desc becomes
		 * asc. A new column always starts ascending.
		 */
		private void getSortValues(){
			/* Get Sort and Sort order */
			sortOrder = sform.getSortOrder();
			if (sform.prevSort.equals(sform.getSort())) {
			if ((sform.prevSortOrder.equals("asc"))) {
				sform.setSortOrder("desc");
			} else {
				sform.setSortOrder("asc");
			}
		} else {
			sform.setSortOrder("asc");
		}
		// Saves the resulting column and order so the next sort click is compared against this
		// one.
		sform.setPrevSort(sform.getSort());
		sform.setPrevSortOrder(sform.getSortOrder());
		
	}

	private void getSearchFields(){
			
			searchField = sform.getSearchField();
			
						
			// An empty date means no bound. Otherwise MM/dd/yyyy input is rewritten as yyyy-MM-dd
			// for the backend.
			if(sform.getStartDate().length()!=0){			
				SimpleDateFormat sdfInput = new SimpleDateFormat("MM/dd/yyyy");
				Date sDate = null;
				try {
					sDate = sdfInput.parse(sform.getStartDate());
				} catch (ParseException e) {
					log.error(null, e);
					// Setting null and returning stops the name, status and product filters from
					// being applied and makes execute() forward to "failure".
					startDate = null;
					return;
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				startDate = formatter.format(sDate);
		    }
			
			if(sform.getEndDate().length()!=0){
				SimpleDateFormat sdfInput = new SimpleDateFormat("MM/dd/yyyy");
				Date eDate = null;
				Calendar cal = Calendar.getInstance();
				try {
					eDate = sdfInput.parse(sform.getEndDate());
					cal.setTime(eDate);			
					// The end date moves forward one day, and a month or year rollover is handled
					// by Calendar. This lets an exclusive upper bound still take in the whole
					// chosen end day.
					cal.add(Calendar.DATE, 1);
				} catch (ParseException e) {
					log.error(null, e);
					endDate = null;
					return;
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				endDate = formatter.format(cal.getTime());
			}
				
			valueField = sform.getValueField();
			// Only the one filter named by searchField is set, and an unknown field name sets
			// none.
			if (searchField.equals("packageName")) {
				if(valueField.lastIndexOf('*') != -1){
					// Every '*' becomes '%', so "news*" is passed on as "news%". Text without '*'
					// is passed on unchanged.
					packageName = valueField.replace('*','%');
				}
				else{
					packageName = valueField;
				}
			} else if (searchField.equals("status")) {
			
				// The status filter comes from the form's status input, not from valueField.
				status = new Long(sform.getStatus()).intValue();
				
			} else if (searchField.equals("product")) {
				if(valueField.lastIndexOf('*') != -1){
					product = valueField.replace('*','%');
				}
				else{
					product = valueField;
				}				
			}

		
	}
	
    //get the current date
	public static String getCurrentDate(){
			// Uses the same MM/dd/yyyy pattern that getSearchFields() parses, in the server's
			// default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy"); 
			Date currentDate = new Date();
			String dateString = formatter.format(currentDate);
			return dateString;
				
	}
	
		
}
