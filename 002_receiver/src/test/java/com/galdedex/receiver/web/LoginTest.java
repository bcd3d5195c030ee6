/*
 * Checks the login flow of the running application: a correct admin login lands on storage status
 * and a wrong password is refused. A third wrong password in a row must set a new user inactive,
 * after which even the right password is refused.
 */
package com.galdedex.receiver.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Login through the container's FORM login and the EtvJDBCRealm, then the login Action.
 */
public class LoginTest extends WebTestBase {

    @Test
    public void adminLandsOnStorageStatus() throws Exception {
        Page page = login("admin", "admin");
        assertTrue(page.url, page.url.endsWith("/storagestatus.do?tabName=storage"));
        assertTrue(page.body, page.body.contains("<h2>Storage Status</h2>") && page.body.contains("User: admin"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertTrue(login("admin", "wrong").body.contains("Login failed"));
        // After a failed login the protected page still shows the login form, whose action is
        // j_security_check.
        assertTrue(get("/storagestatus.do").body.contains("j_security_check"));
    }

    @Test
    public void thirdWrongPasswordSetsUserInactive() throws Exception {
        // A user created for this run, stored with the database's PASSWORD() hash and status 'A'
        // and given the User role.
        String user = "webtest" + System.nanoTime();
        sql("INSERT INTO USER (LOGIN, PASSWORD, NAME, EMAIL_ADDRESS, PHONE_NUMBER, CAN_LOGIN, STATUS) VALUES (?, PASSWORD(?), ?, '', '', 1, 'A')",
            user, "secret", user);
        sql("INSERT INTO ROLES_FOR_USER (LOGIN, ROLE_NAME) VALUES (?, 'User')", user);
        try {
            assertTrue(login(user, "secret").url.contains("storagestatus.do"));
            login(user, "wrong1");
            login(user, "wrong2");
            // Two failures leave the status at 'A'; the third must change it to 'I'.
            assertEquals("A", query("SELECT STATUS FROM USER WHERE LOGIN = ?", user));
            assertTrue(login(user, "wrong3").body.contains("Login failed"));
            assertEquals("I", query("SELECT STATUS FROM USER WHERE LOGIN = ?", user));
            assertTrue(login(user, "secret").body.contains("Login failed"));
        } finally {
            // The role row is deleted before the user row.
            sql("DELETE FROM ROLES_FOR_USER WHERE LOGIN = ?", user);
            sql("DELETE FROM USER WHERE LOGIN = ?", user);
        }
    }
}
