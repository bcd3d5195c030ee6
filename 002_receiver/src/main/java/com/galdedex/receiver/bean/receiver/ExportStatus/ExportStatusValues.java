/*
 * Holds one package's row for the export status view: hex ID, version, name, type, VOD flag,
 * received date, its pending exports and its latest export history.
 * ExportStatus.getExportStatusPackage fills it field by field through the setters. The fields
 * start as empty strings, 0 and empty lists, so a field that is never set reads as empty rather
 * than null. setPendingExports keeps the list it is given, which in ExportStatus is the list held
 * in the queue map, so a change to one shows in the other; setExportHistory can receive null when
 * the history query fails.
 */
package com.galdedex.receiver.bean.receiver.ExportStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExportStatusValues implements Serializable {
	private static final long serialVersionUID = -1916248298295172217L;
	//fields
	public String packageId   		= "";
	public String packageVersion   	= "";
    public String packageName 		= "";
    public String packageType 		= "";
    public int isVod 				= 0;
    private String exportLocId      = "";
    public String exportPkgRowId    = "";
    private String receivedTime     ="";
    private List<PendingExport> pendingExports = new ArrayList<PendingExport>();
    private ArrayList<ExportStatusHistory> exportHistory = new ArrayList<ExportStatusHistory>();
    
	public ExportStatusValues() {
	}
	public String getPackageId() {
		return packageId;
	}
	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String pName) {
		this.packageName = pName;
	}
	public String getPackageType() {
		return packageType;
	}
	public void setPackageType(String pType) {
		this.packageType = pType;
	}
	public int getIsVod() {
		return isVod;
	}
	public void setIsVod(int isVod) {
		this.isVod = isVod;
	}
	public String getExportLocId() {
		return exportLocId;
	}
	public void setExportLocId(String exportLocId) {
		this.exportLocId = exportLocId;
	}
	public String getExportPkgRowId() {
		return exportPkgRowId;
	}
	public void setExportPkgRowId(String exportPkgRowId) {
		this.exportPkgRowId = exportPkgRowId;
	}
	public String getPackageVersion() {
		return packageVersion;
	}
	public void setPackageVersion(String packageVersion) {
		this.packageVersion = packageVersion;
	}
	public List<PendingExport> getPendingExports() {
		return pendingExports;
	}
	public void setPendingExports(List<PendingExport> pendingExports) {
		this.pendingExports = pendingExports;
	}
	public ArrayList<ExportStatusHistory> getExportHistory() {
		return exportHistory;
	}
	public void setExportHistory(ArrayList<ExportStatusHistory> exportHistory) {
		this.exportHistory = exportHistory;
	}
	public String getReceivedTime() {
		return receivedTime;
	}
	public void setReceivedTime(String receivedTime) {
		this.receivedTime = receivedTime;
	}
	
}
