/*
 * Collects a flat, ordered list of AssetDetails for one package, along with its package name and
 * metadata spec version, which defaults to MOD1.3. Parser.getPackageAssetsDetails fills it, and
 * clone gives a copy whose list can be changed without touching this object's list.
 */
package com.galdedex.receiver.adiparser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PackageAssetsDetails  implements Cloneable
{
	private String metadataSpecVersion = "MOD1.3";
	public ArrayList assetDetailsColl = null;
	public String packageName = null;
	
	public PackageAssetsDetails() 
	{
		assetDetailsColl = new ArrayList();
	}
	
	public String getPackageName()
	{
		return packageName;
	}
	
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public String getMetadataSpecVersion()
	{
		return metadataSpecVersion;
	}

	/**
	 * A null argument is ignored, so the previous value, initially MOD1.3, stays. Parser relies on
	 * this when it finds no spec-version entry.
	 */
	public void setMetadataSpecVersion( String metadataSpecVersion)
	{
		if ( metadataSpecVersion != null )
			this.metadataSpecVersion = metadataSpecVersion;
	}
	
	/**
	 * When the public field has been set to null, this returns a new empty list so callers can
	 * iterate without a null check. That list is not attached to this object, so adding to it
	 * changes nothing here.
	 */
	public ArrayList getPackageAssetsDetails()
	{
		if ( assetDetailsColl == null )
		{
			return new ArrayList();
		}
		
		return assetDetailsColl;
	}

	public void add( AssetDetails assetDetails)
	{
		assetDetailsColl.add(assetDetails);
	}

	public Collection get()
	{
		return assetDetailsColl;
	}
	public Object clone()
	{
		PackageAssetsDetails pkgAssetsDetailsObj = new PackageAssetsDetails();
		pkgAssetsDetailsObj.metadataSpecVersion = this.metadataSpecVersion;
		pkgAssetsDetailsObj.packageName = this.packageName;
		// ArrayList.clone copies only the list itself, so both objects share the same AssetDetails
		// instances.
		pkgAssetsDetailsObj.assetDetailsColl = (ArrayList) this.assetDetailsColl.clone();
		return pkgAssetsDetailsObj;
	}
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Package Name="+packageName);
		buf.append("\n");
		buf.append("Metadata Spec Version="+metadataSpecVersion);
		buf.append("\n");

		for ( Iterator i=assetDetailsColl.iterator(); i.hasNext(); )
		{
			AssetDetails assetDetails = (AssetDetails) i.next();
			buf.append(assetDetails.toString());
			buf.append("\n");
		}
		
		return buf.toString();
	}


}
