/*
 * Loads the export history of one package version and either forwards to the detail page or, when
 * actionField is actionExport, streams the same rows as a tab-separated text download. The history
 * lookup and the storage status lookup both use the package ID and version sent with the form.
 * Only after both have run does the form take the package name and version from the storage
 * status. The private helpers turn each record field into its column text, and getResultString
 * maps the numeric result. Any exception is logged and routed to the internalError forward.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.PackageHistoryTrackingExportDetails;

import com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistory;
import com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistoryTrackingExportValues;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatus;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatusValues;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Gathers Package Tracking info and display same to the client. It is used to display Export info
 */
public class PackageHistoryTrackingExportDetailsAction extends CatcherAction {
	private static final Logger log = Logger.getLogger(PackageHistoryTrackingExportDetailsAction.class);

	private String getNameString(String name) {
		return name;
	}

	private String getSizeString(long size) {
		// Gives the size as plain decimal text with no unit, e.g. 1048576 becomes "1048576".
		return new Long(size).toString();
	}

	/**
	 * true gives "Encrypted", false gives "Unencrypted".
	 */
	private String getEncryptionStatusString(boolean encryptionStatus) {
		String result = encryptionStatus ? "Encrypted" : "Unencrypted";

		return result;
	}

	private String getStartTimeString(Timestamp startTime) {
		// Uses Timestamp.toString, so times print as yyyy-mm-dd hh:mm:ss.fffffffff.
		return startTime.toString();
	}

	private String getEndTimeString(Timestamp endTime) {
		return endTime.toString();
	}

	/**
	 * Result codes are 1 Success, 0 Fail and 2 In Progress. Any other code yields an empty
	 * string, leaving the status column blank in the text export.
	 */
	private String getResultString(long result) {
		String resultString = "";

		// For example an export result of 2 returns "In Progress", while 3 or -1 falls through to
		// the last branch.
		if (result == 1)
			resultString = "Success";
		else if (result == 0)
			resultString = "Fail";
		else if (result == 2)
			resultString = "In Progress";
		else
			resultString = "";

		return resultString;
	}
    
    private String getDefaultMessage() {
        return "This package contains no export information";
    }
    
    public ActionForward execute(
	ActionMapping mapping,
	ActionForm form,
	HttpServletRequest request,
	HttpServletResponse response)
		throws IOException, ServletException {

		try {
			PackageHistoryTrackingExportDetailsForm pteForm = (PackageHistoryTrackingExportDetailsForm) form;
			String action = pteForm.getActionField();
			sessionInfo(request);

			PackageHistory packageHistory = PackageHistory.getInstance();

			// The collection is stored on the form for the success view, and the export branch
			// below iterates this same collection.
			Collection packageHistoryTrackingExportValuesColl =
				packageHistory.getPackageHistoryTrackingDetails(pteForm.getPackageID(), pteForm.getPackageVersion(), null, 2);
			pteForm.setPackageHistoryTrackingExportValues(packageHistoryTrackingExportValuesColl);
			StorageStatus storageStatus = StorageStatus.getInstance();
			StorageStatusValues storageStatusValues =storageStatus.getStorageStatus(pteForm.getPackageID(), pteForm.getPackageVersion());
			pteForm.setPackageName(storageStatusValues.getPackageName());
            pteForm.setPackageVersion(storageStatusValues.getPackageVersion());
			   
	        // Putting the literal first makes the comparison null-tolerant, so a missing
	        // actionField simply takes the forward path.
	        if("actionExport".equals(action)){
                final PrintWriter pw = response.getWriter(); 
                response.setContentType("application/octet-encoded");   

                pw.println("Export Detail Information for " + storageStatusValues.getPackageName());
                pw.println();
                
                // Column header line; each row below prints its six fields in this order, joined
                // by tabs.
                pw.println("Content Name\tExport Size\tEncryption\tStart Time\t\tEnd Time\t\tStatus");
                for (Iterator pkgIterator = packageHistoryTrackingExportValuesColl.iterator(); pkgIterator.hasNext();) 
                {
                    final PackageHistoryTrackingExportValues pkgValues = (PackageHistoryTrackingExportValues) pkgIterator.next();                   
                    
                    final String nameString = getNameString(pkgValues.getContentName());
                    final String sizeString = getSizeString(pkgValues.getExportSize());
                    final String encStatusString = getEncryptionStatusString(pkgValues.isEncryptionStatus());
                    final String startTimeString = getStartTimeString(pkgValues.getExportStartTime());
                    final String endTimeString = getEndTimeString(pkgValues.getExportEndTime());
                    final String statusString = getResultString(pkgValues.getExportResult());
                    
                    pw.println(nameString + "\t" +
                               sizeString + "\t" +
                               encStatusString + "\t" +
                               startTimeString + "\t" +
                               endTimeString + "\t" +
                               statusString);
            
                }
                
                // With no records the title and header are still written, followed by the fixed
                // no-export message.
                if(packageHistoryTrackingExportValuesColl.size() == 0) {
                    pw.println(getDefaultMessage());
                }
                 
                pw.close();
                // Returning null tells Struts the response is already complete, so no page is
                // forwarded to.
                return null; 
			}else{
                return mapping.findForward("success");
            }
			
		} catch (Exception e) {
			// log.error with a null message records only the exception and its stack trace.
			log.error(null, e);
			return mapping.findForward("internalError");
		}
	}
}
