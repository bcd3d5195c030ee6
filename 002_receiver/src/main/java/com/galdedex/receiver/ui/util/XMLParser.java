/*
 * Parses an ADI-style asset document and answers queries on it: the contents of nested assets, AMS
 * attributes under Metadata, the metadata spec version and App_Data values. The constructor builds
 * one JDOM document that every query reads. The string it receives goes to SAXBuilder.build as a
 * system ID, so it is a location such as a file URI, not XML text. The recursive searches walk the
 * whole tree, test only leaf elements and collect matches in document order.
 */
package com.galdedex.receiver.ui.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XMLParser {
    private String xml = null;
    private Document doc = null;

    public XMLParser(String xml) throws JDOMException, IOException {
        // A null location is rejected with a JDOMException before any parsing starts.
        if (xml == null) throw new JDOMException("ADI.XML file not found");
	SAXBuilder builder = new SAXBuilder();
	// do not resolve external entities
	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	doc = builder.build(xml);
    }

    public Element getRootElement(){
	return doc.getRootElement();
    }

    public List listContents() {
	Vector contents = new Vector();
	Element ADI = doc.getRootElement();
	// Only the first Asset child of the root is searched, and only its direct Asset children. Each
	// one with a Content child adds that Content's Value, and a Content without Value throws
	// NullPointerException.
	Element Asset = ADI.getChild("Asset");
	
	if (Asset != null) {
	    List AssetsAssets = Asset.getChildren("Asset");
	    Iterator iter = AssetsAssets.iterator();
	    while (iter.hasNext()) {
		Object o = iter.next();
		Element asset = (Element)o;
		if (asset != null) {
		    Element Content = asset.getChild("Content");
		    if (Content != null) {
			Attribute ContentValueAttr = Content.getAttribute("Value");
			String contentValue = ContentValueAttr.getValue();
			contents.addElement(contentValue);
		    }
		}
	    }
	}
	return contents;
    }

	public List getChildAssets() {
		Vector contents = new Vector();
		Element ADI = doc.getRootElement();
		// Returns the same nested Asset elements that listContents reads, as elements rather than
		// values; the list is empty when the root has no Asset child.
		Element Asset = ADI.getChild("Asset");
		
		if (Asset != null) {
		    List assets = Asset.getChildren("Asset");
		    Iterator iter = assets.iterator();
		    while (iter.hasNext()) {
				Element asset = (Element)iter.next();
				if(asset != null) {
					contents.addElement(asset);
				}
		    }
		}
		return contents;
	}
    
    public String getAMSAttribute(String attribName) throws NullPointerException {
	Element ADI = doc.getRootElement();
	Element Metadata = ADI.getChild("Metadata");
	// A missing Metadata or AMS element throws NullPointerException here, while a missing
	// attribute gets the explicit message below. The four getters that follow all go through this
	// method.
	Element AMS = Metadata.getChild("AMS");
	Attribute attr = AMS.getAttribute(attribName);
	if (attr == null) {
	    throw new NullPointerException("XML does not have the AMS attribute:"+attribName);
	}
	return AMS.getAttribute(attribName).getValue();
    }

    public String getProvider() throws NullPointerException {
	return getAMSAttribute("Provider");
    }

    public String getAssetName() throws NullPointerException {
	return getAMSAttribute("Asset_Name");
    }

    public String getProviderID() throws NullPointerException {
	return getAMSAttribute("Provider_ID");
    }

    public String getAssetID() throws NullPointerException {
	return getAMSAttribute("Asset_ID");
    }

    public String getMetadataVersion() {
	String result = null;
	Element ADI = doc.getRootElement();
	Element Metadata = ADI.getChild("Metadata");

	// The first App_Data whose Name is Metadata_Spec_Version supplies the result, and "ADI 1.3" is
	// returned when none matches. An App_Data lacking a Name attribute throws.
	List AppDataList = Metadata.getChildren("App_Data");
	Iterator iter = AppDataList.iterator();
	while(iter.hasNext()) {
	    Object o = iter.next();
	    Element appData = (Element)o;
	    Attribute attr = appData.getAttribute("Name");
	    String nameValue = attr.getValue();
	    if (nameValue.equals("Metadata_Spec_Version")) {
		Attribute specAttr = appData.getAttribute("Value");
		result = specAttr.getValue();
		break;
	    }
	}
	if (result == null) {
	    result = "ADI 1.3";
	}
	return result;
    }

    public Collection getAppData(Element root, String name) {
	ArrayList result = new ArrayList();

	// The root itself is never tested, only its descendants. Each leaf App_Data whose Name equals
	// name contributes its Value. For name "Title", with Title App_Data under Metadata (Value X)
	// and under a nested Asset's Metadata (Value Y), the result is [X, Y].
	Iterator iter = root.getChildren().iterator();
	while(iter.hasNext()) {
	    Element next = (Element)iter.next();
	
	    Collection children = getAppData(next, name);

	    if (next.getChildren().size() == 0) {
		String appDataValue = getAppDataValues(next, name);
		if (appDataValue != null) {
		    result.add(getAppDataValues(next, name));
		}
	    }
	    result.addAll(children);
	}

	return result;
    }

    private String getAppDataValues(Element AppData, String name) {
	String result = null;
	// A matching App_Data without a Value attribute throws, as does any App_Data without Name.
	if (AppData.getName().equals("App_Data")) {
	    Attribute attr = AppData.getAttribute("Name");
	    String nameValue = attr.getValue();
	    if (nameValue.equals(name)) {
		Attribute attrAppData = AppData.getAttribute("Value");
		result = new String(attrAppData.getValue());
	    }
	}
	return result;
    }

    public Collection getAMSAttributes(Element root, String name) {
	ArrayList result = new ArrayList();

	// Same walk as getAppData, but it collects the named attribute from every leaf AMS element
	// that has it.
	Iterator iter = root.getChildren().iterator();
	while(iter.hasNext()) {
	    Element next = (Element)iter.next();
	
	    Collection children = getAMSAttributes(next, name);

	    if (next.getChildren().size() == 0) {
		String amsDataValue = getAMSAttributeValues(next, name);
		if (amsDataValue != null) {
		    result.add(getAMSAttributeValues(next, name));
		}
	    }
	    result.addAll(children);
	}

	return result;
    }

    private String getAMSAttributeValues(Element AMS, String name) {
	String result = null;
	if (AMS.getName().equals("AMS")) {
		Attribute attr = null;
		if(( attr = AMS.getAttribute(name)) != null) {
	    	result = AMS.getAttribute(name).getValue();
		}
	}
	return result;
    }

    public String getContentFor(String type) {
	String content = null;
	// getParent returns the elements that hold a leaf App_Data named "Type" whose Value equals
	// type, ignoring case. Only the first is used, and its parent's Content Value is returned, so
	// for Type="movie" inside an Asset's Metadata the answer is that Asset's Content Value. The
	// result is null when nothing matches or that parent has no Content.
	Iterator iter = getParent(getRootElement(),"Type",type).iterator();
	
	if (iter.hasNext()) {
	    	
		Element element = (Element)iter.next();
		Element result = null;
		if ( element != null ) {
			if (( result = ((Element)element.getParent()).getChild("Content")) != null) {
				content = result.getAttribute("Value").getValue();
			}
		}
	}
	return content;
    }

    private Collection getParent(Element root, String name, String type) {
	ArrayList result = new ArrayList();

	Iterator iter = root.getChildren().iterator();
	
	while(iter.hasNext()) {
	    Element next = (Element)iter.next();
	    
	    Collection children = getParent(next, name, type);

	    if (next.getChildren().size() == 0) {
			String appDataValue = getAppDataValues(next, name);
			if (appDataValue != null && appDataValue.equalsIgnoreCase(type)) {
		    	result.add(next.getParent());
			}
	    } 
	    result.addAll(children);
	    
	}

	return result;
    }

    /**
     * Parses a fixed local file URI and prints the content values and AMS fields; any failure is
     * printed as a stack trace.
     */
    public static void main(String[] args) {
	String xml = "file:///home/sampleuser/samplexml/ADI.XML";
	try{
		    XMLParser parser = new XMLParser(xml);
	    
		    List contents = parser.listContents();
		    Iterator iterator = contents.iterator();
		    while (iterator.hasNext()) {
			System.out.println(iterator.next());
		    }
		    
		    System.out.println("Provider=" + parser.getProvider());
		    System.out.println("Asset Name=" + parser.getAssetName());
		    System.out.println("Provider_ID=" + parser.getProviderID());
		    System.out.println("Asset_ID=" + parser.getAssetID());
		    System.out.println("Metadata Version=" + parser.getMetadataVersion());
	    
		}catch (Exception e) {
		    e.printStackTrace();
		}
    }
}
