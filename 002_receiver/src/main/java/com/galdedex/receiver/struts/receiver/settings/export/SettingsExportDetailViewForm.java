/*
 * Holds what a user enters for one export location and checks it before the location is saved.
 * validate does anything only when actionField is "save" or "update". It loads every existing
 * ExportType once from CatcherSettingsManager and takes the branch picked by exportMethod. That
 * branch checks the required fields and uses hasUniqueName to check that the name is not used by
 * another location. For FTP, SSH and copy it also checks that no other location of the same method
 * points at the same destination. The id field stops a location from being compared with itself.
 * Each failure adds an ActionError keyed by a page property and increments errorCount.
 */
package com.galdedex.receiver.struts.receiver.settings.export;

import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSettingsManager;
import com.galdedex.receiver.bean.receiver.GlobalSettings.ExportType;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public final class SettingsExportDetailViewForm extends ActionForm {
    // -----------------------------------------------------
    // Class Variables
    // -----------------------------------------------------
    private static final Category log;
    /**
     * Compared with "save" and "update" in validate; the constructor sets it to "" so those equals
     * calls have a non-null receiver until a setter stores null.
     */
    private String actionField;
    /**
     * Reset to 0 only when validate takes the save/update branch, so after any other action it
     * keeps the count from the last validating run.
     */
    private int errorCount;
    /**
     * Id of the location being edited, -1 by default; validate and hasUniqueName skip the existing
     * ExportType with this id, so editing a location never clashes with its own stored name or
     * destination.
     */
    private int id;
    /**
     * Selects the validation branch: "0" ADI, "1" FTP, "2" SSH, "3" copy, as the debug logs name
     * them; the default "-1" matches no branch, so validate then adds no field errors.
     */
    private String exportMethod;
    private boolean vodDefault;
    private boolean nonVodDefault;
    private String adiName;
    private String adiUser;
    private String adiUserPw;
    private String adiProtocol;
    /**
     * Null until setProtocolColl is called; getProtocolColl hides the null from the page.
     */
    private Collection protocolColl;
    private String adiIsa;
    /**
     * Same null handling as protocolColl, through getIsaColl.
     */
    private Collection isaColl;
    private boolean adiSelected;
    private String ftpName;
    private String ftpRemoteHost;
    private String ftpUser;
    private String ftpUserPw;
    private String ftpRemotePath;
    private String ftpProtocol;
    private String sshName;
    private String sshRemoteHost;
    private String sshUser;
    private String sshUserPw;
    private String sshRemotePath;
    private String copyName;
    private String mountCopyRemotePath;
    private String status;
    
    /**
     * Every String field starts as "" so the length() checks in validate work on fields the
     * request never set.
     */
    public SettingsExportDetailViewForm() {
        this.actionField = "";
        this.id = -1;
        this.exportMethod = "-1";
        this.vodDefault = false;
        this.nonVodDefault = false;
        this.adiName = "";
        this.adiUser = "";
        this.adiUserPw = "";
        this.adiProtocol = "";
        this.protocolColl = null;
        this.adiIsa = "";
        this.isaColl = null;
        this.adiSelected = false;
        this.ftpName = "";
        this.ftpRemoteHost = "";
        this.ftpUser = "";
        this.ftpUserPw = "";
        this.ftpRemotePath = "";
        this.ftpProtocol = "";
        this.sshName = "";
        this.sshRemoteHost = "";
        this.sshUser = "";
        this.sshUserPw = "";
        this.sshRemotePath = "";
        this.copyName = "";
        this.mountCopyRemotePath = "";
        this.status = "";
    }
    
    // -----------------------------------------------------
    // Public Methods
    // -----------------------------------------------------
    public String getActionField() {
        return this.actionField;
    }
    
    public void setActionField(final String action_field) {
        this.actionField = action_field;
    }
    
    public String getAdiUser() {
        return this.adiUser;
    }
    
    public void setAdiUser(final String aUserName) {
        this.adiUser = aUserName;
    }
    
    public String getAdiUserPw() {
        return this.adiUserPw;
    }
    
    public void setAdiUserPw(final String aUserPass) {
        this.adiUserPw = aUserPass;
    }
    
    public String getAdiProtocol() {
        return this.adiProtocol;
    }
    
    public void setAdiProtocol(final String aProtocol) {
        this.adiProtocol = aProtocol;
    }
    
    /**
     * When nothing was set, a new empty ArrayList is returned on each call and is not stored, so
     * adding to it leaves the form unchanged.
     */
    public Collection getProtocolColl() {
        if (this.protocolColl == null) {
            return new ArrayList();
        }
        return this.protocolColl;
    }
    
    public void setProtocolColl(final Collection protocolColl) {
        this.protocolColl = protocolColl;
    }
    
    public String getAdiIsa() {
        return this.adiIsa;
    }
    
    public void setAdiIsa(final String aIsaControlInfo) {
        this.adiIsa = aIsaControlInfo;
    }
    
    /**
     * Same as getProtocolColl: a fresh unstored empty list stands in for a null collection.
     */
    public Collection getIsaColl() {
        if (this.isaColl == null) {
            return new ArrayList();
        }
        return this.isaColl;
    }
    
    public void setIsaColl(final Collection isaColl) {
        this.isaColl = isaColl;
    }
    
    // -----------------------------------------------------
    // control, getter, setter methods for FTP
    // -----------------------------------------------------
    public String getFtpRemoteHost() {
        return this.ftpRemoteHost;
    }
    
    public void setFtpRemoteHost(final String anIP) {
        this.ftpRemoteHost = anIP;
    }
    
    public String getFtpUser() {
        return this.ftpUser;
    }
    
    public void setFtpUser(final String aFtpUser) {
        this.ftpUser = aFtpUser;
    }
    
    public String getFtpUserPw() {
        return this.ftpUserPw;
    }
    
    public void setFtpUserPw(final String aFtpUserPw) {
        this.ftpUserPw = aFtpUserPw;
    }
    
    // -----------------------------------------------------
    // control, getter, setter methods for SSH
    // -----------------------------------------------------
    public String getSshRemoteHost() {
        return this.sshRemoteHost;
    }
    
    public void setSshRemoteHost(final String aServerIP) {
        this.sshRemoteHost = aServerIP;
    }
    
    public String getSshUser() {
        return this.sshUser;
    }
    
    public void setSshUser(final String aSshUser) {
        this.sshUser = aSshUser;
    }
    
    public String getSshUserPw() {
        return this.sshUserPw;
    }
    
    public void setSshUserPw(final String aSshUserPw) {
        this.sshUserPw = aSshUserPw;
    }
    
    public String getFtpRemotePath() {
        return this.ftpRemotePath;
    }
    
    public void setFtpRemotePath(final String aFtpPath) {
        this.ftpRemotePath = aFtpPath;
    }
    
    public void setFtpProtocol(final String aFtpProtocol) {
        this.ftpProtocol = aFtpProtocol;
    }
    
    public String getFtpProtocol() {
        return this.ftpProtocol;
    }
    
    public String getSshRemotePath() {
        return this.sshRemotePath;
    }
    
    public void setSshRemotePath(final String aSshPath) {
        this.sshRemotePath = aSshPath;
    }
    
    // -----------------------------------------------------
    // control, getter, setter methods for COPY/LOCAL
    // -----------------------------------------------------
    public String getMountCopyRemotePath() {
        return this.mountCopyRemotePath;
    }
    
    public void setMountCopyRemotePath(final String aCopyPath) {
        this.mountCopyRemotePath = aCopyPath;
    }
    
    public String getStatus() {
        return this.status;
    }
    
    public void setStatus(final String aText) {
        this.status = aText;
    }
    
    /**
     * Empty body, so Struts clears nothing before filling the form, and any field the request does
     * not carry keeps its earlier value.
     */
    @Override
    public void reset(final ActionMapping mapping, final HttpServletRequest request) {
    }
    
    @Override
    public ActionErrors validate(final ActionMapping mapping, final HttpServletRequest request) {
        // Filled by whichever branch runs; only the errors it holds decide the return value, not
        // errorCount.
        final ActionErrors errors = new ActionErrors();
        if (this.getActionField().equals("save") || this.getActionField().equals("update")) {
            try {
                this.setErrorCount(0);
                final CatcherSettingsManager catcherSettingsMgr = CatcherSettingsManager.getInstance();
                // Fetched once and shared by the name check and the destination check of the
                // chosen branch.
                Collection<ExportType> exportTypes = catcherSettingsMgr.getExportTypes();
                if ("0".equals(this.exportMethod)) {
                    SettingsExportDetailViewForm.log.debug("Validating for ADI");
                    // The empty check and the uniqueness check are if/else, so a blank name gives
                    // one error and is never looked up.
                    if (this.adiName.length() == 0) {
                        errors.add("systemadiname", new ActionError("errors.system.ftpname"));
                        this.setErrorCount(this.getErrorCount() + 1);
                    }
                    else if (!hasUniqueName(exportTypes, this.adiName)) {
                        errors.add("systemlocationname", new ActionError("error.system.locationname"));
                        this.setErrorCount(this.getErrorCount() + 1);
                    }
                    if (this.adiUser.length() == 0) {
                        errors.add("systemadiuser", new ActionError("error.system.adiuser"));
                        this.setErrorCount(this.getErrorCount() + 1);
                    }
                    if (this.adiUserPw.length() == 0) {
                        errors.add("systemadipw", new ActionError("error.system.userpw"));
                        this.setErrorCount(this.getErrorCount() + 1);
                    }
                }
                if ("1".equals(this.exportMethod)) {
                    SettingsExportDetailViewForm.log.debug("Validating for FTP");
                    // Cleared when the user or the host is missing, because the destination check
                    // needs both; a missing password does not stop it, and the remote path is not
                    // required, so "" is compared as it stands.
                    boolean hasFtpCombo = true;
                    if (this.ftpName.length() == 0) {
                        errors.add("systemftpname", new ActionError("errors.system.ftpname"));
                        this.setErrorCount(this.getErrorCount() + 1);
                    }
                    else if (!hasUniqueName(exportTypes, this.ftpName)) {
                        errors.add("systemlocationname", new ActionError("error.system.locationname"));
                        this.setErrorCount(this.getErrorCount() + 1);
                    }
                    if (this.ftpUser.length() == 0) {
                        errors.add("systemftpuser", new ActionError("errors.system.ftpuser"));
                        this.setErrorCount(this.getErrorCount() + 1);
                        hasFtpCombo = false;
                    }
                    if (this.ftpUserPw.length() == 0) {
                        errors.add("systemftpuserpw", new ActionError("errors.system.ftpuserpw"));
                        this.setErrorCount(this.getErrorCount() + 1);
                    }
                    if (this.ftpRemoteHost.length() == 0) {
                        errors.add("systemftpaddress", new ActionError("errors.system.ftpaddress"));
                        this.setErrorCount(this.getErrorCount() + 1);
                        hasFtpCombo = false;
                    }
                    if (hasFtpCombo) {
                        // Only FTP entries (method 1) are compared. Example: this form has id 4,
                        // host "hostA", user "feed", path "/in", and stored FTP location 7 has the
                        // same three values, so one systemftpdestination error is added and the
                        // loop stops.
                        for (final ExportType et : exportTypes) {
                            if (et.getMethod() == 1) {
                                if (this.id == et.getExportID()) {
                                    continue;
                                }
                                if (!this.ftpRemoteHost.equals(et.getRemoteHost())) {
                                    continue;
                                }
                                if (!this.ftpUser.equals(et.getUser())) {
                                    continue;
                                }
                                if (!this.ftpRemotePath.equals(et.getLocation())) {
                                    continue;
                                }
                                errors.add("systemftpdestination", new ActionError("errors.system.ftpdestination"));
                                this.setErrorCount(this.getErrorCount() + 1);
                                break;
                            }
                        }
                    }
                }
                if ("2".equals(this.exportMethod)) {
                    SettingsExportDetailViewForm.log.debug("Validating for SSH");
                    // Host, user and path are all required before the destination check runs; the
                    // SSH password is not checked here.
                    boolean hasSshCombo = true;
                    if (this.sshName.length() == 0) {
                        errors.add("systemsshname", new ActionError("errors.system.sshname"));
                        this.setErrorCount(this.getErrorCount() + 1);
                    }
                    else if (!hasUniqueName(exportTypes, this.sshName)) {
                        errors.add("systemlocationname", new ActionError("error.system.locationname"));
                        this.setErrorCount(this.getErrorCount() + 1);
                    }
                    if (this.sshRemoteHost.length() < 1) {
                        errors.add("systemsshhost", new ActionError("errors.system.sshhost"));
                        this.setErrorCount(this.getErrorCount() + 1);
                        hasSshCombo = false;
                    }
                    if (this.sshUser.length() == 0) {
                        errors.add("systemsshuser", new ActionError("error.system.sshuser"));
                        this.setErrorCount(this.getErrorCount() + 1);
                        hasSshCombo = false;
                    }
                    if (this.sshRemotePath.length() == 0) {
                        errors.add("systemsshpath", new ActionError("errors.system.sshpath"));
                        this.setErrorCount(this.getErrorCount() + 1);
                        hasSshCombo = false;
                    }
                    if (hasSshCombo) {
                        // Same rule as the FTP check but for method 2: the first other SSH
                        // location with the same host, user and path adds one error and ends the
                        // loop.
                        for (final ExportType et : exportTypes) {
                            if (et.getMethod() == 2) {
                                if (this.id == et.getExportID()) {
                                    continue;
                                }
                                if (!this.sshRemoteHost.equals(et.getRemoteHost())) {
                                    continue;
                                }
                                if (!this.sshUser.equals(et.getUser())) {
                                    continue;
                                }
                                if (!this.sshRemotePath.equals(et.getLocation())) {
                                    continue;
                                }
                                errors.add("systemsshdestination", new ActionError("errors.system.sshdestination"));
                                this.setErrorCount(this.getErrorCount() + 1);
                                break;
                            }
                        }
                    }
                }
                // The copy branch writes no debug log, and its destination check runs even when
                // the path check above has just failed.
                if ("3".equals(this.exportMethod)) {
                    if (this.copyName.length() == 0) {
                        errors.add("systemcopyname", new ActionError("errors.system.copyname"));
                        this.setErrorCount(this.getErrorCount() + 1);
                    }
                    else if (!hasUniqueName(exportTypes, this.copyName)) {
                        errors.add("systemlocationname", new ActionError("error.system.locationname"));
                        this.setErrorCount(this.getErrorCount() + 1);
                    }
                    if (this.mountCopyRemotePath.length() < 1) {
                        errors.add("systemcopypath", new ActionError("errors.system.copypath"));
                        this.setErrorCount(this.getErrorCount() + 1);
                    }
                    // A copy destination is only a path, so the check compares getLocation alone
                    // against other method 3 locations, skipping this id.
                    for (final ExportType et : exportTypes) {
                        if (et.getMethod() == 3) {
                            if (this.id == et.getExportID()) {
                                continue;
                            }
                            if (!this.mountCopyRemotePath.equals(et.getLocation())) {
                                continue;
                            }
                            errors.add("systemcopydestination", new ActionError("errors.system.copydestination"));
                            this.setErrorCount(this.getErrorCount() + 1);
                            break;
                        }
                    }
                }
            }
            catch (Exception e) {
                SettingsExportDetailViewForm.log.error(e.getMessage());
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.settings.system.nosettings"));
                this.setErrorCount(this.getErrorCount() + 1);
            }
        }
        // Struts reads a null result as "no errors" and goes on to the action.
        if (errors.size() == 0) {
            return null;
        }
        return errors;
    }
    
    /**
     * Checks the name against all stored export types whatever their method, with case-sensitive
     * equals. Example: this form has id 3 and name "Main"; type 3 named "Main" is skipped, type 5
     * named "Main" makes the result false.
     */
    private boolean hasUniqueName(final Collection<ExportType> exportTypes, final String locationName) {
        boolean uniqueName = true;
        for (final ExportType et : exportTypes) {
            if (this.id != et.getExportID() && locationName.equals(et.getName())) {
                uniqueName = false;
                break;
            }
        }
        return uniqueName;
    }
    
    /**
     * Read by the page to see how many errors the last validating run added.
     */
    public int getErrorCount() {
        return this.errorCount;
    }
    
    public void setErrorCount(final int errorCount) {
        this.errorCount = errorCount;
    }
    
    public boolean isAdiSelected() {
        return this.adiSelected;
    }
    
    public void setAdiSelected(final boolean adiSelected) {
        this.adiSelected = adiSelected;
    }
    
    public String getExportMethod() {
        return this.exportMethod;
    }
    
    public void setExportMethod(final String exportMethod) {
        this.exportMethod = exportMethod;
    }
    
    public int getId() {
        return this.id;
    }
    
    public void setId(final int id) {
        this.id = id;
    }
    
    public String getAdiName() {
        return this.adiName;
    }
    
    public void setAdiName(final String adiName) {
        this.adiName = adiName;
    }
    
    public String getFtpName() {
        return this.ftpName;
    }
    
    public void setFtpName(final String ftpName) {
        this.ftpName = ftpName;
    }
    
    public String getSshName() {
        return this.sshName;
    }
    
    public void setSshName(final String sshName) {
        this.sshName = sshName;
    }
    
    public String getCopyName() {
        return this.copyName;
    }
    
    public void setCopyName(final String copyName) {
        this.copyName = copyName;
    }
    
    public boolean isVodDefault() {
        return this.vodDefault;
    }
    
    public void setVodDefault(final boolean vodDefault) {
        this.vodDefault = vodDefault;
    }
    
    public boolean isNonVodDefault() {
        return this.nonVodDefault;
    }
    
    public void setNonVodDefault(final boolean nonVodDefault) {
        this.nonVodDefault = nonVodDefault;
    }
    
    // -----------------------------------------------------
    // Static Initializer
    // -----------------------------------------------------
    static {
        // Static initializer gives the class a log4j Category named after it; validate writes its
        // debug and error lines there.
        log = Category.getInstance(SettingsExportDetailViewForm.class.getName());
    }
}
