package com.galdedex.receiver.resources;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String RESOURCE_FILE_BASE = "resources";

	/**
	 * Loaded once at class initialization for the then-default locale; if no "resources" bundle is
	 * found, the class fails to load.
	 */
	private static final ResourceBundle resourceBundle = ResourceBundle
			.getBundle(RESOURCE_FILE_BASE, Locale.getDefault());

	/**
	 * Retrieves the value of a key from the ResourceBundle object
	 * 
	 * @param key
	 *            key needed in the ResourceBundle
	 * @return key's value
	 */
	public static String getString(String key) {
		String value = null;
		try {
			value = resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// Missing resource, return null
		}
		if (value != null) {
			value = value.trim();
		}
		return value;
	}

	/**
	 * Retrieves the value of a key from the ResourceBundle object and
	 * substitutes it with the parameter values
	 * 
	 * @param key
	 *            key needed in the ResourceBundle
	 * @params parameters that must be substituted into the keys value in order
	 *         in placeholder positions
	 * @return key's value
	 */
	public static String getString(String key, Object... params) {
		String value = null;
		try {
			// Returns null for a missing key, and the result is not trimmed; MessageFormat needs a
			// literal apostrophe written as two.
			value = MessageFormat.format(resourceBundle.getString(key), params);
		} catch (MissingResourceException e) {
			// Missing resource
		}
		return value;
	}
}
