/*
 * Asks the remote agent to export the given packages and keeps only the errors from its reply.
 * Each error child of a response root is moved under a new catcher element that carries the
 * agent's address and display name. When no error is found, or the reply is missing or not a
 * response, the document stays as it was.
 */
package com.galdedex.receiver.mr.requests;

import com.galdedex.receiver.mr.MCAgent;

import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class ExportPackageRequest extends ManagementRequest {

	private String packages;

	public ExportPackageRequest(MCAgent aAgent, String aPackageIds) {
		super(aAgent);
		packages = aPackageIds;
	}

	public boolean isSessionRequired() {
		return true;
	}

	public String getCommandArgs() {
		return "rqst=export&package=" + encode(packages);
	}

	public void handleXML(Document aDocument) {
		if (aDocument == null) {
			return;
		} else if (!aDocument.getRootElement().getName().equals("response")) {
			return;
		} else {
			List children = new java.util.ArrayList(aDocument.getRootElement().getChildren()); // a copy: detach() below changes the live list
			Iterator citer = children.iterator();
			Element catcherElm = null;
			Element child = null;
			while (citer.hasNext()) {
				child = (Element) citer.next();
				if (child.getName().equals("error")) {
					// Created on the first error only; later errors join the same wrapper.
					if (catcherElm == null) {
						catcherElm = new Element("catcher");
						catcherElm.setAttribute("ip-address", agent
								.getIpAddress());
						Element dnElm = new Element("display-name");
						dnElm.addContent(agent.getDisplayName());
						catcherElm.addContent(dnElm);
					}
					child.detach();
					catcherElm.addContent(child);
				}
			}
			if (catcherElm != null) {
				setDocument(new Document(catcherElm));
			}
		}
	}

}
