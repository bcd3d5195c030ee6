/*
 * Caches per-session display data for Struts pages: the logged-in user, the catcher name and IP,
 * and the list of linked applications. Each one is stored as a session attribute the first time it
 * is missing. sessionInfo runs the three loaders in turn, and each loader checks its own
 * attribute, so later requests skip the lookups. The session timeout is still re-applied on every
 * catcherInfo call. Lookup failures are logged and swallowed, so pages render with whatever
 * attributes did get set.
 */
package com.galdedex.receiver.ui.util;

import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSetting;
import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSettingsManager;
import com.galdedex.receiver.bean.receiver.GlobalSettings.GlobalSettings;
import com.galdedex.receiver.bean.receiver.Settings.ApplicationModel;
import com.galdedex.receiver.bean.receiver.Settings.SettingsManager;
import com.galdedex.receiver.bean.receiver.SystemSettings.SystemSettings;
import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.bean.receiver.UserAdministrator.UserAdministrator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CatcherAction extends Action{

	/** Logger */
	private static final Logger log = Logger.getLogger(CatcherAction.class);

	public static void sessionInfo(HttpServletRequest request){
		sessionInformation(request);
		catcherInfo(request);
		ApplicationInfo(request);
	}


	public static void sessionInformation(HttpServletRequest request){
		// The user is looked up by the container principal's name; if there is no principal or the
		// lookup throws, the attribute stays unset and the next call tries again.
		if (request.getSession(true).getAttribute("user") == null) {
			try{
				UserAdministrator userAdministrator = UserAdministrator.getInstance();
				request.getUserPrincipal();
				User loggedUser = userAdministrator.getUser(request.getUserPrincipal().getName());
				request.getSession(true).setAttribute("user", loggedUser);
			}catch(Exception e){
				log.error("Catcher Action - sessionInfo failed to acquire Configuration parameter - " + "User");
			}
		}
	}

	public static void catcherInfo(HttpServletRequest request){
		String catcherName = "";
		String catcherIp = "";

		CatcherSettingsManager catcherSettingsManager = CatcherSettingsManager.getInstance();

		//set session timeout
		try {
			// The INACTIVE_TIME setting holds minutes and is converted to seconds, so a value of
			// "5" gives 300; a missing or non-numeric setting lands in the catch and also yields
			// 300 seconds.
			int maxInterval = request.getSession().getMaxInactiveInterval();
			CatcherSetting catcherSetting = catcherSettingsManager.getCatcherSetting(CatcherSettingsManager.INACTIVE_TIME);
			int maxIntervalSetting = Integer.parseInt(catcherSetting.getSettingValue()) * 60;

			if (maxInterval != maxIntervalSetting) {
				request.getSession().setMaxInactiveInterval(maxIntervalSetting);
			}
		} catch (Exception e) {
			request.getSession().setMaxInactiveInterval(300);
		}
		
		// Both attributes are written only after both settings objects have been read, so a failed
		// lookup leaves them unset and it is retried on the next request.
		if (request.getSession(true).getAttribute("catcherName") == null){

			try{
				catcherName = "";
				catcherIp = "";

				SystemSettings systemSettings =  catcherSettingsManager.getSystemSettings(request.getUserPrincipal().getName());
				GlobalSettings globalSettings =  catcherSettingsManager.getGlobalSettings();

				catcherName = systemSettings.getDisplayName();
				catcherIp = globalSettings.getIp();
				log.debug("catcherIp=" + catcherIp);
				request.getSession(true).setAttribute("catcherName", catcherName);
				request.getSession(true).setAttribute("catcherIp", catcherIp);
			}catch(Exception e){
				log.error("Catcher Action - catcher info failed to acquire Configuration parameter - " + "Catcher Name", e);
			}

		}
	}


	public static void ApplicationInfo(HttpServletRequest request) {
		// Unlike the other loaders, this list is stored even when parsing fails, so a failure
		// leaves an empty or partly filled list for the rest of the session instead of being
		// retried.
		if(request.getSession(true).getAttribute("applications") == null ){

			Collection appModels = new ArrayList();
			try{
				SettingsManager sManager = SettingsManager.getInstance();
				String appsXML = sManager.getApplication();

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// do not resolve external entities
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db =  dbf.newDocumentBuilder();

				Document doc = db.parse(new InputSource(new StringReader(appsXML)));

				// Each app element maps attribute n to the name and l to the URL, so app n="Mail"
				// l="/mail" becomes an ApplicationModel named Mail with URL /mail. An app missing
				// either attribute throws and ends the loop, and the models already added are
				// kept.
				NodeList appNodes = doc.getElementsByTagName("app");
				if(appNodes.getLength() > 0){
					for(int i=0;i<appNodes.getLength();i++){
						ApplicationModel appModel = new ApplicationModel();
						NamedNodeMap attributes = appNodes.item(i).getAttributes();
						Node appName    = attributes.getNamedItem("n");
						Node appUrl     = attributes.getNamedItem("l");
						appModel.setApplication(appName.getNodeValue());
						appModel.setApplicationUrl(appUrl.getNodeValue());
						appModels.add(appModel);
					}
				}
			}catch(Exception e){
				log.error("Catcher Action - sessionInfo failed to acquire Configuration parameter - " + "Applications");
			}

			request.getSession(true).setAttribute("applications", appModels);
		}
	}


	public static String getSystemSetting_DyanmicRefresh(String username) {
		// "15" is returned when the settings lookup or the getter throws.
		String refreshRate = "15";
		CatcherSettingsManager catcherSettingsManager = CatcherSettingsManager.getInstance();
		SystemSettings systemSettings = null;
		try {
			systemSettings = catcherSettingsManager.getSystemSettings(username);
			refreshRate = systemSettings.getRefreshTime();
		} catch(Exception e) {
			log.error("error retrieving refresh time - " + e.getMessage());
		}
		return refreshRate;
	}


	public static String getSystemSetting_DisplayName() {
		String displayName = "";
		CatcherSettingsManager catcherSettingsManager = CatcherSettingsManager.getInstance();
		SystemSettings systemSettings = null;
		try {
			// Reads the settings without a user name, unlike the refresh-rate helper; "" is
			// returned on any failure.
			systemSettings = catcherSettingsManager.getSystemSettings();
			displayName = systemSettings.getDisplayName();
		} catch(Exception e) {
			log.error("error retrieving displayName - " + e.getMessage());
		}
		return displayName;
	}


	/**
     * Helper to get attr from request but default to param if not found.
     *
     * @param request HttpServletRequest used to get param/attr
     * @param name HttpRequest param
     * @return String string representation of the found object, or an empty string if none.
     */
    protected String getAttributeOrParameter( HttpServletRequest request, String name ) {
        String retVal = null;

        try {
            // A request attribute takes precedence over a parameter of the same name. A non-String
            // attribute makes the cast throw; that is logged, and since retVal is still null the
            // result becomes "".
            retVal = (String)request.getAttribute( name );
            if ( retVal == null )
                retVal = request.getParameter( name );
        }
        catch( Exception ioe ) {
        	
            log.error( null, ioe );
            
        }

        if ( retVal == null )
            retVal = "";

        return retVal;
    }

}
