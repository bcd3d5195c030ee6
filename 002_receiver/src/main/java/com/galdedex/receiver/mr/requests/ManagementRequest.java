/*
 * Base for every request sent to a remote management agent; it extends Thread so each request can
 * run on its own. run() builds a URL from the subclass's getCommandArgs, adding the agent's
 * session id when isSessionRequired is true. It tries two agent paths over HTTPS, parses the reply
 * as XML and maps an error reason to one of four failure flags. It then hands the parsed document
 * to handleXML, which subclasses override to reshape the result. Callers check completedExecution
 * and the flag getters, then read getDocument; most failures also clear the agent's session id.
 */
package com.galdedex.receiver.mr.requests;

import com.galdedex.receiver.mr.MCAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Category;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public abstract class ManagementRequest extends Thread {

	private static final Category log = Category.getInstance(ManagementRequest.class
			.getName());
	
	/**
	 * Nothing here resets these flags, so one request object reports the outcome of a single run.
	 */
	protected boolean authenticationFailure = false;
	protected boolean sessionFailure = false;
	protected boolean internalFailure = false;
	protected boolean communicationsFailure = false;
	/**
	 * run sets this on both its normal path and its exception path.
	 */
	protected boolean completedExecution = false;
	/**
	 * Holds the result; subclass handleXML methods replace the raw reply with a reshaped document.
	 */
	protected Document document = null;
	protected MCAgent agent;
	
	public ManagementRequest(MCAgent aAgent) {
		super();
		agent = aAgent;
	}
	
	public ManagementRequest() {
		super();
	}

	/**
	 * Checks only the flags, not completedExecution, so it returns true for a request that has not
	 * run yet.
	 */
	public boolean allOk() {
		if (communicationsFailure || authenticationFailure || sessionFailure || internalFailure) {
			return false;
		}
		else {
			return true;
		}
	}
	
	public boolean completedExecution() {
		return completedExecution;
	}
	
	public boolean communicationsFailure() {
		return communicationsFailure;
	}
	
	public boolean authenticationFailure() {
		return authenticationFailure;
	}
	
	public boolean sessionFailure() {
		return sessionFailure;
	}
	
	public boolean internalFailure() {
		return internalFailure;
	}

	/**
	 * When true, getMCInputStream appends the agent's session id to the query.
	 */
	public boolean isSessionRequired() {
		return true;
	}

	public abstract String getCommandArgs();

	// Query values are URL-encoded: '|', '^', '&', '#' and spaces are not allowed raw in a request line.
	protected static String encode(String value) {
		return value == null ? null : java.net.URLEncoder.encode(value, java.nio.charset.StandardCharsets.UTF_8);
	}

	public Document getDocument() {
		return document;
	}
	
	public MCAgent getAgent() {
		return agent;
	}

	/**
	 * The default keeps the raw parsed reply. run calls this even after an error, possibly with
	 * null.
	 */
	public void handleXML(Document aDocument) {
		document = aDocument;
	}
	
	public void setDocument(Document aDoc) {
		document = aDoc;
	}

	// Tries each known agent path in turn until a connection succeeds.
	protected InputStream getMCInputStream() throws Exception {
		InputStream is = null;
		String[] agentPaths = { "/receiver/MCAgent?", "/catcher/MCAgent?" };
		String ipAddress = agent.getIpAddress();
		String theCommand = getCommandArgs();
		boolean found = false;
		for (int aCnt = 0; agentPaths.length > aCnt && !found; aCnt++) {
			String theSite = "https://" + ipAddress + agentPaths[aCnt];
			String theCompleteURL = theSite + theCommand;
			if (isSessionRequired()) {
				theCompleteURL += "&sessionId=" + agent.getSessionId();
			}
			// The password and session id are masked before logging, so neither is written in
			// clear.
			log.info("theCompleteURL=" + theCompleteURL
					.replaceAll("pwd=[^&]*", "pwd=****")
					.replaceAll("sessionId=[^&]*", "sessionId=****"));
			URL url = null;
			try {
				url = new URL(theCompleteURL);
				log.debug("Got URL, opening connection...");
				URLConnection urlC = url.openConnection();
				log.debug("Got connection, getting input stream...");
				is = urlC.getInputStream();
				found = true;
			}
			catch (Exception ex) {
				// A failed path is logged at debug level only, and the loop moves on.
				log.debug("Failed to connect to '" + theSite + "'");
			}
		}
		// Only when both paths fail does the caller get an exception, which run turns into a
		// communications failure.
		if (!found) {
			throw new Exception(
					"Failed to connect to remote agent at IP address ["
							+ ipAddress + "]");
		}
		return is;
	}

	public void run() {
		InputStream is = null;
		// Starts as the current document, null unless one was set earlier. A communications
		// failure then falls into the null-document branch below, which also sets internalFailure
		// and clears the session.
		Document parsedDocument = getDocument();
		try {
			try {
				is = getMCInputStream();
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				communicationsFailure = true;
				completedExecution = true;
			}
			if (!communicationsFailure) {
				SAXBuilder builder = new SAXBuilder(false);
				// With external entities off, the parser does not fetch or inline outside
				// resources named in the reply.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// The reply is decoded as UTF-8 whatever charset it declares.
				InputStreamReader reader = new InputStreamReader(is, "UTF-8");
				parsedDocument = builder.build(reader);
	
			}
			Element errorElement = null;
			if (parsedDocument == null) {
				log.error("Error during request/response processing, "
								+ "request resulted in no document!");
				internalFailure = true;
				completedExecution = true;
				agent.setSessionId(null);
			} else if (parsedDocument != null
					&& !parsedDocument.getRootElement().getName().equals(
							"response")) {
				log.error("Error during request/response processing, "
						+ "request resulted in document which was not"
						+ " a response!");
				internalFailure = true;
				completedExecution = true;
				agent.setSessionId(null);
			} else if ((errorElement = parsedDocument.getRootElement().getChild(
					"error")) != null) {
				// Only AUTH, INTERNAL, SESSION and REQUEST set a flag. Any other reason, or an
				// error with no reason, leaves allOk true, and the reply still goes to handleXML.
				Attribute a = errorElement.getAttribute("reason");
				if (a != null) {
					if (a.getValue().equals("AUTH")) {
						authenticationFailure = true;
						completedExecution = true;
						agent.setSessionId(null);
					} else if (a.getValue().equals("INTERNAL")) {
						log
								.error("Internal Error received from "+
												"managed receiver "+
												"during request/response "+
												"processing, request "+
												"resulted in error response "+
												"with Internal Error!");
						internalFailure = true;
						completedExecution = true;
						agent.setSessionId(null);
					} else if (a.getValue().equals("SESSION")) {
						sessionFailure = true;
						completedExecution = true;
						agent.setSessionId(null);
					} else if (a.getValue().equals("REQUEST")) {
						log
								.error("Internal Error generated since "+
												"during request/response "+
												"processing, request "+
												"resulted in error response "+
												"with Invalid Request "+
												"Indication!");
						internalFailure = true;
						completedExecution = true;
						agent.setSessionId(null);
					}
				}
			}
			// This runs on every outcome, so each subclass checks for a null or error document
			// itself.
			handleXML(parsedDocument);
			completedExecution = true;
		} catch (Exception ex) {
			// Parse errors and exceptions from handleXML land here. handleXML is retried with
			// whatever was parsed, and a second failure is only logged.
			log.error(null, ex);
			internalFailure = true;
			completedExecution = true;
			agent.setSessionId(null);
			try {
				handleXML(parsedDocument);
			} catch (Exception ex2) {
				log.error(null, ex2);
			}
		} finally {
			try {
				// The stream stays null when no connection opened; errors on close are ignored.
				if (is != null) {
					is.close();
				}
			} catch (IOException ioe) {
				;
			}
		}
	}
}
