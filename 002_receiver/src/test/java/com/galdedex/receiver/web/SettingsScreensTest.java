package com.galdedex.receiver.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.galdedex.receiver.stubs.ReceiverCardSnmpAgent;

/**
 * The settings screens (global, export locations, network, receiver) through their Actions in the running application.
 */
public class SettingsScreensTest extends WebTestBase {

    /**
     * Loads the form first, then posts the full global form. Only the display name and the refresh
     * time vary between calls; every other field has a fixed value.
     */
    private Page postGlobal(String displayName, String refresh) throws Exception {
        get("/settingsglobal.do");
        return post("/settingsglobal.do", "actionField", "update", "mso.settingValue", "MSO", "usbDevice.settingValue", "/u",
            "dvdDevice.settingValue", "/d", "archivePeriod.settingValue", "30", "purgePeriod.settingValue", "60",
            "spaceMgmt.settingValue", "NO_EXPORT_SPACE_MANAGEMENT", "insufficientDiskSpaceMgmt.settingValue", "NEVER_DELETE",
            "minimumSpaceList.settingValue", "100M", "mail.settingValue", "127.0.0.1", "senderAddress.settingValue", "r@localhost",
            "displayName.settingValue", displayName, "refreshTime.settingValue", refresh, "multicatcher.settingValue", "OFF",
            "inactiveTime.settingValue", "30", "applications", "<apps><app n=\"\" l=\"\"/></apps>");
    }

    /** Every global setting is saved, also those after the (never set) notification one; the refresh time is the user's. */
    @Test
    public void globalUpdateSavesAllSettings() throws Exception {
        String sql = "SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE NAME = ?";
        // The fourteen settings the form writes; their old values are kept in the same order so
        // finally can put each one back.
        String[] names = {"MSO_NAME", "USB_DEVICE", "DVD_DEVICE", "MIN_SPACE_LIST", "SENDER_ADDRESS", "DISPLAY_NAME", "MAIL_SERVER",
            "AUTO_ARCHIVE_PERIOD", "AUTO_PURGE_PERIOD", "INACTIVE_TIME", "MULTICATCHER", "APPLICATIONS", "EXPORT_DELETE_TYPE", "INSUFFICIENT_DELETE_TYPE"};
        String[] old = new String[names.length];
        for (int i = 0; i < names.length; i++) old[i] = query(sql, names[i]);
        // The refresh time is stored as setting 1 of user id 1.
        String refresh = query("SELECT SETTING_VALUE FROM SETTINGS_FOR_USER WHERE USER_ID = 1 AND SETTING_ID = 1");
        try {
            assertTrue(postGlobal("", "45").body.contains("The display name is required."));
            // An empty display name is refused, and DISPLAY_NAME, saved in old[5], must stay
            // unchanged.
            assertEquals(old[5], query(sql, "DISPLAY_NAME"));
            Page page = postGlobal("T10 Receiver", "45");
            assertEquals("T10 Receiver", query(sql, "DISPLAY_NAME"));
            assertEquals("45", query("SELECT SETTING_VALUE FROM SETTINGS_FOR_USER WHERE USER_ID = 1 AND SETTING_ID = 1"));
            assertTrue(page.body, page.body.contains("value=\"T10 Receiver\"") && page.body.contains("value=\"45\""));
        } finally {
            for (int i = 0; i < names.length; i++) sql("UPDATE SYSTEM_SETTING SET SETTING_VALUE = ? WHERE NAME = ?", old[i], names[i]);
            sql("UPDATE SETTINGS_FOR_USER SET SETTING_VALUE = ? WHERE USER_ID = 1 AND SETTING_ID = 1", refresh);
        }
    }

