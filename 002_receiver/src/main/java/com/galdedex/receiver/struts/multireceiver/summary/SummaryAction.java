/*
 * Builds the multi-catcher summary page by running catcher status XML through an XSLT stylesheet
 * read from a fixed path, and stores the resulting markup in SummaryForm. An MCManager created
 * from the DefaultUser and DefaultPw servlet init parameters supplies the status as a JDOM
 * document, which is converted to DOM for the transformer. Request values named in paramList, plus
 * page size, refresh time, display name and a fixed optionSelected, are passed to the stylesheet
 * as parameters. A missing stylesheet forwards to error, any other failure to internalError, and
 * the stylesheet stream is closed on every path.
 */
package com.galdedex.receiver.struts.multireceiver.summary;

import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.mr.MCManager;
import com.galdedex.receiver.struts.receiver.settings.global.SettingsGlobalViewAction;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.jdom.Document;
import org.jdom.output.DOMOutputter;

public class SummaryAction extends CatcherAction {

	private static final Logger log = Logger.getLogger(SettingsGlobalViewAction.class);

	/**
	 * The file is opened on each request, so changes to it on disk apply to the next request.
	 */
	private static String XSLT_FILENAME = "/opt/cms-dr/templates/mcsummary.xsl";
	/**
	 * Each name serves both as the request key that is looked up and as the XSLT parameter name it
	 * is passed under.
	 */
	private static String[] paramList = { "sessionId", "tabName", "currentPage", "maxPage", "userId", "isAdmin",
			"sortOrder" };

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws java.io.IOException, ServletException {
		ActionErrors errors = new ActionErrors();
		// With true a session is created if none exists; such a session has no user attribute, so
		// the later getRowsPerPage call throws and the request ends at internalError.
		HttpSession session = request.getSession(true);

		SummaryForm sf = (SummaryForm) form;
		FileInputStream xsltStream = null;
		try {
			sessionInfo(request);
			User loggedUser = (User) session.getAttribute("user");
			ActionServlet actionServlet = getServlet();
			String m_defaultUser = actionServlet.getInitParameter("DefaultUser");
			String m_defaultPw = actionServlet.getInitParameter("DefaultPw");
			MCManager m_mgr = MCManager.newInstance(m_defaultUser, m_defaultPw);

			TransformerFactory m_factory = TransformerFactory.newInstance();

			xsltStream = new FileInputStream(XSLT_FILENAME);
			StreamSource xsltSource = new StreamSource(xsltStream);
			Document jdomDoc = m_mgr.getCatcherStatus();
			DOMOutputter outputter = new DOMOutputter();
			// DOMSource needs W3C DOM nodes, so the JDOM document is converted first.
			org.w3c.dom.Document domDocument = outputter.output(jdomDoc);
			Source xmlSource = new DOMSource(domDocument);
			Transformer trans = m_factory.newTransformer(xsltSource);

			// pass the listed request values on as XSLT parameters
			String parm = null;
			for (int i = 0; i < paramList.length; i++) {
				parm = getAttributeOrParameter(request, paramList[i]);
				// Null or empty values are skipped, leaving that parameter unset on the
				// transformer.
				if (parm != null && !parm.equals("")) {
					trans.setParameter(paramList[i], parm);
				}

			}

			long rowsPerPage = loggedUser.getRowsPerPage();
			// The page size is passed to the stylesheet as a string.
			trans.setParameter("catchersPerPage", Long.toString(rowsPerPage));
			trans.setParameter("refreshTime", getSystemSetting_DyanmicRefresh(request.getUserPrincipal().getName()));
			trans.setParameter("displayName", getSystemSetting_DisplayName());
			trans.setParameter("optionSelected", "gettab");

			// The form gets the same refresh time and display name the stylesheet received, for
			// use by the page itself.
			sf.setRefreshTime(getSystemSetting_DyanmicRefresh(request.getUserPrincipal().getName()));
			sf.setDisplayName(getSystemSetting_DisplayName());

			StringWriter sWriter = new StringWriter();
			trans.transform(xmlSource, new StreamResult(sWriter));
			String xmlOutputString = sWriter.toString();
			// Despite the setter's name, this stores the transformed output, not the stylesheet.
			sf.setXsl(xmlOutputString);

			return mapping.findForward("success");
		} catch (FileNotFoundException ex) {

			// Opening the stylesheet throws this when the file is absent; it is caught ahead of
			// the general Exception so it gets its own message and forward.
			log.error(null, ex);
			errors.add("", new ActionError("error.summary.filenotfound"));
			saveErrors(request, errors);
			return mapping.findForward("error");

		} catch (Exception e) {
			log.error(null, e);
			errors.add("", new ActionError("error.summary.exception"));
			saveErrors(request, errors);
			return mapping.findForward("internalError");
		} finally {
			// The stream is still null if the failure came before it was opened; close errors are
			// ignored so they cannot replace the forward already chosen.
			if (xsltStream != null) {
				try {
					xsltStream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
