/*
 * Logs the agent in. The request goes out with the agent's login and password and no session id.
 * handleXML then reads the reply to store a session id and display name on the agent. A reply that
 * is missing, has no root, is not a response or has no catcher child leaves the agent's session id
 * null.
 */
package com.galdedex.receiver.mr.requests;

import com.galdedex.receiver.mr.MCAgent;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class AuthenticationRequest extends ManagementRequest {

	public AuthenticationRequest(MCAgent aAgent) {
		super(aAgent);
	}
	
	/**
	 * No session exists yet at login, so getMCInputStream must not append a sessionId parameter.
	 */
	public boolean isSessionRequired() {
		return false;
	}

	/**
	 * Example: a login of a&b is sent as login=a%26b, so the ampersand cannot split the query.
	 */
	public String getCommandArgs() {
		return "rqst=auth&login=" + encode(agent.getLogin()) + 
			"&pwd=" + encode(agent.getPassword());	
	}
	
	public void handleXML(Document aDocument) {
		if (aDocument == null) {
			agent.setSessionId(null);
			return;
		}
		Element rootElement = aDocument.getRootElement();
		if (rootElement == null) {
			agent.setSessionId(null);
			return;
		}
		if (rootElement != null) {
			if (!rootElement.getName().equals("response")) {
				agent.setSessionId(null);
				return;
			}
		}
		Attribute temp = null;
		if ((temp = rootElement.getAttribute("sessionId")) != null) {
			agent.setSessionId(temp.getValue());
		}
		Element catcherElement = null;
		if ((catcherElement = rootElement.getChild("catcher")) != null) {
			Element displayElement =  null;
			if ((displayElement = catcherElement.getChild("display-name")) != null) {
				agent.setDisplayName(displayElement.getText());
			}
		} else {
			// A sessionId that arrives without a catcher element is discarded, so both must be
			// present for the login to count.
			agent.setSessionId(null);
		}
	}

}
