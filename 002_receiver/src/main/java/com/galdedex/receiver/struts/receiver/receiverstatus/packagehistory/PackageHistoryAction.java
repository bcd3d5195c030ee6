/*
 * Handles each Package History request: it reads and clears the command in the form's action
 * field, then picks the filter, date-range and sort values for that command and stores them in
 * instance fields. Except for export, it then asks PackageHistory for one page of rows. It puts
 * those rows, the page size and a filtered status lookup list on the form and forwards to
 * "success". Export writes the rows already on the form as tab-separated text and completes the
 * response itself. The filter fields are shared by every request, so execute is synchronized and
 * resets them before getSearchFields or getSortValues writes them.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.packagehistory;

import com.galdedex.receiver.bean.receiver.Settings.SettingsManager;
import com.galdedex.receiver.bean.receiver.Settings.SettingsValues;
import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.bean.receiver.UserAdministrator.UserAdministrator;
import com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistory;
import com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistoryValue;
import com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistoryValues;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.PrintWriter;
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

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * An <code>Action</code> that creates a Package History.
 */

public final class PackageHistoryAction extends CatcherAction {

	
	/**
	 * Command values compared with the form's action field in execute.
	 */
	public static final String actionSort = "sort";
	public static final String actionSearch = "search";
	public static final String actionDefault = "default";
	public static final String actionExport = "export";
	public static final String actionField = "actionField";
	public static final String actionPage = "actionPage";
	public static final String dateField = "date";
	/**
	 * Per-request filter state, reset at the top of execute; status -1 stays unless a status
	 * search sets it.
	 */
	private String packageName = null;
	private int status; 	
	private String product = "";
	public String sortBy = "";
	public String sort = "";
	public String sortOrder = "";	
	String searchField = null;
	String valueField = null;
	String startDate = "";
	String endDate = "";
	PackageHistoryForm pform = null;
	ActionErrors errors = new ActionErrors();
	private static final Logger log = Logger.getLogger(PackageHistoryAction.class);	
    	
	/**
	 * Includes the time of day, so the default end bound is the current moment rather than
	 * midnight.
	 */
	public static String getCurrentDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Get the date today.
		Date currentDate = new Date();

