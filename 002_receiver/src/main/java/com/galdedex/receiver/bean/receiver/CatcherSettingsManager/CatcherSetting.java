/*
 * Serializable bean whose three strings start empty rather than null; the three is-checks compare
 * settingType against CatcherSettingsManager's constants.
 */
package com.galdedex.receiver.bean.receiver.CatcherSettingsManager;

import java.io.Serializable;

/**
 * One setting by name with its value; settingType (CatcherSettingsManager.GLOBAL_SETTING, SYSTEM_SETTING or
 * CATCHER_SETTING) says where saveCatcherSetting writes it.
 */
public class CatcherSetting implements Serializable {

	private String setting = "";
	private String settingType = "";
	private String settingValue = "";

	public String getSetting() { return setting; }
	public void setSetting(String setting) { this.setting = setting; }
	public String getSettingType() { return settingType; }
	public void setSettingType(String settingType) { this.settingType = settingType; }
	public String getSettingValue() { return settingValue; }
	public void setSettingValue(String settingValue) { this.settingValue = settingValue; }

	/**
	 * Each check calls equals on the constant rather than on settingType, so a null settingType
	 * passed through the setter is compared, not dereferenced.
	 */
	public boolean isGlobalSetting() {
		return CatcherSettingsManager.GLOBAL_SETTING.equals(settingType);
	}
	public boolean isSystemSetting() {
		return CatcherSettingsManager.SYSTEM_SETTING.equals(settingType);
	}
	/**
	 * A type matching none of the three constants makes every check false; at most one is true
	 * when the constants differ.
	 */
	public boolean isCatcherSetting() {
		return CatcherSettingsManager.CATCHER_SETTING.equals(settingType);
	}
}
