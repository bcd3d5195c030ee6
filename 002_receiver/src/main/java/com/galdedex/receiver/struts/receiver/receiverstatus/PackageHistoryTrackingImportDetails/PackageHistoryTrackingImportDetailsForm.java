/*
 * Struts form bean for one package's import detail rows, identified by ID, version and name, with
 * the rows in an untyped collection that starts empty.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.PackageHistoryTrackingImportDetails;

import java.util.ArrayList;
import java.util.Collection;
import org.apache.struts.action.ActionForm;

/**
 * Form bean of the package import details page.
 */
public class PackageHistoryTrackingImportDetailsForm extends ActionForm {

	private String actionField = "";
	/**
	 * Like the export details form, packageID starts as the string "0" while the other strings
	 * start empty; no parsing happens here.
	 */
	private String packageID = "0";
	private String packageVersion = "";
	private String packageName = "";
	/**
	 * An empty ArrayList at first, so iteration works before the setter runs; the raw type means
	 * any object can be stored as a row.
	 */
	private Collection packageHistoryTrackingImportDetailValues = new ArrayList();

	public String getActionField() { return actionField; }
	public void setActionField(String actionField) { this.actionField = actionField; }
	public String getPackageID() { return packageID; }
	public void setPackageID(String packageID) { this.packageID = packageID; }
	public String getPackageVersion() { return packageVersion; }
	public void setPackageVersion(String packageVersion) { this.packageVersion = packageVersion; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public Collection getPackageHistoryTrackingImportDetailValues() { return packageHistoryTrackingImportDetailValues; }
	/**
	 * The setter keeps the reference it receives, null included, without copying.
	 */
	public void setPackageHistoryTrackingImportDetailValues(Collection packageHistoryTrackingImportDetailValues) { this.packageHistoryTrackingImportDetailValues = packageHistoryTrackingImportDetailValues; }
}
