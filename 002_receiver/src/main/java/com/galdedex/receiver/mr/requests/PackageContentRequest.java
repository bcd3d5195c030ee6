/*
 * Asks for the content of one package, first cutting a trailing version from the id. On a valid
 * reply it keeps the packageroot element as the new document root, but only if it contains a
 * packagecontent child. Missing, non-response and error replies leave the document unchanged.
 */
package com.galdedex.receiver.mr.requests;

import com.galdedex.receiver.mr.MCAgent;

import org.jdom.Document;
import org.jdom.Element;

public class PackageContentRequest extends ManagementRequest {

	private String packageId;
	
	public PackageContentRequest(MCAgent aAgent, String aPackageId) {
		super(aAgent);
		cleanPackageId(aPackageId);
	}
	
	// Strips a trailing version part ("id|version|") down to the id.
	private void cleanPackageId(String aPackageIdVersion) {
		// A null id leaves packageId null.
		if (aPackageIdVersion == null) {
			return;
		}
		int pos = aPackageIdVersion.indexOf("|"); 
		// Example: PKG1|2| is cut at the first bar to PKG1. PKG1|2 has no trailing bar and is kept
		// whole, as is any id that begins with a bar.
		if (pos > 0) {
			if (aPackageIdVersion.endsWith("|")) {
				aPackageIdVersion = aPackageIdVersion.substring(0,pos);
			}
		}
		packageId = aPackageIdVersion;
	}
	
	public boolean isSessionRequired() {
		return true;
	}
	
	public String getCommandArgs() {
	    String req ="rqst=packagecontent&packageid=" + encode(packageId);
            return req;
	}

	public void handleXML(Document aDocument) {
		boolean bError = false;
		Element packageRootElement = null;
		Element packageContentElement = null;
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
		else if ((packageContentElement = packageRootElement.getChild("packagecontent")) == null) {
			bError = true;
		}
		// The whole packageroot is kept, not just the packagecontent child checked above.
		if (!bError) {
			packageRootElement.detach();
			setDocument(new Document((Element)packageRootElement.clone()));
		}
	}

	public String getPackageId() {
		return packageId;
	}

}
