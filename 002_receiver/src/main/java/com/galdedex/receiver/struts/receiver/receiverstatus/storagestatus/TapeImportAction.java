/*
 * Handles a tape-import request by taking the signed-in user's name and the HTTP session id and
 * passing both to getUSBImport on the shared TapeImport instance. The returned string is put in
 * the request under "usbimport", and the request then goes to the "success" forward. Any exception
 * from the import call is logged and sends the request to "failure" instead.
 */
package com.galdedex.receiver.struts.receiver.receiverstatus.storagestatus;

import com.galdedex.receiver.bean.receiver.catcherstatus.storagestatus.TapeImport;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class TapeImportAction extends CatcherAction
{
	private static final Logger log = Logger.getLogger(TapeImportAction.class);
	
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
			throws IOException, ServletException
	{
		
		String userId = request.getUserPrincipal().getName();
		String sessionId = request.getSession().getId();
		sessionInfo(request);
		ActionErrors errors = new ActionErrors();
		if(userId==null||sessionId==null)
		{
			errors.add("Invalid userId,sessionId",new ActionError("error.userid.sessionId"));
		}
		try
		{
			TapeImport tImport = TapeImport.getInstance();
			String scheduleUpdated = null;
			scheduleUpdated = tImport.getUSBImport(userId,sessionId);
			log.info("Tape-import ScheduleUpdated ="+scheduleUpdated);
			request.setAttribute("usbimport", scheduleUpdated);
			return mapping.findForward("success");
		}
		catch (Exception e) 
		{
			// With a null message, log4j still records the exception and its full stack trace.
			log.error(null,e);
			return mapping.findForward("failure");
		}
	}

}
