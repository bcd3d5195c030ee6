package com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * One entry of a USB/DVD import selection: the selected path and the package files under it.
 */
public class ImportSelectionValues implements Serializable {

	private String filePath = "";
	private Collection<PackageFileDetails> packageFileList = new ArrayList<PackageFileDetails>();

	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public Collection<PackageFileDetails> getPackageFileList() { return packageFileList; }
	public void setPackageFileList(Collection<PackageFileDetails> packageFileList) { this.packageFileList = packageFileList; }
}
