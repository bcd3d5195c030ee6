package com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus;

import java.io.Serializable;
import java.util.*;

/**
 * One page of rows for the screen: the rows, the first row and the row count asked for, and the total number of rows.
 */
public class StorageStatusValue implements Serializable {

	private Collection storageStatusValues = new ArrayList();
	private int startRow;
	private int rowCount;
	private int totalRows;

	public Collection getStorageStatusValues() { return storageStatusValues; }
	public void setStorageStatusValues(Collection storageStatusValues) { this.storageStatusValues = storageStatusValues; }
	public int getStartRow() { return startRow; }
	public void setStartRow(int startRow) { this.startRow = startRow; }
	public int getRowCount() { return rowCount; }
	public void setRowCount(int rowCount) { this.rowCount = rowCount; }
	public int getTotalRows() { return totalRows; }
	public void setTotalRows(int totalRows) { this.totalRows = totalRows; }
}
