/*
 * Looks up one tracking detail record for the action ID sent on the form and hands it to the form
 * for the view. The form's action ID is the only key passed, and package ID and version go in as
 * null. Any failure, including a form of the wrong type, is logged and sent to the internalError
 * forward instead of success.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.PackageHistoryTrackingDeleteDetails;

import com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistory;
import com.galdedex.receiver.bean.receiver.catcherstatus.packagehistory.PackageHistoryTrackingDeleteValues;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Gathers Package Tracking info and display same to the client. It is used to display Delete info
 */
public class PackageHistoryTrackingDeleteDetailsAction extends CatcherAction {
	private static final Logger log = Logger.getLogger(PackageHistoryTrackingDeleteDetailsAction.class);

	public ActionForward execute(
	ActionMapping mapping,
	ActionForm form,
	HttpServletRequest request,
	HttpServletResponse response)
		throws IOException, ServletException {

		try {
			PackageHistoryTrackingDeleteDetailsForm ptdForm = (PackageHistoryTrackingDeleteDetailsForm) form;
			sessionInfo(request);
			
			PackageHistory packageHistory = PackageHistory.getInstance();
			// the delete row the tracking page links to by its PACKAGE_TRACK ID
			Iterator iter = packageHistory.getPackageHistoryTrackingDetails(null, null, ptdForm.getActionID(), 3).iterator();
			// Only the first record returned is kept. An empty result stores null, so the page
			// behind the success forward has to cope with a missing value.
			ptdForm.setPackageHistoryTrackingDeleteValues(iter.hasNext() ? (PackageHistoryTrackingDeleteValues) iter.next() : null);
			return mapping.findForward("success");
		} catch (Exception e) {
			log.error(null, e);
			return mapping.findForward("internalError");
		}
	}
}
