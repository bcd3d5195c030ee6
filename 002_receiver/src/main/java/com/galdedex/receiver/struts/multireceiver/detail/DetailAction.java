/*
 * Serves the package detail page for managed catchers: each call to execute creates an MCManager
 * from the servlet's DefaultUser and DefaultPw init parameters and stores it in m_mgr, and every
 * helper method reads that field, so they only work once execute has set it. A selection string
 * holds entries separated by "^", each split on "~" into a catcher part and a package part and
 * turned into PackageId values. Export and Delete send the selected packages to the manager and
 * then fall through to the status render. Meta and List write manager output to a temp file or the
 * session and forward to /multicatchermetadataview.do. Every other request renders the manager's
 * package status through an XSLT file into the form's xsl property.
 */
package com.galdedex.receiver.struts.multireceiver.detail;

import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.PackageFileDetails;
import com.galdedex.receiver.mr.MCAgent;
import com.galdedex.receiver.mr.MCManager;
import com.galdedex.receiver.mr.PackageId;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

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
import org.apache.struts.action.ForwardingActionForward;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.DOMOutputter;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class DetailAction
    extends CatcherAction
{
    static private final org.apache.log4j.Logger log = Logger.getLogger(DetailAction.class.getName()); //Log4J
    
    /**
     * Replaced at the start of every execute call and read by every helper that talks to the
     * manager; it stays null until execute first runs.
     */
    private MCManager m_mgr = null;

    /**
     * Read from disk on each status render; if the file is missing, execute catches
     * FileNotFoundException and forwards to "error" with error.summary.filenotfound.
     */
    private static String XSLT_FILENAME = "/opt/cms-dr/templates/mcdetail.xsl";

    /**
     * Each name is looked up as a request attribute or parameter and, when present and non-empty,
     * passed to the stylesheet as a parameter of the same name.
     */
    private static String[] paramList = { 
		   "sessionId", 
		   "tabName", 
           "currentPage", 
           "maxPage",
           "userId", 
           "isAdmin", 
           "sortOrder", 
           "sortSelected", 
           "selectedCatcher"
    };
    
    /**
     * URL-encodes in UTF-8 for use in a forward query string; null comes back as null, so string
     * concatenation writes a missing parameter into the path as the text "null".
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException
    {
        return value == null ? null : URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Returns null when the document is null, has no "catcher" child, or that child has no "error"
     * children, and callers read null as success. Otherwise every "error" element adds one
     * ActionError under the key export_in_queue_or_progress carrying its "fm" attribute text, so
     * each error element is expected to have that attribute.
     */
    private ActionErrors parseErrorMessages(HttpServletRequest request, Document jdomDoc)
    {

        ActionErrors errorsFromResponse = null;
        if (jdomDoc == null)
        {
            return errorsFromResponse;
        }

        Element result = jdomDoc.getRootElement();

        Element catcher = result.getChild("catcher");
        if (catcher != null)
        {
            List errors = catcher.getChildren("error");
            if (errors.isEmpty())
            {
                return null;
            }

            errorsFromResponse = new ActionErrors();
            Iterator iter = errors.iterator();
            boolean errorsFound = false;
            while (iter.hasNext())
            {
                errorsFound = true;
                Element error = (Element) iter.next();
                Attribute fm = error.getAttribute("fm");
                String fmValue = fm.getValue();
                log.debug("fm=" + fmValue);
                errorsFromResponse.add("export_in_queue_or_progress",
                                       new ActionError("error.dynamic.message",
                                                       fmValue));
            }
        }
        return errorsFromResponse;
    }

    /**
     * An empty collection returns null without calling the manager, which parseErrorMessages then
     * reads as no errors. Otherwise the manager's reply is logged pretty-printed in UTF-8 at debug
     * level and returned unchanged.
     */
    protected Document exportPackages(Collection packageIds)
    {
        Document jdomDoc = null;
        if (packageIds.size() > 0)
        {
            jdomDoc = m_mgr.exportPackages(packageIds);
            Format format = Format.getPrettyFormat();
            format.setEncoding("UTF-8");
            XMLOutputter outputter = new XMLOutputter(format);
            log.debug("output=" + outputter.outputString(jdomDoc));
        }
        return jdomDoc;
    }

    /**
     * Same contract as exportPackages: empty input gives null and makes no manager call.
     */
    protected Document deletePackages(Collection packageIds)
    {
        Document jdomDoc = null;
        if (packageIds.size() > 0)
        {
            jdomDoc = m_mgr.deletePackages(packageIds);
        }
        return jdomDoc;
    }

    /*
     * Converts a catcher IP address to the catcher's display name
     */
    protected String getFilterDisplay(String ipAddress)
    {
        // Linear scan of the managed catchers; the first agent whose IP address equals the
        // argument supplies the display name, and the raw IP is returned when none matches.
        // Callers pass only non-null, non-empty values.
        Collection agents = m_mgr.getManagedCatchers();
        Iterator iter = agents.iterator();
        /*
         * Our filter will be a single IP address
         */
        while (iter.hasNext())
        {
            MCAgent agent = (MCAgent) iter.next();
            if (ipAddress.equals(agent.getIpAddress()))
            {
                return agent.getDisplayName();
            }
        }

        return ipAddress;
    }

    /*
     * eg. for 10.18.4.11:Classic Catcher~Sample_Package | S
     */
    protected Collection buildPackageIds(String packagesSelected)
    {
        /*
         * build a list of packages to process
         */
        List list = new ArrayList();
        StringTokenizer tok = new StringTokenizer(packagesSelected, "^");
        String IpAndPackageName;
        while (tok.hasMoreTokens())
        {
            IpAndPackageName = (String) tok.nextToken();
            IpAndPackageName = IpAndPackageName + "~";
            StringTokenizer itok = new StringTokenizer(IpAndPackageName, "~");
            while (itok.hasMoreTokens())
            {
                String catcherIpAddress = (String) itok.nextToken();
                String packageName = (String) itok.nextToken();
                PackageId pid = new PackageId(catcherIpAddress, packageName);
                list.add(pid);

                break;
            }
        }
        return list;
    }

    /*
     * eg. for 10.18.4.11:Classic Catcher~Sample_Package | S
     *  and PackageId = Sample_Package
     */
    protected Collection buildPackageIdForPackageContent(String packagesSelected, String packageId, String packageVersion)
    {
        /*
         * build a list of packages to process
         */
        List list = new ArrayList();
        // Only the catcher part of each entry is used; the package name in the selection is
        // ignored and every entry gets the same versioned id. With packageId "Sample_Package" and
        // version "S", each catcher gets the PackageId name "Sample_Package|S".
        StringTokenizer tok = new StringTokenizer(packagesSelected, "^");
        String IpAndPackageName;
        while (tok.hasMoreTokens())
        {
            IpAndPackageName = (String) tok.nextToken();
            IpAndPackageName = IpAndPackageName + "~";
            StringTokenizer itok = new StringTokenizer(IpAndPackageName, "~");
            while (itok.hasMoreTokens())
            {
                String catcherIpAddress = (String) itok.nextToken();
                /*
                 * Need to add packageversion
                 * 
                 */
                String versionedPackageId = packageId + "|" + packageVersion;
                PackageId pid = new PackageId(catcherIpAddress, versionedPackageId);
                list.add(pid);

                break;
            }
        }
        return list;
    }
    
    /*
     * Builds the forward path to the metadata view
     */

    protected String showMetaDataPage(HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException
    {
        // Gives a forward path only when the selection holds exactly one package and the reply's
        // root is "result" with an "ADI" child; in every other case it returns null, which execute
        // turns into the "error" forward. The fileName parameter is only logged.
        String packageSelected = request.getParameter("package");
        String xslFile = request.getParameter("xsl");
        String status = request.getParameter("status");

        String fileName = request.getParameter("fileName");
        
        log.debug("packageSelected: " + packageSelected);
        log.debug("xslFile: " + xslFile);
        log.debug("status: " + status);
        log.debug("fileName: " + fileName);
        
        Collection packageIds = buildPackageIds(packageSelected);
        // Zero or several selected packages skip the metadata request with nothing logged.
        if (packageIds.size() == 1)
        {
            Document jdomDoc = m_mgr.getPackageMetaData(packageIds);

            if ( jdomDoc != null
                 && jdomDoc.getRootElement() != null
                 && jdomDoc.getRootElement().getName().equals("result"))
            {
            	Element adiElement = null;
            	
            	// Only the ADI subtree is saved to the temp file; the rest of the reply is
            	// dropped.
            	if ((adiElement = jdomDoc.getRootElement().getChild("ADI")) != null)
            	{
	                try
	                {
	                    File file = File.createTempFile("mcc", ".xml");
	                    // The file must survive past this request so the forwarded metadata view
	                    // can read it by path; it is removed only when the JVM exits.
	                    file.deleteOnExit();
	                    // Save the XML cache
	                    Format format = Format.getPrettyFormat();
	                    format.setEncoding("UTF-8");
	                    XMLOutputter outputter = new XMLOutputter(format);
	                    Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
	                    // The element is detached first because a JDOM element can have only one
	                    // parent and new Document rejects an element that is still attached. The
	                    // writer is closed in finally so the file handle is released even if
	                    // output throws.
	                    try
	                    {
	                        // detach the element so we can
	                        // add it to the document
	                        adiElement.detach();
	                        // add it to the document
	                        Document adiDocument = new Document(adiElement);
	
	                        // output the document
	                        outputter.output(adiDocument, writer);
	                    }
	                    finally
	                    {
	                        writer.close();
	                    }
	
	                    // The forward path carries the temp file path, the requested stylesheet
	                    // name and the status, all URL-encoded, plus translate=false.
	                    String fName =
	                        "/multicatchermetadataview.do?task=showxml&xml="
	                            + encodeParam(file.getPath())
	                            + ""
	                            + "&xsl="
	                            + encodeParam(xslFile)
	                            + ""
	                            + "&status="
	                            + encodeParam(status)
	                            + ""
	                            + "&translate=false";
	
	                    return fName;
	                }
	                catch (Exception ex)
	                {
	                    // Any failure while creating or writing the temp file is logged and gives
	                    // null, so the caller forwards to "error".
	                    log.error(null, ex);
	                    return null;
	                }
            	}
            	else
            	{
                    log.error("MCPackageServlet: MetaData Request resulted in no ADI document returned!");
            	}
            }
            else
            {
                log.error("MCPackageServlet: MetaData Request resulted in no document returned!");
            }
        }
        return null;
    }

    /**
     * The outcome follows optionSelected: Meta and List forward to the metadata view or to
     * "error", while Export, Delete and all other values (null included) end in the status render
     * and forward to "success". A FileNotFoundException forwards to "error"; any other exception,
     * including a null session user or catcherVersion, forwards to "internalError" with
     * error.settings.global.nosettings.
     */
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws IOException,
        ServletException
    {

        ActionErrors errors = new ActionErrors();
        HttpSession session = request.getSession(true);

        DetailForm df = (DetailForm) form;

        try
        {
            sessionInfo(request);

            // Read here but first used for rows per page during the status render, so a session
            // without "user" fails only at that step.
            User loggedUser = (User) session.getAttribute("user");

            ActionServlet actionServlet = getServlet();
            String m_defaultUser = actionServlet.getInitParameter("DefaultUser");
            String m_defaultPw = actionServlet.getInitParameter("DefaultPw");
            
            // A fresh manager per request, written to the field that exportPackages,
            // deletePackages, getFilterDisplay and the show* helpers all read.
            m_mgr = MCManager.newInstance(m_defaultUser, m_defaultPw);

            TransformerFactory factory = TransformerFactory.newInstance();

            String optionSelected = request.getParameter("optionSelected");

            // Any value outside these four, or no value, goes straight to the status render below.
            if (optionSelected != null
                && (optionSelected.equals("Export")
                    || optionSelected.equals("Delete")
                    || optionSelected.equals("Meta")
                    || optionSelected.equals("List")))
            {
                // Export and Delete have no return of their own: after the manager call control
                // falls through to the status render, so the same page comes back with fresh
                // status and any saved errors.
                if ( optionSelected.equals("Export")
                     || optionSelected.equals("Delete"))
                {
                    String packagesSelected =
                        request.getParameter("selectedPackages");

                    Collection pkgIds = buildPackageIds(packagesSelected);

                    if (optionSelected.equals("Export"))
                    {
                        if (pkgIds.size() > 0)
                        {
                            Document jdomDoc = exportPackages(pkgIds);
                            ActionErrors exportErrors = null;
                            // A non-null result means the catcher reported errors; one summary
                            // message is added under its own key after the per-error messages, and
                            // all are saved for the view.
                            if ((exportErrors = parseErrorMessages(request, jdomDoc)) != null)
                            {
                                exportErrors.add(
                                   "error_not_scheduled",
                                    new ActionError("error.not.scheduled.for.export"));
                                saveErrors(request, exportErrors);
                            }
                        }
                    }
                    else if (optionSelected.equals("Delete"))
                    {
                        if (pkgIds.size() > 0)
                        {

                            Document jdomDoc = deletePackages(pkgIds);
                            ActionErrors deleteErrors = null;
                            if ((deleteErrors = parseErrorMessages(request, jdomDoc)) != null)
                            {
                                // Same pattern as export, with a delete-specific summary message.
                                deleteErrors.add(
                                    "error_not_deleted_from_export",
                                    new ActionError("error.not.deleted.from.export"));

                                saveErrors(request, deleteErrors);
                            }
                        }
                    }
                }
                else if (optionSelected.equals("Meta"))
                {
                    String path = null;
                    String catcherVersion = null;
                    
                    catcherVersion = request.getParameter("catcherVersion");
                    log.debug("Catcher Version: " + catcherVersion );
                    
                    // Classic goes through the ADI metadata path and NextGen through the
                    // packageroot XML path; any other value, or a helper returning null, ends at
                    // the "error" forward below. A missing catcherVersion throws here and ends in
                    // the generic catch.
                    if (catcherVersion.equalsIgnoreCase("Classic"))
                    {
                        log.debug("Sending a metadata request for Classic Catcher");
                        if ((path = showMetaDataPage(request, response)) != null)
                        {
                            return new ForwardingActionForward(path.toString());
                        }
                    }
                    else if (catcherVersion.equalsIgnoreCase("NextGen"))
                    {
                        log.debug("Sending a ShowXML request for NextGen Catcher");
                        if ((path = showXmlContent(request, response)) != null)
                        {
                            return new ForwardingActionForward(path.toString());
                        }
                    }
                    
                    return mapping.findForward("error");
                }
                else if (optionSelected.equals("List"))
                {
                    String path = null;
                    
                    // showPackageContentPage stores the file list in the session before returning
                    // the path, so the forwarded page depends on that session attribute.
                    if ((path = showPackageContentPage(request, response)) != null)
                    {
                        return new ForwardingActionForward(path.toString());
                    }
                    
                    return mapping.findForward("error");
                }
            }
            // The stream is closed in finally only after newTransformer has compiled the
            // stylesheet from it, so the Transformer no longer needs the stream.
            FileInputStream xsltStream = new FileInputStream(XSLT_FILENAME);
            StreamSource xsltSource =
                new StreamSource(xsltStream);

            Source xmlSource;
            Transformer trans;
            try
            {
                Document jdomDoc = m_mgr.getPackageStatus();
                DOMOutputter outputter = new DOMOutputter();

                // The status reply is converted from JDOM to a W3C DOM because DOMSource takes
                // only the standard DOM types.
                org.w3c.dom.Document domDocument = outputter.output(jdomDoc);
                xmlSource = new DOMSource(domDocument);
                trans = factory.newTransformer(xsltSource);
            }
            finally
            {
                xsltStream.close();
            }
            String parm = null;
            for (int i = 0; i < paramList.length; i++)
            {
                // Null and empty values are skipped, so the stylesheet uses its own defaults for
                // those parameters.
                if ((parm = getAttributeOrParameter(request, paramList[i])) != null)
                {
                    if (!(parm.equals("")))
                    {
                        trans.setParameter(paramList[i], parm);
                    }
                }
            }
            
            // Defaults to an empty string so the stylesheet always receives
            // selectedCatcherDisplayName, even with no filter.
            String filterDisplay = "";
            String selectedCatcher = getAttributeOrParameter(request, "selectedCatcher");
            if (selectedCatcher != null && !selectedCatcher.equals(""))
            {
                // The selected catcher is stored as an IP address; the view shows its display name
                // when the manager knows that catcher.
                filterDisplay = getFilterDisplay(selectedCatcher);
            }
            
            trans.setParameter("selectedCatcherDisplayName", filterDisplay);

            // Comes from the session user; a null user throws a NullPointerException here, which
            // ends in the generic catch and the "internalError" forward.
            long rowsPerPage = loggedUser.getRowsPerPage();
            /*
             * Now add rowsPerPage to params we pass to XSLT
             */
            trans.setParameter("packagesPerPage", Long.toString(rowsPerPage));
            
            //
            // Get the refresh time and pass it to the templates
            //
            trans.setParameter("refreshTime",
            		           getSystemSetting_DyanmicRefresh(
            		                   request.getUserPrincipal().getName()));
            
            // The refresh time passed just above is looked up by the authenticated principal's
            // name, so the request must carry a user principal.
            trans.setParameter("displayName", getSystemSetting_DisplayName());
            // Fixed to "gettab" for the stylesheet whatever optionSelected the request carried;
            // paramList does not copy that name.
            trans.setParameter("optionSelected", "gettab");

            StringWriter sWriter = new StringWriter();
            trans.transform(xmlSource,
                            new StreamResult(sWriter));
            String xmlOutputString = sWriter.toString();
            // The transformed output is kept as one string on the form, which the "success" view
            // reads from the xsl property.
            df.setXsl(xmlOutputString);

            return mapping.findForward("success");
        }
        catch (FileNotFoundException ex)
        {
            log.error(null, ex);
            errors.add("", new ActionError("error.summary.filenotfound"));
            saveErrors(request, errors);
            return (mapping.findForward("error"));
        }
        catch (Exception e)
        {
            log.error(null, e);
            errors.add("", new ActionError("error.settings.global.nosettings"));
            saveErrors(request, errors);
            return (mapping.findForward("internalError"));
        }
    }
    
    	//
    	// Saves the "packageroot" XML content returned for the selected file
    	// to a temp file and builds the forward path to show it
    	//
    	
        private String showXmlContent(HttpServletRequest request, HttpServletResponse response )
        {
            // Unlike showMetaDataPage, every entry in the selection is passed to the manager, with
            // no check that exactly one is selected.
            String fileDetails = request.getParameter("package");
            String status = request.getParameter("status");
            log.debug("fileDetails: " + fileDetails);
            log.debug("status: " + status);
            
            Collection ip_filename = buildPackageIds(fileDetails);
            
            Document jdomDoc = m_mgr.getXmlContent(ip_filename);

            if ( jdomDoc != null
                 && jdomDoc.getRootElement() != null
                 && jdomDoc.getRootElement().getName().equals("result"))
            {
            	Element packageRootElement = null;
            	
            	// Only the "packageroot" subtree is saved; a "result" root without it logs an
            	// error and returns null.
            	if ((packageRootElement = jdomDoc.getRootElement().getChild("packageroot")) != null)
            	{
	                try
	                {
	                    File file = File.createTempFile("mcc", ".xml");
	                    file.deleteOnExit();
	                    // Save the XML cache
	                    Format format = Format.getPrettyFormat();
	                    format.setEncoding("UTF-8");
	                    XMLOutputter outputter = new XMLOutputter(format);
	                    Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
	                    // Detaching is required before new Document for the same single-parent
	                    // reason, and the writer closes in finally.
	                    try
	                    {
	                        // detach the element so we can
	                        // add it to the document
	                        packageRootElement.detach();
	                        // add it to the document
	                        Document adiDocument = new Document(packageRootElement);
	
	                        outputter.output(adiDocument, writer);
	                    }
	                    finally
	                    {
	                        writer.close();
	                    }
	                    
	                    // Unlike the Classic path, this forward passes no stylesheet name and no
	                    // translate flag, only the temp file path and status.
	                    String forwardPath =  "/multicatchermetadataview.do?task=showxml&xml="
                        +  encodeParam(file.getPath()) + "" 
                        + "&status=" 
                        + encodeParam(status) + "";

	                    return forwardPath;
	                }
	                catch (Exception ex)
	                {
	                    // Any temp file failure is logged and gives null, which execute turns into
	                    // the "error" forward.
	                    log.error(null, ex);
	                    return null;
	                }
            	}
            	else
            	{
                    log.error("MCPackageServlet: XML Content Request resulted in no XML document returned!");
            	}
            }
            else
            {
            	log.error("MCPackageServlet: XML Content Request resulted in no document returned!");
            }
             
            return null;
        }
        
      /* Sample jdomDoc returned from MCManager
       * <?xml version="1.0" encoding="UTF-8"?>
         <response session="">
        <result>
                <packageroot>
                <SubmissionTime>2010-02-18Z13:04:32</SubmissionTime>
                <shSubmissionClientName>SAMPLECLIENT</shSubmissionClientName>
                <packagecontent>
                        <filename>Sample.mp4</filename>
                        <filesize>11489166</filesize>
                        <filedate>12/14/2009 06:59:43.000</filedate>
                        <filepath>C:\catcher\incoming\Sample_iphone.mov</filepath>
                </packagecontent>
                <packagecontent>
                        <filename>Sample_main.xml</filename>
                        <filesize>2172</filesize>
                        <filedate>02/18/2010 01:10:04.000</filedate>
                        <filepath>C:\catcher\incoming\Sample_main.xml</filepath>
                </packagecontent>
            </packageroot>
        </result>
        </response>
        */
        
        protected String showPackageContentPage(HttpServletRequest request, HttpServletResponse response) throws IOException
        {
        	// Gets the package file listing for one package at one version: the selection supplies
        	// the catchers, while the Id and pkgVersion parameters name the package. On a "result"
        	// reply it stores a list of PackageFileDetails in the session and returns a forward
        	// path; otherwise it returns null.
        	Document jdomDoc = null;
        	
            String packageId = request.getParameter("Id");
            String path = null;
            String packageSelected = request.getParameter("package");
            String status = request.getParameter("status");
            String version = request.getParameter("pkgVersion");
            String catcherIpAddress = null;
            String packageName = null;
            
            StringTokenizer tok = new StringTokenizer(packageSelected, "^");
            String IpAndPackageName;
            // Every entry overwrites catcherIpAddress and packageName, so with several entries the
            // last one names the link; like buildPackageIds, an entry without a second "~" token
            // throws NoSuchElementException.
            while (tok.hasMoreTokens())
            {
                IpAndPackageName = (String) tok.nextToken();
                IpAndPackageName = IpAndPackageName + "~";
                StringTokenizer itok =
                    new StringTokenizer(IpAndPackageName, "~");
                while (itok.hasMoreTokens())
                {
                    catcherIpAddress = (String) itok.nextToken();
                    packageName = (String) itok.nextToken();
                    break;
                }
            }
            
            log.debug(String.format(
            		"%nPackage Details................:%nPackageId=%s%nPackageName=%s%nCatcherIP=%s%nPackageStatus=%s%npkgVersion=%s", 
            		packageId, packageName, catcherIpAddress,status, version));
            
            Collection packageIds = buildPackageIdForPackageContent(packageSelected, packageId, version);
            
            // An empty selection makes no manager call, so jdomDoc stays null and the method logs
            // and returns null.
            if (packageIds.size() > 0)
            {
                log.debug(String.format("Sending Request for packageId: %s", packageId));
                jdomDoc = m_mgr.getPackageContent(packageIds);
            }
            
            if ( jdomDoc != null
                    && jdomDoc.getRootElement() != null
                    && jdomDoc.getRootElement().getName().equals("result"))
            {
            	
            	List<PackageFileDetails> packageFileDetailsList = new ArrayList<PackageFileDetails>();
            	
            	Element jroot = jdomDoc.getRootElement();
            	Element packageRoot = jroot.getChild("packageroot");
            	
            	// When packageroot is missing, the path is still built but the session attribute
            	// is not touched, so whatever list it held before stays there.
            	if ( packageRoot != null)
            	{
            		// populate the list
            		
                	List<Element> packageContent = packageRoot.getChildren("packagecontent");
                	
                	Iterator i = packageContent.iterator();
                	
                	while(i.hasNext())
                	{
                		PackageFileDetails packageFileDetails = new PackageFileDetails();
                		
                		Element el = (Element)i.next();
                		
                		Element filename = el.getChild("filename");
                		Element filedate = el.getChild("filedate");
                		Element filepath = el.getChild("filepath");
                		Element filesize = el.getChild("filesize");
                		
                		// A missing child element leaves the matching field at the
                		// PackageFileDetails default, and with no filename isXml is never set.
                		if ( filename != null)
                		{
                			packageFileDetails.setFileName(filename.getValue());
                			
                			// Both .XML and .xml extensions count as XML
                			if (filename.getValue().endsWith(".XML") || filename.getValue().endsWith(".xml"))
                			{
                			    packageFileDetails.setIsXml(true);
                			}
                			else
                			{
                			    packageFileDetails.setIsXml(false);
                			}
                		}
                		
                		if ( filedate != null)
                		{
                			packageFileDetails.setLastModifiedDate(filedate.getValue());
                		}
                		
                		if ( filepath != null)
                		{
                			packageFileDetails.setFilePath(filepath.getValue());
                		}
                		
                		if ( filesize != null)
                		{
                			packageFileDetails.setFileSize(filesize.getValue());
                		}
                		
                		packageFileDetailsList.add(packageFileDetails);
                	}
                	
                	HttpSession session = request.getSession();
                	// Replaces any earlier list under this session attribute, so it always holds
                	// the most recent listing.
                	session.setAttribute("packagecontentlist", packageFileDetailsList);
            	}
            	
            	// Each value is URL-encoded, so names with spaces or "|", such as "Sample_Package
            	// | S", survive the query string.
            	path =  "/multicatchermetadataview.do?task=showpackagecontentpage&packageid="
	                +  encodeParam(packageId) + "" 
	                + "&" 
	                + "packagename" 
	                + "=" 
	                + encodeParam(packageName) 
	                + "" 
	                + "&" 
	                + "catcheripaddress" 
	                + "=" 
	                + encodeParam(catcherIpAddress) 
	                + "" 
	                + "&" 
	                + "status" 
	                + "=" 
	                + encodeParam(status) + "";
            }
            else
            {
                log.error("MCPackageServlet: MetaData Request resulted in no document returned!");
            }
            
            return path;
        }
    }
