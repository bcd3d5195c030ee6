/*
 * Shows the action history of one package version and, on request, exports it as a spreadsheet
 * download. The history records and the storage status are both fetched with the package ID and
 * version from the form. The form then receives the records, the package name and path, and a flag
 * computed from the package status. When actionField is actionExport, the rows are written
 * tab-separated to the response instead of forwarding. Any exception is logged and sent to the
 * internalError forward.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.PackageTracking;

import com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistory;
import com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistoryTrackingValues;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatus;
import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.StorageStatusValues;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Gathers Package Tracking info and display same to the client
 */
public class PackageTrackingAction extends CatcherAction {
	private static final Logger log = Logger.getLogger(PackageTrackingAction.class);

	private String getActionString(PackageHistoryTrackingValues val)
	{
		// Joins the action text and ID with a colon, e.g. "Export" and 7 give "Export:7".
		return val.getActionString() + ":" + val.getActionID();
	}

	/**
	 * Maps 1, 2 and 0 to Success, Progress and a failure text carrying the message. For example 0
	 * with "disk full" gives "Fail - Reason: disk full". Any other code gives "None", and a null
	 * message prints as "null".
	 */
	private String getStatusString(long actionResult, String message) {
		String result = "";

		if(actionResult == 1) {
			result = "Success";
		} else if( actionResult == 2)
		{
			result = "Progress";
		} else if (actionResult == 0)
		{
			result = "Fail - Reason: " + message;
		} else {
			result = result + "None";
		}

		return result;
	}

	private String getDefaultMessage() {
		return "No package tracking data available";
	}
	
	public ActionForward execute(
	ActionMapping mapping,
	ActionForm form,
	HttpServletRequest request,
	HttpServletResponse response)
		throws IOException, ServletException {

		try {
			log.debug("PackageTrackingAction: entering execute method.");
			PackageTrackingForm ptForm = (PackageTrackingForm) form;
			String action = ptForm.getActionField();
			log.debug("PackageTrackingAction: Action=" + action);
			
			sessionInfo(request);

			PackageHistory packageHistory = PackageHistory.getInstance();

			// Grab the package history values
			Collection<PackageHistoryTrackingValues> packageHistoryTrackingValuesColl = new ArrayList<PackageHistoryTrackingValues>();
			
			log.debug("PackageTrackingAction: PackageID= " + ptForm.getPackageID());
			log.debug("PackageTrackingAction: PackageVersion= " + ptForm.getPackageVersion());
			packageHistoryTrackingValuesColl = packageHistory.getPackageHistoryTracking(ptForm.getPackageID(), ptForm.getPackageVersion());
			// The records are stored on the form for the success view and reused as the export
			// rows below.
			ptForm.setPackageHistoryTrackingValues(packageHistoryTrackingValuesColl);
			
			StorageStatus storageStatus = StorageStatus.getInstance();
			StorageStatusValues storageStatusValues = storageStatus.getStorageStatus(ptForm.getPackageID(), ptForm.getPackageVersion());
			
			ptForm.setPackageName(storageStatusValues.getPackageName());
			ptForm.setPackagePath(storageStatusValues.getPackagePath());

			//Based on Status, display Show XML Uri link
			if (storageStatusValues.getPackageStatus().equals("Catching")
				|| storageStatusValues.getPackageStatus().equals("Waiting To Be Imported")
				|| storageStatusValues.getPackageStatus().equals("Importing")
				|| storageStatusValues.getPackageStatus().equals("Import Failed")
				|| storageStatusValues.getPackageStatus().equals("Deleted")) {
				// Any of the five listed statuses turns the flag off, and every other status turns
				// it on. A null status throws here and ends in the internalError forward.
				ptForm.setPackageXMLSafe(false);
			} else {
				ptForm.setPackageXMLSafe(true); 
			}
			
			if("actionExport".equals(action)){
				log.debug("PackageTrackingAction: Action=" + action);
				final PrintWriter pw = response.getWriter(); 
				// The body is tab-separated text; the Excel content type and the attachment header
				// make the browser offer it as the file export.xls.
				response.setContentType("application/vnd.ms-excel");
				response.setHeader("Content-Disposition", "attachment; filename=export.xls");
                
				pw.println("Content Detail Information for " + storageStatusValues.getPackageName());
				pw.println();
				
				// Five columns, matching the five tab-joined fields printed for each record.
				pw.println("Action\tAction Type\tStart Date\tEnd Date\tStatus");
				for (PackageHistoryTrackingValues pkgValues : packageHistoryTrackingValuesColl) 
				{
				    final String actionString = getActionString(pkgValues);
				    final String actionType = pkgValues.getTypeString();
				    // Start and end dates come back as strings and are printed unchanged.
				    final String startDate = pkgValues.getActionStart();
				    final String endDate = pkgValues.getActionEnd();
				    final String status = getStatusString(pkgValues.getActionResult(), pkgValues.getActionMsg());
				    
				    pw.println(actionString + "\t" +
				            actionType + "\t" +
				            startDate + "\t" +
				            endDate + "\t" +
				            status);
			
				}
                
				// With no records the title and header are still written, followed by the no-data
				// message.
				if(packageHistoryTrackingValuesColl.size() == 0) {
				    pw.println(getDefaultMessage());
				}
				
				pw.close();
				// A null forward is returned because the download has been written, so Struts
				// renders no page.
				return null; 
			}else{
				return mapping.findForward("success");
			}

		} catch (Exception e) {
			log.error(null, e);
			return mapping.findForward("internalError");
		}
	}
}