		// Using DateFormat format method we can create a string
		// representation of a date with the defined format.
		return formatter.format(currentDate);
	}

	/**
	 * Process the specified HTTP request, and create the corresponding HTTP
	 * response (or forward to another web component that will create it).
	 * Return an <code>ActionForward</code> instance describing where and how
	 * control should be forwarded, or <code>null</code> if the response has
	 * already been completed.
	 * 
	 * @param mapping
	 *            The ActionMapping used to select this instance
	 * @param form
	 *            The ActionForm bean for this request (if any)
	 * @param request
	 *            The HTTP request we are processing
	 * @param response
	 *            The HTTP response we are creating
	 */
	public synchronized ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		
		// These fields outlive a request, so each call clears the previous request's filters
		// first; sortBy, sort and sortOrder are not cleared here.
		pform = (PackageHistoryForm) form;	
		packageName = "";
		status = -1;
		product = "";
		startDate = "";
		endDate = "";
		String action = pform.getActionField();
		// Clearing the command means a later submit that sends no command falls to the final else
		// branch.
		pform.setActionField("");
		
		log.debug("Action:" + action);
		sessionInfo(request);

		if (actionSort.equals(action)) {
			pform.setCurrentPage("1");
			// While a search is active, re-sorting keeps its filters; otherwise it uses the
			// default window of today and the 29 days before it.
			if (pform.isSearch()) {
				getSearchFields();
			} else {
				SimpleDateFormat dateformatter = new SimpleDateFormat(
						"yyyy-MM-dd");
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				cal.add(Calendar.DATE, -29);
				startDate = dateformatter.format(cal.getTime());
				endDate = getCurrentDate();
			}
			// Flips the form's order; the query later reads the flipped value from the form.
			getSortValues();

		} else if (actionSearch.equals(action)) {
			// Marks the search as active so later sort and page requests apply the same filters
			// again.
			pform.setSearch(true);
			pform.setCurrentPage("1");
			getSearchFields();
		} else if (actionDefault.equals(action)) {
			pform.setCurrentPage("1");
			pform.setSearch(false);
			SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.DATE, -29);
			startDate = dateformatter.format(cal.getTime());
			endDate = getCurrentDate();
			sortBy = "receive_time";
			// Setting prev to match makes the next click on the receive_time column flip desc to
			// asc in getSortValues.
			pform.setSort(sortBy);
			pform.setPrevSort(pform.getSort());
			pform.setSortOrder ("desc");
			pform.setPrevSortOrder(pform.getSortOrder());
			pform.setSearchField("");
			pform.setValueField("");
			pform.setStartDate("");
			pform.setEndDate("");
			// With every form field blank, no branch in getSearchFields matches, so the 30-day
			// defaults set above stay in place.
			getSearchFields();
		} else if (actionExport.equals(action)) {
			// Writes the rows stored on the form by the last query without running a new one.
			// Returning null tells Struts the response is already written.
			try {				
				PrintWriter pw = response.getWriter();
				response.setContentType("application/vnd.ms-excel");
				response.setHeader("Content-Disposition",
						"attachment; filename=export.xls");
				Collection pkgHistory = pform.getPackageHistoryValue()
						.getPackageHistoryValues();
				Iterator pkgIterator = pkgHistory.iterator();
				String pkgName = "";
				String pkgStatus = "";
				String pkgType = "";
				String rTime = "";
				long pkgSize = 0;
				int encryption = 0;
				pw.println("Package\tProduct\tEncryption\tStatus\tContent Size\tArrival Date");
				
				while (pkgIterator.hasNext()) {
					PackageHistoryValues pkgValues = (PackageHistoryValues) pkgIterator
							.next();
					pkgName = pkgValues.getPackageName();
					pkgStatus = pkgValues.getPackageStatus();
					pkgType = pkgValues.getPackageType();				
					rTime = pkgValues.getReceiveTime();
					pkgSize = pkgValues.getPackageSize();
					encryption = pkgValues.getEncryptionStatus();
					// An encryption status of 1 prints "Encrypted"; any other value prints
					// "UnEncrypted".
					pw.println(pkgName + "\t" + pkgType + "\t" + (encryption == 1 ?"Encrypted":"UnEncrypted") +  "\t"
							 + pkgStatus + "\t" + pkgSize + "\t" + rTime);
				}
				pw.close();
				return null;
			} catch (Exception e) {
				log.error(e);
				return (mapping.findForward("failure"));
			}
		} else if (actionPage.equals(action)) {
			// Keeps the form's current page and sort; only the filters are rebuilt.
			if (!pform.isSearch()) {
				SimpleDateFormat dateformatter = new SimpleDateFormat(
						"yyyy-MM-dd");
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				cal.add(Calendar.DATE, -29);
				startDate = dateformatter.format(cal.getTime());
				endDate = getCurrentDate();
			} else {
				getSearchFields();
			}
		} else {
			// Same reset as the default command, except isSearch keeps its previous value.
			pform.setCurrentPage("1");
			SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.DATE, -29);
			startDate = dateformatter.format(cal.getTime());
			endDate = getCurrentDate();
			sortBy = "receive_time";
			pform.setSort(sortBy);
			pform.setPrevSort(pform.getSort());
			pform.setSortOrder("desc");
			pform.setPrevSortOrder(pform.getSortOrder());
			pform.setSearchField("");
			pform.setValueField("");
			pform.setStartDate("");
			pform.setEndDate("");
			getSearchFields();
		}

		try {
			log.debug("startDate == " + startDate);
			log.debug("endDate == " + endDate);
			UserAdministrator ua = UserAdministrator.getInstance();
			// The logged-in user's principal name selects the rows-per-page setting.
			User user = ua.getUser(request.getUserPrincipal().getName());
			int rowsPerLogPage = new Long(user.getRowsPerLogPage()).intValue();

			// A current page that is not numeric throws here and ends in the failure forward.
			int page = new Long(pform.getCurrentPage()).intValue();
			// rowStart counts from 1: page 3 with 10 rows per page gives 21.
			int rowStart = (page - 1) * rowsPerLogPage + 1;
			// sort only changes in getSortValues, which copies it from the form, so in practice
			// sortBy comes from the form.
			if (sort == null) {
				sortBy = "receive_time";
			} else {
				sortBy = pform.getSort();
			}
			sortOrder = pform.getSortOrder();

			PackageHistory ph = PackageHistory.getInstance();
			PackageHistoryValue packageHistoryValue = ph.getPackageHistory(
					packageName, status, product, startDate, endDate, sortBy,
					sortOrder, rowStart, rowsPerLogPage);
			pform.setPackageHistoryValue(packageHistoryValue);

			SettingsManager settingsManager = SettingsManager.getInstance();
			Collection historyList = settingsManager
					.getLookup("PACKAGE_STATUS");
			Collection modifiedList = new ArrayList();
			Iterator iter = historyList.iterator();
			while (iter.hasNext()) {
				SettingsValues val = (SettingsValues) iter.next();
				boolean addtolist = true;
				// Lookup entries with value 2 or 11 are left out of the status list. A non-numeric
				// value throws and leads to failure.
				if (Integer.valueOf(val.getVariableValue()).intValue() == 2) {
					addtolist = false;
				}
				
				if(Integer.valueOf(val.getVariableValue()).intValue() == 11) {
					addtolist = false;
				}
				
				if (addtolist) {
					modifiedList.add(val);
				}
			}

			pform.setHistoryList(modifiedList);
			// The form needs the page size to work out its page count and next page.
			pform.setRowsPerLogPage(rowsPerLogPage);

			return (mapping.findForward("success"));
		} catch (Exception e) {
			log.error(null, e);
			return (mapping.findForward("failure"));
		}



	}

    /**
     * Turns MM/dd/yyyy form dates into yyyy-MM-dd. A blank or unparsable date leaves the field as
     * execute set it: "" on search paths, or the 30-day default.
     */
    private void getSearchFields() {
		searchField = pform.getSearchField();
		valueField = pform.getValueField();
		if (pform.getStartDate().length() != 0) {
			SimpleDateFormat sdfInput = new SimpleDateFormat("MM/dd/yyyy");
			Date sDate = null;
			try {
				sDate = sdfInput.parse(pform.getStartDate());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				startDate = formatter.format(sDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (pform.getEndDate().length() != 0) {
			SimpleDateFormat sdfInput = new SimpleDateFormat("MM/dd/yyyy");
			Date eDate = null;
			Calendar cal = Calendar.getInstance();
			try {
				eDate = sdfInput.parse(pform.getEndDate());
				cal.setTime(eDate);
				// Moves the end bound forward one day, so an end of the 31st becomes the 1st of
				// the next month.
				cal.add(Calendar.DATE, 1);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				endDate = formatter.format(cal.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Only the selected field is filtered; the other two keep their reset values.
		if (searchField.equals("packageName")) {
			if (valueField.lastIndexOf('*') != -1) {
				// Turns user '*' into '%', so "pkg*" becomes "pkg%".
				packageName = valueField.replace('*', '%');
			} else {
				packageName = valueField;
			}
		} else if (searchField.equals("status")) {
			// The status filter comes from the form's status property, not from valueField.
			status = new Long(pform.getStatus()).intValue();
		} else if (searchField.equals("product")) {
			if (valueField.lastIndexOf('*') != -1) {
				product = valueField.replace('*', '%');
			} else {
				product = valueField;
			}
		}

	}    


    /**
     * Records the pre-toggle sort, then sets the form's order: the same column as last time flips
     * asc and desc, and a new column starts at asc. Example: prev receive_time/desc, then clicking
     * receive_time gives asc.
     */
    private void getSortValues() {
		sort = pform.getSort();
		sortOrder = pform.getSortOrder();
		if (pform.prevSort.equals(pform.getSort())) {
			if (pform.prevSortOrder.equals("asc")) {
				pform.setSortOrder("desc");
			} else {
				pform.setSortOrder("asc");
			}
		} else {
			pform.setSortOrder("asc");
		}

		// Saving the new values as prev lets the next click on the same column flip again.
		pform.setPrevSort(pform.getSort());
		pform.setPrevSortOrder(pform.getSortOrder());

	}   
    


}
