/*
 * Handles the form for adding a managed receiver. Each request reads the form's action field and
 * then clears it. It builds an MCManager from the servlet's DefaultUser and DefaultPw init
 * parameters. "verify" checks the entered address and credentials and reports success. "create"
 * verifies the same way and then stores the receiver. "cancel" just forwards, and any other action
 * clears the form and shows it. Each known manager failure becomes its own global error on the
 * "error" page; anything else goes to "internalError".
 */
package com.galdedex.receiver.struts.multireceiver.configuration.AddCatcher;

import com.galdedex.receiver.mr.MCManager;
import com.galdedex.receiver.mr.exceptions.AuthenticationFailureException;
import com.galdedex.receiver.mr.exceptions.CommunicationsFailureException;
import com.galdedex.receiver.mr.exceptions.DuplicateCatcherException;
import com.galdedex.receiver.mr.exceptions.PersistenceException;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;

/**
 * AddCatcherAction
 *
 * @package: com.galdedex.receiver.struts.multireceiver.configuration.AddCatcher
 */
public class AddCatcherAction extends CatcherAction {

  private static final Logger log =
      Logger.getLogger(com.galdedex.receiver.struts.multireceiver.configuration.AddCatcher.AddCatcherAction.class);

  /**
   * Normalises the typed address. An IPv6 address comes back in brackets in the full form from
   * getHostAddress, so "::1" becomes "[0:0:0:0:0:0:0:1]". An IPv4 address comes back in dotted
   * form. A host name is resolved, so the looked-up address is returned instead of the name. If
   * the lookup throws, the error is logged and the trimmed input is returned unchanged.
   */
  private static String formatIPAddress(String ip) {
    try {
      InetAddress address = InetAddress.getByName(ip);
      if (Inet6Address.class.isInstance(address)) {
        log.debug("Inet 6 Address : '" + ip + "' --> '[" + address.getHostAddress() + "]'");
        return "[" + address.getHostAddress() + "]";
      } else if (Inet4Address.class.isInstance(address)) {
        log.debug("Inet 4 Address : '" + ip + "' --> '" + address.getHostAddress() + "'");
        return address.getHostAddress();
      } else {
        return ip.trim();
      }

    } catch (Exception e) {
      log.error(null, e);
    }
    return ip.trim();
  }

  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
            throws IOException, ServletException {

    ActionErrors errors = new ActionErrors();
    AddCatcherForm acf = (AddCatcherForm) form;
    String action = acf.getActionField();
    // Clearing the action and message means a redisplayed form carries neither a pending action
    // nor a stale status line.
    acf.setActionField("");
    acf.setMessage("");
    try {
      ActionServlet actionServlet = getServlet();
      String m_defaultUser = actionServlet.getInitParameter("DefaultUser");
      String m_defaultPw = actionServlet.getInitParameter("DefaultPw");
      // A fresh manager is built on every request from the servlet init parameters, not from the
      // credentials typed into the form.
      MCManager m_mgr = MCManager.newInstance(m_defaultUser, m_defaultPw);

      // A null action field throws here and ends in the generic catch below with the internalError
      // forward.
      if (action.equals("cancel")) {
        return (mapping.findForward("cancel"));

      } else if (action.equals("create")) {
        String ipAddress = formatIPAddress(acf.getIpAddress());
        String login = acf.getLogin();
        String password = acf.getPassword();
        // Verifying before adding means an unreachable receiver or bad credentials throw before
        // anything is stored.
        m_mgr.verifyCatcher(ipAddress, login, password);
        m_mgr.addManagedCatcher(ipAddress, login, password);
        return (mapping.findForward("configuration"));

      } else if (action.equals("verify")) {
        String ipAddress = formatIPAddress(acf.getIpAddress());
        String login = acf.getLogin();
        String password = acf.getPassword();
        m_mgr.verifyCatcher(ipAddress, login, password);
        acf.setMessage("Receiver " + ipAddress + " successfully verified.");
        return (mapping.findForward("verify"));
      }
      // Reached only for an action other than cancel, create and verify, such as the initial
      // display; it resets the entry fields.
      acf.setIpAddress("");
      acf.setLogin("");
      acf.setPassword("");
      return (mapping.findForward("success"));
    } catch (DuplicateCatcherException dce) {
      log.error(null, dce);
      errors.add(ActionErrors.GLOBAL_ERROR,
                 new ActionError("error.configuration.duplicatecatcherexception"));
      saveErrors(request, errors);
      return (mapping.findForward("error"));
    } catch (PersistenceException pe) {
      log.error(null, pe);
      errors.add(ActionErrors.GLOBAL_ERROR,
                 new ActionError("error.configuration.persistanceexception"));
      saveErrors(request, errors);
      return (mapping.findForward("error"));
    } catch (CommunicationsFailureException cfe) {
      log.error(null, cfe);
      errors.add(ActionErrors.GLOBAL_ERROR,
                 new ActionError("error.configuration.communicationfailureexception"));
      saveErrors(request, errors);
      return (mapping.findForward("error"));
    } catch (AuthenticationFailureException afe) {
      log.error(null, afe);
      errors.add(ActionErrors.GLOBAL_ERROR,
                 new ActionError("error.configuration.authenticationfailureexception"));
      saveErrors(request, errors);
      return (mapping.findForward("error"));
    } catch (Exception e) {
      log.error(null, e);
      // Unexpected failures are recorded under an empty property rather than GLOBAL_ERROR and sent
      // to internalError.
      errors.add("", new ActionError("error.configuration.addcatcher"));
      saveErrors(request, errors);
      return (mapping.findForward("internalError"));
    }
  }
}
