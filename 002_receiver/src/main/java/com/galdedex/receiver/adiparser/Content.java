package com.galdedex.receiver.adiparser;

import java.io.Serializable;

/**
 * The Content element of an asset: its Value attribute (the file name).
 */
public class Content implements Serializable
{
	private String Value = null;

	public Content()
	{
	}

	public String getValue() { return Value; }
	public void setValue(String Value) { this.Value = Value; }
}
