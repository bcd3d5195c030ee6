/*
 * Serves two Struts requests for a package on a catcher, chosen by the trimmed task parameter. For
 * showpackagecontentpage it copies the package id, name, catcher address and status from the
 * request into MultiCatcherMetadataForm. It then moves the file list stored under the session key
 * packagecontentlist into the form, puts an empty list back under that key, and forwards to
 * success. For showxml it refuses packages in an in-progress or failed-import status, serves only
 * existing files below the JVM temp directory, and streams the file back as UTF-8 XML with the
 * doctype line and packageroot tags removed. A missing task forwards to failure, and any other
 * task forwards to success with the form untouched.
 */
package com.galdedex.receiver.struts.multireceiver.metadata;

import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.PackageFileDetails;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class MultiCatcherMetadataAction extends CatcherAction {

    private static final Logger log = Logger.getLogger(MultiCatcherMetadataAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {

        ActionErrors errors = new ActionErrors();

        MultiCatcherMetadataForm mform = (MultiCatcherMetadataForm) form;

        sessionInfo(request);

        String pkgId = "";
        String pkgName = "";
        String task = "";
        String catcherIP = "";
        String pkgStatus = "";

        // get values from package page index
        task = request.getParameter("task");
        // Trimming lets a value such as " showxml " still match the exact comparisons below.
        if (task != null) {
            task = task.trim();
        }
        log.debug("Multicatcher Metadataview task is : " + task);

        // A null here means the task parameter was absent, which takes the else branch to failure.
        if (task != null) {
            if (task.equals("showpackagecontentpage")) {

                log.debug("Loading package content...");

                pkgId = request.getParameter("packageid");
                pkgName = request.getParameter("packagename");
                catcherIP = request.getParameter("catcheripaddress");
                pkgStatus = request.getParameter("status");

                log.debug(String.format("%nPackageId=%s%nPackageName=%s%nCatcherIP=%s%nPackageStatus=%s", pkgId,
                        pkgName, catcherIP, pkgStatus));

                // set package ID, Name, pkg status and catcher ip
                mform.setPackageId(pkgId);
                mform.setPackageName(pkgName);
                mform.setCatcherIP(catcherIP);
                mform.setPackageStatus(pkgStatus);

                HttpSession session = request.getSession();

                // get package content details
                @SuppressWarnings("unchecked")
                Collection<PackageFileDetails> pDetails = (List<PackageFileDetails>) session.getAttribute("packagecontentlist");

                // If nothing was stored under packagecontentlist the form receives null here.
                mform.setPackageFileList(pDetails);

                // clear content
                Collection<PackageFileDetails> packageFileList = new ArrayList<PackageFileDetails>();
                // The stored list is handed over only once: reloading this page without something
                // refilling the key shows an empty list.
                session.setAttribute("packagecontentlist", packageFileList);

                log.debug(String.format("Content successfully loaded for package %s", pkgName));

            } else if (task.equals("showxml")) {

                log.debug("Loading xml file content...");

                String status = request.getParameter("status");
                String xml = request.getParameter("xml");

                log.info("Path of the xml file: " + xml);
                log.debug("Package status: " + status);

                // These five statuses are rejected before any file access; the comparison is exact
                // and case-sensitive, and a null status is let through.
                if (status != null
                        && (status.equals("Loading") || status.equals("Catching")
                                || status.equals("Waiting To Be Imported") || status.equals("Importing") || status
                                .equals("Import Failed"))) {
                    errors.add("Package Loading", new ActionError("error.status.packageloading"));
                    saveErrors(request, errors);
                    return mapping.findForward("failure");
                }

                try {
                    // The path comes straight from the xml parameter; if it is absent, File throws
                    // a NullPointerException, which the catch below turns into
                    // error.metadata.error.
                    File file = new File(xml);
                    // Only the temp files that DetailAction writes are shown.
                    String tmpDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalPath() + File.separator;
                    // Canonical paths resolve ".." and links, so tmp/../etc/x fails the prefix
                    // test; the trailing separator on tmpDir keeps a sibling such as /tmpfoo/x
                    // from matching a /tmp/ prefix.
                    if (!file.exists() || !file.getCanonicalPath().startsWith(tmpDir)) {
                        errors.add("File not found", new ActionError("error.file.not.found"));
                        saveErrors(request, errors);
                        return mapping.findForward("failure");

                    }
                    InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "utf-8");
                    BufferedReader in = new BufferedReader(reader);

                    StringBuffer sb = new StringBuffer();
                    String line = "";

                    try {
                    // Every kept line is re-emitted with a single "\n", whatever line endings the
                    // file had.
                    while ((line = in.readLine()) != null) {

                        // Any line containing !DOCTYPE anywhere is dropped whole, not just the
                        // declaration text.
                        if (line.contains("!DOCTYPE")) {// the doctype line is
                            // left out of the
                            // output
                            continue;
                        } else if (line.contains("</packageroot>")) {
                            line = line.replace("</packageroot>", "");
                        }

                        // This is checked separately from the closing tag, so a line holding both
                        // loses both: "<packageroot><a/></packageroot>" becomes "<a/>".
                        if (line.contains("<packageroot>")) {
                            line = line.replace("<packageroot>", "");

                        }
                        sb.append(line).append("\n");
                    
                    }

                    } finally {
                        // Closing in finally releases the file handle even when a read fails
                        // partway.
                        in.close();
                    }

                    // The declared charset matches the UTF-8 encoding used for the bytes below.
                    response.setContentType("text/xml; charset=UTF-8");
                    OutputStream os = response.getOutputStream();

                    byte[] xmlb = sb.toString().getBytes("UTF-8");
                    os.write(xmlb);
                    os.flush();
                    os.close();
                    // Returning null tells Struts the response has already been written, so no
                    // forward is processed.
                    return null;

                }  catch (Exception e1) {
                    // Any failure while resolving, reading or writing the file ends here with
                    // error.metadata.error.
                    log.error(null, e1);
                    errors.add("Invalid Package", new ActionError("error.metadata.error"));
                    saveErrors(request, errors);
                    return mapping.findForward("failure");

                }
            }

            return mapping.findForward("success");

        } else {
            return mapping.findForward("failure");
        }

    }
}
