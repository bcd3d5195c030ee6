/*
 * Mutable holder for one queued notification: queue row ID, notification type ID, user name,
 * recipient addresses, subject, message and time. NotificationDB builds one per queue entry and
 * appends further recipients through addRecipient.
 */
package com.galdedex.receiver.notification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Notification 
{
    private int queueId;
    private int notificationId;
    private String user;
    private List<String> recipientList;
    private String subject;
    private String message;
    private Calendar time;

    /**
     * Every value goes through its setter. The list and Calendar are kept as given, not copied, so
     * later changes by the caller show up here.
     */
    public Notification(int queueId, int notificationId, String user, List<String> recipientList, String subject, String message, Calendar time) 
    {
        this.setQueueId(queueId);
        this.setNotificationId(notificationId);
        this.setUser(user);
        this.setRecipientList(recipientList);
        this.setSubject(subject);
        this.setMessage(message);
        this.setTime(time);
    }
    
    public void setQueueId(int queueId)
    {
        this.queueId = queueId;
    }
    
    public int getQueueId()
    {
        return this.queueId;
    }

    public void setNotificationId(int notificationId)
    {
        this.notificationId = notificationId;
    }
    
    public int getNotificationId()
    {
        return this.notificationId;
    }
    
    public void setUser(String user)
    {
        this.user = user;
    }
    
    public String getUser()
    {
        return this.user;
    }
    
    public void setRecipientList(List<String> recipientList)
    {
        this.recipientList = recipientList;
    }
    
    public List<String> getRecipientList()
    {
        return this.recipientList;
    }
    
    public void addRecipient(String recipient)
    {
        // A null list is created on demand, so a Notification built with a null list can still
        // collect recipients.
        if (this.recipientList == null)
        {
            this.recipientList = new ArrayList<String>();
        }
        this.recipientList.add(recipient);
    }
    
    public void setSubject(String subject)
    {
        this.subject = subject;
    }
    
    public String getSubject()
    {
        return this.subject;
    }
    
    public void setMessage(String message)
    {
        this.message = message;
    }
    
    public String getMessage()
    {
        return this.message;
    }
    
    public void setTime(Calendar time)
    {
        this.time = time;
    }
    
    public void setTime(long timeInMillis)
    {
        // An existing Calendar is changed in place, so if it came from a caller, the caller's
        // object changes too. With no Calendar yet, one is made for the current time and default
        // zone, then set to timeInMillis.
        if (this.time == null)
        {
            this.time = Calendar.getInstance();
        }
        this.time.setTimeInMillis(timeInMillis);
    }
    
    public Calendar getTime()
    {
        return this.time;
    }
    
    public String toString()
    {
        StringBuffer str = new StringBuffer();
        
        str.append("ID: " + this.getQueueId() + "\n");
        str.append("Notification ID: " + this.getNotificationId() + "\n");
        str.append("User: " + this.getUser() + "\n");
        str.append("Subject: " + this.getSubject() + "\n");
        str.append("Message: " + this.getMessage() + "\n");
        // The time prints through Calendar.toString, which dumps the calendar's fields rather than
        // a formatted date.
        str.append("Time: " + this.getTime() + "\n");
        str.append("Recipients:\n");
        // The loop reads recipientList directly and needs it non-null. Two recipients give two
        // tab-indented lines after "Recipients:".
        for (String recipient : this.recipientList)
        {
            str.append("\t" + recipient + "\n");
        }
        str.append("\n");
        
        return str.toString();
    }
}
