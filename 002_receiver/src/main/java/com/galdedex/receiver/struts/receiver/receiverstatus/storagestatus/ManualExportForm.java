/*
 * A Struts form bean for a manual export page that carries the packages to list, a map of package
 * dependencies, separate VOD and non-VOD export location choices with their defaults, and which of
 * the two kinds are present. An action fills it in and reads it back through plain getters and
 * setters. validate() rejects a submission that selects no package unless the action field is
 * "update". The package selection is read from the request by PConstants, not from the packages
 * field. reset() leaves every field as it was between requests.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus;

import com.galdedex.receiver.bean.receiver.Settings.ExportLocationLite;
import com.galdedex.receiver.util.PConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public final class ManualExportForm extends ActionForm {
	
	/**
	 * Compared only with "update" in validate(), where the empty default counts as a real
	 * submission and so needs a package selected.
	 */
	private String actionField = "";
	
	/**
	 * Left raw, so any element type fits, and null until a setter runs.
	 */
	private Collection packages = null;

	/**
	 * Maps a key string to the collection of strings it depends on, and stays null until set.
	 */
	private Map<String, Collection<String>> dependOnPackages = null;

	/**
	 * Unlike the package getters, these location getters return null as stored, so callers must
	 * check it.
	 */
	private Collection<ExportLocationLite> vodExportLocations = null;
	private Collection<ExportLocationLite> nonVodExportLocations = null;
	private String defaultVod = "";
	private String defaultNonVod = "";
	
	/**
	 * Boxed so that "nothing chosen" can be held as null rather than as 0.
	 */
	private Integer vodExportLocation = null;
	private Integer nonVodExportLocation = null;
	private boolean hasVod = false;
	private boolean hasNonVod = false;
	
	public String getActionField() {
		return this.actionField;
	}

	public void setActionField(String actionField) {
		this.actionField = actionField;
	}

	public Collection getPackages() {
		// A fresh empty list is handed out without being stored, so anything added to it is lost
		// and the field stays null.
		if (this.packages == null) {
			return new ArrayList();
		}
		return this.packages;
	}

	public void setPackages(Collection packages) {
		this.packages = packages;
	}
	
	public Map<String, Collection<String>> getDependOnPackages() {
		// Same pattern as getPackages(): the empty map is not kept on the form.
		if (this.dependOnPackages == null) {
			return new HashMap();
		}
		return this.dependOnPackages;
	}

	public void setDependOnPackages(Map<String, Collection<String>> packages) {
		this.dependOnPackages = packages;
	}
	
	/**
	 * Reset bean properties to their default state, as needed.
	 * @param mapping The mapping used to select this instance
	 * @param request The servlet request we are processing
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
	}
	
	/**
	 * Validate the <code>actionForm</code>.
	 * 
	 * @param mapping ActionMapping
	 * @param request Request
	 * @return ActionErrors
	 */
	@SuppressWarnings("static-access")
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		// Starts empty, and Struts treats an empty ActionErrors as a pass.
		ActionErrors errors = new ActionErrors();
		
		//If not action to update the page then validate the rest of the form
		if(!getActionField().equals("update")) {
			//returns the ids of the packages the user clicked on in the UI
			Collection selectedPackages = PConstants.getSelectedPkgDetails(request);
			
			//if no packages selected give error
			if(selectedPackages == null ||
			   selectedPackages.size() == 0) {
				// A null or empty selection both end here, as one global message.
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.manualexport.nopackageselected"));
			}
		}

		// Always non-null, so on an "update" submission no check runs and the form passes.
		return errors;
	}	

	public Collection<ExportLocationLite> getVodExportLocations() {
		return vodExportLocations;
	}

	public void setVodExportLocations(Collection<ExportLocationLite> vodExportLocations) {
		this.vodExportLocations = vodExportLocations;
	}

	public Collection<ExportLocationLite> getNonVodExportLocations() {
		return nonVodExportLocations;
	}

	public void setNonVodExportLocations(Collection<ExportLocationLite> nonVodExportLocations) {
		this.nonVodExportLocations = nonVodExportLocations;
	}

	public Integer getVodExportLocation() {
		return vodExportLocation;
	}

	public void setVodExportLocation(Integer vodExportLocation) {
		this.vodExportLocation = vodExportLocation;
	}

	public Integer getNonVodExportLocation() {
		return nonVodExportLocation;
	}

	public void setNonVodExportLocation(Integer nonVodExportLocation) {
		this.nonVodExportLocation = nonVodExportLocation;
	}

	public boolean isHasVod() {
		return hasVod;
	}

	public void setHasVod(boolean hasVod) {
		this.hasVod = hasVod;
	}

	public boolean isHasNonVod() {
		return hasNonVod;
	}

	public void setHasNonVod(boolean hasNonVod) {
		this.hasNonVod = hasNonVod;
	}

	public String getDefaultVod() {
		return defaultVod;
	}

	public void setDefaultVod(String defaultVod) {
		this.defaultVod = defaultVod;
	}

	public String getDefaultNonVod() {
		return defaultNonVod;
	}

	public void setDefaultNonVod(String defaultNonVod) {
		this.defaultNonVod = defaultNonVod;
	}
}
