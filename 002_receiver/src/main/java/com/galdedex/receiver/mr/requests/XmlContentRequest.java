/*
 * Asks for an XML file by path. On a valid reply it keeps the packageroot element as the new
 * document root without requiring a packagecontent child. Missing, non-response and error replies
 * leave the document unchanged.
 */
package com.galdedex.receiver.mr.requests;

import com.galdedex.receiver.mr.MCAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jdom.Document;
import org.jdom.Element;

public class XmlContentRequest extends ManagementRequest {

	private String filePath;
	
	public XmlContentRequest(MCAgent aAgent, String aFilePath) {
		super(aAgent);
		try {
			// Example: a/b c.xml is stored as a%2Fb+c.xml, and getCommandArgs appends this value
			// unchanged.
			this.filePath = URLEncoder.encode(aFilePath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isSessionRequired() {
		return true;
	}

	public String getCommandArgs() {
	    String req ="rqst=xmlcontent&xmlfilepath="+this.filePath;
        return req;
	}
	
	public void handleXML(Document aDocument) {
		boolean bError = false;
		Element packageRootElement = null;
		Element errorElement = null;
		if (aDocument == null) {
			bError = true;
		}
		else if (!aDocument.getRootElement().getName().equals("response")) {
			bError = true;
		}
		else if ((errorElement = aDocument.getRootElement().getChild("error")) != null) {
			bError = true;
		}
		else if ((packageRootElement = aDocument.getRootElement().getChild("packageroot")) == null) {
			bError = true;
		}
		
		if (!bError) {
			packageRootElement.detach();
			setDocument(new Document((Element)packageRootElement.clone()));
		}
	}

	/**
	 * Returns the encoded form held in the field, not the path given to the constructor.
	 */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
