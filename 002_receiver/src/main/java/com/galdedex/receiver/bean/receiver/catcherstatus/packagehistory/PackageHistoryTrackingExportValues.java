/*
 * Carries one export action's detail as a serializable bean: an action id, content name and id,
 * size, CRC and MD5 values, start and end times, a result code, a failure message and an
 * encryption flag. PackageHistory's detail query fills the action id, name, size, encryption flag,
 * both times, result and message from one PACKAGE_TRACK row joined with its PACKAGE row. The
 * content id, CRC and MD5 keep their defaults there.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory;

import java.io.Serializable;
import java.sql.Timestamp;

public class PackageHistoryTrackingExportValues  implements Serializable
{
	//Serialised object
	private long actionID = 0l;
	private String contentName = "";
	private long contentID = 0l;
	private long exportSize = 0l;
	private long exportCRC = 0l;
	private String exportMD5 = "";
	/**
	 * Both times stay null until set. A row read with getTimestamp also leaves a time null when
	 * its column is SQL NULL.
	 */
	private Timestamp exportStartTime = null;
	private Timestamp exportEndTime = null;
	/**
	 * Starts empty, but the detail query copies REASON unchanged and untruncated, so it is null
	 * when that column is null.
	 */
	private String exportFailMsg = "";
	private int exportResult = 0;
	private boolean encryptionStatus = false;
	

	public long getActionID() {
		return actionID;
	}

	public void setActionID(long actionID) {
		this.actionID = actionID;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public long getContentID() {
		return contentID;
	}

	public void setContentID(long contentID) {
		this.contentID = contentID;
	}

	public long getExportSize() {
		return exportSize;
	}

	public void setExportSize(long exportSize) {
		this.exportSize = exportSize;
	}

	public long getExportCRC() {
		return exportCRC;
	}

	public void setExportCRC(long exportCRC) {
		this.exportCRC = exportCRC;
	}

	public String getExportMD5() {
		return exportMD5;
	}

	public void setExportMD5(String exportMD5) {
		this.exportMD5 = exportMD5;
	}

	public Timestamp getExportStartTime() {
		return exportStartTime;
	}

	public void setExportStartTime(Timestamp exportStartTime) {
		this.exportStartTime = exportStartTime;
	}

	public Timestamp getExportEndTime() {
		return exportEndTime;
	}

	public void setExportEndTime(Timestamp exportEndTime) {
		this.exportEndTime = exportEndTime;
	}

	public String getExportFailMsg() {
		return exportFailMsg;
	}

	public void setExportFailMsg(String exportFailMsg) {
		this.exportFailMsg = exportFailMsg;
	}

	public int getExportResult() {
		return exportResult;
	}

	public void setExportResult(int exportResult) {
		this.exportResult = exportResult;
	}

	public boolean isEncryptionStatus() {
		return encryptionStatus;
	}

	public void setEncryptionStatus(boolean encryptionStatus) {
		this.encryptionStatus = encryptionStatus;
	}
	
}
