package com.galdedex.receiver.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.jdom.Comment;
import org.jdom.DocType;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Replaces the target XML file with a copy of the ADI element for one MSO, taken from the change
 * file. Comments from the old target are kept, and the ADI DOCTYPE is added.
 */
public class OverlayXML {
	private static final Logger log = Logger.getLogger(OverlayXML.class.getName());
	
	private String m_msoName;
	private String m_xmlFile;
	private String m_changeXmlFile;

	private static final String OLD_EXT = ".old";

	private static final String ADI_DTD = "ADI.DTD";

	/**
	 * Needs three arguments: MSO name, target file and change file. With fewer, it logs usage and
	 * exits with status 1.
	 */
	public static void main(String[] args) {
		if( args.length < 3)
		{
			log.info("usage: java OverlayXML <MSO Name> <XML File> <Change XML File> ");
			System.exit(1);
		}
		
		OverlayXML w = new OverlayXML(args[0], args[1], args[2]);
		w.overlayData();
		
	}
	
	public OverlayXML(String msoName, String xmlFile, String changeXmlFile)
	{
		m_msoName = msoName;
		m_xmlFile = xmlFile;
		m_changeXmlFile = changeXmlFile;
	}
	
	/**
	 * Clones the ADI child of the first MSO whose Name equals mso. Returns null when no MSO
	 * matches or that MSO has no ADI; later MSOs with the same name are not checked. The clone is
	 * detached, so it can be added to another document.
	 */
	public Element getAdiElement(Element root, String mso)
	{
		Element adi = null;

		// Get all MSO elements from the document
		List msoList = root.getChildren( "MSO" );
		
		boolean msoFound = false;
		int size = msoList.size();
		Element msoElement = null;
		
		// Find the appropriate MSO element that contains the ADI element
		for( int i = 0; i < size && !msoFound;  i++ )
		{
			msoElement = (Element)msoList.get( i );
			String msoName = msoElement.getAttributeValue( "Name" );
	
			// Compare the MSO name to the given mso
			if( msoName != null && msoName.equals( mso ))
			{
				msoFound = true;

				// Copy contents of the ADI under this element
				Element adiElement = msoElement.getChild( "ADI" );
				if( adiElement != null )
					adi = (Element)adiElement.clone();
			}
		}
	
		return adi;
	}
	
	/**
	 * Logs and returns null when the expression cannot be evaluated.
	 */
	private static Node xpathNode(XPath xp, String xpathExpression, Node n){
		Node result = null;

		try{
			result = (Node) xp.evaluate( xpathExpression, n, XPathConstants.NODE );
		}
		catch( XPathExpressionException xpe) {
			log.error(
				String.format("%s: %s - %s",
					xpe.getClass().getName(), xpe.getMessage(), xpe.getCause()
				) + xpe.getMessage() + xpe.getCause()
			);
		}	
		
		return result;
	}
	
	/**
	 * Logs and returns null when the expression cannot be evaluated.
	 */
	private static NodeList xpathNodes(XPath xp, String xpathExpression, Node n){
		NodeList result = null;

		try{
			result = (NodeList) xp.evaluate( xpathExpression, n, XPathConstants.NODESET );
		}
		catch( XPathExpressionException xpe) {
			log.error(
				String.format("%s: %s - %s",
					xpe.getClass().getName(), xpe.getMessage(), xpe.getCause()
				) + xpe.getMessage() + xpe.getCause()
			);
		}	
		return result;
	}
	
