/*
 * A Struts form that carries the state of the USB import page: the package files, the user's
 * selections, the current and root USB paths, the package type, and the bundle flag and name.
 * Struts calls reset before filling the form from a request. It calls validate after. For the
 * "vod" type, validate checks each submitted checkbox path on disk. A directory must pass the
 * content rules in validateDirectory, and a plain file must end in ".tar". Any failure is reported
 * under the "selection" key.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus;

import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.ImportSelectionValues;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.PackageFileDetails;
import com.galdedex.receiver.util.PConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class USBImportForm extends ActionForm {
	
	private Collection<PackageFileDetails> packageFileList = null;
	
	private Collection<ImportSelectionValues> selectionList = null;
		
	private static final Category log = Category.getInstance(StorageStatusAction.class.getName());
	
	private String currentPath = "";
	
	private String rootUSBPath = "";
	
	/**
	 * Defaults to "vod", so validate checks selections unless a request or caller sets another
	 * type.
	 */
	private String packageType = "vod";
	
	private boolean isBundleCheck = false;
	
	private String actionField = "";
	
	private String bundledPackageName = "";
	
	private String checkSelected = "";
	
	public String getCheckSelected() {
		return checkSelected;
	}
	public void setCheckSelected(String checkSelected) {
		this.checkSelected = checkSelected;
	}
	public String getBundledPackageName() {
		return bundledPackageName;
	}
	public void setBundledPackageName(String bundledPackageName) {
		this.bundledPackageName = bundledPackageName;
	}
	
	
	/**
	 * When the field is null, this returns a new empty ArrayList that is never stored, so adding
	 * to it does not change the form.
	 */
	public Collection<PackageFileDetails> getPackageFileList() {
		if (packageFileList == null){
			return new ArrayList();
		}else {			
			return packageFileList;
		}
	}

	public void setPackageFileList(Collection<PackageFileDetails> packageFileList) {
		this.packageFileList = packageFileList;
	}
	
	public Collection<ImportSelectionValues> getSelectionList() {
		if (selectionList == null){
			return new ArrayList();
		}else {			
			return selectionList;
		}
	}

	public void setSelectionList(Collection<ImportSelectionValues> selectionList) {
		this.selectionList = selectionList;
	}
	
	/**
	 * Makes sure selectionList is non-null, clears the bundle flag and name, then logs the current
	 * selections.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) { 
		if (selectionList == null){
			selectionList = new ArrayList();
		}else{
			// The getter returns the field itself when it is non-null, so this branch keeps the
			// list that is already there.
			selectionList = getSelectionList();
		}
		      				
		this.setBundleCheck(false);
		this.setBundledPackageName("");
		checkAllSelectedFiles();
	}
	
	/**
	 * Walks each selection and each of its package files, builds path + "/" + fileName, and only
	 * logs it; no field is changed. A selection whose getPackageFileList returned null would throw
	 * a NullPointerException here.
	 */
	private void checkAllSelectedFiles(){
		
		log.debug("Entering checkAllSelectedFiles");
		
		String isChecked = "";
		
		Collection slist = getSelectionList();
		
		log.debug("checkAllSelectedFiles: List Size: " + slist.size());
		
		Iterator itr = slist.iterator();
		
		while(itr.hasNext()){
			ImportSelectionValues selectedValues = (ImportSelectionValues) itr.next();
			
			String path = selectedValues.getFilePath();
			
			log.debug("checkAllSelectedFiles: path: " + path);
			
			Iterator itr2 = selectedValues.getPackageFileList().iterator();
			
			while(itr2.hasNext()){
				PackageFileDetails p = (PackageFileDetails) itr2.next();
			
				String pFile = p.getFileName();
				
				log.debug("checkAllSelectedFiles: PFILE: " + pFile);
				
				String fileToCompare = path + "/" + pFile;
				
				log.debug("checkAllSelectedFiles: fileToCompare: " + fileToCompare);
			}
			
		}
		
		log.debug("Exiting checkAllSelectedFiles");
	}
	
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		//Validate selected Packages
		boolean isValidSelection = true;
		//Check only for VOD packages type
		if(getPackageType().equals("vod")){
			log.debug("DEBUG STEP: Validate VOD Type");
			// Each value gathered under the "checkbox" name is treated as a filesystem path and
			// checked with java.io.File.
			Collection selectedPackages = PConstants.getStringParams(request, "checkbox");
			
			Iterator pkgIterator = null;
			String pkgPath = null;
			File tmpFile = null;
			if(selectedPackages.size() > 0){
				//Iterate for all the slected packages
				pkgIterator = selectedPackages.iterator();
				while(pkgIterator.hasNext()){
					pkgPath = (String)pkgIterator.next();
					log.debug("Selected Packages Path: " + pkgPath);
					tmpFile = new File(pkgPath);
					if(tmpFile.isDirectory()){
						log.debug("Found a directory: " + pkgPath);
						//Find if selected file is a valid ADI dir or a simple folder.
						isValidSelection = validateDirectory(tmpFile);
						// Stops at the first directory that fails, so later selections are not
						// checked and only one directory error is reported.
						if(!isValidSelection){
							break;
						}
					}else{
						//Find if selected file is a TAR file or a simple file 
						log.debug("Found a file: " + pkgPath);
						// The check is case-sensitive, so "movie.TAR" is rejected. Each bad file
						// adds its own "selection" error, so two bad files give two entries.
						if(!pkgPath.endsWith(".tar")){
							errors.add("selection", new ActionError("error.fileselection.invalid"));
						}
					}
				
				}
		
				
			}
		}
		if(!isValidSelection){
			errors.add("selection", new ActionError("error.fileselection.invalid"));
		}
		// Struts treats a null return as a passed validation and goes on to the action.
		if(errors.isEmpty()){
			return null;
		}else{
			return errors;
		}
	}
	
	private void validateFile(File tmpFile){
		
	}
	
	/**
	 * Counts only visible plain files in the directory and ignores subdirectories and names
	 * starting with ".". It rejects a directory that mixes tars with other files, that has several
	 * non-tar files but no ADI.XML, or that holds only ADI.XML. An empty directory, one holding
	 * only tars, or one holding a single non-tar file passes.
	 */
	private boolean validateDirectory(File tmpFile){
		log.debug("validateDirectory::tmpFile-> " + tmpFile);
		boolean isValid = true;
		File f = null;
		String[] flist = tmpFile.list();
		// File.list gives null when the path is not a directory or cannot be read, and that counts
		// as an invalid selection.
		if (flist == null) {
			log.debug("Directory could not be listed");
			return false;
		}
		// Sorting changes only the order of the log lines; the counts come out the same.
		Arrays.sort(flist);
		String absPath = null;
		int fileCount = 0;
		int tarCount = 0;
		boolean isADI = false;
		for (int i = 0; i < flist.length; i++) {								
			f = new File(tmpFile.getAbsolutePath() + File.separator + flist[i]);
			absPath = tmpFile.getAbsolutePath() + File.separator + flist[i];
			log.debug("Absolute Path: " + absPath);
			// only visible plain files are counted
			if (!f.isDirectory() && !f.getName().startsWith(".")) {
				
				if(f.getName().endsWith(".tar")){
					log.debug("incrementing tar count: " + f.getName());					
					tarCount = tarCount + 1;
				}else if(f.getName().equalsIgnoreCase("ADI.XML")){
					isADI = true;
					fileCount = fileCount + 1;
					log.debug("incrementing ADI file count: " + f.getName());
				}
				else{
					fileCount = fileCount + 1;
					log.debug("incrementing file count: " + f.getName());					
				}
			}
		}
		// Example: {a.tar, movie.mpg} gives tarCount 1 and fileCount 1, so it is rejected.
		if(tarCount >= 1 && fileCount >= 1){
			log.debug("not a valid selection");
			isValid = false;
		}
		// Example: {movie.mpg, poster.jpg} gives fileCount 2 with no ADI.XML, so it is rejected;
		// {ADI.XML, movie.mpg} passes.
		if(tarCount == 0 && !isADI && fileCount > 1){
			log.debug("Missing XML file");
			isValid = false;
		}
		// Example: {ADI.XML} alone gives isADI true and fileCount 1, so it is rejected.
		if(tarCount == 0 && isADI && fileCount == 1){
			log.debug("Just a XML file");
			isValid = false;
		}
		
		return isValid;
	}
	
	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}
	public String getCurrentPath() {
		return currentPath;
	}
	public void setRootUSBPath(String rootUSBPath) {
		this.rootUSBPath = rootUSBPath;
	}
	public String getRootUSBPath() {
		return rootUSBPath;
	}
	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}
	public String getPackageType() {
		return packageType;
	}
	public boolean isBundleCheck() {
		return isBundleCheck;
	}
	public void setBundleCheck(boolean isBundleCheck) {
		this.isBundleCheck = isBundleCheck;
	}
	public String getActionField() {
		return actionField;
	}
	public void setActionField(String actionField) {
		this.actionField = actionField;
	}	
	
}
