package com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus;

import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.PackageFileDetails;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.struts.action.ActionForm;

public class MetadataForm extends ActionForm
{
   
   private Collection<PackageFileDetails> packageFileList = null; 
   private String packagePath = null;
   private String packageId = null;
   private String packageName = null;
   
   
	/**
	 * @return Returns the packageFileList.
	 */
	public Collection<PackageFileDetails> getPackageFileList() {
		if(this.packageFileList == null) {
			return new ArrayList<PackageFileDetails>();
		}
		return packageFileList;
	}
	/**
	 * @param packageFileList The packageFileList to set.
	 */
	public void setPackageFileList(Collection<PackageFileDetails> packageFileList) {
		this.packageFileList = packageFileList;
	}
	/**
	 * @return Returns the packagePath.
	 */
	public String getPackagePath() {
		return packagePath;
	}
	/**
	 * @param packagePath The packagePath to set.
	 */
	public void setPackagePath(String packagePath) {
		this.packagePath = packagePath;
	}
	/**
	 * @return Returns the packageId.
	 */
	public String getPackageId() {
		return packageId;
	}
	/**
	 * @param packageId The packageId to set.
	 */
	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
	/**
	 * @return Returns the packageName.
	 */
	public String getPackageName() {
		return packageName;
	}
	/**
	 * @param packageName The packageName to set.
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
   
}
