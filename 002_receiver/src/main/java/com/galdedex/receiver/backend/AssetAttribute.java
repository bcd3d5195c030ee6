/*
 * Immutable once built: the constructor sets both fields, only getters follow, and null is kept as
 * given.
 */
package com.galdedex.receiver.backend;

/**
 * One name/value attribute of an Asset.
 */
public class AssetAttribute
{
	private String _name;
	private String _value;

	public AssetAttribute(String name, String value)
	{
		_name = name;
		_value = value;
	}

	public String getName() { return _name; }
	public String getValue() { return _value; }
}
