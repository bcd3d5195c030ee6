/*
 * Groups one AMS record with the App_Data entries that Parser.parseMetadata reads from the same
 * element. toString prints the AMS line and then each entry's text in list order.
 */
package com.galdedex.receiver.adiparser;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Metadata implements Serializable
{
	private AMS ams = null;
	private List listAppData = null;
	
	public Metadata()
	{
		listAppData = new LinkedList();
	}
	
	public Metadata(AMS ams, List listAppData)
	{
		this.ams = ams;
		this.listAppData = listAppData;
	}

	public AMS getAMS()
	{
		return ams;
	}
	
	public void setAMS( AMS ams)
	{
		this.ams = ams;
	}

	public List getAppDataList()
	{
		return listAppData;
	}
	
	public void setAppDataList(List listAppData)
	{
		this.listAppData = listAppData;
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		// Requires ams to be set, because the default constructor leaves it null. Every list
		// element must be an App_Data.
		buf.append(ams.toString());
		for ( Iterator i = listAppData.iterator();i.hasNext();)
		{
			App_Data appData = (App_Data) i.next();
			buf.append(appData.toString());
		}
		return buf.toString();
	}
}
