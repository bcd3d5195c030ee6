/*
 * Reads and writes a user's alert subscriptions in the ALERT_LIST table, mapping each row's
 * ALERT_TYPE string to one boolean flag of a Notifications bean. getInstance hands out a single
 * shared instance. getNotifications resolves the user name to an ID through UserAdministrator and
 * sets a flag for each matching row, while updateNotification replaces all of a user's rows in one
 * transaction by calling the private delete and insert helpers on a shared connection. Each public
 * method opens its own connection from the JNDI name java:comp/env/jdbc/catcherng and closes it
 * before returning.
 */
package com.galdedex.receiver.bean.receiver.NotificationsManager;

import com.galdedex.receiver.bean.receiver.Notifications.Notifications;
import com.galdedex.receiver.bean.receiver.UserAdministrator.UserAdministrator;
import com.galdedex.receiver.ui.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class NotificationsManager{
	
   private static final Logger log = Logger.getLogger(NotificationsManager.class);
   /**
    * Array index ties each alert code to one Notifications flag: entries 0 to 8 map to receive
    * success, receive failure, export success, export failure, manual export success, manual
    * export failure, forced delete, delete and disk space, on both the read and the write path. If
    * an entry is renamed, rows already stored under the old string no longer map to any flag.
    */
   private static String[] alerts = { "PKG_RCV_SUCCESS_LIST", "PKG_RCV_FAILURE_LIST", "PKG_EXP_SUCCESS_LIST", 
	                                  "PKG_EXP_FAILURE_LIST", "MANUAL_EXP_SUCCESS", "MANUAL_EXP_FAILURE", 
	                                  "PKG_FORCED_DELETE_LIST", "PKG_DELETE_LIST", "DISK_SPACE_UTIL_LIST" };

	private static boolean inited            = false;
	private static NotificationsManager theNotificationsManager = null;

	/**
	 * Synchronized so that concurrent first calls create and init only one instance; every later
	 * call returns that same object.
	 */
	public static synchronized NotificationsManager getInstance()
	{
		if (theNotificationsManager == null)
		{
			theNotificationsManager = new NotificationsManager();
			theNotificationsManager.init();
		}
		return theNotificationsManager;
	}

	private void init()
	{
		if (inited) return;
		
		inited = true;
	}

	private NotificationsManager(){

	}
	
   /*
    * Returns the notification settings of the specified user; a database
    * error is thrown to the caller.
    */
   public Notifications getNotifications(String userName) throws SQLException, Exception
   {
      Connection con           = null;
      PreparedStatement stmnt  = null;
      ResultSet rs             = null;
      UserAdministrator ua = UserAdministrator.getInstance();

      int userID = -1;
      userID = ua.getUserID(userName);



      String queryString = "SELECT ALERT_TYPE " +
                          "FROM ALERT_LIST " +
                          "WHERE USER_ID = " + userID;
      // If no ALERT_LIST row matches the ID, the loop never runs and every flag stays false, as
      // set by the Notifications constructor.
      Notifications notifications = new Notifications();
      try 
      {
      	con  = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
         stmnt = con.prepareStatement(queryString);
         rs = stmnt.executeQuery();
        
         while(rs.next()){
         	String notification = rs.getString(1);         	      	
         	// Strings that are not in the alerts array are ignored, and duplicate rows only set
         	// the same flag again. A null ALERT_TYPE makes equals throw NullPointerException,
         	// which the generic catch logs and rethrows.
         	if(notification.equals(alerts[0]))
         		notifications.setPackageReceiveSuccesful(true);
         	else if(notification.equals(alerts[1]))
	         	notifications.setPackageReceiveFailure(true);
	         else if(notification.equals(alerts[2]))
	         	notifications.setPackageExportSuccesful(true);
	         else if(notification.equals(alerts[3]))
	         	notifications.setPackageExportFailure(true);
	         else if(notification.equals(alerts[4]))
	         	notifications.setPackageManualExportSuccesful(true);
	         else if(notification.equals(alerts[5]))
	         	notifications.setPackageManualExportFailure(true);
	         else if(notification.equals(alerts[6]))
	         	notifications.setPackageForcedDelete(true);
	         else if(notification.equals(alerts[7]))
	         	notifications.setPackageDelete(true);
	         else if(notification.equals(alerts[8]))
	         	notifications.setDiskSpace(true);
         	}
         
         // Resources are closed and nulled on success so the finally block skips them; after an
         // exception the finally block closes whatever is still open and only logs any failure
         // there.
         rs.close();
         rs = null;
         stmnt.close();
         stmnt = null;
         con.close();
         con = null;
      }
      catch (SQLException se) {
             // Errors are logged and rethrown, so the caller can tell a failed read from a user
             // with no alerts.
             log.error(se);
             throw se;
      	}
      catch (Exception e) {
             log.error(e);
             throw e;
	      	}
      finally
      {

         try
         {
         		if (rs != null)    rs.close();
            if (stmnt != null) stmnt.close();
            if (con != null)   con.close();
            rs    = null;
            stmnt = null;
            con   = null;
         }
         catch (Exception e)
         {
            log.error(e);
          
         }
      }

      return notifications;
   }
   
   /**
    * Wraps the private overload with a connection of its own to delete every ALERT_LIST row for
    * the user. Unlike updateNotification, it logs any failure and returns false instead of
    * throwing.
    */
   public boolean deleteNotifications(int userId) throws SQLException, Exception
   {
      boolean        flag = false;
      Connection con      = null;

   	try {
   		con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
			flag = deleteNotifications(con, userId);

			con.close();
			con = null;
		}
		catch(SQLException se) {
         log.error(se);
         return false;
      }
      	  catch(Exception e){
				log.error(e);
				return false;
      	  }
		finally
		{
			try
			{
				if(con!=null)con.close();
			}
			catch(Exception e)
			{
				log.error(e);
				return false;
			}
			con = null;
		}

         return flag;

   }
   /**
    * Deletes through the caller's connection and leaves commit and close to the caller, so it can
    * run inside updateNotification's transaction. It returns true whenever no exception is thrown,
    * even if no row matched.
    */
   private boolean deleteNotifications(Connection con, int userId) throws SQLException, Exception{
   		
      PreparedStatement stmnt  = null;
      String queryString = "DELETE FROM ALERT_LIST " +
                           "WHERE USER_ID = ?"; 
      try
      {
      	try{
						      	
	         stmnt = con.prepareStatement(queryString);
	         stmnt.setInt(1, userId);         	         
	         stmnt.executeUpdate();                 	                
	         stmnt.close();
	         stmnt = null;
         }
         catch (SQLException se){
                log.error(se);
                throw se;
         }
         catch (Exception e){
                log.error(e);
                throw e;
   	   }
      }
      finally{
         try{
            if (stmnt != null) stmnt.close();
					stmnt = null;
         }
         catch (Exception e)
         {
            log.error(e);
            throw e;
         }
      }
      return true;

	}
   public boolean updateNotification(int userId, Notifications notification) 
   												throws SQLException, Exception{
   	
      Connection con      = null;
      boolean flag = true;

   	// The connection is obtained before the try, so a failure to get one propagates directly and
   	// never reaches the rollback path.
   	con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
   	try {
   		// Replace-all update: the user's rows are deleted first, then one row is inserted per true
   		// flag, so a false flag removes that alert. The delete and inserts run in one transaction,
   		// so a failure midway rolls back to the previous rows.
   		con.setAutoCommit(false);
   		deleteNotifications(con, userId);
   		if(notification.isPackageReceiveSuccesful())
			{
				updateNotification(con, userId, alerts[0]);		
			}
			if(notification.isPackageReceiveFailure())
			{
				updateNotification(con, userId, alerts[1]);
			}
			if(notification.isPackageExportSuccesful())
			{
				updateNotification(con, userId, alerts[2]);
			}
			if(notification.isPackageExportFailure())
			{
				updateNotification(con, userId, alerts[3]);				
			}
			if(notification.isPackageManualExportSuccesful())
			{
				updateNotification(con, userId, alerts[4]);				
			}
			if(notification.isPackageManualExportFailure())
			{
				updateNotification(con,userId,alerts[5]);				
			}
			if(notification.isPackageForcedDelete())
			{
				updateNotification(con,userId, alerts[6]) ;				
			}
			if(notification.isPackageDelete())
			{
				updateNotification(con,userId, alerts[7]);
			}
			if(notification.isDiskSpace())
			{
				updateNotification(con, userId, alerts[8]);				
			}						
			// Auto-commit is switched back on after the commit, so the connection leaves this
			// method in its default mode.
			con.commit();
			con.setAutoCommit(true);
			con.close();
			con = null;
		}
		catch(SQLException se) {
         log.error(se);
         // rollback accepts a null connection and restores auto-commit; it logs its own errors
         // rather than throwing them, so the original exception is the one rethrown.
         rollback(con);
         throw se;
      	}
      	  catch(Exception e){
				log.error(e);
				rollback(con);
				throw e;
      	  }
		finally
		{
			try
			{
				if(con!=null)con.close();
			}
			catch(Exception e)
			{
				log.error(e);
				throw e;				
			}
			con = null;
		}

         // flag is never set to false; a failed update is reported by an exception, not by the
         // return value.
         return flag;

   }
   private void rollback(Connection con)
   {
      if (con == null) return;
      try
      {
         con.rollback();
         con.setAutoCommit(true);
      }
      catch (Exception e)
      {
         log.error(e);
      }
   }
   /**
    * Inserts one (userId, alert code) row through the caller's connection without committing, so
    * the caller's commit or rollback decides whether the row is kept.
    */
   private boolean updateNotification(Connection con, int userId, String notification)
   													throws SQLException, Exception{
   	
      PreparedStatement stmnt  = null;
      String queryString = "INSERT INTO ALERT_LIST (USER_ID, ALERT_TYPE)  Values (?, ?)"; 
      try
      {
      	try{
						      	
	         stmnt = con.prepareStatement(queryString);
	         stmnt.setInt(1, userId);
	         stmnt.setString(2,notification);         	         
	         stmnt.executeUpdate();                 	                
	         stmnt.close();
	         stmnt = null;
         }
         catch (SQLException se){
                log.error(se);
                throw se;
         }
         catch (Exception e){
                log.error(e);
                throw e;
   	   }
      }
      finally{
         try{
            if (stmnt != null) stmnt.close();
					stmnt = null;
         }
         catch (Exception e)
         {
            log.error(e);
            throw e;
         }
      }
      return true;

	}
   	
}
