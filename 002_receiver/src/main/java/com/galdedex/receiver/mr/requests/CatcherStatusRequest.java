/*
 * Fetches the catcher summary and turns the reply into a document whose root is a catcher element.
 * On a usable reply, the catcher element is lifted out and its ip-address is replaced by the
 * agent's address. Any failure instead yields a placeholder catcher with zero capacity, UNKNOWN
 * import and export status, and a summary naming the error reason or COMM.
 */
package com.galdedex.receiver.mr.requests;

import com.galdedex.receiver.mr.MCAgent;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class CatcherStatusRequest extends ManagementRequest {

	public CatcherStatusRequest(MCAgent aAgent) {
		super(aAgent);
	}
	
	public CatcherStatusRequest() {
		super();
	}
	
	public boolean isSessionRequired() {
		return true;
	}

	public String getCommandArgs() {
		return "rqst=summary";
	}
	
	/**
	 * The checks stop at the first failure, so errorElement is set only when the root is a
	 * response holding an error child. The summary below relies on this to tell server errors from
	 * communication ones.
	 */
	public void handleXML(Document aDocument) {
		boolean bError = false;
		Element catcherElement = null;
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
		else if ((catcherElement = aDocument.getRootElement().getChild("catcher")) == null) {
			bError = true;
		}
		if (bError) {
			Element catcherElm = new Element("catcher");
			catcherElm.setAttribute("ip-address",agent.getIpAddress());
			Element displayNameElm = new Element("display-name");
			displayNameElm.addContent(agent.getDisplayName());
			catcherElm.addContent(displayNameElm);
			Element capacityElm = new Element("capacity");
			Element availablelmElm = new Element("available");
			Element totalElm = new Element("total");
			availablelmElm.addContent("0");
			totalElm.addContent("0");
			capacityElm.addContent(availablelmElm);
			capacityElm.addContent(totalElm);
			catcherElm.addContent(capacityElm);
			Element statusElm = new Element("status");
			Element importElm = new Element("import");
			importElm.addContent("UNKNOWN");	
			Element exportElm = new Element("export");
			exportElm.addContent("UNKNOWN");
			Element summaryElm = new Element("summary");
			// Example: a reply of response/error with reason AUTH gives the summary AUTH. A null
			// document, or an error with no reason, gives COMM.
			if (errorElement == null) {
				summaryElm.addContent("COMM");
			}
			else {
				Attribute a = errorElement.getAttribute("reason");
				if (a != null) {
					summaryElm.addContent(a.getValue());
				}
				else {
					summaryElm.addContent("COMM");
				}
			}
			statusElm.addContent(importElm);
			statusElm.addContent(exportElm);
			statusElm.addContent(summaryElm);
			catcherElm.addContent(statusElm);
			setDocument(new Document(catcherElm));
		}
		else {
			catcherElement.detach();
			// Removing the attribute before setting it replaces whatever address the remote side
			// reported with the one this agent connected to.
			catcherElement.removeAttribute("ip-address");
			catcherElement.setAttribute("ip-address",agent.getIpAddress());
			setDocument(new Document((Element)catcherElement.clone()));	
		}
	}

}
