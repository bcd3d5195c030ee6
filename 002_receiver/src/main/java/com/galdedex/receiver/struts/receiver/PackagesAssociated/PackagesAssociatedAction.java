/*
 * Looks up the packages associated with one package through the PackagesAssociated singleton,
 * keyed by the packageId and packageVersion request parameters. It fills PackagesAssociatedForm
 * with that collection and with the asset and provider IDs for the same id and version.
 * packageName is copied to the form for display only and takes no part in the lookups.
 */
package com.galdedex.receiver.struts.receiver.PackagesAssociated;

import com.galdedex.receiver.bean.receiver.PackagesAssociated.PackagesAssociated;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PackagesAssociatedAction extends CatcherAction{
	private static final Logger log = Logger.getLogger(PackagesAssociatedAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws java.io.IOException, ServletException 
	{
		try{
			PackagesAssociatedForm paForm = (PackagesAssociatedForm)form;
			sessionInfo(request);
			PackagesAssociated instance=PackagesAssociated.getInstance();
			// This empty list is replaced by the lookup result a few lines below.
			Collection packagesAssociatedValues=new ArrayList();
			String packageId = request.getParameter("packageId");
			String packageName = request.getParameter("packageName");
			String packageVersion = request.getParameter("packageVersion");
			packagesAssociatedValues =instance.getPackagesAssociatedByPackageID(packageId,packageVersion);
			paForm.setAssociatedPackageValues(packagesAssociatedValues);
			paForm.setPackageName(packageName);
			paForm.setAssetID(instance.getAssetID(packageId,packageVersion));
			paForm.setProviderID(instance.getProviderID(packageId, packageVersion));           
			return mapping.findForward("success");
		}
		catch(Exception e){

			// Any exception, including a cast failure when the form is of another type, is logged
			// and sent to internalError with no ActionErrors saved.
			log.error(e.getMessage(), e);
			return mapping.findForward("internalError");
		}
	}
}
