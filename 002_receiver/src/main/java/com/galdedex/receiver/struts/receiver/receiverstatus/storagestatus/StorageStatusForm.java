/*
 * Holds the fields of the storage status page in a Struts form bean: search criteria, sort column
 * and order, paging state and display flags. validate checks the start and end dates only when
 * actionField is "search", and clears both dates on any date error. The paging getters derive page
 * numbers from the total row count of the attached StorageStatusValue, from rowsPerPage and from
 * the string currentPage. Each getter falls back to page 1 or to the last page when a value can't
 * be used.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus;

import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatusValue;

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

public final class StorageStatusForm extends ActionForm {

    /**
     * Page size used by getPages; a value of zero makes the division there throw, which getPages
     * turns into a single page.
     */
    private int rowsPerPage=10;
    private int rowsPerLogPage=0;
    private String actionField="";    
    private String sort="receive_time";
    private String sortOrder="asc";
    private String searchField="";
    private String valueField="";
    private String startDate="";
    private String endDate="";
    public StorageStatusValue storageStatusValue = null;
    private Collection statusList = null;
    private String status = "";
    public String prevSort="";
    public String prevSortOrder="";
    /**
     * Kept as the submitted string; getPrevPage and getNextPage parse it with new Long and fall
     * back when it is not a number.
     */
    private String currentPage="1";
    private String refresh = null;
    private String capacity = null;
    private boolean isSearch=false;
    private boolean hideIncoming=false;
    
    
    /**
     * Clears nothing, so every field keeps its current value until a setter changes it.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {  
    }
 
    /**
     * Returns null rather than an empty collection when nothing failed, which Struts treats as
     * passed validation.
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		if("search".equals(actionField))
		{
			// The format is strict, so an out-of-range day or month fails to parse instead of
			// rolling over into a later date.
			SimpleDateFormat sdfInput = new SimpleDateFormat("MM/dd/yyyy");
			sdfInput.setLenient(false);
			Date currentDate = new Date();
			Date sDate=null,eDate=null;
			
			try
			{
				if(startDate.length()>0)
				{
					sDate = sdfInput.parse(startDate);
					
					// A start date later than now is rejected; clearing startDate here also makes
					// the end-date check below skip the order comparison.
					if(sDate.after(currentDate))
					{
						errors.add("startDate", new ActionError("error.startDate.invalid"));//startdate should be before current date
						setStartDate("");
						setEndDate("");
					}
				}
			}
			catch (ParseException e) 
			{
				errors.add("startDate", new ActionError("error.invalid.startdate"));//invalid formate Date,required format is mm/dd/yyyy
				// Clearing startDate matters here: sDate is still null after a failed parse, and
				// the empty startDate keeps the check below from calling eDate.before(null).
				setStartDate("");
				setEndDate("");
			}
			
			try
			{
				if(endDate.length()>0)
				{
					eDate = sdfInput.parse(endDate);
					// The order is compared only while startDate is still non-empty, meaning it
					// parsed and was not in the future; equal dates pass because before is strict.
					if( startDate.length()>0 && eDate.before(sDate) )
					{
						errors.add("endDate", new ActionError("error.endDate.invalid"));//Enddate should be after start date
						setStartDate("");
						setEndDate("");
					}
				}
			} 
			catch (ParseException e){
				errors.add("endDate", new ActionError("error.invalid.enddate"));//invalid formate Date,required format is mm/dd/yyyy
				setStartDate("");
				setEndDate("");
			}
			
		}
		if(errors.isEmpty())
            return null;
        return errors;
    }
    /**
     * Ceiling of total rows over rows per page: 25 rows at 10 per page gives 25/10 = 2, and
     * remainder 5 adds one, so 3 pages; 20 rows give exactly 2 and no rows give 0. Any exception,
     * such as a zero rowsPerPage, yields 1.
     */
    public  long getPages() {
        long pages=1;
        try{
            pages= ((StorageStatusValue)this.getStorageStatusValue()).getTotalRows() / this.getRowsPerPage();
            if(((StorageStatusValue)this.getStorageStatusValue()).getTotalRows() % this.getRowsPerPage() > 0)
                pages+=1;            
        }
        catch(Exception e){
            pages=1;
        }
        return pages;
    }
    
    /**
     * Parses currentPage and steps back one, never below 1: "3" gives 2, while "1" or a non-number
     * gives 1.
     */
    public long getPrevPage() {
        long prevPage=1;
        try{
            int currPage=new Long(this.getCurrentPage()).intValue();
            if (currPage > 1)
               prevPage = (currPage-1);
        }
        catch(Exception e){
            prevPage=1;
        }
        return prevPage;
    }
    
    /**
     * Steps forward one but never past the last page from getPages: with 3 pages, "2" gives 3 and
     * "3" stays 3; a non-numeric currentPage also gives the last page.
     */
    public long getNextPage() {
        long nextPage=this.getPages();
        try{
            long currPage=new Long(this.getCurrentPage()).longValue();
            if (currPage < this.getPages())
               nextPage = (currPage+1);
        }
        catch(Exception e){
            nextPage=this.getPages();
        }
        return nextPage;
    }
    
    public String getActionField() {
        return actionField;
    }
    
    public void setActionField(String actionField) {
        this.actionField = actionField;
    }
    
    public String getStatus() {
        return status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    public String getSort() {
        return sort;
    }
    
    public String getSortOrder() {
        return sortOrder;
    }
    
	
	public String getPrevSort() {
        return prevSort;
    }
	public void setPrevSort(String prevSort) {
        this.prevSort=prevSort;
    }
	public void setSort(String sortValue)
	{
		this.sort=sortValue;
	}
	public String getCapacity() {
        return capacity;
    }
	public void setCapacity(String capacity)
	{
		this.capacity=capacity;
	}

	public String getPrevSortOrder() {
        return prevSortOrder;
    }

	public void setPrevSortOrder(String prevSortOrder) {
        this.prevSortOrder=prevSortOrder;
    }
	public void setSortOrder(String sOrder)
	{
		this.sortOrder=sOrder;
	}
	
	public String getSearchField() {
        return searchField;
    }

	public String getValueField() {
        return valueField;
    }

	public String getStartDate() {
        return startDate;
    }

	public String getEndDate() {
        return endDate;
    }

	public void setSearchField(String searchField) {
        this.searchField=searchField;
    }

	public void setValueField(String valueField) {
        this.valueField=valueField;
    }

	public void setStartDate(String startDate) {
        this.startDate=startDate;
    }
	public void setEndDate(String endDate) {
        this.endDate=endDate;
    }
	
    /**
     * When none is set, a new StorageStatusValue is returned without being stored, so changes made
     * to it are not kept on the form.
     */
    public StorageStatusValue getStorageStatusValue() {
    	if (storageStatusValue == null)
        	return new StorageStatusValue();
    	else
    		return storageStatusValue;
    }
    
    public boolean isSearch()
    {
        return this.isSearch;
    }
    public void setSearch(boolean search)
    {
        this.isSearch=search;
    }
    
    public void setStorageStatusValue(StorageStatusValue storageStatusValue) {
        this.storageStatusValue = storageStatusValue;
    }
    
    /**
     * As with getStorageStatusValue, a fresh empty list is returned but not stored when none is
     * set.
     */
    public Collection getStatusList() {
        if (statusList == null)
        	return new ArrayList();
        else
	        return statusList;
    }
    
    public void setStatusList(Collection statusList) {
        this.statusList = statusList;
    }
    public int getRowsPerPage() {
        return rowsPerPage;
    }
    
    public void setRowsPerPage(int rowsPerPage) {
        this.rowsPerPage = rowsPerPage;
    }

    public int getRowsPerLogPage() {
        return rowsPerLogPage;
    }
    
    public void setRowsPerLogPage(int rowsPerLogPage) {
        this.rowsPerLogPage = rowsPerLogPage;
    }
    
    public String getCurrentPage() {
        return currentPage;
    }
    
    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }
    /**
     * Puts a backslash before each occurrence of escapeChar. After an insert the found character
     * sits at idx+1, so the next search starts at idx+2 to pass it, and idx starts at -2 so the
     * first search starts at 0. With a quote as escapeChar, a'b' becomes a\'b\'. A null str
     * throws.
     */
    public String getEscapeString(String str, char escapeChar)
    {
              int idx = -2;
              while((idx = str.indexOf(escapeChar,idx+2))!=-1) {
              str = str.substring(0,idx) + "\\" + str.substring(idx);
              }
              return str;
     }
    
    public String getRefresh() {
        return refresh;
    }
    
    public boolean isHideIncoming() {
      return hideIncoming;
    }

    public void setHideIncoming(boolean hideIncoming) {
      this.hideIncoming=hideIncoming;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }
         
}
