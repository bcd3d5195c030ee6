/*
 * Carries one import action's detail as a serializable bean: a content id, action id, name, size,
 * CRC and MD5 values and an encryption flag. PackageHistory's detail query sets only the action
 * id, name, size and flag, so there the content id and CRC stay 0 and the MD5 stays empty.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory;

import java.io.Serializable;

public class PackageHistoryTrackingImportValues  implements Serializable
{
	//Serialised object
	private long contentID = 0l;
	private long actionID = 0l;
	private String contentName = "";
	private long contentSize = 0l;
	private long contentCRC = 0l;
	private String contentMD5 = "";
	/**
	 * True only when the joined package row's IS_ENCRYPTED was exactly 1. Any other value, or no
	 * matching package, gives false.
	 */
	private boolean contentEncryptionStatus = false;
	
	

	public long getContentID() {
		return contentID;
	}

	public void setContentID(long contentID) {
		this.contentID = contentID;
	}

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

	public long getContentSize() {
		return contentSize;
	}

	public void setContentSize(long contentSize) {
		this.contentSize = contentSize;
	}

	public long getContentCRC() {
		return contentCRC;
	}

	public void setContentCRC(long contentCRC) {
		this.contentCRC = contentCRC;
	}

	public String getContentMD5() {
		return contentMD5;
	}

	public void setContentMD5(String contentMD5) {
		this.contentMD5 = contentMD5;
	}

	public boolean isContentEncryptionStatus() {
		return contentEncryptionStatus;
	}

	public void setContentEncryptionStatus(boolean contentEncryptionStatus) {
		this.contentEncryptionStatus = contentEncryptionStatus;
	}

}
