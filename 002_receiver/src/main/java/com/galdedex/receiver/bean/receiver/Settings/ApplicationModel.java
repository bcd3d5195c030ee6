/*
 * Holds an application name and its URL in public fields, exposed through matching getters and
 * setters.
 */
package com.galdedex.receiver.bean.receiver.Settings;

public class ApplicationModel {

	public String application;
	public String applicationUrl;

	public void setApplication(String application) {
		this.application = application;
	}

	public String getApplication() {
		return this.application;
	}

	public void setApplicationUrl(String applicationUrl) {
		this.applicationUrl = applicationUrl;
	}

	public String getApplicationUrl() {
		return this.applicationUrl;
	}

}
