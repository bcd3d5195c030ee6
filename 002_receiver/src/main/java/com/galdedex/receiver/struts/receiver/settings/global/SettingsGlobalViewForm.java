package com.galdedex.receiver.struts.receiver.settings.global;

import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSetting;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * This class holds the form values i.e. the values that get submitted to the form
 * 
 */
public final class SettingsGlobalViewForm extends ActionForm {

    /**
     * Used only to log unexpected exceptions from validate.
     */
    private static final Category log = Category.getInstance(
            SettingsGlobalViewForm.class.getName());

    /** Form <code>actionField</code> property. */
    private String actionField = "";

    /**
     * To capture the entered applications from browser
     */
    private String applications = "";

    /** Form <code>ip</code> property. */
    private CatcherSetting ip = null;

    /** Form <code>dns</code> property. */
    private CatcherSetting dns = null;

    private CatcherSetting mso = null;
    
    /** Form <code>usb Device</code> property. */
    private CatcherSetting usbDevice=null;
    
    /** Form <code>DVD Device</code> property. */
    private CatcherSetting dvdDevice=null;
    
    private CatcherSetting spaceMgmt = null;
    
    /**
     * Stays null until set. The getter hides null by returning a new empty list.
     */
    private Collection spaceMgmtColl = null;
    /**minimum space needed for the transfer*/
    private CatcherSetting minimumSpaceList = null;

    private Collection insufficientDiskSpaceMgmtColl = null;
    /**Insufficient Disk space management action */
    private CatcherSetting insufficientDiskSpaceMgmt = null;
    
    private CatcherSetting notification = null;
    
    private Collection notificationColl = null;
    
    private CatcherSetting senderAddress = null;
    
    private CatcherSetting mail = null;
    
    private CatcherSetting displayName = null;
    
    private CatcherSetting refreshTime = null;
    
    private CatcherSetting multicatcher = null;
    
    private Collection multicatcherColl = null;
    
    private CatcherSetting inactiveTime = null;
    
    private CatcherSetting expType = null;
    
    private CatcherSetting archivePeriod = null;
    
    private CatcherSetting purgePeriod = null;

	/**
	 * @return the expType
	 */
	public CatcherSetting getExpType() {
		return expType;
	}

	/**
	 * @param expType the expType to set
	 */
	public void setExpType(CatcherSetting expType) {
		this.expType = expType;
	}

	/**
     * @return Returns the actionField.
     */
    public String getActionField() {
        return actionField;
    }

    /**
     * @param actionField
     *            The actionField to set.
     */
    public void setActionField(String actionField) {
        this.actionField = actionField;
    }

    /**
     * @return Returns the ip.
     */
    public CatcherSetting getIp() {
        return ip;
    }

    /**
     * @param ip
     *            The ip to set.
     */
    public void setIp(CatcherSetting ip) {
        this.ip = ip;
    }
    
	/**
	 * @return the usbDevice
	 */
	public CatcherSetting getUsbDevice() {
		return usbDevice;
	}

	/**
	 * @param usbDevice the usbDevice to set
	 */
	public void setUsbDevice(CatcherSetting usbDevice) {
		this.usbDevice = usbDevice;
	}

	/**
	 * @return the dvdDevice
	 */
	public CatcherSetting getDvdDevice() {
		return dvdDevice;
	}

	/**
	 * @param dvdDevice the dvdDevice to set
	 */
	public void setDvdDevice(CatcherSetting dvdDevice) {
		this.dvdDevice = dvdDevice;
	}

	/**
	 * @param archivePeriod the archivePeriod to set
	 */
	public void setArchivePeriod(CatcherSetting archivePeriod) {
		this.archivePeriod = archivePeriod;
	}

	/**
	 * @return the archivePeriod
	 */
	public CatcherSetting getArchivePeriod() {
		return archivePeriod;
	}

	/**
	 * @param purgePeriod the purgePeriod to set
	 */
	public void setPurgePeriod(CatcherSetting purgePeriod) {
		this.purgePeriod = purgePeriod;
	}

	/**
	 * @return the purgePeriod
	 */
	public CatcherSetting getPurgePeriod() {
		return purgePeriod;
	}
	/**
     * @return Returns the dns.
     */
    public CatcherSetting getDns() {
        return dns;
    }

    /**
     * @param dns
     *            The dns to set.
     */
    public void setDns(CatcherSetting dns) {
        this.dns = dns;
    }

    /**
     * @return Returns the mso.
     */
    public CatcherSetting getMso() {
        return mso;
    }

    /**
     * @param mso
     *            The mso to set.
     */
    public void setMso(CatcherSetting mso) {
        this.mso = mso;
    }

	/**
	 * @return the spaceMgmt
	 */
	public CatcherSetting getSpaceMgmt() {
		return spaceMgmt;
	}

	/**
	 * @param spaceMgmt the spaceMgmt to set
	 */
	public void setSpaceMgmt(CatcherSetting spaceMgmt) {
		this.spaceMgmt = spaceMgmt;
	}

