package com.galdedex.receiver.struts.receiver.receiverstatus.packagehistory;

import com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistoryValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form bean for the Package History page.
 */
public final class PackageHistoryForm extends ActionForm {
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
	}
	/**
	 * Check the input values.
	 */
	@Override
	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {

		ActionErrors errors = new ActionErrors();
		if (PackageHistoryAction.actionSearch.equals(actionField)) {
		SimpleDateFormat sdfInput = new SimpleDateFormat("MM/dd/yyyy");
		sdfInput.setLenient(false);
		Date currentDate = new Date();
		Date sDate = null;
		Date eDate = null;
		try{
		if(startDate.length()>0)
		{
			sDate = sdfInput.parse(startDate);
			if(sDate.after(currentDate))
			{
				errors.add("startDate",
						new ActionError("error.startDate.invalid"));
				this.setStartDate("");
				this.setEndDate("");
			}
		} }
		catch (ParseException e) {
			errors.add("startDate", new ActionError("error.invalid.startdate"));
			this.setStartDate("");
			this.setEndDate("");
			}
		try{
		if(endDate.length()>0){
			eDate = sdfInput.parse(endDate);
			
			if((startDate.length()>0) && (eDate.before(sDate)))
			{
				errors.add("endDate",
						new ActionError("error.endDate.invalid"));
				this.setStartDate("");
				this.setEndDate("");
			} } }
		catch (ParseException e) {
			errors.add("endDate", new ActionError("error.invalid.enddate"));
			this.setStartDate("");
			this.setEndDate("");
			}	
		}
		if (errors.isEmpty()) {
			return null;
		}
		return errors;
	}
	
	public long getPages ()
	{
		long pages = 1;
		
		try {
			pages = this.getPackageHistoryValue().getTotalRows() / this.getRowsPerLogPage();
			if (this.getPackageHistoryValue().getTotalRows() % this.getRowsPerLogPage() > 0)
				pages = pages + 1;
			
		} catch (Exception e) {
			pages = 1;
		}
		return pages;
	}
	
	public long getPrevPage ()
	{
		long prevPage = 1;
		try {
			int currPage = new Long(this.getCurrentPage()).intValue(); 
			if (currPage > 1)
				prevPage = currPage - 1;
		} catch (Exception e) {
			prevPage = 1;
		}
		return prevPage;
	}
	
	public long getNextPage ()
	{
		long nextPage = this.getPages();
		try {
			long currPage = new Long(this.getCurrentPage());
			
			if (currPage < this.getPages())
				nextPage = currPage + 1;
		} catch (Exception e) {
			nextPage = this.getPages();
		}
		return nextPage;
	}

	private int rowsPerLogPage = 10;
	private String actionField = "";
	private String sort = "receive_time";
	private String sortOrder = "asc";
	private String searchField = "";
	private String valueField = "";
	private String startDate = "";
	private String endDate = "";
	public PackageHistoryValue packageHistoryValue = null;
	private Collection historyList = null;
	private String status = "";
	public String prevSort = "";
	public String prevSortOrder = "";
	private String currentPage = "1";
	private boolean isSearch = false;

	/**
	 * @return Returns the actionField.
	 */
	public String getActionField() {
		return actionField;
	}

	/**
	 * @param actionField
	 *            The actionField to set.
	 */
	public void setActionField(String actionField) {
		this.actionField = actionField;
	}

	/**
	 * @return Returns the status.
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            The status to set.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return Returns the sort.
	 */
	public String getSort() {
		return sort;
	}

	/**
	 * @return Returns the search.
	 */
	public boolean isSearch() {
		return isSearch;
	}

	/**
	 * @param search
	 *            The search to set.
	 */
	public void setSearch(boolean search) {
		isSearch = search;
	}

	/**
	 * @return Returns the sortOrder.
	 */
	public String getSortOrder() {
		return sortOrder;
	}

	/**
	 * @return Returns the prevSort.
	 */
	public String getPrevSort() {
		return prevSort;
	}

	/**
	 * @param prevSort
	 *            The prevSort to set.
	 */
	public void setPrevSort(String prevSort) {
		this.prevSort = prevSort;
	}

	/**
	 * @param sortValue
	 *            The sort to set.
	 */
	public void setSort(String sortValue) {
		sort = sortValue;
	}

	/**
	 * @return Returns the prevSortOrder.
	 */
	public String getPrevSortOrder() {
		return prevSortOrder;
	}

	/**
	 * @param prevSortOrder
	 *            The prevSortOrder to set.
	 */
	public void setPrevSortOrder(String prevSortOrder) {
		this.prevSortOrder = prevSortOrder;
	}

	/**
	 * @param sOrder
	 *            The sortOrder to set.
	 */
	public void setSortOrder(String sOrder) {
		sortOrder = sOrder;
	}

	/**
	 * @return Returns the searchField.
	 */
	public String getSearchField() {
		return searchField;
	}

	/**
	 * @return Returns the valueField.
	 */
	public String getValueField() {
		return valueField;
	}

	/**
	 * @return Returns the startDate.
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * @return Returns the endDate.
	 */
	public String getEndDate() {
		return endDate;
	}

	/**
	 * @param searchField
	 *            The searchField to set.
	 */
	public void setSearchField(String searchField) {
		this.searchField = searchField;
	}

	/**
	 * @param valueField
	 *            The valueField to set.
	 */
	public void setValueField(String valueField) {
		this.valueField = valueField;
	}

	/**
	 * @param startDate
	 *            The startDate to set.
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * @param endDate
	 *            The endDate to set.
	 */
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * @return Returns the packageHistoryValue.
	 */
	public PackageHistoryValue getPackageHistoryValue() {
		if (packageHistoryValue == null) {
			return new PackageHistoryValue();
		} else {
			return packageHistoryValue;
		}
	}

	/**
	 * @param packageHistoryValue
	 *            The packageHistoryValue to set.
	 */
	public void setPackageHistoryValue(PackageHistoryValue packageHistoryValue) {
		this.packageHistoryValue = packageHistoryValue;
	}

	/**
	 * @return Returns the historyList.
	 */
	public Collection getHistoryList() {
		if (historyList == null) {
			return new ArrayList();
		} else {
			return historyList;
		}
	}

	/**
	 * @param statusList
	 *            The statusList to set.
	 */
	public void setHistoryList(Collection statusList) {
		historyList = statusList;
	}

	/**
	 * @return Returns the rowsPerLogPage.
	 */
	public int getRowsPerLogPage() {
		return rowsPerLogPage;
	}

	/**
	 * This method returns the currentPage.
	 * 
	 * @return currentPage
	 */
	public String getCurrentPage() {
		return currentPage;
	}

	/**
	 * This method sets the currentPage .
	 * 
	 * @param currentPage
	 */
	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * This method escapes each occurrence of a character in the input string
	 * with a backslash.
	 * 
	 * @param str
	 *            String the input
	 * @param escapeChar
	 *            Char
	 * @return string
	 */
	public String getEscapeString(String str, char escapeChar) {

		// Start at -2 so the first search begins at index 0.
		int idx = -2;
		while ((idx = str.indexOf(escapeChar, idx + 2)) != -1) {
			str = str.substring(0, idx) + "\\" + str.substring(idx);
		}

		return str;
	}

	/**
	 * This method sets the rowsPerLogPage .
	 * 
	 * @param rowsPerLogPage
	 */
	public void setRowsPerLogPage(int rowsPerLogPage) {
		this.rowsPerLogPage = rowsPerLogPage;
	}

}
