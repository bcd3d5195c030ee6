/*
 * Carries one delete action's detail as a serializable bean: an action id, a delete id, two meta
 * version strings and a message. PackageHistory's detail query stores a track row's TYPE column as
 * deleteID and its REASON as deleteMsg, and leaves both version strings empty.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory;

import java.io.Serializable;

public class PackageHistoryTrackingDeleteValues  implements Serializable
{
	//Serialised object
	private long actionID = 0l;
	private long deleteID = 0l;
	private String packageMetaVersion = "";
	private String systemMetaVersion = "";
	/**
	 * Starts empty, but is set to REASON as read, so it is null when that column is null.
	 */
	private String deleteMsg = "";
	

	public long getActionID() {
		return actionID;
	}

	public void setActionID(long actionID) {
		this.actionID = actionID;
	}

	public long getDeleteID() {
		return deleteID;
	}

	public void setDeleteID(long deleteID) {
		this.deleteID = deleteID;
	}

	public String getPackageMetaVersion() {
		return packageMetaVersion;
	}

	public void setPackageMetaVersion(String packageMetaVersion) {
		this.packageMetaVersion = packageMetaVersion;
	}

	public String getSystemMetaVersion() {
		return systemMetaVersion;
	}

	public void setSystemMetaVersion(String systemMetaVersion) {
		this.systemMetaVersion = systemMetaVersion;
	}

	public String getDeleteMsg() {
		return deleteMsg;
	}

	public void setDeleteMsg(String deleteMsg) {
		this.deleteMsg = deleteMsg;
	}
	
}
