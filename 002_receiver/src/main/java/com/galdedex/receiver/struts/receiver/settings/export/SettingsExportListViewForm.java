/*
 * Holds the values and the update checks for the export settings page. Each setting is a
 * CatcherSetting, the choice settings come with option lists, and three numeric settings each have
 * a min and a max bound setting. The action fills the form and Struts posts page input into it
 * before calling validate. validate checks only when actionField is "save" or "update". It parses
 * the bounds and the three values, then adds one format error for each value that will not parse
 * and one range error for each parsed value outside its bounds. It counts all of these in
 * errorCount. reset is empty, so population does not clear any field first.
 */
package com.galdedex.receiver.struts.receiver.settings.export;

import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSetting;
import com.galdedex.receiver.bean.receiver.Settings.ExportLocationLite;
import com.galdedex.receiver.bean.receiver.Settings.SettingsValues;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public final class SettingsExportListViewForm
        extends org.apache.struts.action.ActionForm {
    private static final org.apache.log4j.Logger log =
            org.apache.log4j.Logger.getLogger(SettingsExportListViewForm.class);
    /**
     * validate calls equals on this field outside its try block, so it must never be set to null,
     * or validate throws a NullPointerException; the empty default passes without any checks.
     */
    private String actionField = "";
    /**
     * Number of errors that the last save or update validation found; the count is set to 0 only
     * when such a validation starts, so other actions leave the old count in place.
     */
    private int errorCount;
    private String method = "-1";
    private String id = "-1";
    /**
     * Each choice setting is paired with a collection of SettingsValues that the page lists as its
     * options; the setting holds the chosen value.
     */
    private CatcherSetting autoExport = null;
    private java.util.Collection<SettingsValues> autoExportColl = null;
    private CatcherSetting sendExportAck = null;
    private java.util.Collection<SettingsValues> sendExportAckColl = null;
    private CatcherSetting exportVOD20AsNonVOD = null;
    private java.util.Collection<SettingsValues> exportVOD20AsNonVODColl =
            null;
    private CatcherSetting exportDependency = null;
    private java.util.Collection<SettingsValues> exportDependColl =
            null;
    private CatcherSetting exportRetryInt = null;
    /**
     * Bounds for exportRetryInt; validate reads each bound with Integer.parseInt and checks the
     * user's value against them with both ends allowed, and the same pattern holds for the three
     * bound pairs below.
     */
    private CatcherSetting ExportRetryIntMaxValue = null;
    private CatcherSetting ExportRetryIntMinValue = null;
    private CatcherSetting replyWaitTime = null;
    private CatcherSetting replyWaitTimeMaxValue = null;
    private CatcherSetting replyWaitTimeMinValue = null;
    private CatcherSetting maxExportRetries = null;
    private CatcherSetting maxExportRetriesMaxValue = null;
    private CatcherSetting maxExportRetriesMinValue = null;
    private CatcherSetting maxExports = null;
    private CatcherSetting maxExportsMaxValue = null;
    private CatcherSetting maxExportsMinValue = null;
    private java.util.Collection<ExportLocationLite> exportLocations = null;
    private String status = "";
    private String deleteMessage = "";
    private String deleteId = "-1";

    public String getActionField() {
        return actionField;
    }

    public void setActionField(String actionField) {
        this.actionField = actionField;
    }

    public CatcherSetting getAutoExport() {
        return autoExport;
    }

    public void setAutoExport(CatcherSetting autoExport) {
        this.autoExport = autoExport;
    }

    /**
     * Returns a fresh empty list when no options were set, so the page can loop without a null
     * check; that list is not stored, so anything added to it is lost.
     */
    public java.util.Collection<SettingsValues> getAutoExportColl() {
        if (autoExportColl == null)
            return new ArrayList<SettingsValues>();
        return autoExportColl;
    }

    public void setAutoExportColl(java.util.Collection<SettingsValues> autoExportColl) {
        this.autoExportColl = autoExportColl;
    }

    public CatcherSetting getSendExportAck() {
        return sendExportAck;
    }

    public void setSendExportAck(CatcherSetting sendExportAck) {
        this.sendExportAck = sendExportAck;
    }

    /**
     * Unlike getAutoExportColl and getExportDependColl, this returns null when no options were
     * set.
     */
    public java.util.Collection<SettingsValues> getSendExportAckColl() {
        return sendExportAckColl;
    }

    public void setSendExportAckColl(java.util.Collection<SettingsValues> sendExportAckColl) {
        this.sendExportAckColl = sendExportAckColl;
    }

    public CatcherSetting getExportVOD20AsNonVOD() {
        return exportVOD20AsNonVOD;
    }

    public void setExportVOD20AsNonVOD(CatcherSetting expVOD20AsMPEG2) {
        this.exportVOD20AsNonVOD = expVOD20AsMPEG2;
    }

    public java.util.Collection<SettingsValues> getExportVOD20AsNonVODColl() {
        return exportVOD20AsNonVODColl;
    }

    public void setExportVOD20AsNonVODColl(java.util.Collection<SettingsValues> exportVOD20AsMPEG2Coll) {
        this.exportVOD20AsNonVODColl = exportVOD20AsMPEG2Coll;
    }

    /**
     * Like getAutoExportColl, it swaps a null collection for a new empty list that is not kept.
     */
    public java.util.Collection<SettingsValues> getExportDependColl() {
        if (this.exportDependColl == null)
            return new ArrayList<SettingsValues>();
        return exportDependColl;
    }

    public CatcherSetting getExportDependency() {
        return exportDependency;
    }

    public void setExportDependency(CatcherSetting eDependency) {
        this.exportDependency = eDependency;
    }

    public void setExportDependColl(java.util.Collection<SettingsValues> exportDependColl) {
        this.exportDependColl = exportDependColl;
    }

    public CatcherSetting getExportRetryInt() {
        return exportRetryInt;
    }

    public void setExportRetryInt(CatcherSetting exportRetryInt) {
        this.exportRetryInt = exportRetryInt;
    }

    public CatcherSetting getMaxExportRetries() {
        return maxExportRetries;
    }

    public void setMaxExportRetries(CatcherSetting maxExportRetries) {
        this.maxExportRetries = maxExportRetries;
    }

    public CatcherSetting getMaxExports() {
        return maxExports;
    }

    public void setMaxExports(CatcherSetting maxExports) {
        this.maxExports = maxExports;
    }

    public CatcherSetting getReplyWaitTime() {
        return replyWaitTime;
    }

    public void setReplyWaitTime(CatcherSetting replyWaitTime) {
        this.replyWaitTime = replyWaitTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /* (non-Javadoc)
     * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
    }

    public CatcherSetting getExportRetryIntMaxValue() {
        return ExportRetryIntMaxValue;
    }

    public void setExportRetryIntMaxValue(CatcherSetting exportRetryIntMaxValue) {
        ExportRetryIntMaxValue = exportRetryIntMaxValue;
    }

    public CatcherSetting getExportRetryIntMinValue() {
        return ExportRetryIntMinValue;
    }

    public void setExportRetryIntMinValue(CatcherSetting exportRetryIntMinValue) {
        ExportRetryIntMinValue = exportRetryIntMinValue;
    }

    public CatcherSetting getMaxExportRetriesMaxValue() {
        return maxExportRetriesMaxValue;
    }

    public void setMaxExportRetriesMaxValue(CatcherSetting maxExportRetriesMaxValue) {
        this.maxExportRetriesMaxValue = maxExportRetriesMaxValue;
    }

    public CatcherSetting getMaxExportRetriesMinValue() {
        return maxExportRetriesMinValue;
    }

    public void setMaxExportRetriesMinValue(CatcherSetting maxExportRetriesMinValue) {
        this.maxExportRetriesMinValue = maxExportRetriesMinValue;
    }

    public CatcherSetting getMaxExportsMaxValue() {
        return maxExportsMaxValue;
    }

    public void setMaxExportsMaxValue(CatcherSetting maxExportsMaxValue) {
        this.maxExportsMaxValue = maxExportsMaxValue;
    }

    public CatcherSetting getMaxExportsMinValue() {
        return maxExportsMinValue;
    }

    public void setMaxExportsMinValue(CatcherSetting minExportsMinValue) {
        this.maxExportsMinValue = minExportsMinValue;
    }

    public CatcherSetting getReplyWaitTimeMaxValue() {
        return replyWaitTimeMaxValue;
    }

    public void setReplyWaitTimeMaxValue(CatcherSetting replyWaitTimeMaxValue) {
        this.replyWaitTimeMaxValue = replyWaitTimeMaxValue;
    }

    public CatcherSetting getReplyWaitTimeMinValue() {
        return replyWaitTimeMinValue;
    }

    public void setReplyWaitTimeMinValue(CatcherSetting replyWaitTimeMinValue) {
        this.replyWaitTimeMinValue = replyWaitTimeMinValue;
    }

    /* (non-Javadoc)
     * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        // Collects errors under separate property keys, so each value can show its own format or
        // range message.
        ActionErrors errors = new ActionErrors();
        // Other action values, including the empty default, skip every check and return null, so
        // they always pass validation.
        if (actionField.equals("save") || actionField.equals("update")) {
            try {
                // The count is zeroed inside the try block, so a later exception still leaves the
                // count of whatever was found before it.
                this.setErrorCount(0);
                // Long.MIN_VALUE means "did not parse"; no parsed int can equal it. The range checks
                // below skip it, so a value that fails to parse gets only its format error, not a
                // range error as well.
                long exportRetryInterval = Long.MIN_VALUE;
                long exportRetries = Long.MIN_VALUE;
                long simultaneousExps = Long.MIN_VALUE;
                // The six bounds are parsed before any user value. If one of them is null or not
                // an integer, the outer catch takes the exception before any error is added, and
                // validate returns null.
                int maxSimultaneousExports =
                        Integer.parseInt(this.getMaxExportsMaxValue().getSettingValue());
                int minSimultaneousExports =
                        Integer.parseInt(this.getMaxExportsMinValue().getSettingValue());
                int maxExportRetries =
                        Integer.parseInt(this.getMaxExportRetriesMaxValue().getSettingValue());
                int minExportRetries =
                        Integer.parseInt(this.getMaxExportRetriesMinValue().getSettingValue());
                int maxExportRetryInterval =
                        Integer.parseInt(this.getExportRetryIntMaxValue().getSettingValue());
                int minExportRetryInterval =
                        Integer.parseInt(this.getExportRetryIntMinValue().getSettingValue());

                // Each value is parsed as an int and widened to long. A value such as "abc" throws
                // NumberFormatException, stays at Long.MIN_VALUE and adds one format error. A null
                // setting throws NullPointerException instead, which skips the remaining steps and
                // ends in the outer catch.
                try {
                    exportRetryInterval = Integer.parseInt(this.getExportRetryInt().getSettingValue());
                } catch (NumberFormatException e) {
                    errors.
                            add("systemsettingsnumberformatexception1", new ActionError("error.system.intcheck.exportretryinterval"));
                    this.setErrorCount(getErrorCount() + 1);
                }
                try {
                    exportRetries = Integer.parseInt(this.getMaxExportRetries().getSettingValue());
                } catch (NumberFormatException e) {
                    errors.
                            add("systemsettingsnumberformatexception2", new ActionError("error.system.intcheck.exportretries"));
                    this.setErrorCount(getErrorCount() + 1);
                }
                try {
                    simultaneousExps = Integer.parseInt(this.getMaxExports().getSettingValue());
                } catch (NumberFormatException e) {
                    errors.
                            add("systemsettingsnumberformatexception3", new ActionError("error.system.intcheck.simultaneousexps"));
                    this.setErrorCount(getErrorCount() + 1);
                }

                // Range checks run in a different order from the parses: simultaneous exports,
                // then retry interval, then retries. With min 1 and max 10, a value of 0 or 11
                // adds an error, while 1 and 10 pass. The Long.MIN_VALUE guard skips values that
                // already got a format error.
                if (((simultaneousExps < minSimultaneousExports) ||
                     (simultaneousExps > maxSimultaneousExports)) && simultaneousExps != Long.MIN_VALUE) {
                    errors.add("systemsimultaneousexportsvalue", new ActionError("error.system.simultaneousexprts"));
                    this.setErrorCount(getErrorCount() + 1);
                }
                // Same inclusive check for the retry interval against its own bounds.
                if (((exportRetryInterval < minExportRetryInterval) ||
                     (exportRetryInterval > maxExportRetryInterval)) &&
                    exportRetryInterval != Long.MIN_VALUE) {
                    errors.add("systemsretryinterval", new ActionError("error.system.retryinterval"));
                    this.setErrorCount(getErrorCount() + 1);
                }
                if (((exportRetries < minExportRetries) || (exportRetries > maxExportRetries)) &&
                    exportRetries != Long.MIN_VALUE) {
                    errors.add("systemsexportretries", new ActionError("errors.system.exportretries"));
                    this.setErrorCount(getErrorCount() + 1);
                }
            } catch (Exception e) {
                // Only the message is logged. Errors added before the exception stay in the list
                // and are still returned.
                log.error(e.getMessage());
            }
        }
        // Struts 1 treats a null return as passing validation, so null is returned when nothing
        // was found.
        if (errors.size() == 0) {
            return null;
        } else {
            return errors;
        }
    }

    /**
     * Set during validate; for a save or update, it equals the number of entries added in that
     * call.
     */
    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public java.util.Collection<ExportLocationLite> getExportLocations() {
        return exportLocations;
    }

    public void setExportLocations(java.util.Collection<ExportLocationLite> exportLocations) {
        this.exportLocations = exportLocations;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getDeleteMessage() {
        return deleteMessage;
    }

    public void setDeleteMessage(String deleteMessage) {
        this.deleteMessage = deleteMessage;
    }

    public String getDeleteId() {
        return deleteId;
    }

    public void setDeleteId(String deleteId) {
        this.deleteId = deleteId;
    }
}