	public boolean overlayData(){
		boolean result = false;
		String encoding = null;
		
		try
		{
			// Read the encoding declared by the change file
			XMLInputFactory xif = XMLInputFactory.newInstance();
			// This reader is used only to read the XML declaration. With no declaration, encoding
			// is null and UTF-8 is used; encoding="ISO-8859-1" yields "ISO-8859-1".
			xif.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
			FileReader changeReader = new FileReader( m_changeXmlFile );
			try
			{
				XMLStreamReader xmlr = xif.createXMLStreamReader( changeReader );
				encoding = xmlr.getCharacterEncodingScheme();
				xmlr.close();
			}
			finally
			{
				changeReader.close();
			}
			if( encoding == null )
				encoding = "UTF-8";
			log.debug( "Got encoding '" + encoding + "' from " + m_changeXmlFile );

			// Create the DocumentBuilderFactory object
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are not fetched while parsing.
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// Parse the given xml file
			Document doc = builder.parse( new File(m_changeXmlFile ));

			//
			// First extract the <ADI> element under the given MSO.
			//
			
			// Get the JDOM representation; easier for cloning an element
			DOMBuilder jdomBuilder = new org.jdom.input.DOMBuilder();
			// A JDOM copy is built so the ADI element can be cloned and put into a new JDOM
			// document.
			org.jdom.Document jdoc = jdomBuilder.build( doc );
			
			// Call getAdiElement to get the <ADI> element
			Element adi = getAdiElement( jdoc.getRootElement(), m_msoName );

			// Continue if an <ADI> was found
			if( adi != null )
			{
				// Create a new instance of the DocumentBuilderFactory class
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
				dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
				
				// Create the builder as usual
				DocumentBuilder db = dbf.newDocumentBuilder();
				
				// Run the XML file through it
				Document document = db.parse(new File( m_xmlFile ));
				
				// Get the root of the xml file
				org.w3c.dom.Element root = document.getDocumentElement();

				// XPath to the ADI element
				String ADI_PKG = "/ADI";		
				ArrayList<Comment> commentList = new ArrayList<Comment>();
				
				// Get the top-level ADI node
				XPath xp = XPathFactory.newInstance().newXPath();
				// The old target is read here, before it is overwritten below, so its comments can
				// be carried over.
				Node pkgNode = xpathNode( xp, ADI_PKG, root );
				
				// Get the comments in the tree under pkgNode
				NodeList commentNodes = xpathNodes( xp, "//comment()", pkgNode );

				// Loop through the nodes building a list
				for( int x = 0; x < commentNodes.getLength(); x++ )
				{
					Node commentNode = commentNodes.item( x );
					String nValue = commentNode.getNodeValue();
					Comment comment = new org.jdom.Comment( nValue );
					commentList.add(comment);

				}
				
				// Create new JDOM Document to write out the extracted adi into the xml file.
				org.jdom.Document newDoc = new org.jdom.Document();

				// The output always declares DOCTYPE ADI with system id ADI.DTD.
				DocType docType = new DocType("ADI", ADI_DTD);
				newDoc.setDocType(docType);

				Format format = Format.getPrettyFormat();
				
				// Set the encoding
				format.setEncoding( encoding );
				
				// Add the comments from the original
				// xml file if any
				log.info("commentlist size....." + commentList.size());
				if(commentList.size() > 0)
				{
					// Comments are added before the ADI element, so they come before the root
					// element in the output.
					for(org.jdom.Comment comm : commentList)
					{
						log.info("adding comment to the document .......");
						newDoc.addContent(comm);
					}
				}			
						
				// Add the extracted adi data 	
				newDoc.addContent(adi);

				XMLOutputter xml = new XMLOutputter(format);

				// Create the xml file
				FileOutputStream fos = new FileOutputStream( new File( m_xmlFile ));
				try
				{
					xml.output( newDoc, fos );
				}
				finally
				{
					fos.close();
				}

			}

			result = true;
		}
		catch( SAXParseException spe )
		{
			// Error generated by the parser
			log.info("\n** Parsing error"
				+ ", line " + spe.getLineNumber() + ", uri " + spe.getSystemId());

			// Use the contained exception, if any
			Exception x = spe;
			// Logs the exception wrapped by the parser, when there is one, in place of the SAX
			// wrapper.
			if( spe.getException() != null )
				x = spe.getException();

			log.error( x.getMessage(), x );
		}
		catch( SAXException sxe )
		{
			// Use the contained exception, if any
			Exception x = sxe;
			if( sxe.getException() != null )
				x = sxe.getException();

			log.error( x.getMessage(), x );
		}
		catch( ParserConfigurationException pce )
		{
			// Parser with specified options can't be built
			log.error( pce.getMessage(), pce );
		}
		catch( FileNotFoundException fnfe )
		{
			log.error( fnfe.getMessage(), fnfe );
		}
		catch( IOException ioe )
		{
			log.error( ioe.getMessage(), ioe );
		}
		catch( Exception e )
		{
			log.error( e.getMessage(), e );
		}
		
		return result;
	}
	
	/**
	 * Copies the target line by line to the same name plus ".old", so "a.xml" becomes "a.xml.old".
	 * Lines end with the platform line separator.
	 */
	private void createBackup(){
		FileReader frdr;
		FileWriter fwtr;
		
		try{
			frdr = new FileReader( m_xmlFile );
			BufferedReader rdr = new BufferedReader( frdr );
			
			fwtr = new FileWriter( m_xmlFile + OLD_EXT );
			PrintWriter wtr = new PrintWriter( fwtr );
			
			String line = null;
			while( (line = rdr.readLine()) != null )
				wtr.println( line );
				
			wtr.close();
			fwtr.close();
			rdr.close();
			frdr.close();
		}
		catch( IOException ioe )
		{
			log.error( ioe.getMessage(), ioe );
		}
	}
}
