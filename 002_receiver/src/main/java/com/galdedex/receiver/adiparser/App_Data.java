/*
 * Serializable holder whose three attributes all start null, so toString prints "null" for any
 * unset one; a new instance prints "App_Data App=null Name=null Value=null".
 */
package com.galdedex.receiver.adiparser;

import java.io.Serializable;

/**
 * One App_Data element: its App, Name and Value attributes as raw strings.
 */
public class App_Data implements Serializable
{
	private String App = null;
	private String Name = null;
	private String Value = null;

	public App_Data()
	{
	}

	public String getApp() { return App; }
	public void setApp(String App) { this.App = App; }
	public String getName() { return Name; }
	public void setName(String Name) { this.Name = Name; }
	public String getValue() { return Value; }
	public void setValue(String Value) { this.Value = Value; }

	public String toString()
	{
		return "App_Data App=" + App + " Name=" + Name + " Value=" + Value;
	}
}
