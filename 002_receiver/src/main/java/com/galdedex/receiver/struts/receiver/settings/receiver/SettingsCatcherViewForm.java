package com.galdedex.receiver.struts.receiver.settings.receiver;

import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSetting;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form bean for the catcher settings view. Each setting is held as a CatcherSetting object rather
 * than a plain value.
 */
public final class SettingsCatcherViewForm extends ActionForm {


    // --------------------------------------------------------- Static
    // variables
    private static final Category log =
        Category.getInstance( SettingsCatcherViewForm.class.getName() );

    // --------------------------------------------------------- Instance
    // Variables

	private String actionField = "";

    private String applications = "";

    private CatcherSetting catcherIp = null;

    private CatcherSetting catcherVersion = null;

    private CatcherSetting catcherDnsName = null;

    private CatcherSetting catcherSerial = null;

    private CatcherSetting catcherAddress1 = null;

    private CatcherSetting catcherAddress2 = null;

    private CatcherSetting catcherCity = null;

    private CatcherSetting catcherState = null;
    
    private CatcherSetting catcherPostal = null;
    
    private CatcherSetting catcherCountry = null;

    private String catcherComment = null;
    
    /**
	 * @return Returns the catcherIp.
	 */
	public CatcherSetting getCatcherIp() {
		// Logging dereferences catcherIp, so calling this before setCatcherIp throws a
		// NullPointerException.
		log.debug("CATCHER IP GET VALUE = " + catcherIp.getSettingValue());
		return catcherIp;
	}
	
	/**
	 * @param catcherIp
	 *            The catcherIp to set.
	 */
	public void setCatcherIp(CatcherSetting catcherIp) {
		// Passing null throws here, before the field is assigned.
		log.debug("CATCHER IP SET VALUE = " + catcherIp.getSettingValue());
		this.catcherIp = catcherIp;
	}
    
    /**
	 * @return Returns the catcherVersion.
	 */
	public CatcherSetting getCatcherVersion() {
		return catcherVersion;
	}

	/**
	 * @param catcherVersion The catcherVersion to set.
	 */
	public void setCatcherVersion( CatcherSetting catcherVersion) {
		this.catcherVersion = catcherVersion;
	}
	
	/**
	 * @return Returns the catcherDnsName.
	 */
	public CatcherSetting getCatcherDnsName() {
		return catcherDnsName;
	}

	/**
	 * @param catcherDnsName The catcherDnsName to set.
	 */
	public void setCatcherDnsName( CatcherSetting catcherDnsName) {
		this.catcherDnsName = catcherDnsName;
	}

	/**
	 * @return Returns the catcherSerial.
	 */
	public CatcherSetting getCatcherSerial() {
		// Logging dereferences catcherSerial, so calling this before a serial is set throws.
		log.debug("CATCHER SERIAL GET = "+ catcherSerial.getSettingValue());
		return catcherSerial;
	}

	/**
	 * @param catcherSerial The catcherSerial to set.
	 */
	public void setCatcherSerial( CatcherSetting catcherSerial) {
		// A null argument throws here, so the field keeps its previous value.
		log.debug("CATCHER SERIAL SET = "+ catcherSerial.getSettingValue());
		this.catcherSerial = catcherSerial;
	}

	/**
	 * @return Returns the catcherAddress1.
	 */
	public CatcherSetting getCatcherAddress1() {
		return catcherAddress1;
	}

	/**
	 * @param catcherAddress1 The catcherAddress1 to set.
	 */
	public void setCatcherAddress1( CatcherSetting catcherAddress1) {
		this.catcherAddress1 = catcherAddress1;
	}

	/**
	 * @return Returns the catcherAddress2.
	 */
	public CatcherSetting getCatcherAddress2() {
		return catcherAddress2;
	}

	/**
	 * @param catcherAddress2 The catcherAddress2 to set.
	 */
	public void setCatcherAddress2( CatcherSetting catcherAddress2) {
		this.catcherAddress2 = catcherAddress2;
	}

	/**
	 * @return Returns the catcherCity.
	 */
	public CatcherSetting getCatcherCity() {
		return catcherCity;
	}

	/**
	 * @param catcherCity The catcherCity to set.
	 */
	public void setCatcherCity( CatcherSetting catcherCity) {
		this.catcherCity = catcherCity;
	}
	/**
	 * @return Returns the catcherState.
	 */
	public CatcherSetting getCatcherState() {
		return catcherState;
	}

	/**
	 * @param catcherState The catcherState to set.
	 */
	public void setCatcherState( CatcherSetting catcherState) {
		this.catcherState = catcherState;
	}
	/**
	 * @return Returns the catcherPostal.
	 */
	public CatcherSetting getCatcherPostal() {
		return catcherPostal;
	}

	/**
	 * @param catcherPostal The catcherPostal to set.
	 */
	public void setCatcherPostal( CatcherSetting catcherPostal ) {
		this.catcherPostal = catcherPostal;
	}
	
	/**
	 * @return Returns the catcherCountry.
	 */
	public CatcherSetting getCatcherCountry() {
		return catcherCountry;
	}

	/**
	 * @param catcherCountry The catcherCountry to set.
	 */
	public void setCatcherCountry( CatcherSetting catcherCountry ) {
		this.catcherCountry = catcherCountry;
	}
	
	/**
	 * @return Returns the catcherComment.
	 */
	public String getCatcherComment() {
		return catcherComment;
	}

	/**
	 * @param catcherComment The catcherComment to set.
	 */
	public void setCatcherComment( String catcherComment ) {
		this.catcherComment = catcherComment;
	}
	
	

	public String getActionField() {
		return actionField;
	}

	public void setActionField(String action) {
		actionField = action;
	}

	

    /**
     * Nothing is cleared, so settings from an earlier request stay on a reused instance until they
     * are replaced.
     */
    public void reset( ActionMapping mapping, HttpServletRequest request ) {

    }

    /**
     * Validate the properties that have been set from this HTTP request, and
     * return an <code>ActionErrors</code> object that encapsulates any
     * validation errors that have been found. If no errors are found, return
     * <code>null</code> or an <code>ActionErrors</code> object with no
     * recorded error messages.
     * 
     * @param mapping
     *            The mapping used to select this instance
     * @param request
     *            The servlet request we are processing
     */
    public ActionErrors validate( ActionMapping mapping,
	    HttpServletRequest request ) {

	ActionErrors errors = new ActionErrors();

	// This throws if actionField has been set to null. Only "save" and "update" trigger the
	// checks; any other action skips them.
	if ( ( getActionField().equals( "save" ) )
		|| ( getActionField().equals( "update" ) ) ) {

	    // Only touches each value; a missing setting is logged, not reported
	    try {
	    	
	    	// If catcherDnsName is null, this throws first, the catch below logs it, and the later
	    	// settings are not touched.
	    	getCatcherDnsName().getSettingValue();
		
		getCatcherSerial().getSettingValue();
		
		getCatcherAddress1().getSettingValue();
		getCatcherAddress2().getSettingValue();
		getCatcherCity().getSettingValue();
		getCatcherState().getSettingValue();
		
		getCatcherPostal().getSettingValue();
		
		getCatcherCountry().getSettingValue();
		// The comment is only read; null is accepted.
		getCatcherComment();
	    } catch ( Exception e ) {
		log.error( e.getMessage() );
	    }
	}

	// No error is ever added, so this always returns null and Struts goes on to the action.
	if ( errors.size() == 0 ) {
	    return ( null );
	} else {
	    return errors;
	}
	

    }
	

}