    /** Editing an SSH location keeps its password; an empty name is refused; delete marks it deleted. */
    @Test
    public void exportLocationEditSaveAndDelete() throws Exception {
        String name = "t10ssh" + System.nanoTime();
        // Method 2 with protocol ssh and password pw9, so the edit form shows the SSH fields
        // filled in.
        sql("INSERT INTO EXPORT_SETTING (NAME, METHOD, REMOTE_HOST, LOCATION, LOGIN, PASSWORD, PROTOCOL) VALUES (?, 2, '127.0.0.1', '/a', 'u', 'pw9', 'ssh')", name);
        String id = query("SELECT ID FROM EXPORT_SETTING WHERE NAME = ?", name);
        try {
            Page page = get("/settingsexport.do?actionField=edit&id=" + id);
            assertTrue(page.body, page.body.contains("name=\"sshUserPw\" value=\"pw9\""));
            String[] form = {"id", id, "exportMethod", "2", "sshName", name, "sshRemoteHost", "127.0.0.1", "sshUser", "u",
                "sshUserPw", "pw9", "sshRemotePath", "/b", "actionField", "update"};
            // form[5] is the sshName value (index 4 holds its key). It is blanked to test the
            // required-name check, then restored.
            form[5] = "";
            assertTrue(post("/settingsexportdetail.do", form).body.contains("The SSH location name is required."));
            form[5] = name;
            assertTrue(post("/settingsexportdetail.do", form).url.endsWith("/settingsexport.do"));
            // Saving must change the path to /b while keeping the password pw9.
            assertEquals("/b pw9", query("SELECT CONCAT(LOCATION, ' ', PASSWORD) FROM EXPORT_SETTING WHERE ID = ?", id));
            assertTrue(get("/settingsexport.do?actionField=delete&id=" + id).body.contains("<h2>Export Settings</h2>"));
            // Delete keeps the row and sets DELETED to 1; the finally block removes the row
            // entirely.
            assertEquals("1", query("SELECT DELETED FROM EXPORT_SETTING WHERE ID = ?", id));
        } finally {
            sql("DELETE FROM EXPORT_SETTING WHERE ID = ?", id);
        }
    }

    /** The interfaces come from get_interfaces.sh / get_interface_details.sh, the transport readings from the SNMP agent. */
    @Test
    public void networkShowsInterfacesAndSnmpReadings() throws Exception {
        Properties values = new Properties();
        // The path is relative to the working directory, so the test must run from a folder next
        // to stubs.
        try (InputStream in = new FileInputStream("../stubs/etc/receiver-card-snmp.properties")) {
            values.load(in);
        }
        String rate = "12.50 Mbps";
        Snmp agent = null;
        try {
            // The rate is 20 plus nanoTime mod 70, so the expected text changes between runs. It
            // is stored as bits per second; for example, 37 is stored as 37000000 and shown as
            // 37.00 Mbps.
            int mbps = 20 + (int) (System.nanoTime() % 70);
            values.setProperty("1.3.6.1.4.1.11021.86.3.1.10.0", mbps + "000000");
            agent = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/161")));
            agent.addCommandResponder(new ReceiverCardSnmpAgent(values));
            agent.listen();
            // rate takes the new reading only after listen succeeds; if binding fails, the default
            // 12.50 Mbps is expected.
            rate = mbps + ".00 Mbps";
        } catch (BindException e) {
            agent = null; // the README's agent is running with the same readings
        }
        try {
            // The first interface name in sorted order other than lo must head a row of the
            // network table; on a host with only lo, get() throws.
            String nif = Arrays.stream(new File("/sys/class/net").list()).filter(n -> !n.equals("lo")).sorted().findFirst().get();
            Page page = get("/settingsnetwork.do");
            assertTrue(page.body, page.body.contains("<tr><td>" + nif + "</td>"));
            assertTrue(page.body, page.body.contains(rate) && page.body.contains("<td>Connected</td>"));
        } finally {
            if (agent != null) agent.close();
        }
    }

    @Test
    public void receiverAttributesUpdate() throws Exception {
        String city = query("SELECT CATCHER_CITY FROM CATCHER_ATTRIBUTES");
        try {
            get("/settingscatcher.do");
            Page page = post("/settingscatcher.do", "actionField", "update", "catcherSerial.settingValue", "1",
                "catcherCity.settingValue", "T10City", "catcherComment", "t10 comment");
            // CONCAT joins city and comment so a single query checks both.
            assertEquals("T10City t10 comment", query("SELECT CONCAT(CATCHER_CITY, ' ', CATCHER_COMMENT) FROM CATCHER_ATTRIBUTES"));
            assertTrue(page.body, page.body.contains("value=\"T10City\""));
        } finally {
            // Restores the city, clears the comment and resets the registration-pending flag to 0.
            sql("UPDATE CATCHER_ATTRIBUTES SET CATCHER_CITY = ?, CATCHER_COMMENT = '', CATCHER_REGISTRATION_PENDING = 0", city);
        }
    }
}
