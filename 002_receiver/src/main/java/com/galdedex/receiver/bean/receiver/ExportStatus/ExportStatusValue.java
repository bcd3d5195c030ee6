package com.galdedex.receiver.bean.receiver.ExportStatus;

import java.io.Serializable;
import java.util.*;

/**
 * One page of rows for the screen: the rows, the first row and the row count asked for, and the total number of rows.
 */
public class ExportStatusValue implements Serializable {

	private ArrayList<ExportStatusValues> exportStatusValues = new ArrayList<ExportStatusValues>();
	private int startRow;
	private int rowCount;
	private int totalRows;

	public ArrayList<ExportStatusValues> getExportStatusValues() { return exportStatusValues; }
	public void setExportStatusValues(ArrayList<ExportStatusValues> exportStatusValues) { this.exportStatusValues = exportStatusValues; }
	public int getStartRow() { return startRow; }
	public void setStartRow(int startRow) { this.startRow = startRow; }
	public int getRowCount() { return rowCount; }
	public void setRowCount(int rowCount) { this.rowCount = rowCount; }
	public int getTotalRows() { return totalRows; }
	public void setTotalRows(int totalRows) { this.totalRows = totalRows; }
}
