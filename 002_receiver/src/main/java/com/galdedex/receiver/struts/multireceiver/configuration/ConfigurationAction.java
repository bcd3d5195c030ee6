/*
 * Drives the page that lists managed receivers. It reads and clears the form's action field and
 * builds an MCManager from the servlet's DefaultUser and DefaultPw init parameters. "create",
 * "cancel" and a "confirmdelete" with a selection return a forward straight away. "delete" and
 * "verify" act on the selected address and record errors or a message. Every other path then
 * builds one page of the receiver list, using the user's rows-per-page and the form's page and
 * sort order. It puts that page into the form and forwards to "success". Any uncaught failure goes
 * to internalError.
 */
package com.galdedex.receiver.struts.multireceiver.configuration;

import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.bean.receiver.UserAdministrator.UserAdministrator;
import com.galdedex.receiver.mr.MCAgent;
import com.galdedex.receiver.mr.MCManager;
import com.galdedex.receiver.mr.exceptions.AuthenticationFailureException;
import com.galdedex.receiver.mr.exceptions.CommunicationsFailureException;
import com.galdedex.receiver.mr.exceptions.NotManagedException;
import com.galdedex.receiver.mr.exceptions.PersistenceException;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.IOException;
import java.util.Enumeration;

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
 * ConfigurationAction
 *
 * @package: com.galdedex.receiver.struts.multireceiver.configuration
 */
public class ConfigurationAction extends CatcherAction {

  private static final Logger log =
      Logger.getLogger(com.galdedex.receiver.struts.multireceiver.configuration.ConfigurationAction.class);

  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response)
  throws IOException, ServletException {

    ActionErrors errors = new ActionErrors();
    ConfigurationForm cf = (ConfigurationForm) form;
    String action = cf.getActionField();
    cf.setActionField("");
    cf.setMessage("");
    try {
      ActionServlet actionServlet = getServlet();
      String m_defaultUser = actionServlet.getInitParameter("DefaultUser");
      String m_defaultPw = actionServlet.getInitParameter("DefaultPw");
      MCManager m_mgr = MCManager.newInstance(m_defaultUser, m_defaultPw);

      if (action.equals("create")) {
        return (mapping.findForward("addreceiver"));

      } else if (action.equals("confirmdelete")) {
        String ipAddress = cf.getIpAddress();
        // A deletion can only be confirmed when an address is selected; otherwise an error is
        // saved and the list is redisplayed.
        if (ipAddress != null && ipAddress.length() >= 1) {
          return (mapping.findForward("confirmdelete"));
        } else {
          errors.add(ActionErrors.GLOBAL_ERROR,
                     new ActionError("error.configuration.nocatcherselected"));
          saveErrors(request, errors);
        }
      } else if (action.equals("delete")) {
        String ipAddress = cf.getIpAddress();
        // Delete failures are recorded as errors, but the list is still rebuilt and shown on the
        // success page.
        try {
          m_mgr.deleteManagedCatcher(ipAddress);
        } catch (NotManagedException nme) {
          log.error(null, nme);
          errors.add(ActionErrors.GLOBAL_ERROR,
                     new ActionError("error.configuration.nocatcher"));
          saveErrors(request, errors);
        } catch (PersistenceException pe) {
          log.error(null, pe);
          errors.add(ActionErrors.GLOBAL_ERROR,
                     new ActionError("error.configuration.persistanceexception"));
          saveErrors(request, errors);
        }
      } else if (action.equals("verify")) {
        String ipAddress = cf.getIpAddress();
        if (ipAddress != null && ipAddress.length() >= 1) {
          // Verification uses the login and password stored for the managed receiver, not values
          // from the form.
          MCAgent catcher = m_mgr.getManagedCatcher(ipAddress);
          try {
            m_mgr.verifyCatcher(ipAddress, catcher.getLogin(), catcher.getPassword());
            cf.setMessage("Receiver " + ipAddress + " successfully verified.");
          } catch (CommunicationsFailureException cfe) {
            log.error(null, cfe);
            errors.add(ActionErrors.GLOBAL_ERROR,
                       new ActionError("error.configuration.communicationfailureexception"));
            saveErrors(request, errors);
          } catch (AuthenticationFailureException afe) {
            log.error(null, afe);
            errors.add(ActionErrors.GLOBAL_ERROR,
                       new ActionError("error.configuration.authenticationfailureexception"));
            saveErrors(request, errors);
          }
        } else {
          errors.add(ActionErrors.GLOBAL_ERROR,
                     new ActionError("error.configuration.nocatcherselected"));
          saveErrors(request, errors);
        }
      } else if (action.equals("cancel")) {
        return (mapping.findForward("cancel"));
      }
      UserAdministrator ua = UserAdministrator.getInstance();
      User user = ua.getUser(request.getUserPrincipal().getName());
      int rowsPerTable = new Long(user.getRowsPerPage()).intValue();

      // If the page or sort value fails to parse, it stays 0; a page of 0 then falls into the
      // out-of-range branch and the first page is shown.
      int currentPage = 0;
      try {
        currentPage = new Long(cf.getLocation()).intValue();
      } catch (Exception e) {}
      int sortOrder = 0;
      try {
        sortOrder = new Long(cf.getSortOrder()).intValue();
      } catch (Exception e) {}

      Enumeration catchers = null;

      int size = m_mgr.getManagedCatchers().size();
      int count = size;
      // Converts the 1-based page into a 1-based first row. With 10 rows per page and 25
      // receivers, page 3 gives location 21 and count 25 - 20 = 5. Page 2 gives location 11 and
      // count 10. The decrement then turns location into the 0-based offset passed to
      // getManagedCatchers.
      int location = (currentPage - 1) * rowsPerTable + 1;
      if (location >= 1 && location <= size) {
        if (size - location >= rowsPerTable) {
          count = rowsPerTable;
        } else {
          count = size - (location - 1);
        }
        location--;
        catchers = m_mgr.getManagedCatchers(location, sortOrder);
      } else {
        // A page outside the list restarts at offset 0. Here count stays at the list size unless
        // the list is at least one page long, in which case it becomes one full page.
        catchers = m_mgr.getManagedCatchers(0, sortOrder);
        currentPage = 1;
        if (size >= rowsPerTable)
          count = rowsPerTable;
      }

      // The form's location field receives the number of rows on this page, alongside the sort
      // order and the enumeration used to render it.
      cf.setLocation(new Long(count).toString());
      cf.setSortOrder(new Long(sortOrder).toString());
      cf.setCatchers(catchers);

      // Clearing the selected address means the next delete or verify needs a new selection.
      cf.setIpAddress("");
      return (mapping.findForward("success"));
    } catch (Exception e) {
      log.error(null, e);
      errors.add("", new ActionError("error.configuration.exception"));
      saveErrors(request, errors);
      return (mapping.findForward("internalError"));
    }
  }
}
