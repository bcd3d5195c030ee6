/*
 * Asks for a package's metadata. On a response that has no error and holds package/ADI, the
 * document becomes that ADI element as root. Otherwise the document is left unchanged.
 */
package com.galdedex.receiver.mr.requests;

import com.galdedex.receiver.mr.MCAgent;

import org.jdom.Document;
import org.jdom.Element;

public class MetaDataRequest extends ManagementRequest {

	private String pkg = "";
	
	public MetaDataRequest(MCAgent aAgent, String aPackage) {
		super(aAgent);
		pkg = aPackage;
	}
	
	public boolean isSessionRequired() {
		return true;
	}

	public String getCommandArgs() {
		return "rqst=meta&package=" + encode(pkg);
	}
	
	public void handleXML(Document aDocument) {
		boolean bError = false;
		Element catcherElement = null;
		Element adiElement = null;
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
		else if ((catcherElement = aDocument.getRootElement().getChild("package")) == null) {
			bError = true;
		}
		else if ((adiElement = catcherElement.getChild("ADI")) == null) {
			bError = true;
		}
		// Only the ADI element is kept; the package element around it is dropped.
		if (!bError) {
			adiElement.detach();
			setDocument(new Document((Element)adiElement.clone()));
		}
	}
}
