/*
 * Answers GET and POST requests for a package's access URL, looking the package up by asset id,
 * provider id and major and minor version. Unlike the delete servlet, it passes false to the base
 * class lookup, so the package stays in place. The path found is turned into a URL by the base
 * class's getURL and returned in an XML document. A missing package produces a plain error
 * document with code 21.
 */
package com.galdedex.receiver.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class PackageURLQueryServlet extends BaseServlet {

	/**
	 * Names of the request parameters that identify the asset.
	 */
	public static final String P_ASSETID = "asset_id";
	public static final String P_PROVIDERID = "provider_id";
	public static final String P_VERSIONMAJOR = "version_major";
	public static final String P_VERSIONMINOR = "version_minor";
	public static final String P_METADATAVERSION = "metadata_spec_version";

	private static final Category log = Category.getInstance(PackageURLQueryServlet.class.getName());

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * These empty overrides answer PUT and DELETE requests with an empty response instead of the
	 * HttpServlet default.
	 */
	protected void doPut(HttpServletRequest request, HttpServletResponse reponse)
	throws ServletException, IOException {
	}

	protected void doDelete(HttpServletRequest request, HttpServletResponse reponse)
	throws ServletException, IOException {
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		handlePackageRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		handlePackageRequest(request, response);
	}

	protected void handlePackageRequest(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		String packageDir = "";
		String assetId = request.getParameter(P_ASSETID); 
		String providerId = request.getParameter(P_PROVIDERID); 
		String versionMajor = request.getParameter(P_VERSIONMAJOR); 
		String versionMinor = request.getParameter(P_VERSIONMINOR); 

		// Passing false keeps this a read-only lookup; the export queue and storage status are
		// left as they are.
		packageDir = getCLabsPackage( assetId, providerId, versionMajor, versionMinor, false);

		Element e = this.getResponseElement(request);
		Element v = e.getChild("VALUES");
		// A null or empty path means no matching package row, or a lookup error that the base
		// class has already logged.
		if (packageDir == null || packageDir.length() < 1) {
			this.returnErrorResponse(request,response,"not able to find a package with that specification", 21);

		}
		else
		{
			String urlString = getURL(packageDir);
			// The URL becomes the only text of the VALUES element.
			v.addContent(urlString);
			Document document = new Document(e);
			sendIt(request, response, document);
		}
	}


	private void sendIt(HttpServletRequest request, HttpServletResponse response, Document d) throws ServletException, IOException
	{
		try {
			PrintWriter out = response.getWriter();
			// The output is pretty-printed and its XML declaration names ISO-8859-1; this method
			// does not set the response content type.
			Format format = Format.getPrettyFormat();
			format.setEncoding("ISO-8859-1");
			XMLOutputter xml = new XMLOutputter(format);
			xml.output(d,out);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			returnErrorResponse(request,response,e.getMessage(),23);			
		}
	}
	private Element getResponseElement(HttpServletRequest request)
	{
		Element e = new Element("CATCHER-RESPONSE");
		Element child = new Element("HTTP-STATUS-CODE");
		child.addContent("200");
		e.addContent(child);
		child = new Element("REQUEST_URL");
		String value = "http://"+ request.getServerName() + (request.getServerPort()==80?"":(":"+request.getServerPort())) + request.getContextPath();
		child.addContent(value);
		e.addContent(child);
		child = new Element("LOG-MESSAGE");
		child.addContent("None");
		e.addContent(child);
		child = new Element("VALUES");
		e.addContent(child);
		return e;
	}

	/**
	 * Writes an error response with the given message and error code back to the sender.
	 * @param request
	 * @param response
	 * @param errorMessage
	 * @param errorCode
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void returnErrorResponse(HttpServletRequest request,
			HttpServletResponse response,
			String errorMessage,
			int errorCode)
	throws ServletException, IOException {
		// Only the body carries the 500; the method does not change the response's HTTP status.
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("<CATCHER-ERROR-RESPONSE>");
		out.println("<HTTP-STATUS-CODE>500</HTTP-STATUS-CODE>");
		out.println("<EXCEPTION-TYPE>AnException</EXCEPTION-TYPE>");
		out.println("<ERROR-MESSAGE>" + errorMessage + "</ERROR-MESSAGE>");
		out.println("<ERROR-CODE>" + errorCode + "</ERROR-CODE>");
		out.println("</CATCHER-ERROR-RESPONSE>");
	}
}
