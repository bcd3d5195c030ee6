package com.galdedex.receiver.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The bundle is loaded once, at class initialization, for the default locale at that moment.
 */
public class Resources {

	/** the name of the resource bundle */
	private static final String RESOURCE_BUNDLE_FILE = "com/galdedex/receiver/struts/resources";

	/** the resource bundle */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle(
			RESOURCE_BUNDLE_FILE, Locale.getDefault());

	/**
	 * Retrieves a String value from the resource bundle.
	 * 
	 * @param key
	 *            the key
	 * @return String the value associated with the key
	 */
	public static String getString(final String key) {
		// A key that is absent makes this throw MissingResourceException.
		String value = resourceBundle.getString(key);
		if (value != null) {
			value = value.trim();
		}
		return value;
	}

}
