/*
 * Serializable bean with a getter and setter per field and a toString for logging; nothing here
 * checks the values or links entries to one another.
 */
package com.galdedex.receiver.adiparser;

import java.io.Serializable;

/**
 * One entry of a package's flat asset list: the package or an asset, with its type, ids, versions and,
 * for nested assets, the Content value. Unset fields stay null.
 */
public class AssetDetails implements Serializable
{
	private String name = null;
	private String providerID = null;
	private String assetID = null;
	private String type = null;
	/**
	 * Both versions are kept as strings, and nothing here parses or compares them as numbers, so
	 * "01" stays "01".
	 */
	private String versionMajor = null;
	private String versionMinor = null;
	private String content = null;

	public AssetDetails()
	{
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getProviderID() { return providerID; }
	public void setProviderID(String providerID) { this.providerID = providerID; }
	public String getAssetID() { return assetID; }
	public void setAssetID(String assetID) { this.assetID = assetID; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getVersionMajor() { return versionMajor; }
	public void setVersionMajor(String versionMajor) { this.versionMajor = versionMajor; }
	public String getVersionMinor() { return versionMinor; }
	public void setVersionMinor(String versionMinor) { this.versionMinor = versionMinor; }
	public String getContent() { return content; }
	/**
	 * The setter stores the string as given, null included, with no trimming or check.
	 */
	public void setContent(String content) { this.content = content; }

	/**
	 * Unset fields print as null, and the version joins major and minor with a dot: major "1" and
	 * minor "0" give version=1.0, while two unset versions give version=null.null.
	 */
	public String toString()
	{
		return "name=" + name + " type=" + type + " providerID=" + providerID + " assetID=" + assetID
			+ " version=" + versionMajor + "." + versionMinor + " content=" + content;
	}
}
