/*
 * Reads an ADI XML document with JDOM and turns it into objects: a root Metadata block and a list
 * of Assets, each with its own Metadata and optional nested Assets. A constructor must build the
 * document first. parse then walks it recursively, and getPackageAssetsDetails calls parse and
 * flattens the result into one ordered list of AssetDetails. Element and attribute names are
 * matched case-sensitively against the string constants.
 */
package com.galdedex.receiver.adiparser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class Parser 
{
	private String xml = null;
	private Document doc = null;
	private static int i = 0;

	private final static String sAMS = "AMS";
	private final static String sApp_Data = "App_Data";
	private final static String sAsset_Name = "Asset_Name";
	private final static String sAsset_ID = "Asset_ID";
	private final static String sAsset_Class = "Asset_Class";	
	private final static String sProvider = "Provider";
	private final static String sProvider_ID = "Provider_ID";
	private final static String sProduct = "Product";
	private final static String sVersion_Minor = "Version_Minor";
	private final static String sVersion_Major = "Version_Major";
	private final static String sDescription = "Description";
	private final static String sCreation_Date = "Creation_Date";
	private final static String sVerb = "Verb";
	private final static String sApp = "App";
	private final static String sName = "Name";
	private final static String sValue = "Value";
	private final static String sAsset = "Asset";
	private final static String sMetadata = "Metadata";
	private final static String sContent = "Content";
	private final static String sMetadataSpecVersion = "Metadata_Spec_Version";
	private final static String sType = "Type";
	private final static String sTitle = "Title";
	private final static String sTitleValue = "title";
	
	public Parser(File xmlFile) throws JDOMException, IOException
	{	
		// A null file is reported as a JDOMException rather than a NullPointerException, so
		// callers handle one exception type for a missing input.
		if ( xmlFile == null ) 
		{
			throw new JDOMException("ADI.XML not found");	
		}
		
		SAXBuilder builder = new SAXBuilder(false);
		builder.setValidation(false);
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// The path goes to build as a String, which JDOM treats as a system ID rather than opening
		// the File object directly.
		doc = builder.build(xmlFile.toString());
	}
	
	public Parser(String adiString) throws JDOMException, IOException
	{
		if ( adiString == null )
		{
			throw new JDOMException("ADI.XML not found");	
		}
		String begin = "<ADI>";
		String end = "</ADI>";
	       	// Only the text from the first literal <ADI> through the first </ADI> is parsed, so
	       	// anything wrapped around the document is dropped. An opening tag with attributes does
	       	// not match, and if <ADI> is absent, indexOf returns -1 and substring throws
	       	// StringIndexOutOfBoundsException.
	       	String adixml=adiString.substring(adiString.indexOf(begin),
		 adiString.indexOf(end)+ end.length()); 
		Reader plainAdiXMLReader = new StringReader(adixml);

	        SAXBuilder builder = new SAXBuilder();
		builder.setValidation(false);
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		doc = builder.build(plainAdiXMLReader);

		
	}	
	/**
	 * Expects the root to have a Metadata child, since parseMetadata dereferences it. Each Asset
	 * child of the root is parsed recursively and kept in document order, and every call builds a
	 * fresh ADI from the same document.
	 */
	public ADI parse()
	{
		ADI adi = new ADI();

		Element rADI = doc.getRootElement();
		Element eMetadata = rADI.getChild(sMetadata);
		Metadata metadata = parseMetadata(eMetadata);
		adi.setMetadata(metadata);

		List eAssetList = rADI.getChildren(sAsset);
		List assetList = new LinkedList();
		Asset asset = null;
		Element eAsset = null;
		for ( Iterator i=eAssetList.iterator(); i.hasNext();)
		{
			eAsset = ( Element) i.next();
			asset = parseAsset(eAsset);
			assetList.add(asset);
		}

		adi.setAssetList(assetList);

		return adi;
	}

	private Metadata parseMetadata(Element eMetadata)
	{
		Metadata metadata = new Metadata();
		// getChild returns only the first AMS child. If there is none, parseAMS receives null and
		// throws NullPointerException.
		Element eAMS = eMetadata.getChild(sAMS);
		AMS ams = parseAMS(eAMS);
		metadata.setAMS(ams);
	
		// Every App_Data child is kept in order, repeated names included, so getType sees the
		// first matching entry and getMetadataSpecVersion sees the last.
		List eAppDataList = eMetadata.getChildren(sApp_Data);
		Element eApp_Data = null;
		List appDataList = new LinkedList();
	
		for ( Iterator i=eAppDataList.iterator(); i.hasNext();)
		{
			eApp_Data = (Element) i.next();
			App_Data appData = parseAppData(eApp_Data);
			appDataList.add(appData);
		}
	
		metadata.setAppDataList(appDataList);

		return metadata;
	}
	
	private AMS parseAMS(Element eAMS)
	{
		Attribute eAMSAttr = null;
		AMS ams = new AMS();
		List eAMSAttrList = eAMS.getAttributes();
		
		for ( Iterator i=eAMSAttrList.iterator(); i.hasNext(); )
		{
			eAMSAttr = (Attribute) i.next();
			if ( eAMSAttr.getName().equals(sAsset_Name) )
			{
				ams.setAssetName(eAMSAttr.getValue());
			}
			else if (eAMSAttr.getName().equals(sAsset_ID) )
			{
				ams.setAssetID(eAMSAttr.getValue());
			}
			else if ( eAMSAttr.getName().equals(sAsset_Class) )
			{
				ams.setAssetClass(eAMSAttr.getValue());
			}
			else if ( eAMSAttr.getName().equals(sProvider) )
			{
				ams.setProvider(eAMSAttr.getValue());
			}
			else if ( eAMSAttr.getName().equals(sProvider_ID) )
			{	
				ams.setProviderID(eAMSAttr.getValue());
			}
			else if ( eAMSAttr.getName().equals(sProduct) )
			{
				ams.setProduct(eAMSAttr.getValue());
			}
			else if ( eAMSAttr.getName().equals(sVersion_Minor) )
			{
				ams.setVersionMinor(eAMSAttr.getValue());
			}
			else if ( eAMSAttr.getName().equals(sVersion_Major) )
			{
				ams.setVersionMajor(eAMSAttr.getValue());
			}
			else if ( eAMSAttr.getName().equals(sDescription) )
			{
				ams.setDescription(eAMSAttr.getValue());
			}
			else if ( eAMSAttr.getName().equals(sCreation_Date) )
			{
				ams.setCreationDate(eAMSAttr.getValue());
			}
			else if ( eAMSAttr.getName().equals(sVerb) )
			{
				ams.setVerb(eAMSAttr.getValue());
			}
		} 
		return ams;
	}
	
	private App_Data parseAppData(Element eApp_Data)
	{
		List eAppDataAttrList = eApp_Data.getAttributes();
		App_Data appData = new App_Data();
		for (Iterator i=eAppDataAttrList.iterator(); i.hasNext(); )
		{
			Attribute eAppDataAttr = (Attribute) i.next();
			if ( eAppDataAttr.getName().equals(sApp) )
			{
				appData.setApp(eAppDataAttr.getValue());
			}
			else if ( eAppDataAttr.getName().equals(sName) )
			{
				appData.setName(eAppDataAttr.getValue());
			}
			else if ( eAppDataAttr.getName().equals(sValue) )
			{
				appData.setValue(eAppDataAttr.getValue());
			}
		}
		return appData;
	}

	private Asset parseAsset(Element eAsset)
	{		
		Asset asset = new Asset();
	
		// Each Asset needs its own Metadata child, which is handled exactly like the root's.
		Element eMetadata = eAsset.getChild(sMetadata);
		Metadata metadata = parseMetadata(eMetadata);
		asset.setMetadata(metadata);
		
		
		List eAssetList = eAsset.getChildren(sAsset);
		List assetList = null;

		// The list is created only when child Assets exist. An Asset with no children never gets
		// setAssetList called and keeps whatever list Asset starts with.
		if (eAssetList.size() > 0 ) 
			assetList = new LinkedList();

		for ( Iterator i=eAssetList.iterator(); i.hasNext();)
		{
			Element eAsset1 = ( Element) i.next();
			Asset asset1 = parseAsset(eAsset1);

			// Content is attached to a child after its own recursive parse, so only nested Assets
			// get it. Assets directly under the root never do, and a Content element must carry a
			// Value attribute.
			Element eContent = eAsset1.getChild("Content");
			if (eContent != null ) 
			{	
				Content content = new Content();
				content.setValue(eContent.getAttribute("Value").getValue());
				asset1.setContent(content);			
			}
			assetList.add(asset1);
		}

		if (assetList != null ) 
			asset.setAssetList(assetList);
			
		return asset;
	}
	
	public Element getRootElement()
	{
		return doc.getRootElement();
	}

	/**
	 * Used only when AMS has no Asset_Class. It scans App_Data in order and stops at the first
	 * entry named Title, which yields the literal title, or Type, which yields its Value. For
	 * entries Genre, Type=movie, Title the result is movie, and with neither name it returns
	 * package.
	 */
	private String getType(Metadata metadata)
	{
		
		
		String type = "package"; /* default */

		List appDataList = metadata.getAppDataList();
		App_Data appData = null;
		
		for (Iterator i = appDataList.iterator(); i.hasNext(); )
		{
			appData = (App_Data) i.next();
			if ( appData.getName().equals(sTitle))
			{
				type = sTitleValue;
				break;
			}
			else if ( appData.getName().equals(sType))
			{
				type = appData.getValue();
				break;
			}
		}
		
		return type;
	}
	
	/**
	 * Copies name, provider ID, asset ID and both version numbers straight from AMS. The type
	 * comes from Asset_Class whenever that attribute was present, even if empty, and from getType
	 * otherwise.
	 */
	private AssetDetails getAssetDetails(Metadata metadata)
	{
		AMS ams = metadata.getAMS();
		AssetDetails assetDetails = new AssetDetails();

		assetDetails.setName(ams.getAssetName());
		assetDetails.setProviderID(ams.getProviderID());
		assetDetails.setAssetID(ams.getAssetID());
		String assetClass = ams.getAssetClass();
		if ( assetClass == null )
		{
			assetDetails.setType(getType(metadata));
		}
		else
		{
			assetDetails.setType(assetClass);
		}
		assetDetails.setVersionMinor(ams.getVersionMinor());
		assetDetails.setVersionMajor(ams.getVersionMajor());

		return assetDetails;
	}

	private String getMetadataSpecVersion(Metadata metadata)
	{
		String metadataSpecVersion = null;

		List appDataList = metadata.getAppDataList();
		App_Data appData = null;
		
		// The loop does not stop at a match, so with two Metadata_Spec_Version entries the later
		// one wins. With none the result is null, which setMetadataSpecVersion ignores, leaving
		// MOD1.3.
		for (Iterator i = appDataList.iterator(); i.hasNext(); )
		{
			appData = (App_Data) i.next();
			if ( appData.getName().equals(sMetadataSpecVersion) )
			{
				metadataSpecVersion = appData.getValue();
			}
		}
	
		return metadataSpecVersion;
	}

	/**
	 * Flattens the tree in document order: the root's details come first, then each top-level
	 * Asset followed by its direct children, which are the only entries given a content value. A
	 * root with two Assets having three and one children yields 1 + 2 + 4 = 7 entries. The spec
	 * version comes from the root Metadata only.
	 */
	public PackageAssetsDetails getPackageAssetsDetails()
	{
		ADI adi = parse();
		
		PackageAssetsDetails pkgDetails = new PackageAssetsDetails();
		
		Metadata metadata = adi.getMetadata();
		pkgDetails.add(getAssetDetails(metadata));
		pkgDetails.setMetadataSpecVersion(getMetadataSpecVersion(metadata));
		
		for ( Iterator i = adi.getAssetList().iterator(); i.hasNext();)
		{
			Asset asset = (Asset) i.next();
			
			Metadata metadata1 = asset.getMetadata();
			pkgDetails.add(getAssetDetails(metadata1));

			for ( Iterator j = asset.getAssetList().iterator(); j.hasNext(); )
			{
				Asset asset2 = (Asset) j.next();
				Metadata metadata2 = asset2.getMetadata();
				AssetDetails assetDetails2 = getAssetDetails(metadata2);
				Content content = asset2.getContent();
				if ( content != null )
				{
					assetDetails2.setContent(content.getValue());
				}
				pkgDetails.add(assetDetails2);
			}
		}

		return pkgDetails;
	}

	/**
	 * Runs the parser on a fixed local file and prints the flattened package details, or the stack
	 * trace of any failure.
	 */
	public static void main(String args[])
	{
		File file = new File("file:///home/jdoe/MISC/Parser/ADI.XML");
		
		try
		{
			Parser parser = new Parser(file);
			PackageAssetsDetails pkgDetails = parser.getPackageAssetsDetails();
			System.out.println("pkgDetails=\n"+pkgDetails.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
