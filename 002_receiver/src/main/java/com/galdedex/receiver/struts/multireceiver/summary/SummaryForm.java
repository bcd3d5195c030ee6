/*
 * Holds what SummaryAction produces for the multi-catcher summary view: the transformed summary
 * markup in xsl, the refresh time and the display name, plus an actionField string.
 */
package com.galdedex.receiver.struts.multireceiver.summary;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class SummaryForm extends ActionForm {

	private static final Category log = Category.getInstance(SummaryForm.class.getName());

	private String actionField = "";
	/**
	 * "30" is shown only until SummaryAction overwrites it with the system setting.
	 */
	private String refreshTime = "30";
	private String displayName = "";
	private String xsl = "";

	public String getActionField() {
		return actionField;
	}

	public void setActionField(String actionField) {
		this.actionField = actionField;
	}

	public String getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getXsl() {
		return xsl;
	}

	public void setXsl(String xsl) {
		this.xsl = xsl;
	}

	/**
	 * Leaves every field as it was.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {

	}

	/**
	 * Always returns an empty ActionErrors, so validation never stops the request.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		return errors;
	}

}
