/*
 * Runs NotificationThread end to end against the local MySQL catcherng database and a GreenMail
 * SMTP server. It adds three users tagged with the current time, two of them subscribed to the
 * type of one queued notification. It then checks that the queue row stays unsent while SMTP is
 * down, and that it is marked sent once GreenMail runs, with mail going only to the two
 * subscribers. DBConfig.instance runs before NotificationDB or the thread use the database. The
 * finally block removes the queue row and the tagged users even when an assertion fails.
 */
package com.galdedex.receiver.notification.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.galdedex.receiver.notification.NotificationDB;
import com.galdedex.receiver.util.DBConfig;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** Needs the schema loaded (README, Database) and port 25 free: it runs its own SMTP server there. */
public class NotificationThreadTest
{
    private static final String[] LOGINS = { "ntA", "ntB", "ntC" };

    @Test(timeout = 60000)
    public void queuedMailGoesToUsersWhoChoseItsTypeAndIsMarkedSent() throws Exception
    {
        // The millisecond tag makes logins, addresses and subject unique to this run, so rows from
        // other runs never match the queries or the cleanup.
        String tag = Long.toString(System.currentTimeMillis());
        String subject = "Export failed " + tag;
        File log = File.createTempFile("pool", ".log");
        log.deleteOnExit();
        // Sets up the connection settings NotificationDB and the thread use; the pool log goes to
        // a temp file removed when the JVM exits.
        DBConfig.instance("catcher", "catcher".toCharArray(), "127.0.0.1", "catcherng", "test", 0, log.getPath());
        // Created but not started yet, so the thread's first delivery attempt finds nothing
        // listening on port 25.
        GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1/catcherng", "catcher", "catcher");
        try
        {
            // A and B chose manual export failures (type 7), C chose another alert
            String[] types = { "MANUAL_EXP_FAILURE", "MANUAL_EXP_FAILURE", "PKG_DELETE_LIST" };
            for (int i = 0; i < LOGINS.length; i++)
            {
                update(con, "INSERT INTO USER (LOGIN, NAME, EMAIL_ADDRESS, STATUS) VALUES (?, ?, ?, 'A')",
                        LOGINS[i] + tag, LOGINS[i], LOGINS[i] + tag + "@localhost");
                update(con, "INSERT INTO ALERT_LIST (USER_ID, ALERT_TYPE) SELECT ID, ? FROM USER WHERE LOGIN = ?",
                        types[i], LOGINS[i] + tag);
            }
            NotificationDB.insertNotificationQueue(7, subject, "body " + tag);

            NotificationThread thread = new NotificationThread();
            // Daemon, so a thread still looping after the test cannot keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
            // while the mail server is down the row stays unsent, for a later pass
            Thread.sleep(3000);
            // The row must exist and be unsent: if row.next() is false the assertion fails as
            // well, so a missing queue row is caught here.
            PreparedStatement unsent = con.prepareStatement("SELECT SENT FROM NOTIFICATION_QUEUE WHERE SUBJECT = ?");
            unsent.setString(1, subject);
            ResultSet row = unsent.executeQuery();
            assertTrue(row.next() && !row.getBoolean(1));
            unsent.close();
            smtp.start();
            // The mail server is started before the interrupt, so whatever the thread does when
            // interrupted happens with SMTP already listening.
            thread.interrupt();

            List<MimeMessage> mails = new ArrayList<MimeMessage>();
            boolean sent = false;
            // This loop has no limit of its own; the 60 s timeout on @Test ends it if the row is
            // never marked sent.
            while (!sent)
            {
                Thread.sleep(200);
                PreparedStatement ps = con.prepareStatement("SELECT SENT FROM NOTIFICATION_QUEUE WHERE SUBJECT = ?");
                ps.setString(1, subject);
                ResultSet rs = ps.executeQuery();
                sent = rs.next() && rs.getBoolean(1);
                ps.close();
            }
            // Only mails with this run's subject count, since GreenMail may hold other messages.
            for (MimeMessage m : smtp.getReceivedMessages())
            {
                if (subject.equals(m.getSubject()))
                {
                    mails.add(m);
                }
            }
            // one copy per delivered recipient
            assertEquals(2, mails.size());
            // Both copies are the same message, so the first one's recipients are enough to check
            // that A and B got it and C did not.
            String to = GreenMailUtil.getAddressList(mails.get(0).getAllRecipients());
            assertTrue(to.contains("ntA" + tag) && to.contains("ntB" + tag) && !to.contains("ntC" + tag));
            assertEquals("body " + tag, GreenMailUtil.getBody(mails.get(0)).trim());
        }
        finally
        {
            // Deletes by this run's tag only, so rows of other runs stay.
            update(con, "DELETE FROM NOTIFICATION_QUEUE WHERE SUBJECT = ?", subject);
            for (String login : LOGINS)
            {
                // ALERT_LIST rows go first, while the USER rows that the subquery selects are
                // still present.
                update(con, "DELETE FROM ALERT_LIST WHERE USER_ID IN (SELECT ID FROM USER WHERE LOGIN = ?)", login + tag);
                update(con, "DELETE FROM USER WHERE LOGIN = ?", login + tag);
            }
            con.close();
            smtp.stop();
        }
    }

    /**
     * Binds each value as a string, in order, to the ? marks of sql, then runs it as an update.
     */
    private static void update(Connection con, String sql, String... values) throws Exception
    {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < values.length; i++)
        {
            ps.setString(i + 1, values[i]);
        }
        ps.executeUpdate();
        ps.close();
    }
}
