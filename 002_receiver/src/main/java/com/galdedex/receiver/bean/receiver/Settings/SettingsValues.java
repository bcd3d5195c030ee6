/*
 * Carries one name/value pair plus a flag recording whether a setter has changed it. Both setters
 * reject null or empty values and values over 1024 characters. Equality and the hash use both
 * fields and treat null safely.
 */
package com.galdedex.receiver.bean.receiver.Settings;

import java.io.Serializable;

public class SettingsValues implements Serializable {

	private boolean updated_ = false;

	private String variableName_;

	private String variableValue_;

	/**
	 * Stores the arguments without the setters' checks and leaves the updated flag false, so nulls
	 * or long values can enter this way.
	 */
	public SettingsValues(String variableName, String variableValue) {
		variableName_ = variableName;
		variableValue_ = variableValue;
	}

	public SettingsValues() {
	}

	/**
	 * True once either setter has succeeded on this object.
	 */
	public boolean isUpdated() {
		return updated_;
	}

	/**
	 * Getter for property
	 * 
	 * @return Value of property
	 */
	public String getVariableName() {
		return this.variableName_;
	}

	/**
	 * Setter for property.
	 * 
	 * @param val
	 *            New value of property.
	 */
	public void setVariableName(String val) {
		if (val == null || val.length() == 0) {
			throw new IllegalArgumentException("Illegal null parameter passed to setVariableName");
		}
		if (val != null && val.length() > 1024) {
			throw new IllegalArgumentException("Illegal parameter value too long passed to setVariableName,value=" + val);
		}
		this.variableName_ = val;
		this.updated_ = true;
	}

	/**
	 * Getter for property
	 * 
	 * @return Value of property
	 */
	public String getVariableValue() {
		return this.variableValue_;
	}

	/**
	 * Setter for property.
	 * 
	 * @param val
	 *            New value of property.
	 */
	public void setVariableValue(String val) {
		if (val == null || val.length() == 0) {
			throw new IllegalArgumentException("Illegal null parameter passed to setVariableValue");
		}
		if (val != null && val.length() > 1024) {
			throw new IllegalArgumentException("Illegal parameter value too long passed to setVariableValue,value=" + val);
		}
		this.variableValue_ = val;
		this.updated_ = true;
	}

	/**
	 * The name alone serves as the key; the value is not part of it.
	 */
	public String getPrimaryKey() {
		String ret;

		ret = variableName_;
		return ret;
	}

	public boolean equals(SettingsValues other) {
		// If other is null, the && chain stops before other's fields are read.
		boolean isEqual = other != null;
		isEqual = isEqual && same(variableName_, other.variableName_);
		isEqual = isEqual && same(variableValue_, other.variableValue_);
		return isEqual;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof SettingsValues && equals((SettingsValues) other);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal objects hash alike. For example, a
		// null name and a value "a" give 31*0 + "a".hashCode().
		return 31 * hash(variableName_) + hash(variableValue_);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static int hash(String s) {
		return s == null ? 0 : s.hashCode();
	}

	public String toString() {
		String str = "\n";
		str += "variableName_='" + variableName_ + "'\n";
		str += "variableValue_='" + variableValue_ + "'\n";
		return str;
	}

}
