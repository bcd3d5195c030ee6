/*
 * Holds a package name, a metadata spec version that defaults to MOD1.3, and a collection of
 * AssetDetails. It has the same add, get and toString behaviour as PackageAssetsDetails, but no
 * clone.
 */
package com.galdedex.receiver.adiparser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PackageDetails  {

	
	private String metadataSpecVersion = "MOD1.3";
	public Collection assetDetailsColl = null;
	public String packageName = null;
	public PackageDetails() {
		assetDetailsColl = new ArrayList();
	}
	
	public String getPackageName(){
		return packageName;
	}
	
	public void setPackageName(String name){
		this.packageName = name;
	
	}

	public String getMetadataSpecVersion(){
		return metadataSpecVersion;
	}

	/**
	 * Null is ignored, so the default or earlier value survives.
	 */
	public void setMetadataSpecVersion(String spec){
		if(spec != null){
			this.metadataSpecVersion = spec;
		}
	}
	
	/**
	 * The cast requires assetDetailsColl to still hold an ArrayList. Because the field is public,
	 * assigning another Collection type to it makes this throw ClassCastException.
	 */
	public ArrayList getPackageDetails(){
		return (ArrayList)this.assetDetailsColl;
	}

	public void add(AssetDetails assetDetailsformats){
		this.assetDetailsColl.add(assetDetailsformats);
	}

	public Collection get(){
		return this.assetDetailsColl;
	}

	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("Package Name="+packageName);
		buf.append("\n");
		buf.append("Metadata Spec Version="+metadataSpecVersion);
		buf.append("\n");
		AssetDetails assetDetailsformats;
		for(Iterator i=this.assetDetailsColl.iterator(); i.hasNext(); ){
			assetDetailsformats = (AssetDetails)i.next();

			buf.append(assetDetailsformats.toString());
			buf.append("\n");

		}
		return buf.toString();

	}


}
