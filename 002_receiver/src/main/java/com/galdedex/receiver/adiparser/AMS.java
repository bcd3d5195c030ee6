/*
 * Carries the attributes of one AMS element as plain strings, one field for each attribute name
 * that Parser.parseAMS recognises, and the field names match those attribute names exactly. An
 * attribute absent from the XML leaves its field null, and toString prints every field in a fixed
 * order on one line.
 */
package com.galdedex.receiver.adiparser;

import java.io.Serializable;

public class AMS implements Serializable
{
	private String Asset_Name = null;
	private String Asset_ID = null;
	private String Asset_Class = null;
	private String Provider = null;
	private String Provider_ID = null;
	private String Product = null;
	private String Version_Minor = null;
	private String Version_Major = null;
	private String Description = null;
	private String Creation_Date = null;
	private String Verb = null; 
	
	public AMS()
	{
		
	}
	
	/**
	 * Arguments are positional in field order, so Version_Minor comes before Version_Major.
	 * Swapping them at a call site still compiles, because both are strings.
	 */
	public AMS(	String Asset_Name,
			String Asset_ID,
			String Asset_Class,
			String Provider,
			String Provider_ID,
			String Product,
			String Version_Minor,
			String Version_Major,
			String Description,
			String Creation_Date,
			String Verb 	)
	{
		this.Asset_Name = Asset_Name;
		this.Asset_ID = Asset_ID;
		this.Asset_Class = Asset_Class;
		this.Provider = Provider;
		this.Provider_ID = Provider_ID;
		this.Product = Product;
		this.Version_Minor = Version_Minor;
		this.Version_Major = Version_Major;
		this.Description = Description;
		this.Creation_Date = Creation_Date;
		this.Verb = Verb;
	}
	
	public String getAssetName()
	{
		return Asset_Name;
	}
	
	public void setAssetName(String Asset_Name)
	{
		this.Asset_Name = Asset_Name;
	}
	
	public String getAssetID()
	{
		return Asset_ID;
	}

	public void setAssetID(String Asset_ID)
	{
		this.Asset_ID = Asset_ID;
	}
	
	public String getAssetClass()
	{
		return Asset_Class;
	}
	
	public void setAssetClass(String Asset_Class)
	{
		this.Asset_Class = Asset_Class;
	}
	
	public String getVerb()
	{
		return Verb;
	}
	
	public void setVerb(String Verb)
	{
		this.Verb = Verb;
	}
	
	public String getProvider()
	{
		return Provider;
	}
	
	public void setProvider(String Provider)
	{
		this.Provider = Provider;
	}
	
	public String getProviderID()
	{
		return Provider_ID;
	}
	
	public void setProviderID(String Provider_ID)
	{
		this.Provider_ID = Provider_ID;
	}
	
	public String getProduct()
	{
		return Product;
	}
	
	public void setProduct(String Product)
	{
		this.Product= Product;
	}
	
	public String getVersionMinor()
	{
		return Version_Minor;
	}
	
	public void setVersionMinor(String Version_Minor)
	{
		this.Version_Minor = Version_Minor;
	}
	
	public String getVersionMajor()
	{
		return Version_Major;
	}
	
	public void setVersionMajor( String Version_Major)
	{
		this.Version_Major = Version_Major;
	}
	
	public String getDescription()
	{
		return Description;
	}
	
	public void setDescription( String Description )
	{
		this.Description = Description;
	}
	
	public String getCreationDate()
	{
		return Creation_Date;
	}

	public void setCreationDate( String Creation_Date )
	{
		this.Creation_Date = Creation_Date;
	}
		
	/**
	 * Emits each field as a space-prefixed name=value pair, so an AMS with only Asset_Name set to
	 * A gives " Asset_Name=A Asset_ID=null" and so on through " Verb=null". Null fields print as
	 * the text null rather than being skipped.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append(" Asset_Name="+Asset_Name);
		buf.append(" Asset_ID="+Asset_ID);
		buf.append(" Asset_Class="+Asset_Class);
		buf.append(" Provider="+Provider);
		buf.append(" Provider_ID="+Provider_ID);
		buf.append(" Product="+Product);
		buf.append(" Version_Minor="+Version_Minor);
		buf.append(" Version_Major="+Version_Major);
		buf.append(" Description="+Description);
		buf.append(" Creation_Date="+Creation_Date);
		buf.append(" Verb="+Verb);
		// The trailing newline keeps each AMS on its own line when Metadata.toString joins several
		// blocks.
		buf.append("\n");
		
		return buf.toString();
	}
}
