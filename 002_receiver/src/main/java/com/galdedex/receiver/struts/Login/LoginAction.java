/*
 * Decides where a login request goes. A session created by this same request is thrown away and
 * sent to "error". Users whose role is "2" are sent to "logout". If the form already carries a
 * username, the start tab is stored in the session and the request goes to "loginpage". Otherwise
 * the global multicatcher setting is copied into the form before "login_page" is shown. If that
 * setting cannot be read, the error is saved and the request goes to "internalError".
 */
package com.galdedex.receiver.struts.Login;

import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSettingsManager;
import com.galdedex.receiver.bean.receiver.GlobalSettings.GlobalSettings;
import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.bean.receiver.UserAdministrator.UserAdministrator;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.IOException;
import java.sql.SQLException;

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

public class LoginAction extends CatcherAction {
  private static final Logger log = Logger.getLogger( LoginAction.class );

  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response)
  throws IOException, ServletException {
    ActionErrors errors = new ActionErrors();
    LoginForm lg = (LoginForm) form;
    // getSession(true) creates a session when the client sent none, so isNew() below is true only
    // when no existing session came with the request.
    HttpSession session = request.getSession(true);
    sessionInfo(request);
    // The session was created by this very request, so it is discarded rather than left behind.
    if (session.isNew()) {
      session.invalidate();
      return (mapping.findForward("error"));
    }

    String loggedIn = (String) session.getAttribute("invalidsession");
    String mc = request.getParameter("multicatcher");

    // A value already in the form takes priority; the request parameter only fills it when the
    // form has none.
    if (lg.getMulticatcherValue() == null && mc != null) {
      lg.setMulticatcherValue(mc);
    }

    try {
      UserAdministrator ua = UserAdministrator.getInstance();
      // Any failure here, including a missing principal or user, is only logged and the request
      // carries on to the checks below.
      User user = ua.getUser(request.getUserPrincipal().getName());
      String role = user.getRole();
      if (role.equals("2"))
        return (mapping.findForward("logout"));
    } catch (Exception e) {
      log.error("sql exception to get user value");
    }

    // The tab is "mcsummary" when a multicatcher value comes from either the request or the form,
    // and "storage" when neither supplies one.
    if (lg.getJ_username().length() > 0) {
      if ((mc != null)) {
          session.setAttribute("tabName", "mcsummary");
        } else if (mc == null && lg.getMulticatcherValue() != null) {
          session.setAttribute("tabName", "mcsummary");
        } else {
          session.setAttribute("tabName", "storage");
        }
      return (mapping.findForward("loginpage"));
    }
    try {
      CatcherSettingsManager catcherSettingsManager = CatcherSettingsManager.getInstance();

      GlobalSettings globalSettings = catcherSettingsManager.getGlobalSettings();

      String multi = globalSettings.getMulticatcher();
      // Only the exact string "ON" enables multicatcher mode; any other value, including "on",
      // disables it.
      if (multi.equals("ON"))
        lg.setMulticatcher(true);
      else
        lg.setMulticatcher(false);
    } catch (SQLException se) {
      // Both catch branches log the cause and show the same no-settings message on the
      // internalError page.
      log.error(null, se);
      errors.add("", new ActionError("error.settings.global.nosettings"));
      saveErrors(request, errors);
      return(mapping.findForward("internalError"));
    } catch (Exception e) {
      log.error(null, e);
      errors.add("", new ActionError("error.settings.global.nosettings"));
      saveErrors(request, errors);
      return(mapping.findForward("internalError"));
    }
    return (mapping.findForward("login_page"));
  }
}
