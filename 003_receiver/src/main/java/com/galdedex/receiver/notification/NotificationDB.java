/*
 * Reads and writes the NOTIFICATION_QUEUE table through the DBManager that DBConfig supplies.
 * getNotifications gathers unsent entries into one Notification per queue ID, with each matching
 * active user's address as a recipient. setSentNotifications marks a set of queue IDs as sent, and
 * insertNotificationQueue adds an entry. Each method fetches a manager, returns early if there is
 * none, logs SQL errors instead of throwing and calls freeResources in a finally block.
 */
package com.galdedex.receiver.notification;

import com.galdedex.receiver.database.DBManager;
import com.galdedex.receiver.util.DBConfig;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class NotificationDB 
{
    private static final Logger log = Logger.getLogger(NotificationDB.class);
    /**
     * The join gives one row per recipient: a queue entry alerting three active users returns
     * three rows sharing n.ID. Only unsent entries and users with STATUS 'A' match.
     * NOTIFICATION_ID 0..8 is matched to the ALERT_TYPE the notifications screen stores, as in
     * NotificationTask.
     */
    private static final String SELECT_QUERY = "select n.ID, n.NOTIFICATION_ID, n.TIME, n.SUBJECT, n.MESSAGE, u.NAME, u.EMAIL_ADDRESS from NOTIFICATION_QUEUE n, USER u, ALERT_LIST al where al.ALERT_TYPE=ELT(n.NOTIFICATION_ID+1,'PKG_RCV_SUCCESS_LIST','PKG_RCV_FAILURE_LIST','PKG_EXP_SUCCESS_LIST','PKG_EXP_FAILURE_LIST','PKG_FORCED_DELETE_LIST','DISK_SPACE_UTIL_LIST','MANUAL_EXP_SUCCESS','MANUAL_EXP_FAILURE','PKG_DELETE_LIST') and al.USER_ID=u.ID and n.SENT=false and u.STATUS='A'";
    /**
     * The %s receives a comma-separated ID list, so "4, 9" gives where ID in (4, 9).
     */
    private static final String UPDATE_SENT_QUERY = "update NOTIFICATION_QUEUE set SENT=true where ID in (%s)";
    /**
     * The numeric ID goes in unquoted, while subject and message sit inside single quotes and must
     * pass through escapeSql first. Columns not listed take the table's defaults.
     */
    private static final String INSERT_NOTIFICATION_QUERY = "insert into NOTIFICATION_QUEUE(NOTIFICATION_ID, SUBJECT, MESSAGE) VALUES(%s,'%s','%s')";

    /**
     * Returns null when DBConfig throws SQLException; every caller checks for null and returns
     * without touching the database.
     */
    private static DBManager getDBManager() 
    {
        DBManager dbMgr = null;
        try 
        {
            dbMgr = DBConfig.getInstance().getDBManager();
        }
        catch (SQLException se) 
        {
            log.error("Error getting DB Manager", se);
        }
        return dbMgr;
    }

    /**
     * Escapes a value for use inside a single-quoted SQL string literal.
     */
    private static String escapeSql(String value)
    {
        if (value == null)
        {
            return null;
        }
        // Backslashes are doubled, then each single quote, so it's a\b becomes it''s a\\b. A null
        // value passes through, and String.format then writes null between the quotes.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns all notifications that have not yet been sent.
     */
    public static Map<Integer,Notification> getNotifications() 
    {
        log.info("Getting all unsent notifications");
        Map<Integer,Notification> notificationMap = new HashMap<Integer,Notification>();

        DBManager dbManager = null;
        try 
        {
            dbManager = getDBManager();
            if (dbManager == null)
            {
                return notificationMap;
            }

            // For NOTIFICATION_ID 3, ELT(4, ...) picks 'PKG_EXP_FAILURE_LIST'. An ID outside 0..8
            // makes ELT return NULL, which equals no ALERT_TYPE, so that entry yields no rows and
            // is never returned.
            ResultSet rsNotifications = dbManager.executeQuery(SELECT_QUERY);
            while (rsNotifications.next()) 
            {                
                // The map is keyed on queue ID, so three rows with ID 7 end up as one Notification
                // with three recipients.
                int queueId = rsNotifications.getInt("ID");
                
                Notification curNotif = null;
                if ((curNotif = notificationMap.get(queueId)) != null)
                {
                    String emailAddr = rsNotifications.getString("EMAIL_ADDRESS");
                    curNotif.addRecipient(emailAddr);
                }
                else
                {
                    // Only the first row for an ID sets these fields, so user is the NAME from
                    // that row. With no ORDER BY in the query, which user comes first is not
                    // fixed.
                    int notificationId = rsNotifications.getInt("NOTIFICATION_ID");
                    String user = rsNotifications.getString("NAME");
                    String emailAddr = rsNotifications.getString("EMAIL_ADDRESS");
                    List<String> recipientList = new ArrayList<String>();
                    recipientList.add(emailAddr);
                    String subject = rsNotifications.getString("SUBJECT");
                    String message = rsNotifications.getString("MESSAGE");
                    Timestamp timestamp = rsNotifications.getTimestamp("TIME");
                    Calendar time = Calendar.getInstance();
                    // The Timestamp's millisecond value is copied into a new Calendar in the JVM's
                    // default zone.
                    time.setTimeInMillis(timestamp.getTime());

                    curNotif = new Notification(queueId, notificationId, user, 
                            recipientList, subject, message, time);
                    
                    notificationMap.put(queueId, curNotif);
                }
            }

            // Closing result set
            try 
            {
                rsNotifications.close();
            }
            catch (Exception e) {}
        }
        catch (SQLException se) 
        {
            // On an SQL error the map built so far is still returned, so a failure midway gives a
            // partial result.
            log.error("Error retrieving notifications", se);
        }
        finally 
        {
            try 
            {
                // This runs on every path, including the early return with a null manager; any
                // exception from it, including a NullPointerException, is swallowed.
                dbManager.freeResources();
            }
            catch (Exception e) {}
        }

        log.debug("Exit getNotifications");
        return notificationMap;
    }

    /**
     * Updates all notifications that have been sent (SENT=true).
     * @param queueIdList
     */
    public static void setSentNotifications(Set queueIdList) 
    {
        log.info("Setting notifications to SENT=true");

        // AbstractCollection's toString gives "[4, 9]" for a set of 4 and 9, and dropping the
        // first and last characters leaves "4, 9". An empty set gives "", making "in ()", which
        // the database rejects; the SQLException is logged and nothing is updated.
        String queueIdStr = queueIdList.toString();
        queueIdStr = queueIdStr.substring(1, queueIdStr.length()-1);

        DBManager dbManager = null;

        try 
        {
            dbManager = getDBManager();
            if (dbManager == null)
            {
                return;
            }

            String updateQuery = String.format(UPDATE_SENT_QUERY, queueIdStr);
            log.debug("Update query: '" + updateQuery + "'");
            dbManager.executeUpdate(updateQuery);
        }
        catch (SQLException se) 
        {
            log.error("Error setting notifications as SENT", se);
        }
        finally 
        {
            try 
            {
                dbManager.freeResources();
            }
            catch (Exception e) {}
        }

        log.debug("Exit setSentNotifications");
    }

    /**
     * Inserts a new notification into the queue
     * @param notificationId
     * @param subject
     * @param message
     */
    public static void insertNotificationQueue(int notificationId, String subject, String message) 
    {
        log.info("Inserting notification '" + notificationId + "' into the queue");

        DBManager dbManager = null;
        try 
        {
            dbManager = getDBManager();
            if (dbManager == null)
            {
                return;
            }

            // String.valueOf keeps the ID as plain digits, and the escaped subject and message
            // fill the two quoted slots.
            String insertQuery = String.format(INSERT_NOTIFICATION_QUERY, 
                    String.valueOf(notificationId), escapeSql(subject), escapeSql(message));
            dbManager.executeUpdate(insertQuery);
        }
        catch (SQLException se) 
        {
            log.error("Error inserting notification in the queue", se);
        }
        finally 
        {
            try 
            {
                dbManager.freeResources();
            }
            catch (Exception e) {}
        }
        log.debug("Exit insertNotificationQueue");
    }
}
