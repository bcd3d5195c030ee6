/*
 * Serializable bean for one entry in a package's action history. It holds the numeric action code,
 * the start and end times as strings, a result code, a message and export details. getActionString
 * turns the action code into a label. getTypeString uses the same action code to pick a per-action
 * private mapper that turns the type code into a label, so the type label only makes sense once
 * action has been set.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory;

import com.galdedex.receiver.struts.receiver.receiverstatus.PackageTracking.PackageTrackingAction;

import java.io.Serializable;

import org.apache.log4j.Category;

public class PackageHistoryTrackingValues implements Serializable {
	
	private long actionID  = 0; 
	/**
	 * Codes 0 to 4 match the labels in getActionString; any other value reads as "None".
	 */
	private long action = 0;  // catch, import, export, delete, removed from queue
	private String packageID  = ""; 
	private String actionStart = null; 
	private String actionEnd = null; 
	/**
	 * What a type code means depends on action, so the same number gives different labels; see
	 * getTypeString.
	 */
	private long type = 0;  // auto, manual // delete
	private long actionResult  = 0; 
	private String actionMsg  = ""; 
	
	// export
	private String exportType = null;
	private String exportLocation = null;
	/**
	 * Unlike most String fields here, this starts as null, so the getter returns null until it is
	 * set.
	 */
	private String exportLocationName;
	
	/**
	 * The logger is named after PackageTrackingAction, so debug output from this bean shows up
	 * under that category.
	 */
	private static final Category log = Category.getInstance(PackageTrackingAction.class.getName());
	
	/**
	 * Catch codes: 1 is Auto and 2 is Manual; 0 and every other value return null.
	 */
	private String getCatchActionType(long actionType) {
		
		String result = null;
		
		if (actionType == 1) { 
			result = "Auto";
		}
		else if (actionType == 2) { 
			result = "Manual";
		}
		
		return result;
	}
	
	/**
	 * Import uses 0 for Manual, unlike catch; the raw code is logged at debug level before
	 * mapping, and unmatched codes return null.
	 */
	private String getImportActionType(long actionType) {
		
		String result = null;
		
		log.debug("PackageHistoryTrackingValues: actionType= " + actionType);
		
		if (actionType == 1) { 
			result = "Auto";
		}
		else if (actionType == 0){ 
			result = "Manual";
		}
		
		return result;
	} 

	/**
	 * Same numbering as import: 1 is Auto, 0 is Manual, and anything else returns null.
	 */
	private String getExportActionType(long actionType) {
		
		String result = null;
		
		if (actionType == 1) { 
			result = "Auto";
		}
		else if (actionType == 0) { 
			result = "Manual";
		}
		
		return result;
	}
	
	/**
	 * Delete codes 1 to 8 give reason labels; any other value returns an empty string rather than
	 * null.
	 */
	private String getDeleteActionType(long actionType) {
		
		String result = null;
		
		if (actionType == 1) { 
			result = "Auto Export";
		}
		else if (actionType == 2) { 
			result = "No Space";
		}
		else if (actionType == 3) { 
			result = "Forced" ;
		}
		else if (actionType == 4) { 
			result = "Manual";
		}
		else if (actionType == 5) { 
			result = "Import Failure";
		}
		else if (actionType == 6) { 
			result = "Export";
		}
		else if (actionType == 7) { 
			result = "Invalid Package";
		}
		else if (actionType == 8) { 
			result = "Package";
		}
		else result = "";
		
		return result;
	}
	
	/**
	 * 0 is Manual and 1 is Auto; other values return an empty string.
	 */
	private String getRemoveFromQueueActionType(long actionType) {
		
		String result = null;
		
		if (actionType == 0) { 
			result = "Manual";
		}
		else if (actionType == 1) { 
			result = "Auto";
		}
		else result = "";
		
		return result;
	}
	
	public long getActionID() {
		return actionID;
	}
	
	public void setActionID(long actionID) {
		this.actionID = actionID;
	}

	public long getAction() {
		return action;
	}
	
	public String getActionString() {
		
		String result = "";
		
		if (action == 0) 
			result = "Catch";
		else if (action == 1) 
			result = "Import";
		else if (action == 2) 
			result = "Export";
		else if (action == 3) 
			result = "Delete";
		else if (action == 4) 
			result = "Removed from Queue";
		else result = "None";
		
		return result; 
	}
	
	public void setAction(long action) {
		this.action = action;
	}
	
	public String getPackageID() {
		return packageID;
	}
	
	public void setPackageID(String packageID) {
		this.packageID = packageID;
	}
	
	public String getActionStart() {
		return actionStart;
	}
	
	public void setActionStart(String actionStart) {
		this.actionStart = actionStart;
	}
	
	public String getActionEnd() {
		return actionEnd;
	}
	
	public void setActionEnd(String actionEnd) {
		this.actionEnd = actionEnd;
	}
	
	public long getType() {
		return type;
	}
	
	public void setType(long type) {
		this.type = type;
	}
	
	/**
	 * For example, action 3 with type 2 gives "No Space", while action 0 with type 0 gives null
	 * because the catch mapper has no 0 case; an unknown action appends "None" to the empty
	 * string.
	 */
	public String getTypeString() {
		
		String result = "";
		
		if (action == 0) 
			result = getCatchActionType(type);
		else if (action == 1) 
			result = getImportActionType(type);
		else if (action == 2) 
			result = getExportActionType(type);
		else if (action == 3) 
			result = getDeleteActionType(type);
		else if (action == 4) 
			result = getRemoveFromQueueActionType(type);
		else result += "None";
		
		return result; 
	}
	
	public long getActionResult() {
		return actionResult;
	}
	
	public void setActionResult(long actionResult) {
		this.actionResult = actionResult;
	}
	
	public String getActionMsg() {
		return actionMsg;
	}
	
	public void setActionMsg(String actionMsg) {
		this.actionMsg = actionMsg;
	}
	
	public String getExportType() {
		return exportType;
	}
	
	public void setExportType(String exportType) {
		this.exportType = exportType;
	}
	
	public String getExportLocation() {
		return exportLocation;
	}
	
	public void setExportLocation(String exportLocation) {
		this.exportLocation = exportLocation;
	}

	public String getExportLocationName() {
		return exportLocationName;
	}

	public void setExportLocationName(String exportLocationName) {
		this.exportLocationName = exportLocationName;
	}
}
