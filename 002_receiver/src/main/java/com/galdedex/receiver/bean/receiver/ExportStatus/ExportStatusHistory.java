package com.galdedex.receiver.bean.receiver.ExportStatus;

/**
 * One finished export of a package (PACKAGE_TRACK row) to the export location id/name: when it ended, its
 * result and its reason ("" until one is set).
 */
public class ExportStatusHistory extends ExportLocation {
	private String endTime = "";
	private String result = "";
	private String reason = "";
	public ExportStatusHistory(String endTime, String name, String id) {
		super(id, name);
		this.endTime = endTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
}
