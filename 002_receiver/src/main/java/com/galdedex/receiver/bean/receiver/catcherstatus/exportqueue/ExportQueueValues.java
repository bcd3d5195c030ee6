/*
 * Holds one export queue entry as a serializable bean: a package reference by id, name and
 * version, its schedule, last update and earliest retry times, an attempt count, status, export
 * type, optional start and end dates and an export location name. The no-argument constructor
 * keeps the field defaults, and setters then replace them one at a time. The thirteen-argument
 * constructor assigns every field at once. No method checks or derives a value, and each getter
 * returns the stored reference unchanged.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.exportqueue;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

public class ExportQueueValues implements Serializable 
{
	/**
	 * The id, status and export type start at -1 and the attempt count at 0, so a bean from the
	 * no-argument constructor returns no null here until a setter or the full constructor stores
	 * one.
	 */
	private Integer exportQId = new Integer(-1);
	private String packageId = null;
	private String packageName = "";
	/**
	 * Each of the three initialized timestamps takes the clock reading when the bean is built.
	 * startDate, endDate, packageId, packageVersion and exportLocationName start as null instead.
	 */
	private Timestamp scheduleTime = new Timestamp (new Date().getTime());
	private Timestamp lastUpdateTime = new Timestamp (new Date().getTime());
	private Integer attemptNumber = new Integer(0);
	private Timestamp earliestRetryTime = new Timestamp (new Date().getTime());
	private Integer status = new Integer(-1);
	private Integer exportType = new Integer(-1);
	private Timestamp startDate = null;
	private Timestamp endDate = null;
	private String packageVersion = null;
	private String exportLocationName; 
	
	public ExportQueueValues() {}
	
	/**
	 * Replaces every default with the arguments in order, nulls included, so a null passed here is
	 * what the getter later returns. The last parameter is stored as exportLocationName.
	 */
	public ExportQueueValues(Integer exportQId, 
							String packageId,
							String packageName,
							Timestamp scheduleTime,
							Timestamp lastUpdateTime,
							Integer attemptNumber,
							Timestamp earliestRetryTime,
							Integer status,
							Integer exportType,
							Timestamp startDate, 
							Timestamp endDate,
							String packageVersion,
							String _exportLocationName)
	{
		this.exportQId = exportQId;
		this.packageId = packageId;
		this.packageName = packageName;
		this.scheduleTime = scheduleTime;
		this.lastUpdateTime = lastUpdateTime;
		this.attemptNumber = attemptNumber;
		this.earliestRetryTime = earliestRetryTime;
		this.status = status;
		this.exportType = exportType;
		this.startDate = startDate;
		this.endDate = endDate;
		this.packageVersion = packageVersion;
		this.exportLocationName = _exportLocationName;
	}
	
	public Integer getExportQId() {
		return exportQId;
	}
	
	public void setExportQId(Integer exportQId) {
		this.exportQId = exportQId;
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
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public Timestamp getScheduleTime() {
		return scheduleTime;
	}
	
	public void setScheduleTime(Timestamp scheduleTime) {
		this.scheduleTime = scheduleTime;
	}
	
	public Timestamp getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	public void setLastUpdateTime(Timestamp lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	public Integer getAttemptNumber() {
		return attemptNumber;
	}
	
	public void setAttemptNumber(Integer attemptNumber) {
		this.attemptNumber = attemptNumber;
	}
	
	public Timestamp getEarliestRetryTime() {
		return earliestRetryTime;
	}
	
	public void setEarliestRetryTime(Timestamp earliestRetryTime) {
		this.earliestRetryTime = earliestRetryTime;
	}
	
	public Integer getStatus() {
		return status;
	}
	
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	public Integer getExportType() {
		return exportType;
	}
	
	public void setExportType(Integer exportType) {
		this.exportType = exportType;
	}
	
	public Timestamp getStartDate() {
		return startDate;
	}
	
	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}
	
	public Timestamp getEndDate() {
		return endDate;
	}
	
	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}
	
	public String getPackageVersion() {
		return packageVersion;
	}
	
	public void setPackageVersion(String packageVersion) {
		this.packageVersion = packageVersion;
	}
	
	public String getExportLocationName() {
		return exportLocationName;
	}
	
	public void setExportLocationName(String exportLocationName) {
		this.exportLocationName = exportLocationName;
	}	
}
