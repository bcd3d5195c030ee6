package com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory;

import java.io.Serializable;
import java.util.*;

/**
 * One page of rows for the screen: the rows, the first row and the row count asked for, and the total number of rows.
 */
public class PackageHistoryValue implements Serializable {

	private Collection packageHistoryValues = new ArrayList();
	private int startRow;
	private int rowCount;
	private int totalRows;

	public Collection getPackageHistoryValues() { return packageHistoryValues; }
	public void setPackageHistoryValues(Collection packageHistoryValues) { this.packageHistoryValues = packageHistoryValues; }
	public int getStartRow() { return startRow; }
	public void setStartRow(int startRow) { this.startRow = startRow; }
	public int getRowCount() { return rowCount; }
	public void setRowCount(int rowCount) { this.rowCount = rowCount; }
	public int getTotalRows() { return totalRows; }
	public void setTotalRows(int totalRows) { this.totalRows = totalRows; }
}