	/**
	 * @return the spaceMgmtColl
	 */
	public Collection getSpaceMgmtColl() {
		// A fresh empty list is returned while the field is unset. It is not stored, so anything
		// added to it is lost.
		if(spaceMgmtColl==null)
			return new ArrayList();
		return spaceMgmtColl;
	}

	/**
	 * @param spaceMgmtColl the spaceMgmtColl to set
	 */
	public void setSpaceMgmtColl(Collection spaceMgmtColl) {
		this.spaceMgmtColl = spaceMgmtColl;
	}

	/**
	 * @return the minimumSpaceList
	 */
	public CatcherSetting getMinimumSpaceList() {
		return minimumSpaceList;
	}

	/**
	 * @param minimumSpaceList the minimumSpaceList to set
	 */
	public void setMinimumSpaceList(CatcherSetting minimumSpaceList) {
		this.minimumSpaceList = minimumSpaceList;
	}

	/**
	 * @return the insufficientDiskSpaceMgmtColl
	 */
	public Collection getInsufficientDiskSpaceMgmtColl() {
        // Same rule as the other collection getters: an empty list is returned but not stored when
        // the field is null.
        if (insufficientDiskSpaceMgmtColl == null)
            return new ArrayList();
		return insufficientDiskSpaceMgmtColl;
	}

	/**
	 * @param insuffDiskSpaceMgmt the insufficientDiskSpaceMgmtColl to set
	 */
	public void setInsufficientDiskSpaceMgmtColl(Collection insuffDiskSpaceMgmt) {
		this.insufficientDiskSpaceMgmtColl = insuffDiskSpaceMgmt;
	}

	/**
	 * @return the insufficientDiskSpaceMgmt
	 */
	public CatcherSetting getInsufficientDiskSpaceMgmt() {
		return insufficientDiskSpaceMgmt;
	}

	/**
	 * @param insufficientDiskMgmt the insufficientDiskSpaceMgmt to set
	 */
	public void setInsufficientDiskSpaceMgmt(
			CatcherSetting insufficientDiskMgmt) {
		this.insufficientDiskSpaceMgmt = insufficientDiskMgmt;
	}

	/**
	 * @return the notification
	 */
	public CatcherSetting getNotification() {
		return notification;
	}

	/**
	 * @param notification the notification to set
	 */
	public void setNotification(CatcherSetting notification) {
		this.notification = notification;
	}

	public Collection getNotificationColl() {
		// The empty list returned here is not kept, so callers must use setNotificationColl to
		// populate the form.
		if(notificationColl==null)
			return new ArrayList();
		return notificationColl;
	}

	public void setNotificationColl(Collection notificationColl) {
		this.notificationColl = notificationColl;
	}

	/**
	 * @return the senderAddress
	 */
	public CatcherSetting getSenderAddress() {
		return senderAddress;
	}

	/**
	 * @param senderAddress the senderAddress to set
	 */
	public void setSenderAddress(CatcherSetting senderAddress) {
		this.senderAddress = senderAddress;
	}

	/**
	 * @return the mail
	 */
	public CatcherSetting getMail() {
		return mail;
	}

	/**
	 * @param mail the mail to set
	 */
	public void setMail(CatcherSetting mail) {
		this.mail = mail;
	}

