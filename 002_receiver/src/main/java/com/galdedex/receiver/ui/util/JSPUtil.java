package com.galdedex.receiver.ui.util;

/**
 * Text helpers for values put into pages and SQL text.
 */
public class JSPUtil {

	/**
	 * Escapes a value for use inside a quoted SQL string literal: doubles ' and \.
	 */
	public static String escape(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
