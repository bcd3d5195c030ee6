/*
 * Struts form bean: the posted actionField and the package's name, asset ID and provider ID are
 * strings starting empty, and the rows sit in an untyped collection.
 */
package com.galdedex.receiver.struts.receiver.PackagesAssociated;

import java.util.ArrayList;
import java.util.Collection;
import org.apache.struts.action.ActionForm;

/**
 * Form bean of the associated packages page.
 */
public class PackagesAssociatedForm extends ActionForm {

	private String actionField = "";
	/**
	 * Raw Collection: its element type is not fixed here, so the compiler checks nothing about the
	 * rows.
	 */
	private Collection associatedPackageValues = new ArrayList();
	private String packageName = "";
	private String assetID = "";
	private String providerID = "";

	public String getActionField() { return actionField; }
	public void setActionField(String actionField) { this.actionField = actionField; }
	public Collection getAssociatedPackageValues() { return associatedPackageValues; }
	/**
	 * The setter keeps the collection it is given, not a copy, and accepts null.
	 */
	public void setAssociatedPackageValues(Collection associatedPackageValues) { this.associatedPackageValues = associatedPackageValues; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public String getAssetID() { return assetID; }
	public void setAssetID(String assetID) { this.assetID = assetID; }
	public String getProviderID() { return providerID; }
	public void setProviderID(String providerID) { this.providerID = providerID; }
}