	/**
	 * @return the displayName
	 */
	public CatcherSetting getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(CatcherSetting displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the refreshTime
	 */
	public CatcherSetting getRefreshTime() {
		return refreshTime;
	}

	/**
	 * @param refreshTime the refreshTime to set
	 */
	public void setRefreshTime(CatcherSetting refreshTime) {
		this.refreshTime = refreshTime;
	}

	/**
	 * @return the multicatcher
	 */
	public CatcherSetting getMulticatcher() {
		return multicatcher;
	}

	/**
	 * @param multicatcher the multicatcher to set
	 */
	public void setMulticatcher(CatcherSetting multicatcher) {
		this.multicatcher = multicatcher;
	}

	/**
	 * @return the multicatcherColl
	 */
	public Collection getMulticatcherColl() {
		// The empty list returned here is not kept. Callers iterating it see nothing until the
		// setter is called.
		if(multicatcherColl==null)
			return new ArrayList();
		return multicatcherColl;
	}

	/**
	 * @param multicatcherColl the multicatcherColl to set
	 */
	public void setMulticatcherColl(Collection multicatcherColl) {
		this.multicatcherColl = multicatcherColl;
	}
	
	/**
	 * @return the inactiveTime
	 */
	public CatcherSetting getInactiveTime() {
		return inactiveTime;
	}

	/**
	 * @param inactiveTime the inactiveTime to set
	 */
	public void setInactiveTime(CatcherSetting inactiveTime) {
		this.inactiveTime = inactiveTime;
	}

	/**
     * Reset bean properties to their default state, as needed.
     * 
     * @param mapping
     *            The mapping used to select this instance
     * @param request
     *            The servlet request we are processing
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
    }

    // --------------------------------------------------------- Public Methods

    /**
     * Validate the properties that have been set from this HTTP request, and
     * return an <code>ActionErrors</code> object that encapsulates any
     * validation errors that have been found. If no errors are found, return
     * <code>null</code>.
     * 
     * @param mapping
     *            The mapping used to select this instance
     * @param request
     *            The servlet request we are processing
     */

    public ActionErrors validate(ActionMapping mapping,
            HttpServletRequest request) {
    	// Validation runs only when actionField is "save" or "update". Any other action, including
    	// the default empty string, returns null and passes. A null actionField would throw here,
    	// outside the try block.
    	ActionErrors errors = new ActionErrors();
    	//inorder to capture the actions like "save" and "update" only
		if (getActionField().equals("save") || getActionField().equals("update")) {

			// Every setting below is dereferenced without a null check. A null CatcherSetting or
			// setting value throws into the catch at the bottom. Errors already added are still
			// returned, but later checks are skipped.
			try {
				String usb = getUsbDevice()
						.getSettingValue();
				String dvd = getDvdDevice()
						.getSettingValue();
				String minimumSpList = getMinimumSpaceList()
						.getSettingValue();
				String senderAddress = getSenderAddress()
						.getSettingValue();
				String mailserver = getMail()
						.getSettingValue();
				String displayName = getDisplayName()
						.getSettingValue();
				// -1 marks "not parsed". An unparsable inactive time therefore also fails the < 1
				// check, so it reports two errors.
				int inActiveTime = -1;
				// -1 marks "not parsed". The 30-day checks below skip -1, so an unparsable archive
				// or purge value reports only its format error.
				int archive = -1, purge = -1;
				boolean archiveParsed = false;
				try {
					inActiveTime = Integer
							.parseInt(getInactiveTime()
									.getSettingValue());
				} catch (NumberFormatException nfe) {
					errors
							.add(
									"globalnumberformatexception1",
									new ActionError(
											"error.global.intcheck.inactivetime"));

				}
				try {
					archive = Integer
					.parseInt(getArchivePeriod()
							.getSettingValue());
					archiveParsed = true;
				} catch (NumberFormatException nfe) {
					errors
					.add(
							"globalnumberformatexception2",
							new ActionError(
									"error.global.intcheck.archive"));
				}

				try {
					purge = Integer
					.parseInt(getPurgePeriod()
							.getSettingValue());
				} catch (NumberFormatException nfe) {
					errors
					.add(
							"globalnumberformatexception3",
							new ActionError(
									"error.global.intcheck.purge"));
				}
				if (usb.length() == 0)
					errors
							.add("usbdevice", new ActionError(
									"error.global.usbdevice"));
				if (dvd.length() == 0)
					errors
							.add("dvddevice", new ActionError(
									"error.global.dvddevice"));
				if (minimumSpList.length() == 0)
					errors
							.add("globalspaceList", new ActionError(
									"error.global.minimumSpaceList"));
				if (senderAddress.length() == 0)
					errors.add("globalsenderaddress", new ActionError(
							"error.global.senderAddress"));
				if (mailserver.length() == 0)
					errors.add("globalmailserver", new ActionError(
							"error.global.mailserver"));
				if (displayName.length() == 0)
					errors.add("globalmailserver", new ActionError(
							"error.global.displayName"));
				// Zero and negative values are rejected. For example, 0 fails and 1 passes.
				if (inActiveTime < 1)
					errors.add("globalinactivetime", new ActionError(
							"error.global.inactivetime"));
				// The minimum is 30. For example, 29 fails, and 30 and an unparsed value pass here.
				if (archive < 30 && archiveParsed)
					errors.add("globalarchiveperiod", new ActionError(
							"error.global.archivePeriod"));
				if (purge < 30 && purge!=-1)
					errors.add("globalpurgeperiod", new ActionError(
							"error.global.purgePeriod"));

				// Purge must be strictly greater than archive. For example, archive 30 with purge
				// 30 fails, and purge 31 passes. This runs even when a value failed to parse.
				// Purge -1 against any parsed archive of 0 or more fails, and so do both at -1.
				if (purge <= archive)
					errors.add("globalcomparepurgeperiod", new ActionError(
							"error.global.purgePeriodComparision"));
			}catch(Exception e){
				// Only the message is logged, without the stack trace. For an NPE from a missing
				// setting, the message may be null.
				log.error(e.getMessage());
				}
		}

		// Returning null instead of an empty ActionErrors tells Struts the form is valid.
		if (errors.size() == 0)
			return null;
		return (errors);
	}

	/**
	 * @return applications
	 */
	public String getApplications() {
		return applications;
	}

	/**
	 * @param applications
	 */
	public void setApplications(String applications) {
		this.applications = applications;
	}
}
