/*
 * Reads and writes user accounts, their role links and their per-user settings in the database
 * bound at java:comp/env/jdbc/catcherng, and maps rows into User and UserModel beans. Callers get
 * the single instance from getInstance and then look users up by login, list them, or insert,
 * update and delete them. Each method takes its own connection from DBUtils and closes it in
 * finally, so no connection or transaction is shared between calls. Composite methods such as
 * insertUser, updateUser and deleteUser call getUser, getUserID and the setting helpers, and each
 * of those opens a further connection partway through. Settings are SETTINGS_FOR_USER rows keyed
 * by user ID and setting ID, with defaults held in USER_SETTING, and role names come from the ROLE
 * lookup served by SettingsManager.
 */
package com.galdedex.receiver.bean.receiver.UserAdministrator;

import com.galdedex.receiver.bean.receiver.Settings.SettingsManager;
import com.galdedex.receiver.bean.receiver.Settings.SettingsValues;
import com.galdedex.receiver.bean.receiver.User.User;
import com.galdedex.receiver.bean.receiver.User.UserModel;
import com.galdedex.receiver.ui.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class UserAdministrator {

    private static final Logger log = Logger.getLogger(UserAdministrator.class);

    /**
     * Static flag set by init, so the body of init runs at most once for the class, not once per
     * instance.
     */
    private static boolean inited = false;
    private static UserAdministrator theUserAdministrator = null;

    /**
     * The method is synchronized, so two threads that call it together cannot both see null and
     * build two instances; the first call creates and initialises the instance, and later calls
     * return it.
     */
    public synchronized static UserAdministrator getInstance() {
        if (theUserAdministrator == null) {
            theUserAdministrator = new UserAdministrator();
            theUserAdministrator.init();
        }
        return theUserAdministrator;
    }

    private UserAdministrator() {

    }

    private void init() {
        if (inited) {
            return;
        }

        inited = true;
    }

    /**
     * Returns the stored value of one setting for one user, falling back to the default in
     * USER_SETTING and then to an empty string. For example, if user 7 has no row for setting 3,
     * the method logs a warning and returns DEFAULT_VALUE of USER_SETTING row 3. The callers pass
     * the result to Long.parseLong, so an empty string or a non-numeric value surfaces there as a
     * NumberFormatException.
     */
    private String getUserSetting(int userid, int settingid) throws SQLException, Exception {
        Connection con = null;
        Statement stmnt = null;
        ResultSet rs = null;

        String settingvalue = null;

        // Both ids are ints, so concatenating them can only produce digits and a minus sign in the
        // SQL text.
        String queryString1 = "SELECT SETTING_VALUE FROM SETTINGS_FOR_USER" + " WHERE USER_ID = " + userid + " AND SETTING_ID = " + settingid;
        String queryString2 = "SELECT DEFAULT_VALUE FROM USER_SETTING" + " WHERE ID = " + settingid;
        try {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.createStatement();
            rs = stmnt.executeQuery(queryString1);
            if (rs.next()) {
                settingvalue = rs.getString(1);
            } else { // Setting Value for Setting Id missing in SETTINGS_FOR_USER table, Getting default from USER_SETTING table
                log.warn("Setting Value for Setting Id : " + settingid + " missing for UserId = " + userid + " from SETTINGS_FOR_USER table, Getting default value from USER_SETTING table");
                // Re-executing on the same Statement closes the first ResultSet under the JDBC
                // rules, so only the new rs has to be closed later.
                rs = stmnt.executeQuery(queryString2);
                if (rs.next()) {
                    settingvalue = rs.getString(1);
                } else {
                    log.error("Setting Value for Setting Id : " + settingid + " missing from USER_SETTING table");
                    settingvalue = "";
                }
            }

            // These objects are closed here on success and again in finally; closing a ResultSet
            // or Statement that is already closed has no effect in JDBC, and setting con to null
            // stops finally from closing the connection a second time.
            rs.close();
            stmnt.close();
            con.close();

            con = null;

        } catch (SQLException se) {
            log.error(null, se);
            throw se;
        } catch (Exception e) {
            log.error(null, e);
            throw e;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmnt != null) {
                    stmnt.close();
                }
                if (con != null) {
                    con.close();
                }

                con = null;
            } catch (Exception ex) {
                log.error(null, ex);
            }
        }
        return settingvalue;

    }

    /**
     * Replaces one setting row by deleting any existing row and then inserting a new one, so it
     * works whether or not the user already had that setting. Each helper opens and closes its own
     * connection, and the method returns the value it was given, not a value read back from the
     * table.
     */
    private String updateUserSetting(int userid, int settingid, String settingvalue) throws SQLException, Exception {
        Connection con = null;
        Statement stmnt = null;
        ResultSet rs = null;

        try {
            // The delete must come first, because inserting before deleting would leave two rows
            // for the same user and setting until the delete removed both.
            deleteUserSetting(userid, settingid);
            insertUserSetting(userid, settingid, settingvalue);

        } catch (SQLException se) {
            log.error(null, se);
            throw se;
        } catch (Exception e) {
            log.error(null, e);
            throw e;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmnt != null) {
                    stmnt.close();
                }
                if (con != null) {
                    con.close();
                }

                con = null;
            } catch (Exception ex) {
                log.error(null, ex);
            }
        }

        return settingvalue;

    }

    /**
     * Deletes one setting row of a user, or every setting row when settingid is -1; deleteUser
     * uses the -1 form. The method returns true on any completed run, including when no row
     * matched.
     */
    private boolean deleteUserSetting(int userid, int settingid) throws SQLException, Exception {
        Connection con = null;
        PreparedStatement stmnt = null;

        String queryString = null;

        // settingid -1 deletes all settings of the user
        if (settingid == -1) {
            queryString = "DELETE FROM SETTINGS_FOR_USER"
                    + " WHERE USER_ID = ?";
        } else {

            queryString = "DELETE FROM SETTINGS_FOR_USER"
                    + " WHERE USER_ID = ? AND SETTING_ID = ?";
        }

        try {

            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");

            stmnt = con.prepareStatement(queryString);

            stmnt.setInt(1, userid);
            // With -1 the SQL has only one placeholder, so binding a second parameter would fail.
            if (settingid != -1) {
                stmnt.setInt(2, settingid);
            }

            stmnt.executeUpdate();

            stmnt.close();

            con.close();

            con = null;

        } catch (SQLException se) {
            log.error(null, se);
            throw se;
        } catch (Exception e) {
            log.error(null, e);
            throw e;
        } finally {
            try {
                if (stmnt != null) {
                    stmnt.close();
                }
                if (con != null) {
                    con.close();
                }

                con = null;
            } catch (Exception ex) {
                log.error(null, ex);
            }
        }
        return true;
    }

    /**
     * Adds one SETTINGS_FOR_USER row and returns true when the insert runs; a failure is logged
     * and rethrown. insertUser calls it for a new user, and updateUserSetting calls it right after
     * deleting the old row.
     */
    private boolean insertUserSetting(int userid, int settingid, String settingvalue) throws SQLException, Exception {
        Connection con = null;
        PreparedStatement stmnt = null;

        String queryString = "INSERT INTO SETTINGS_FOR_USER (USER_ID, SETTING_ID, SETTING_VALUE)"
                + " Values (?, ?, ?)";

        try {

            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");

            stmnt = con.prepareStatement(queryString);

            stmnt.setInt(1, userid);
            stmnt.setInt(2, settingid);

            stmnt.setString(3, settingvalue);

            stmnt.executeUpdate();

            stmnt.close();

            con.close();

        } catch (SQLException se) {
            log.error(null, se);
            throw se;
        } catch (Exception e) {
            log.error(null, e);
            throw e;
        } finally {
            try {
                if (stmnt != null) {
                    stmnt.close();
                }
                if (con != null) {
                    con.close();
                }

                con = null;
            } catch (Exception ex) {
                log.error(null, ex);
            }
        }
        return true;
    }

    /**
     * Builds a UserModel for a login by loading the User through getUser and copying its fields
     * across, then resolving the role ID into a display name. A login that is not found still
     * produces a model, filled with the defaults that getUser left in its empty User.
     */
    public UserModel getUserModel(final String userName) throws SQLException, Exception {
        UserModel userModel = new UserModel();

        try {
            User user = getUser(userName);


            userModel.setUserId(user.getUserId());
            userModel.setLoginName(user.getLoginName());
            userModel.setUserPw(user.getUserPw());
            // The confirmation field is set to the stored password, so a form built from this
            // model starts with matching password fields.
            userModel.setUserPwAgain(userModel.getUserPw());
            userModel.setRole(user.getRole());
            userModel.setEmailAddress(user.getEmailAddress());
            userModel.setPhoneNumber(user.getPhoneNumber());
            userModel.setUserName(user.getUserName());
            userModel.setStatus(user.getStatus());
            userModel.setRefreshtime(user.getRefreshtime());
            userModel.setRowsPerPage(user.getRowsPerPage());
            userModel.setRowsPerLogPage(user.getRowsPerLogPage());

            // getUserRoleName returns an empty string when no lookup entry matches the role ID, so
            // roleName is never null here.
            userModel.setRoleName(getUserRoleName(user.getRole()));
        } catch (SQLException se) {
            log.error(null, se);
            throw se;
        } catch (Exception e) {
            log.error(null, e);
            throw e;
        }

        return userModel;
    }

    /**
     * Loads one user by login, including four numeric settings. The login is first turned into an
     * ID by getUserID, which returns -1 when the login is unknown; no USER row then matches, and a
     * User with only its default fields is returned instead of null.
     */
    public User getUser(String userName) throws SQLException, Exception {
        Connection con = null;
        Statement stmnt = null;
        ResultSet rs = null;

        // The user is returned only if a ROLES_FOR_USER row links its LOGIN to a ROLE by NAME;
        // insertUser writes that row before it calls this method for the same reason.
        String queryString = "SELECT u.ID, u.LOGIN, u.PASSWORD, u.NAME, u.EMAIL_ADDRESS, u.PHONE_NUMBER, u.CAN_LOGIN, u.STATUS,"
                + "r.ID, rfu.role_name FROM USER u, ROLE r, ROLES_FOR_USER rfu WHERE u.ID ="+getUserID(userName) + " AND u.LOGIN = rfu.LOGIN"
                + " AND r.NAME = rfu.ROLE_NAME";
        
       

        User user = new User();
        try {


            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.createStatement();
            rs = stmnt.executeQuery(queryString);
            if (rs.next()) {
                user.setUserId(rs.getInt(1));
                user.setLoginName(rs.getString(2));
                user.setUserPw(rs.getString(3));
                user.setUserPwAgain(user.getUserPw());
                user.setUserName(rs.getString(4));
                user.setEmailAddress(rs.getString(5));
                user.setPhoneNumber(rs.getString(6));
                user.setCanLogin(rs.getInt(7));
                user.setStatus(rs.getString(8));
                user.setRole(rs.getString(9));
                // Setting IDs map to fields here as 1 refresh time, 3 rows per page, 4 rows per
                // log page and 2 rows on the export status page. Each call opens another
                // connection while this one is still open.
                user.setRefreshtime(Long.parseLong(getUserSetting(user.getUserId(), 1)));
                user.setRowsPerPage(Long.parseLong(getUserSetting(user.getUserId(), 3)));
                user.setRowsPerLogPage(Long.parseLong(getUserSetting(user.getUserId(), 4)));
                user.setRowsExportStatusPage(Long.parseLong(getUserSetting(user.getUserId(), 2)));


            }

            rs.close();
            stmnt.close();
            con.close();

            con = null;

        } catch (SQLException se) {
            log.error(null, se);
            throw se;
        } catch (Exception e) {
            log.error(null, e);
            throw e;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmnt != null) {
                    stmnt.close();
                }
                if (con != null) {
                    con.close();
                }

                con = null;
            } catch (Exception ex) {
                log.error(null, ex);
            }
        }
        return user;
    }

    /**
     * Lists every user who has a role link, as UserModel objects, sorted when the arguments pass
     * validation. The orderField must be a single word of letters, digits or underscores and is
     * prefixed with u.; sortOrder is added only if it is ASC or DESC in any case. For example,
     * ("NAME", "desc") yields ORDER BY u.NAME desc, while ("NAME", "up") sorts by NAME in the
     * database's default direction. A null argument throws NullPointerException before the try
     * block, so it is not logged.
     */
    public Collection getUsers(String orderField, String sortOrder) throws SQLException, Exception {
        Collection userModelColl = new ArrayList();
        Connection con = null;

        PreparedStatement stmnt = null;
        ResultSet rs = null;

        String queryString = "SELECT u.ID, u.LOGIN, u.PASSWORD, u.NAME, u.EMAIL_ADDRESS, u.PHONE_NUMBER, u.CAN_LOGIN, u.STATUS,"
                + "r.ID, rfu.role_name FROM USER u, ROLE r, ROLES_FOR_USER rfu WHERE u.LOGIN = rfu.LOGIN AND r.NAME = rfu.ROLE_NAME";
        // ORDER BY cannot be bound as a parameter, so only plain column names and ASC/DESC are accepted
        if (orderField.length() > 0 && orderField.matches("\\w+")) {
            queryString += " ORDER BY  u." + orderField;
            if (sortOrder.length() > 0 && sortOrder.matches("(?i)ASC|DESC")) {
                queryString += " " + sortOrder;
            }
        }

        log.debug("queryString : " + queryString);

        try {

            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            // The query has no placeholders, so the PreparedStatement runs the finished string as
            // it is.
            stmnt = con.prepareStatement(queryString);
            rs = stmnt.executeQuery();
            while (rs.next()) {

                UserModel userModel = new UserModel();

                userModel.setUserId(rs.getInt(1));
                userModel.setLoginName(rs.getString(2));
                userModel.setUserPw(rs.getString(3));
                userModel.setUserPwAgain(userModel.getUserPw());
                userModel.setUserName(rs.getString(4));
                userModel.setEmailAddress(rs.getString(5));
                userModel.setPhoneNumber(rs.getString(6));
                userModel.setCanLogin(rs.getInt(7));
                userModel.setStatus(rs.getString(8));
                userModel.setRole(rs.getString(9));
                // Each row triggers a role lookup plus three setting queries, each on its own
                // connection, so the number of queries grows with the number of users.
                userModel.setRoleName(getUserRoleName(userModel.getRole()));
                userModel.setRefreshtime(Long.parseLong(getUserSetting(userModel.getUserId(), 1)));
                userModel.setRowsPerPage(Long.parseLong(getUserSetting(userModel.getUserId(), 3)));
                userModel.setRowsPerLogPage(Long.parseLong(getUserSetting(userModel.getUserId(), 4)));



                log.debug(userModel.toString());
                userModelColl.add(userModel);
            }

            rs.close();
            stmnt.close();
            con.close();

            con = null;

        } catch (SQLException se) {
            log.error(null, se);
            throw se;
        } catch (Exception e) {
            log.error(null, e);
            throw e;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmnt != null) {
                    stmnt.close();
                }
                if (con != null) {
                    con.close();
                }

                con = null;
            } catch (Exception ex) {
                log.error(null, ex);
            }
        }
        return userModelColl;
    }

    /**
     * Lists users ordered by login ascending; the two arguments pass the checks in getUsers.
     */
    public Collection getUsers() throws SQLException, Exception {
        return getUsers("LOGIN", "ASC");
    }

    /**
     * Creates a user in three stages: a role link, the USER row, and the initial settings, then
     * returns the stored User as read back from the database. The role ID carried in the User is
     * first turned into a role name, because ROLES_FOR_USER stores names and getUser joins ROLE by
     * NAME. If the ID matches no role, role stays null and is inserted as null. The statements run
     * on one connection without an explicit transaction, so a failure partway through leaves the
     * earlier rows in place.
     */
    public User insertUser(final User user) throws SQLException, Exception {
        User newUser = null;
        Connection con = null;
        String role = null;
        String userRole = null;
        PreparedStatement stmnt = null;
        ResultSet rs = null;

        try {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            String queryString = "SELECT NAME FROM ROLE WHERE ID = ?";
            stmnt = con.prepareStatement(queryString);
            stmnt.setString(1, user.getRole());
            rs = stmnt.executeQuery();
            if (rs.next()) {
                role = rs.getString("NAME");
            }
            if (userRole != null) {
                String insertString = "INSERT INTO ROLES_FOR_USER VALUES(?,?)";
                stmnt.close();
                stmnt = con.prepareStatement(insertString);
                stmnt.setString(1, user.getLoginName());
                stmnt.setString(2, userRole);
                stmnt.executeUpdate();
            }
            // The role link is written before the USER row; getUser below needs this link for its
            // join to return the new user.
            String insertString = "INSERT INTO ROLES_FOR_USER VALUES(?,?)";
            stmnt.close();
            stmnt = con.prepareStatement(insertString);
            stmnt.setString(1, user.getLoginName());
            stmnt.setString(2, role);
            stmnt.executeUpdate();
            // insert into table "USER"
            insertString = "INSERT INTO USER(LOGIN, PASSWORD, NAME, EMAIL_ADDRESS, PHONE_NUMBER, CAN_LOGIN, STATUS)"
                    + " VALUES (?,PASSWORD(?),?,?,?,?,?)";

            stmnt.close();
            stmnt = con.prepareStatement(insertString);

            stmnt.setString(1, user.getLoginName());

            // The password is passed through the database's PASSWORD() function, so the plain text
            // is stored only as the function's result.
            stmnt.setString(2, user.getUserPw());
            stmnt.setString(3, user.getUserName());
            stmnt.setString(4, user.getEmailAddress());
            stmnt.setString(5, user.getPhoneNumber());
            stmnt.setInt(6, user.getCanLogin());
            stmnt.setString(7, user.getStatus());

            stmnt.executeUpdate();


            // Reading the user back is how the generated ID is obtained; it has to happen after
            // the USER insert, and the settings below need that ID.
            newUser = getUser(user.getLoginName());

            // Only settings 1, 3 and 4 are written; setting 2 has no row for the new user, so
            // getUser later reads its value from the USER_SETTING default.
            insertUserSetting(newUser.getUserId(), 1, Long.toString(user.getRefreshtime()));
            insertUserSetting(newUser.getUserId(), 3, Long.toString(user.getRowsPerPage()));
            insertUserSetting(newUser.getUserId(), 4, Long.toString(user.getRowsPerLogPage()));

            rs.close();
            stmnt.close();
            con.close();

            con = null;

        } catch (SQLException se) {
            log.error(null, se);
            throw se;
        } catch (Exception e) {
            log.error(null, e);
            throw e;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmnt != null) {
                    stmnt.close();
                }
                if (con != null) {
                    con.close();
                }

                con = null;
            } catch (Exception ex) {
                log.error(null, ex);
            }
        }
        return newUser;
    }

    /**
     * Updates name, contact data, CAN_LOGIN and STATUS, and rewrites settings 1, 3 and 4; it does
     * not change the login, password or role. The settings are replaced before the USER update
     * runs, so they change even when no USER row matches the ID.
     */
    public boolean updateUser(final User user) throws SQLException, Exception {

        Connection con = null;
        PreparedStatement stmnt = null;
        ResultSet rs = null;

        String queryString = "UPDATE USER SET NAME = ?, EMAIL_ADDRESS = ?, PHONE_NUMBER = ?, CAN_LOGIN = ?, STATUS = ?"
                + " WHERE ID = ?";

        try {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");

            stmnt = con.prepareStatement(queryString);


            stmnt.setString(1, user.getUserName());
            stmnt.setString(2, user.getEmailAddress());
            stmnt.setString(3, user.getPhoneNumber());
            stmnt.setInt(4, user.getCanLogin());
            stmnt.setString(5, user.getStatus());

            stmnt.setInt(6, user.getUserId());
            updateUserSetting(user.getUserId(), 1, Long.toString(user.getRefreshtime()));
            updateUserSetting(user.getUserId(), 3, Long.toString(user.getRowsPerPage()));
            updateUserSetting(user.getUserId(), 4, Long.toString(user.getRowsPerLogPage()));




            // One updated row means success; more than one is logged as a warning but still counts
            // as success; zero means no user with that ID, and false is returned.
            int updatecount = stmnt.executeUpdate();

            if (updatecount == 1) {
                return true;
            } else if (updatecount > 1) {
                log.warn(updatecount + " Users were updated instead of 1, duplicate user exit in USER table with userid " + user.getUserId());
                return true;
            } else {
                log.error("User not updated, user does not exit in USER table with userid " + user.getUserId());
                return false;
            }

        } catch (SQLException se) {
            // Exceptions are logged and reported as false instead of being rethrown, so callers
            // see a failure only through the return value.
            log.error(null, se);
            return false;
        } catch (Exception e) {
            log.error(null, e);
            return false;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmnt != null) {
                    stmnt.close();
                }
                if (con != null) {
                    con.close();
                }

                con = null;
            } catch (Exception ex) {
                log.error(null, ex);
            }
        }

    }

    /**
     * Sets a new password through PASSWORD(), keyed by user ID. It uses the same outcomes as
     * updateUser: true for one or more updated rows, false for none or for any exception.
     */
    public boolean updateUserPassword(final User user) throws SQLException, Exception {

        Connection con = null;
        PreparedStatement stmnt = null;
        ResultSet rs = null;

        String queryString = "UPDATE USER SET PASSWORD = PASSWORD(?)"
                + " WHERE ID = ?";

        try {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");

            stmnt = con.prepareStatement(queryString);


            stmnt.setString(1, user.getUserPw());

            stmnt.setInt(2, user.getUserId());

            int updatecount = stmnt.executeUpdate();

            if (updatecount == 1) {
                return true;
            } else if (updatecount > 1) {
                log.warn(updatecount + " User-Password were updated instead of 1, duplicate user exit in USER table with userid " + user.getUserId());
                return true;
            } else {
                log.error("User-Password not updated, User does not exit in USER table with userid " + user.getUserId());
                return false;
            }

        } catch (SQLException se) {
            log.error(null, se);
            return false;
        } catch (Exception e) {
            log.error(null, e);
            return false;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmnt != null) {
                    stmnt.close();
                }
                if (con != null) {
                    con.close();
                }

                con = null;
            } catch (Exception ex) {
                log.error(null, ex);
            }
        }

    }

    /**
     * Changes only the STATUS column of the user with the given ID, with the same true and false
     * outcomes as updateUser.
     */
    public boolean updateStatus(final User user) throws SQLException, Exception {

        Connection con = null;
        PreparedStatement stmnt = null;
        ResultSet rs = null;

        String queryString = "UPDATE USER SET STATUS = ?"
                + " WHERE ID = ?";

        try {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");

            stmnt = con.prepareStatement(queryString);


            stmnt.setString(1, user.getStatus());

            stmnt.setInt(2, user.getUserId());

            int updatecount = stmnt.executeUpdate();

            if (updatecount == 1) {
                return true;
            } else if (updatecount > 1) {
                log.warn(updatecount + " User-Status were updated instead of 1, duplicate user exit in USER table with userid " + user.getUserId());
                return true;
            } else {
                log.error("User-Status not updated, User does not exit in USER table with userid " + user.getUserId());
                return false;
            }

        } catch (SQLException se) {
            log.error(null, se);
            return false;
        } catch (Exception e) {
            log.error(null, e);
            return false;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmnt != null) {
                    stmnt.close();
                }
                if (con != null) {
                    con.close();
                }

                con = null;
            } catch (Exception ex) {
                log.error(null, ex);
            }
        }

    }

    /**
     * Removes a user by login in dependent order: the role link, then every setting row, then the
     * USER row. getUserID is called twice, and both calls run before the USER row is deleted, so
     * both still find the ID. The method returns true whenever no exception occurs, even if the
     * login matched nothing; exceptions are logged and turned into false.
     */
    public boolean deleteUser(String userName) throws SQLException, Exception {
        Connection con = null;
        PreparedStatement stmnt = null;
        ResultSet rs = null;
        try {

            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");

            String deleteString = "DELETE FROM ROLES_FOR_USER WHERE LOGIN=?";
            
            stmnt = con.prepareStatement(deleteString);
            stmnt.setString(1, userName);
            stmnt.executeUpdate();
            // The -1 setting ID makes deleteUserSetting remove all settings of this user.
            deleteUserSetting(getUserID(userName), -1);

            deleteString = "DELETE FROM USER"
                    + " WHERE ID = " + getUserID(userName);

            stmnt.close();
            stmnt = con.prepareStatement(deleteString);

            stmnt.executeUpdate();

        } catch (SQLException se) {
            log.error(null, se);
            return false;
        } catch (Exception e) {
            log.error(null, e);
            return false;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmnt != null) {
                    stmnt.close();
                }
                if (con != null) {
                    con.close();
                }

                con = null;
            } catch (Exception ex) {
                log.error(null, ex);
            }
        }
        return true;
    }

    /**
     * Returns the role lookup from SettingsManager, or an empty list if it throws, so callers can
     * always iterate the result.
     */
    public Collection getUserRoles() {
        Collection usersColl = new ArrayList();
        try {
            SettingsManager settingsManager = SettingsManager.getInstance();
            usersColl = settingsManager.getLookup("ID", "NAME", "ROLE");
        } catch (Exception e) {
            log.error(null, e);
        }
        return usersColl;
    }

    /**
     * Scans the role lookup for an entry whose value equals roleValue, ignoring case, and returns
     * that entry's name. If several entries match, the last one wins; if none matches or the
     * lookup fails, the result is an empty string.
     */
    public String getUserRoleName(String roleValue) {
        String roleName = "";
        try {
            Collection usersColl = getUserRoles();
            Iterator itr = usersColl.iterator();
            while (itr.hasNext()) {
                SettingsValues settingsValues = (SettingsValues) itr.next();
                // equalsIgnoreCase returns false for a null argument, so a null roleValue matches
                // nothing and yields an empty string.
                if (settingsValues.getVariableValue().equalsIgnoreCase(roleValue)) {
                    roleName = settingsValues.getVariableName();
                }
            }
        } catch (Exception e) {
            log.error(null, e);
        }
        return roleName;
    }

    /**
     * The mirror image of getUserRoleName: it matches on the entry name and returns the value, and
     * the last match wins.
     */
    public String getUserRoleValue(String roleName) {
        String roleValue = "";
        try {
            Collection usersColl = getUserRoles();
            Iterator itr = usersColl.iterator();
            while (itr.hasNext()) {
                SettingsValues settingsValues = (SettingsValues) itr.next();
                if (settingsValues.getVariableName().equalsIgnoreCase(roleName)) {
                    roleValue = settingsValues.getVariableValue();
                }
            }
        } catch (Exception e) {
            log.error(null, e);
        }
        return roleValue;
    }
    
    /**
     * Returns the ID for a login, or -1 if no USER row has it; getUser and deleteUser pass this
     * result straight into their queries.
     */
    public int getUserID(String username) throws SQLException,Exception{
        int userid = -1;
        Connection con = null;
        PreparedStatement stmnt = null;
        ResultSet rs = null;
        String queryString = "SELECT ID FROM USER WHERE LOGIN = ?";
        
        
        try {
            con = DBUtils.getJndiDBCon("java:comp/env/jdbc/catcherng");
            stmnt = con.prepareStatement(queryString);
            stmnt.setString(1,username);
            rs = stmnt.executeQuery();
            // Only the first row is read; if LOGIN is not unique, any further matches are ignored.
            if(rs.next()){
                userid = rs.getInt("ID");
            }
        } catch (SQLException se) {
            log.error(null, se);
            throw se;
        } catch (Exception e) {
            log.error(null, e);
            throw e;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmnt != null) {
                    stmnt.close();
                }
                if (con != null) {
                    con.close();
                }
                
                con = null;
            } catch (Exception ex) {
                log.error(null, ex);
            }
            
        }
        return userid;
        
    }
}
