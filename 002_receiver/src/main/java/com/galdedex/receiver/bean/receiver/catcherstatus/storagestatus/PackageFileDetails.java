/*
 * Serializable bean for one listed file; the size and last-modified date are display strings, so
 * no arithmetic or date parsing happens here.
 */
package com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus;

import java.io.Serializable;

/**
 * One file (or directory) of a package or of an import device, as listed on the screens.
 */
public class PackageFileDetails implements Serializable {

	private String fileName = "";
	private String filePath = "";
	/**
	 * fileSize is a string, so its unit and format depend on whoever fills it.
	 */
	private String fileSize = "";
	private String lastModifiedDate = "";
	/**
	 * Both flags start false, so an entry is neither XML nor a directory until set.
	 */
	private boolean isXml;
	private boolean isDirectory;

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public String getFileSize() { return fileSize; }
	public void setFileSize(String fileSize) { this.fileSize = fileSize; }
	public String getLastModifiedDate() { return lastModifiedDate; }
	public void setLastModifiedDate(String lastModifiedDate) { this.lastModifiedDate = lastModifiedDate; }
	/**
	 * These boolean getters use the get prefix, so bean tools see the properties isXml and
	 * isDirectory.
	 */
	public boolean getIsXml() { return isXml; }
	public void setIsXml(boolean isXml) { this.isXml = isXml; }
	public boolean getIsDirectory() { return isDirectory; }
	public void setIsDirectory(boolean isDirectory) { this.isDirectory = isDirectory; }
}
