/*
 * Holds one parsed ADI document as a Metadata block plus a list of Asset objects. Parser.parse
 * fills it, and toString joins the metadata text with each asset's text in list order.
 */
package com.galdedex.receiver.adiparser;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ADI implements Serializable
{
	private Metadata metadata = null;
	private List assetList = null;
	
	public ADI()
	{
		assetList = new LinkedList();
	}
	
	public ADI(Metadata metadata, List assetList)
	{
		this.metadata = metadata;
		this.assetList = assetList;
	}
	
	public Metadata getMetadata()
	{
		return metadata;
	}
	public void setMetadata(Metadata metadata)
	{
		this.metadata = metadata;
	}
	public List getAssetList()
	{
		return assetList;
	}
	
	public void setAssetList(List assetList)
	{
		this.assetList = assetList;
	}
	
	/**
	 * Requires metadata to be set, because the default constructor leaves it null. Every element
	 * of assetList must be an Asset, or the cast throws.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(metadata.toString());
		
		
		Asset asset = null;
		for ( Iterator i= assetList.iterator(); i.hasNext();)
		{
			asset = (Asset) i.next();
			buf.append(asset.toString());
			
		}
		return buf.toString();
	}
}
