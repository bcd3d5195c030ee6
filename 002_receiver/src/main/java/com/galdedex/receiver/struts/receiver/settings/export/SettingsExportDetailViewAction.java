/*
 * A Struts action for the export-destination detail page, driven by the form's actionField.
 * "update" builds an ExportType from the form and saves it through CatcherSettingsManager. "edit"
 * loads one by the "id" request parameter and copies it into the form. "create" fills the form for
 * a new export of the chosen method. "verify" runs an external status script. "cancel" forwards
 * away. Every branch except "cancel" requires the user's role to be "1". The fall-through path
 * loads the Protocols and ISAVersions lookups and forwards to "success". Any exception is logged
 * and sent to "loadError" with the nosettings message.
 */
package com.galdedex.receiver.struts.receiver.settings.export;

import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSettingsManager;
import com.galdedex.receiver.bean.receiver.GlobalSettings.ExportType;
import com.galdedex.receiver.bean.receiver.Settings.SettingsManager;
import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.bean.receiver.UserAdministrator.UserAdministrator;
import com.galdedex.receiver.ui.util.CatcherAction;
import com.galdedex.receiver.util.Resources;
import com.galdedex.receiver.util.StreamReaderThread;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;

import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class SettingsExportDetailViewAction extends CatcherAction {

    private static final Logger 		log = 	Logger.getLogger(SettingsExportDetailViewAction.class);

    /**
     * EXE_DIR and GET_PF_STATUS are joined into the command that getPackageFactoryStatus runs.
     */
    private static String EXE_DIR = "/opt/cms-dr/bin/";
    private static String GET_PF_STATUS = "get_pf_status.sh";
    /**
     * These stay null until populateExportCommands reads them from Resources. Export methods 1 to
     * 3 copy them into the saved ExportType.
     */
    private static String FTP_COMMAND = null;
    private static String SSH_COMMAND = null;
    private static String COPY_COMMAND = null;

    /**
     * Loads each command from Resources only while it is still null. A value that comes back null
     * is looked up again on the next request. execute calls this first, so the commands are in
     * place before fabricateExportType runs.
     */
    private static void populateExportCommands() {
        if (FTP_COMMAND == null) {
            FTP_COMMAND = Resources.getString("settings.catcher.export.command.ftp");
        }
        if (SSH_COMMAND == null) {
            SSH_COMMAND = Resources.getString("settings.catcher.export.command.ssh");
        }
        if (COPY_COMMAND == null) {
            COPY_COMMAND = Resources.getString("settings.catcher.export.command.copy");
        }
    }

    /**
     * Builds an ExportType from the form. The method code selects which group of form fields is
     * used: 0 for the ADI fields, 1 for FTP, 2 for SSH, 3 for copy. Methods 1 to 3 also get a
     * fixed ISA version, protocol, port and command. The ID and the two default flags are copied
     * for every method.
     */
    private ExportType fabricateExportType(SettingsExportDetailViewForm ssform) throws SQLException, Exception {

        ExportType exportType = new ExportType();

        // A blank or non-numeric export method throws NumberFormatException here, which execute
        // turns into the "loadError" forward.
        int method = Integer.parseInt(ssform.getExportMethod());
        exportType.setMethod(method);

        int expId = ssform.getId();
        exportType.setExportID(expId);
        exportType.setNonVodDefault(ssform.isNonVodDefault());
        exportType.setVodDefault(ssform.isVodDefault());
        
        switch (method) {
            case 0:
                exportType.setName(ssform.getAdiName());
                exportType.setUser(ssform.getAdiUser());
                exportType.setUserPW(ssform.getAdiUserPw());
                exportType.setProtocol(ssform.getAdiProtocol());
                exportType.setIsaVersion(ssform.getAdiIsa());
                exportType.setLocation(ssform.getFtpRemotePath());
                // The port is set only for "ftp" (21) and "http" (8080); any other protocol leaves
                // it at ExportType's default. A null protocol throws here.
                if (exportType.getProtocol().equals("ftp")) {
                    exportType.setPort(21);
                } else if (exportType.getProtocol().equals("http")) {
                    exportType.setPort(8080);
                }
                break;
            case 1:
                exportType.setName(ssform.getFtpName());
                exportType.setRemoteHost(ssform.getFtpRemoteHost());
                exportType.setUser(ssform.getFtpUser());
                exportType.setUserPW(ssform.getFtpUserPw());
                exportType.setProtocol(ssform.getFtpProtocol());
                exportType.setLocation(ssform.getFtpRemotePath());
                // This overwrites the protocol set just above from the form, so an FTP export is
                // always saved with "ftp".
                exportType.setProtocol("ftp");
                exportType.setExec_Command(FTP_COMMAND);
                exportType.setIsaVersion("ISA1.3");
                exportType.setPort(21);
                break;
            case 2:
                exportType.setName(ssform.getSshName());

                exportType.setRemoteHost(ssform.getSshRemoteHost());
                exportType.setUser(ssform.getSshUser());
                exportType.setUserPW(ssform.getSshUserPw());
                exportType.setLocation(ssform.getSshRemotePath());
                exportType.setProtocol("ssh");
                exportType.setExec_Command(SSH_COMMAND);
                exportType.setIsaVersion("ISA1.3");
                exportType.setPort(22);
                break;
            case 3:
                exportType.setName(ssform.getCopyName());

                exportType.setLocation(ssform.getMountCopyRemotePath());
                // A copy export is saved with protocol "ssh" and port 0, and it takes only a name
                // and a path from the form.
                exportType.setProtocol("ssh");
                exportType.setExec_Command(COPY_COMMAND);
                exportType.setIsaVersion("ISA1.3");
                exportType.setPort(0);
                break;

            // An unknown method code gives an ExportType with only the ID, method and default
            // flags set.
            default:
                break;
        }
        
        return exportType;
    }

    /**
     * Copies an ExportType into the form field group that matches its method and sets exportMethod
     * to that code. For a negative export ID, method 0 blanks exportMethod to " ". Methods 1 and 3
     * then preset the ADI protocol to "ftp", and method 2 to "ssh".
     */
    private void populateFormForExportType(ExportType e, SettingsExportDetailViewForm f) throws SQLException, Exception {
        int method = e.getMethod();
        
        int expId = e.getExportID();
        f.setId(expId);
        f.setExportMethod(Integer.toString(method));
        f.setNonVodDefault(e.isNonVodDefault());
        f.setVodDefault(e.isVodDefault());
                
        switch (method) {
            case 0:
                f.setAdiName(e.getName());
                f.setExportMethod("0");
                f.setAdiUser(e.getUser());
                f.setAdiUserPw(e.getUserPW());
                f.setAdiProtocol(e.getProtocol());
                f.setAdiIsa(e.getIsaVersion());
                f.setFtpRemotePath(e.getLocation());
                if (expId < 0) {
                    f.setExportMethod(" ");
                }
            	// Returning here has the same effect as break, because nothing follows the switch.
            	return;
            case 1:
                f.setExportMethod("1");
                f.setFtpName(e.getName());
                f.setFtpRemoteHost(e.getRemoteHost());
                f.setFtpUser(e.getUser());
                f.setFtpUserPw(e.getUserPW());
                f.setFtpProtocol(e.getProtocol());
                f.setFtpRemotePath(e.getLocation());
                if (expId < 0) {
                    f.setAdiProtocol("ftp");
                }
                break;
            case 2:
                f.setExportMethod("2");
                f.setSshName(e.getName());
                f.setSshRemoteHost(e.getRemoteHost());
                f.setSshUser(e.getUser());
                f.setSshUserPw(e.getUserPW());
                f.setSshRemotePath(e.getLocation());
                if (expId < 0) {
                    f.setAdiProtocol("ssh");
                }
                break;
            case 3:
                f.setCopyName(e.getName());
                f.setExportMethod("3");
                f.setMountCopyRemotePath(e.getLocation());
                if (expId < 0) {
                    f.setAdiProtocol("ftp");
                }
                break;

            default:
                break;
        }
    }
    
    /**
     * Runs the status script and returns the text collected from its stderr. That text is used
     * only when the script exits 0 and the text is non-empty. Otherwise the result is "Could not
     * get package factory status"; the first default is always replaced before anything runs.
     */
    protected String getPackageFactoryStatus(HttpServletRequest request) {

        String status = "Click verify button for status";

        try {
            status = "Could not get package factory status";

            String commandString = EXE_DIR + GET_PF_STATUS;
            Runtime runtime = Runtime.getRuntime();
            Process p = null;
            try {
                p = runtime.exec(commandString);
                // Stdout and stderr are each read in their own thread, so the child cannot block
                // on a full pipe while waitFor runs.
                StreamReaderThread inSrt = new StreamReaderThread(p.getInputStream());
                inSrt.start();
                StreamReaderThread errSrt = new StreamReaderThread(p.getErrorStream());
                errSrt.start();
                p.waitFor();
                if (p.exitValue() == 0) {
                    String line = errSrt.getString();
                    if (line != null && !line.equals("")) {
                        status = line;
                    }
                }
            } catch (Exception e) {
            	log.error(null, e);
			} finally {
                // The child's stdin is closed in every case; any failure while closing is
                // swallowed so the status text is still returned.
                try {
                    if (p != null) {
                        p.getOutputStream().close();
                    }
                } catch (Exception ignore) {
                }
            }
        } catch (Exception e) {
        	log.error(null, e);
		}
        
        return status;
    }

    /**
     * Reads and clears actionField, then dispatches on it. "update", "create" and "cancel" return
     * their own forwards. "verify", "edit", an empty action or an unknown action fall through to
     * the shared code that sets the status and lookups.
     */
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
    throws IOException, ServletException {

        ActionErrors errors = new ActionErrors();

        populateExportCommands();
        
        try {
        	SettingsExportDetailViewForm ssform = (SettingsExportDetailViewForm) form;

            String action = ssform.getActionField();
            // Only the local copy drives the branches below; the form itself goes on with an empty
            // action.
            ssform.setActionField("");			

			sessionInfo(request);
			
            String status = "";

            String currentUserRole = "";
			
			CatcherSettingsManager catcherSettingsManager = CatcherSettingsManager.getInstance();
			
			String idStr = request.getParameter("id");
			log.debug("Got receiver ID: " + idStr);
            
           	// Read for every request but used only by "create", where it takes precedence over the
           	// form's exportMethod.
           	String methodStr = request.getParameter("method");
           	log.debug("Create - got method: " + methodStr);
			
            if ("update".equals(action)) {
                try {
                	UserAdministrator ua = UserAdministrator.getInstance();
                    User user = ua.getUser(request.getUserPrincipal().getName());
                    currentUserRole = user.getRole();
                    log.debug("DEBUG STEP: SettingSystemViewAction: Logged in user is: " + user.getLoginName() + " with Role: " + user.getRole());
                    
                    // Only a role string equal to "1" may save; any other value, including null,
                    // goes to "notAuthorized".
                    if (!("1".equals(currentUserRole))) {
                        log.debug("DEBUG STEP:SettingSystemViewAction: You are not authorized to perform this action. ");
                        return (mapping.findForward("notAuthorized"));
                    }
                    
                    ExportType exportType = fabricateExportType(ssform);
                    
                    log.debug("exportType: " + exportType);
                    exportType = catcherSettingsManager.saveExportType(exportType);
                    
                } catch (Exception e) {
                	// The rethrown exception reaches the outer catch (Exception) and ends at
                	// "loadError".
                	throw e;
                }
                return mapping.findForward("completed");
            } else if ("verify".equals(action)) {
                UserAdministrator ua = UserAdministrator.getInstance();
                User user = ua.getUser(request.getUserPrincipal().getName());
                currentUserRole = user.getRole();
                if (!("1".equals(currentUserRole))) {
                    return (mapping.findForward("notAuthorized"));
                }
                status = getPackageFactoryStatus(request);
            } else if ("cancel".equals(action)) {
                return (mapping.findForward("cancel"));
            } else if ("create".equals(action)) {
                UserAdministrator ua = UserAdministrator.getInstance();
                User user = ua.getUser(request.getUserPrincipal().getName());
                currentUserRole = user.getRole();
                if (!("1".equals(currentUserRole))) {
                    return (mapping.findForward("notAuthorized"));
                }
                
                ExportType e = new ExportType();
                if (methodStr != null) {
                    int method = Integer.parseInt(methodStr);
                	e.setMethod(method);
                } else {
                    // Without a "method" parameter the form's current code is used, so a blank
                    // form value throws NumberFormatException and leads to "loadError".
                    e.setMethod(Integer.parseInt(ssform.getExportMethod()));
                }
                populateFormForExportType(e, ssform);
                
                return (mapping.findForward("create"));
            } else if ("edit".equals(action)) {
                UserAdministrator ua = UserAdministrator.getInstance();
                User user = ua.getUser(request.getUserPrincipal().getName());
                currentUserRole = user.getRole();
                if (!("1".equals(currentUserRole))) {
                    return (mapping.findForward("notAuthorized"));
                }
                
                // A missing or non-numeric "id" throws NumberFormatException, which ends at
                // "loadError".
                int id = Integer.parseInt(idStr);
                ExportType exportType = catcherSettingsManager.getExportType(id);
                ssform.setExportMethod(Integer.toString(exportType.getMethod()));
                populateFormForExportType(exportType, ssform);
            }

            // Status stays "" unless the action was "verify".
            ssform.setStatus(status);
						
			SettingsManager settingsManager = SettingsManager.getInstance();
			
			// Display Protocol for Adi export
			Collection protocolColl = settingsManager.getLookup("Protocols");
			ssform.setProtocolColl(protocolColl);

			// Display ISA Version for Adi export
			Collection isaColl = settingsManager.getLookup("ISAVersions");
			ssform.setIsaColl(isaColl);

            return (mapping.findForward("success"));
                    
        } catch (NamingException ex) {
			log.error(null, ex);
			
			errors.add("", new ActionError("error.settings.system.nosettings"));
			saveErrors(request, errors);
			return (mapping.findForward("loadError"));
        } catch (SQLException ex) {
			log.error(null, ex);
			
			errors.add("", new ActionError("error.settings.system.nosettings"));
			saveErrors(request, errors);
            return (mapping.findForward("loadError"));
        } catch (Exception e) {
        	log.error(null, e);
			
			errors.add("", new ActionError("error.settings.system.nosettings"));
			saveErrors(request, errors);
			return (mapping.findForward("loadError"));
        }
    }
}
