/*
 * Extends an export location (setting ID and name) with the queue entry ID, its status and its
 * queue position, all kept as strings; ExportStatus builds one per queue row and sets the position
 * afterwards from the row number.
 */
package com.galdedex.receiver.bean.receiver.ExportStatus;

public class PendingExport extends ExportLocation {
	private String exportQId = "";
	private String exportStatus = "";
	private String position = "";
	public PendingExport(String id, String name, String exportQId, String exportStatus) {
		super(id, name);
		this.exportQId = exportQId;
		this.exportStatus = exportStatus;
	}
	public String getExportQId() {
		return exportQId;
	}
	public void setExportQId(String exportQId) {
		this.exportQId = exportQId;
	}
	public String getExportStatus() {
		return exportStatus;
	}
	public void setExportStatus(String exportStatus) {
		this.exportStatus = exportStatus;
	}
	public String getPosition()
	{
	    return position;
	}
	public void setPosition(String position)
	{
	    this.position = position;
	}
}
