/*
 * Exercises the user add and list screens and the notification choices over HTTP through
 * WebTestBase's get and post, then checks each outcome both in the returned page and directly in
 * the USER, ROLES_FOR_USER and ALERT_LIST tables with query(). Each test works on its own
 * time-stamped login or saves the admin's prior choices, and its finally block deletes or restores
 * those rows even when an assertion failed. Order matters inside each test: a screen is opened
 * with get before the post that saves from it, and a delete is confirmed before it is posted.
 */
package com.galdedex.receiver.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The users screens (UserAddAction, UserViewAction) and the notification choices (NotificationAction) in the running application.
 */
public class UserScreensTest extends WebTestBase {

    /**
     * Opens the create screen in the same session, then posts a full user form with role 3, status
     * A and the disk-space alert box ticked; only the login and e-mail vary between calls.
     */
    private Page save(String login, String email) throws Exception {
        get("/useradd.do?actionField=create");
        return post("/useradd.do", "actionField", "save", "user.loginName", login, "user.userName", "T", "user.userPw", "secret1",
            "user.userPwAgain", "secret1", "user.emailAddress", email, "user.role", "3", "user.status", "A",
            "user.rowsPerPage", "10", "user.rowsPerLogPage", "25", "user.refreshtime", "30", "diskSpace", "on");
    }

    /** Create (password through PASSWORD(), role, notification), duplicate refused, status toggle, confirm and delete. */
    @Test
    public void createToggleAndDeleteUser() throws Exception {
        // System.nanoTime makes the login unique per run, so reruns never collide and the cleanup
        // touches only this user.
        String login = "t10u" + System.nanoTime();
        try {
            // An empty e-mail is refused and nothing is stored; otherwise the next save of the
            // same login would be refused as a duplicate.
            assertTrue(save(login, "").body.contains("The e-mail address is invalid."));
            // A successful save redirects to the user list; post follows redirects, so the final
            // URL is checked.
            assertTrue(save(login, "t10@localhost").url.endsWith("/users.do"));
            // The comparison yields 1 when the stored value equals the database's PASSWORD() of
            // the posted password, so "1 A" also confirms the active status.
            assertEquals("1 A", query("SELECT CONCAT(PASSWORD = PASSWORD('secret1'), ' ', STATUS) FROM USER WHERE LOGIN = ?", login));
            assertEquals("User", query("SELECT ROLE_NAME FROM ROLES_FOR_USER WHERE LOGIN = ?", login));
            assertEquals("DISK_SPACE_UTIL_LIST", query("SELECT ALERT_TYPE FROM ALERT_LIST a JOIN USER u ON u.ID = a.USER_ID WHERE LOGIN = ?", login));
            // The upper-cased login still counts as existing, so the duplicate check ignores case.
            assertTrue(save(login.toUpperCase(), "t10@localhost").body.contains("The user already exists"));
            // A checkbox named checkbox_<login> selects that user's row; changeStatus flips it
            // from A to I.
            post("/users.do", "actionField", "changeStatus", "checkbox_" + login, "on");
            assertEquals("I", query("SELECT STATUS FROM USER WHERE LOGIN = ?", login));
            // The confirm step lists the selected login; the following delete sends no checkbox,
            // so it acts on the selection made here.
            assertTrue(post("/users.do", "actionField", "confirmdelete", "checkbox_" + login, "on").body.contains("<li>" + login));
            assertTrue(post("/users.do", "actionField", "delete").body.contains("<h2>Users</h2>"));
            // query gives null when no row matches, proving the user row is gone.
            assertEquals(null, query("SELECT ID FROM USER WHERE LOGIN = ?", login));
        } finally {
            // Dependent rows are removed before the USER row they refer to.
            sql("DELETE FROM ALERT_LIST WHERE USER_ID IN (SELECT ID FROM USER WHERE LOGIN = ?)", login);
            sql("DELETE FROM SETTINGS_FOR_USER WHERE USER_ID IN (SELECT ID FROM USER WHERE LOGIN = ?)", login);
            sql("DELETE FROM ROLES_FOR_USER WHERE LOGIN = ?", login);
            sql("DELETE FROM USER WHERE LOGIN = ?", login);
        }
    }

    /** A user without the administrator role creates no user and changes no other user's status. */
    @Test
    public void userWithoutAdministratorRoleIsNotAuthorized() throws Exception {
        String login = "t10r" + System.nanoTime();
        try {
            // Created while still logged in as admin (from the base class's @Before); role 3 gives
            // no administrator rights.
            save(login, "t10@localhost");
            // Replaces the session cookie, so every later request runs as the new non-admin user.
            login(login, "secret1");
            get("/useradd.do?actionField=edit&loginName=" + login);
            // Saving a different login is refused, and the following query shows no such user was
            // created.
            assertTrue(post("/useradd.do", "actionField", "save", "user.loginName", login + "x", "user.userPw", "secret1",
                "user.userPwAgain", "secret1", "user.emailAddress", "t10@localhost").body.contains("Not authorized"));
            assertEquals(null, query("SELECT ID FROM USER WHERE LOGIN = ?", login + "x"));
            assertTrue(post("/users.do", "actionField", "changeStatus", "checkbox_admin", "on").body.contains("Not authorized"));
            assertEquals("A", query("SELECT STATUS FROM USER WHERE LOGIN = 'admin'"));
        } finally {
            // Restores the admin's status in case the refused toggle took effect after all.
            sql("UPDATE USER SET STATUS = 'A' WHERE LOGIN = 'admin'");
            for (String l : new String[] {login, login + "x"}) {
                sql("DELETE FROM ALERT_LIST WHERE USER_ID IN (SELECT ID FROM USER WHERE LOGIN = ?)", l);
                sql("DELETE FROM SETTINGS_FOR_USER WHERE USER_ID IN (SELECT ID FROM USER WHERE LOGIN = ?)", l);
                sql("DELETE FROM ROLES_FOR_USER WHERE LOGIN = ?", l);
                sql("DELETE FROM USER WHERE LOGIN = ?", l);
            }
        }
    }

    @Test
    public void notificationChoicesUpdate() throws Exception {
        // Remembers the admin's (user ID 1) alert types as a comma-joined list, or null when there
        // are none, so the finally block can restore them.
        String old = query("SELECT GROUP_CONCAT(ALERT_TYPE) FROM ALERT_LIST WHERE USER_ID = 1");
        try {
            // Only packageDelete is ticked, so every other choice is cleared and the table holds
            // exactly PKG_DELETE_LIST afterwards.
            Page page = post("/notifications.do", "actionField", "update", "userName", "admin", "packageDelete", "on");
            assertEquals("PKG_DELETE_LIST", query("SELECT GROUP_CONCAT(ALERT_TYPE) FROM ALERT_LIST WHERE USER_ID = 1"));
            // The body is passed as the failure message so a mismatch shows the rendered form.
            assertTrue(page.body, page.body.contains("name=\"packageDelete\" value=\"on\" checked=\"checked\""));
        } finally {
            sql("DELETE FROM ALERT_LIST WHERE USER_ID = 1");
            // Reinserts each saved type; a null list reinserts nothing. For example "A,B" yields
            // two rows.
            for (String type : old == null ? new String[0] : old.split(",")) sql("INSERT INTO ALERT_LIST VALUES (1, ?)", type);
        }
    }
}
