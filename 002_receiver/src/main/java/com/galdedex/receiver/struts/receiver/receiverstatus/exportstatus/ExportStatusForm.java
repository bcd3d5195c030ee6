/*
 * Holds the export status page's inputs (action code, selected package, queue entry and export
 * location, name filter, sort choice, current page) and the outputs the action fills in (status
 * rows, location lists, capacity, page sizes). It also derives paging numbers from the loaded
 * total row count. The action reads and writes it on each request, and the public prevSort and
 * prevSortOrder fields are how it remembers the last sort to toggle direction.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.exportstatus;

import com.galdedex.receiver.bean.receiver.ExportStatus.ExportLocation;
import com.galdedex.receiver.bean.receiver.ExportStatus.ExportStatusValue;
import com.galdedex.receiver.bean.receiver.ExportStatus.ExportStatusValues;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class ExportStatusForm extends ActionForm
{
    /**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = 32603429347770493L;
	/**
	 * These defaults apply only until the action copies the user's own page sizes into the form.
	 */
	private int rowsPerPage = 10;
	private int rowsForHistory = 100;
    private String currentPage = "1";
	private String refresh = "";
	private String actionField = "";
    private ArrayList<ExportStatusValues> packageList = new ArrayList<ExportStatusValues>();
    /**
     * Stays null until the action loads a page; getPages needs it for the total row count.
     */
    private ExportStatusValue esValue = null;
    private ArrayList<ExportLocation> exportLocationsList = new ArrayList<ExportLocation>();
    private ArrayList<ExportLocation> adiExpLocList = new ArrayList<ExportLocation>();
    private String sortOrder = "asc";    
    private String sort = "receive_time";
    private String exportLoc="";
    private String exportPkgId="";
    private String exportPkgVer="";
    private String exportQueueId="";
    private String exportPkgRowId="";
    /**
     * Null until the action sets the storage available value.
     */
    private String capacity = null;
    private boolean isSearch = false;
    private String pkgNameFilter="";
    /**
     * Read directly by the action to decide whether a sort click flips direction; they start
     * empty, so the first sort request always sorts ascending.
     */
    public String prevSort = "";
    public String prevSortOrder = "";



      /**
       * The body is empty, so every field keeps its current value.
       */
      public void reset(ActionMapping mapping, HttpServletRequest request)
    {
    	  
    }

	/**
	 * The error list is created empty and never filled, so this always returns null and validation
	 * never blocks a request.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		ActionErrors errors = new ActionErrors();

		if (errors.isEmpty())
		{
			return null;
		}
		return errors;
	}
		
    public String getCurrentPage()
    {
        return currentPage;
    }

    public void setCurrentPage(String currentPage)
    {
        this.currentPage = currentPage;
    }

	public String getRefresh()
	{
		return refresh;
	}
	
	public void setRefresh(String refresh) 
	{
		this.refresh= refresh;
	}
	
	public String getExportLoc()
	{
		return exportLoc;
	}
	
	public void setExportLoc(String exportLoc) 
	{
		this.exportLoc= exportLoc;
	}
	
	public String getExportPkgId()
	{
		return exportPkgId;
	}
	
	public void setExportPkgId(String exportPkgId) 
	{
		this.exportPkgId= exportPkgId;
	}
	
	public String getExportPkgVer()
	{
		return exportPkgVer;
	}
	
	public void setExportPkgVer(String exportPkgVer) 
	{
		this.exportPkgVer = exportPkgVer;
	}
	
	public String getExportQueueId()
	{
		return exportQueueId;
	}
	
	public void setExportQueueId(String exportQueueId) 
	{
		this.exportQueueId= exportQueueId;
	}
	
	public String getExportPkgRowId()
	{
		return exportPkgRowId;
	}
	
	public void setExportPkgRowId(String exportPkgRowId) 
	{
		this.exportPkgRowId= exportPkgRowId;
	}
	
	public String getCapacity()
	{
		return capacity;
	}
	
	public void setCapacity(String capacity) 
	{
		this.capacity = capacity;
	}
	
    public boolean isSearch()
    {
        return isSearch;
    }

    public void setSearch(boolean isSearch)
    {
        this.isSearch = isSearch;
    }
	
	
	 public String getActionField()
	    {
	        return actionField;
	    }

	    public void setActionField(String actionField)
	    {
	        this.actionField = actionField;
	    }	    
	
    
    public String getPkgNameFilter()
    {
        return pkgNameFilter;
    }

    public void setPkgNameFilter(String pkgNameFilter)
    {
        this.pkgNameFilter = pkgNameFilter;
    }
    
	public ArrayList<ExportStatusValues> getPackageList()
	{
		return packageList;
	}

	public void setPackageList(ArrayList<ExportStatusValues> plist)
	{
		packageList = plist;
	}
	
	public ArrayList<ExportLocation> getAdiExpLocList()
	{
		return adiExpLocList;
	}
	
	public void setAdiExpLocList(ArrayList<ExportLocation> adiExpLocList)
	{
		this.adiExpLocList = adiExpLocList;
	}	
	
	public ArrayList<ExportLocation> getExportLocationsList()
	{
		return exportLocationsList;
	}
	
	public void setExportLocationsList(ArrayList<ExportLocation> exportLocationsList)
	{
		this.exportLocationsList = exportLocationsList;
	}
	
	public ExportStatusValue getEsValue()
	{
		return this.esValue;
	}

	public void setEsValue(ExportStatusValue esValue)
	{
		this.esValue = esValue;
	}
   public int getRowsPerPage()
   {
     return rowsPerPage;
   }

   public void setRowsPerPage(int rowsPerPage)
   {
    this.rowsPerPage = rowsPerPage;
   }
   
    /**
     * The page count rounds up: 25 total rows at 10 per page gives 2 full pages plus 1 for the
     * remainder, so 3. Zero rows gives 0, which is raised to 1 so the page always shows at least
     * one page.
     */
    public long getPages()
    {
        long pages = 1;
        
        try
        {
            pages = ((getEsValue().getTotalRows()/getRowsPerPage()));
            
            //  add one more page for any remainder row that could not be
            //  included in a full page
            
            if ( (getEsValue().getTotalRows()%getRowsPerPage()) > 0)
            {
                pages = pages + 1;
            }
            
            if (pages == 0)
            {
                pages = 1;
            }
            
            
        }
        catch (Exception e)
        {
            // Any exception, such as a null esValue, prints its message to standard output and
            // falls back to a single page.
            System.out.println(e.getMessage());
            pages = 1;
        }

        return pages;
    }

    /**
     * Steps back one page but never below 1: "3" gives 2, "1" stays 1, and a non-numeric current
     * page gives 1.
     */
    public long getPrevPage()
    {
        long prevPage = 1;
        
        try
        {
            int currPage = new Long(getCurrentPage()).intValue();
        
            if ( currPage > 1 )
            {
                prevPage = currPage - 1;
            }
            
        }
        catch (Exception e)
        {
            prevPage = 1;
        }
        
        return prevPage;
    }

    /**
     * Steps forward one page but never past the last: current 2 of 3 gives 3, current 3 of 3 stays
     * 3, and a non-numeric current page gives the last page.
     */
    public long getNextPage()
    {
        long nextPage = getPages();
        
        try
        {
            long currPage = new Long(getCurrentPage()).longValue();
        
            if ( currPage < getPages() )
            {
                nextPage = currPage + 1;
            }
            
        }
        catch (Exception e)
        {
            nextPage = getPages();
        }
        
        return nextPage;

    }

    

    public String getSortOrder()
    {
    	return sortOrder;
    }
    
    public void setSortOrder(String sortOrder)
    {
    	this.sortOrder= sortOrder;
    }
    
    public String getSort()
    {
    	return sort;
    }
    
    public void setSort(String sort)
    {
    	this.sort =sort;
    }
    public String getPrevSort()
    {
    	return prevSort;
    }
    
    public void setPrevSort(String prevSort)
    {
    	this.prevSort =prevSort;
    }
    
    public String getPrevSortOrder()
    {
    	return prevSortOrder;
    }
    
    public void setPrevSortOrder(String prevSortOrder)
    {
    	this.prevSortOrder =prevSortOrder;
    }
    /**
     * Set by the action from the user's export status page setting; nothing else in this class
     * reads it.
     */
    public int getRowsForHistory() {
		return rowsForHistory;
	}
	public void setRowsForHistory(int rowsForHistory) {
		this.rowsForHistory = rowsForHistory;
	}
}
