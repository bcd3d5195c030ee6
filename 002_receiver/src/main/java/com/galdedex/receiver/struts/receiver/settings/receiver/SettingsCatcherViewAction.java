/*
 * Handles the catcher settings page. When the submitted action is update, it checks the logged-in
 * user's role and saves the serial, address settings and comment through CatcherSettingsManager.
 * In every case it then reloads the stored settings into SettingsCatcherViewForm for display. A
 * save failure is recorded and sends the request to the error forward after the reload, while any
 * failure during the reload sends it to loadError.
 */
package com.galdedex.receiver.struts.receiver.settings.receiver;

import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSetting;
import com.galdedex.receiver.bean.receiver.CatcherSettingsManager.CatcherSettingsManager;
import com.galdedex.receiver.bean.receiver.Settings.SettingsManager;
import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.bean.receiver.UserAdministrator.UserAdministrator;
import com.galdedex.receiver.ui.util.CatcherAction;

import java.io.IOException;
import java.sql.SQLException;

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

public class SettingsCatcherViewAction extends CatcherAction {


    // --------------------------------------------------------- Static
    // variables
    private static final Logger log =
        Logger.getLogger( SettingsCatcherViewAction.class );

    // --------------------------------------------------------- Public
    // Methods

    public ActionForward execute( ActionMapping mapping, ActionForm form,
	    HttpServletRequest request, HttpServletResponse response )
	    throws IOException, ServletException {

	// Only the update branch adds entries to this collection, and the outer handlers build their
	// own.
	ActionErrors errors = new ActionErrors();

	// Extract attributes we will need
	try {
	    SettingsCatcherViewForm sgform = ( SettingsCatcherViewForm ) form;
	    String action = sgform.getActionField();
	    
	    // The action is read into a local first and the field then emptied, so the form handed to
	    // the page no longer carries update while this request still acts on it.
	    sgform.setActionField( "" );
	    String currentUserRole = "";

	    CatcherSettingsManager catcherSettingsManager =
	        CatcherSettingsManager.getInstance();

	        	if ( "update".equals( action ) ) {
        	    // Any failure during the save is logged and recorded as an error. Control then falls
        	    // through to the reload, and the request forwards to "error" with the error shown.
        	    try {
        	    	
					UserAdministrator ua = UserAdministrator.getInstance();
					// A missing principal, or a lookup that returns no user, throws here or on the
					// next line, and the catch below turns that into an error entry.
					User user = ua.getUser( request.getUserPrincipal().getName() );
					currentUserRole = user.getRole();
					log.debug( "DEBUG STEP: SettingGlobalViewAction: Logged in user is: "
						+ user.getLoginName()
						+ " with Role: "
						+ user.getRole() );
					// Only a role equal to the string 1 may save. Any other role, including null,
					// leaves before anything is written or reloaded.
					if ( !"1".equals( currentUserRole ) ) {
					    log.debug( "DEBUG STEP: You are not authorized to perform this action. " );
						return ( mapping.findForward( "notAuthorized" ) );
					}
            	    
					CatcherSetting catcherSetting = null;
					// The form's getter logs the serial's value, so a null serial setting throws
					// before the first save.
					catcherSetting = sgform.getCatcherSerial();
					log.debug( "SET CATCHER SERIAL FROM FORM = " + catcherSetting.getSettingValue() );
					// Each setting is saved by its own call, so an exception partway through
					// leaves the earlier settings saved and the later ones and the comment
					// unchanged.
					catcherSettingsManager.saveCatcherSetting( catcherSetting );

					
					catcherSetting = sgform.getCatcherAddress1();
					catcherSettingsManager.saveCatcherSetting( catcherSetting );
					
					catcherSetting = sgform.getCatcherAddress2();
					catcherSettingsManager.saveCatcherSetting( catcherSetting );
					
					catcherSetting = sgform.getCatcherCity();
					catcherSettingsManager.saveCatcherSetting( catcherSetting );
					
					catcherSetting = sgform.getCatcherState();
					catcherSettingsManager.saveCatcherSetting( catcherSetting );
					
					catcherSetting = sgform.getCatcherPostal();
					catcherSettingsManager.saveCatcherSetting( catcherSetting );
					
					catcherSetting = sgform.getCatcherCountry();
					catcherSettingsManager.saveCatcherSetting( catcherSetting );
	    			
					// A null or empty comment is replaced by a fixed XML fragment holding one app
					// element with empty n and l attributes. Any comment of at least one
					// character, even a single space, is stored as it is.
					if(sgform.getCatcherComment()!=null && sgform.getCatcherComment().length()>=1)
						catcherSettingsManager.setComments( sgform.getCatcherComment() );
					else
						catcherSettingsManager.setComments( "<apps><app n=\"\" l=\"\"/></apps>" );

        	    } catch ( Exception e ) {
        	        log.error( null, e );
        	        errors.add( "", new ActionError( "error.settings.catcher.nosettings" ) );
        	    }
	        	}
	        	sessionInfo( request );

	        		SettingsManager.getInstance();

	        		
	        		 CatcherSetting catcherSetting = null;
	        		 
	        		 	// This reload runs on every request, whether or not an update was
	        		 	// attempted. Where a debug line or a form setter reads getSettingValue, a
	        		 	// null setting throws NullPointerException and ends in loadError.
	        		 	catcherSetting =
	        	            catcherSettingsManager.getCatcherSetting( CatcherSettingsManager.CATCHER1_IP );
	        			log.debug( "CATCHER IP = "+catcherSetting.getSettingType() + "CATCHER IP VALUE = "+catcherSetting.getSettingValue() );
	        	        sgform.setCatcherIp( catcherSetting );

	        	  catcherSetting =
	        		      catcherSettingsManager.getCatcherSetting( CatcherSettingsManager.CATCHER1_VERSION );
	        			log.debug( "CATCHER VERSION = "+catcherSetting.getSettingType() + "CATCHER VERSION VALUE = "+catcherSetting.getSettingValue() );
	        	        sgform.setCatcherVersion( catcherSetting );
	        	      catcherSetting =
	        	            catcherSettingsManager.getCatcherSetting( CatcherSettingsManager.CATCHER_SERIAL);
	        			log.debug( "CATCHER SERIAL = "+catcherSetting.getSettingType() + "CATCHER SERIAL VALUE = "+catcherSetting.getSettingValue() );
	        	        sgform.setCatcherSerial( catcherSetting );
	        	        
	        	       catcherSetting =
	        	            catcherSettingsManager.getCatcherSetting( CatcherSettingsManager.CATCHER_ADDRESS1);
	        	        sgform.setCatcherAddress1( catcherSetting ); 
	        	        
	        	       catcherSetting =
	        	            catcherSettingsManager.getCatcherSetting( CatcherSettingsManager.CATCHER_ADDRESS2);
	        	        sgform.setCatcherAddress2( catcherSetting );
	        	        
	        	       catcherSetting =
	        	            catcherSettingsManager.getCatcherSetting( CatcherSettingsManager.CATCHER_CITY);
	        	        sgform.setCatcherCity( catcherSetting );
	        	        
	        	       catcherSetting =
	        	            catcherSettingsManager.getCatcherSetting( CatcherSettingsManager.CATCHER__STATE);
	        	        sgform.setCatcherState( catcherSetting );
	        	        
          catcherSetting =
          catcherSettingsManager.getCatcherSetting( CatcherSettingsManager.CATCHER_POSTAL );
          sgform.setCatcherPostal( catcherSetting );
        	        	        	        
        	        catcherSetting =
        	            catcherSettingsManager.getCatcherSetting( CatcherSettingsManager.CATCHER_COUNTRY );
        			log.debug( "CATCHER COUNTRY = "+catcherSetting.getSettingType() + "CATCHER COUNTRY VALUE = "+catcherSetting.getSettingValue() );
        	        sgform.setCatcherCountry( catcherSetting );
        	        
        		    // A null result leaves the form's existing comment in place instead of
        		    // clearing it.
        		    String comments = catcherSettingsManager.getComments();
        		    if ( comments != null) {
        		        sgform.setCatcherComment( comments );
        		    }
	        	        
	        // Forward control to the specified success URI
	        if ( !errors.isEmpty() ) {
		    // Errors present at this point mean the update failed, and the form now holds the
		    // reloaded stored values rather than the submitted ones.
		    saveErrors( request, errors );
		    return ( mapping.findForward( "error" ) );
		}

	} catch ( NamingException ex ) {
	    // All three handlers log, add the same message key and forward to loadError. The first two
	    // catch the checked exceptions declared by calls in the try, and the last catches
	    // everything else, including runtime failures.
	    log.error( null, ex );
	    errors.add( "", new ActionError( "error.settings.catcher.nosettings" ) );
	    saveErrors( request, errors );
	    return ( mapping.findForward( "loadError" ) );
	} catch ( SQLException ex ) {
	    log.error( null, ex );
	    errors.add( "", new ActionError( "error.settings.catcher.nosettings" ) );
	    saveErrors( request, errors );
	    return ( mapping.findForward( "loadError" ) );
	} catch ( Exception e ) {
	    log.error( null, e );
	    errors.add( "", new ActionError( "error.settings.catcher.nosettings" ) );
	    saveErrors( request, errors );
	    return ( mapping.findForward( "loadError" ) );
	}

    // Control reaches this line only when neither phase threw and no save error was recorded.
    return ( mapping.findForward( "success" ) );

    }

}
