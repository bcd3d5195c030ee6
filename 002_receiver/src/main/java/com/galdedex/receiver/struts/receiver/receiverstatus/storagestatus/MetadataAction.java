/*
 * A Struts action for a package metadata page with two tasks taken from the "task" request
 * parameter. "showpage" first checks in the catcherng database that the given path is the PATH
 * stored for the given package id, then lists every file under that folder into MetadataForm.
 * "showxml" streams one XML file straight to the response in its own encoding. It refuses to do so
 * while the request says the package is still loading or importing. A missing task, and any task
 * other than these two after its branch, go to the "failure" and "success" forwards respectively.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus;

import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.PackageFileDetails;
import com.galdedex.receiver.servlet.MCAgentServlet;
import com.galdedex.receiver.ui.util.CatcherAction;
import com.galdedex.receiver.ui.util.DBUtils;
import com.galdedex.receiver.ui.util.DateUtils;
import com.galdedex.receiver.util.EncodingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class MetadataAction extends CatcherAction{
	private static final Logger log = Logger.getLogger(MetadataAction.class);
	
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {

		ActionErrors errors = new ActionErrors();
		// The form must be a MetadataForm, or this cast throws before any task runs.
		MetadataForm mform = (MetadataForm)form;
		sessionInfo(request);
	    String pkgId = "";
	    String pkgName = "";
	    String pkgPath = "";
		String task = "";
	
		task = request.getParameter("task");
		if(task != null) {
			task = task.trim();
		}
		log.debug("task is : "+task);
		
		if(task != null) 
		{
			// The id, name and path go into the form before the check, so the page can show them
			// on both the failure and success forwards.
			if(task.equals("showpage")){
				log.debug("Trying to load page with contents");
				pkgId = request.getParameter("packageId");
				pkgName = request.getParameter("packageName");
				pkgPath = request.getParameter("packagePath");
				mform.setPackagePath(pkgPath);
				mform.setPackageId(pkgId);
				mform.setPackageName(pkgName);
				log.debug("MetadataAction: pkgId="+pkgId);
				log.debug("MetadataAction: pkgName="+pkgName);
				log.debug("MetadataAction: pkgPath="+pkgPath);
		
				File tmpFile = new File(pkgPath);
				try {
					// Only the folder stored as the PATH of that package is listed.
					if (!isPackagePath(pkgId, pkgPath)) {
						// A mismatched id and path gives "failure" without any error message being
						// saved.
						return mapping.findForward("failure");
					}
					// The empty subPath makes the top-level files carry bare names.
					Collection<PackageFileDetails> pDetails = showPackageFiles(tmpFile,"");
					mform.setPackageFileList(pDetails);
				}
				catch(Exception e) {
					log.error(e.getMessage(),e);
					return mapping.findForward("failure");
				}
				
			}else if(task.equals("showxml")){		
				String status = request.getParameter("status");
				String xml = request.getParameter("xml");
				// Turns every space back into '+', undoing form decoding of a literal '+' in the
				// query. "a b.xml" becomes "a+b.xml", so a path that really holds a space is not
				// found.
				xml = xml.replace(' ','+');
				if (status!=null && (status.equals("Loading") || status.equals("Catching") ||
					status.equals("Waiting To Be Imported") || status.equals("Importing")
					|| status.equals("Import Failed")) ){
					// Each of the five status strings must match exactly. Any other value, or no
					// status at all, lets the file be read.
					errors.add("Package Loading", new ActionError("error.status.packageloading"));
					saveErrors(request,errors);
					return mapping.findForward("failure");
				}
				try{				
					log.info("xml path : "+ xml);
					File file = new File(xml);
					// Both a missing file and one outside the package directory end up with the
					// same "file not found" error.
					if(!file.exists() || !MCAgentServlet.isInPackageDirectory(file)) {
						errors.add("File not found", new ActionError("error.file.not.found"));
						saveErrors(request,errors);		
						return mapping.findForward("failure");
					}
					String xml_encoding = new String();
					try {
						// If the encoding cannot be found, UTF-8 is used. The trimmed value is
						// then used both to read the file and to label and write the response.
						xml_encoding = EncodingUtils.getEncoding(xml);
					} catch(Exception e) {
						log.warn(e.getMessage());
						xml_encoding = "UTF-8";
					}
					log.debug("xml_encoding : "+xml_encoding);
					BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), xml_encoding.trim()));
					StringBuffer sb = new StringBuffer();
					String line = "" ;		
					try {
						while((line=in.readLine())!=null) {
							// Only lines that start with "<!DOCTYPE" are dropped. Line breaks are
							// normalised to "\n".
							if(!line.startsWith("<!DOCTYPE")) {
								sb.append(line).append("\n");
							}
						}
					} finally {
						in.close();
					}
					response.setContentType("text/xml;charset="+xml_encoding.trim());
					OutputStream os = response.getOutputStream();
					OutputStreamWriter osw = new OutputStreamWriter(os,xml_encoding.trim());
					PrintWriter pw = new PrintWriter(osw);
					pw.print(sb.toString());
					pw.flush();
					pw.close();
					// The response is already written, so returning null tells Struts not to
					// forward anywhere.
					return null;
				} catch (Exception e1) {
					log.error(null, e1);
					errors.add("Invalid Package", new ActionError("error.metadata.error"));
					saveErrors(request,errors);		
					return mapping.findForward("failure");
				}
			}
		
			return mapping.findForward("success");    
		}
		else
			return mapping.findForward("failure");
	
	}
	/**
	 * True when pkgPath is the PATH of a version of the package with the hex id pkgId.
	 */
	private boolean isPackagePath(String pkgId, String pkgPath) throws Exception {
		// The connection is closed in the finally block, whether the query succeeds or throws.
		Connection dbcon = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
		try {
			// UNHEX turns the hex id text into the binary value stored in ID, and PATH must equal
			// pkgPath exactly as sent.
			PreparedStatement stmnt = dbcon.prepareStatement("SELECT ID FROM PACKAGE WHERE ID = UNHEX(?) AND PATH = ?");
			stmnt.setString(1, pkgId);
			stmnt.setString(2, pkgPath);
			// Any one matching row is enough for the path to count as the package's.
			boolean found = stmnt.executeQuery().next();
			stmnt.close();
			return found;
		} finally {
			dbcon.close();
		}
	}

	/**
	 * Walks the folder depth-first and returns a flat list of files only. Subfolders add no entry
	 * of their own, and anything that is not a directory gives an empty list.
	 */
	private Collection<PackageFileDetails> showPackageFiles(File tmpFile, String subPath) 
	{

		Collection<PackageFileDetails> packageFileList = new ArrayList<PackageFileDetails>();
		String fileName = "";
		long fileSize = 0;
		String fileDate = "";
		
		if(tmpFile.isDirectory()) 
		{
			File[] flist = tmpFile.listFiles();
			Comparator comp = new Comparator<File>() 
			{
				public int compare(File left, File right) 
				{
					return left.getName().compareTo(right.getName());
				}
			};

			// Sorting uses String.compareTo on names, so each level is ordered case-sensitively,
			// with "Z.txt" before "a.txt".
			Arrays.sort(flist,comp);
			for(int i=0; i<flist.length; i++) 
			{
				fileName = flist[i].getName();

				if(flist[i].isDirectory()) 
				{
					// Builds a name relative to the package root, so "clip.xml" inside
					// "video/meta" becomes "video/meta/clip.xml" on a system that uses '/'.
					if(subPath.length() != 0) 
					{
						packageFileList.addAll(showPackageFiles(flist[i], subPath+File.separator+fileName));
					}
					else 
					{
						packageFileList.addAll(showPackageFiles(flist[i], fileName));
					}
				}
				else 
				{
					PackageFileDetails fileDetails = new PackageFileDetails();
					// The absolute path is kept apart from the display name. The "showxml" task is
					// later given such a path.
					fileDetails.setFilePath(flist[i].getAbsolutePath());
					if(subPath.length() != 0) 
					{
						fileDetails.setFileName(subPath+File.separator+fileName);
					} 
					else 
					{
						fileDetails.setFileName(fileName);
					}
					fileSize = flist[i].length();
					fileDetails.setFileSize(fileSize + "");
					// The size is stored as text in bytes, and the date is formatted from
					// lastModified() in milliseconds.
					fileDate = DateUtils.formatDate( "EEE MMM dd HH:mm:ss z yyyy", flist[i].lastModified());
					fileDetails.setLastModifiedDate(fileDate);
					// Only the ".xml" and ".XML" endings match, so "a.Xml" is not marked as XML.
					if(fileName.endsWith(".XML") || fileName.endsWith(".xml")) 
					{
						fileDetails.setIsXml(true);
					} 
					else 
					{
						fileDetails.setIsXml(false);
					}
					log.debug("File: "+fileName+" of Size: "+fileSize+" With the Modified Date: "+fileDate);
					packageFileList.add(fileDetails);
				}
			}
		}
		return packageFileList;
	}
}
