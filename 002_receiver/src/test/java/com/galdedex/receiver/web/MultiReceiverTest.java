/*
 * Tests the multi-receiver screens with this receiver registered as its own managed receiver at
 * 127.0.0.1. Before each test, managedPackage registers that receiver if MC_AGENT has no row for
 * it. It also writes a package folder with an ADI.XML and a movie file and inserts matching
 * PACKAGE and ASSET_INFO rows under a fixed id. cleanUp undoes all of this, unregistering the
 * receiver only when this run added it. Requests address a package as IP~name|version.
 */
package com.galdedex.receiver.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The multi-receiver screens with this receiver managing itself (https://127.0.0.1/receiver/MCAgent), on a package
 * of its own whose name needs URL-encoding between the receivers; and the package URL query servlet.
 */
public class MultiReceiverTest extends WebTestBase {

    private static final String IP = "127.0.0.1";
    private static final String ID = "AB0000000000000000000000000000F1";
    /**
     * The '&' in the name means it must be URL-encoded when passed between receivers; the time
     * suffix keeps it unique.
     */
    private final String name = "mr test&" + System.currentTimeMillis();
    /**
     * True only when managedPackage registered the receiver, so cleanUp removes only a
     * registration this run made.
     */
    private boolean added;
    private File dir;

    @Before
    public void managedPackage() throws Exception {
        if (query("SELECT CATCHER_IP FROM MC_AGENT WHERE CATCHER_IP = ?", IP) == null) {
            Page page = post("/addreceiver.do", "actionField", "create", "ipAddress", IP, "login", "admin", "password", "admin");
            assertTrue(page.toString(), page.url.contains("mcconfiguration.do") && page.body.contains(">" + IP + "<"));
            added = true;
        }
        dir = Files.createTempDirectory("mrtest").toFile();
        Files.writeString(new File(dir, "ADI.XML").toPath(), "<ADI><Metadata><AMS Asset_ID=\"MRTEST0000000001\"/></Metadata></ADI>");
        Files.writeString(new File(dir, "movie.mpg").toPath(), "data");
        // Status 5 and IS_VOD 1, with PATH set to the temp folder that holds the two files.
        sql("INSERT INTO PACKAGE (ID, VERSION, NAME, PATH, STATUS, SIZE, PRODUCT, IS_VOD, RECEIVE_TIME) "
                + "VALUES (UNHEX(?), 1, ?, ?, 5, 100, 'MOD', 1, NOW())", ID, name, dir.getPath());
        sql("INSERT INTO ASSET_INFO (PACKAGE_ID, PACKAGE_VERSION, PROVIDER_ID, ASSET_ID, VERSION_MAJOR, VERSION_MINOR, ASSET_TYPE) "
                + "VALUES (UNHEX(?), 1, 'mrtest.org', 'MRTEST0000000001', 1, 0, 'package')", ID);
    }

    @After
    public void cleanUp() throws Exception {
        // Rows in tables keyed by PACKAGE_ID are removed before the PACKAGE row itself.
        for (String table : new String[] {"EXPORT_QUEUE", "EXPORT_QUEUE_HISTORY", "PACKAGE_TRACK", "ASSET_INFO"}) {
            sql("DELETE FROM " + table + " WHERE PACKAGE_ID = UNHEX(?)", ID);
        }
        sql("DELETE FROM PACKAGE WHERE ID = UNHEX(?)", ID);
        new File(dir, "ADI.XML").delete();
        new File(dir, "movie.mpg").delete();
        dir.delete();
        if (added) {
            post("/mcconfiguration.do", "actionField", "delete", "ipAddress", IP);
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Page page = post("/addreceiver.do", "actionField", "verify", "ipAddress", IP, "login", "admin", "password", "wrong");
        assertTrue(page.body, page.body.contains("The receiver refused the login and password."));
    }

    @Test
    public void summaryShowsCapacityAndStatusAndIsTheStartWithMultiReceiverOn() throws Exception {
        Page page = get("/mcsummary.do");
        // The receiver's summary row must hold two numbers, then two non-empty text cells, then
        // OK, in that order.
        assertTrue(page.body, page.body.matches("(?s).*<td>" + IP + "</td><td>\\d+</td><td>\\d+</td><td>[^<]+</td><td>[^<]+</td><td>OK</td>.*"));
        String old = query("SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE NAME = 'MULTICATCHER'");
        // Sets MULTICATCHER to ON for this check and restores the old value in finally.
        sql("UPDATE SYSTEM_SETTING SET SETTING_VALUE = 'ON' WHERE NAME = 'MULTICATCHER'");
        try {
            login("admin", "admin");
            // With the setting ON, a login post carrying multicatcher=on must land on the summary
            // screen.
            assertTrue(post("/login.do", "j_username", "admin", "multicatcher", "on").url.contains("/mcsummary.do"));
        } finally {
            sql("UPDATE SYSTEM_SETTING SET SETTING_VALUE = ? WHERE NAME = 'MULTICATCHER'", old);
        }
    }

    @Test
    public void detailListsThePackages() throws Exception {
        Page page = get("/mcdetail.do?selectedCatcher=" + IP);
        // The detail page lists the package as IP~name|1, with the '&' escaped as &amp; in the
        // HTML.
        assertTrue(page.body, page.body.contains(IP + "~" + name.replace("&", "&amp;") + "|1"));
    }

    @Test
    public void exportQueuesThePackageOnceOnly() throws Exception {
        // Export from the detail screen queues the package for export id 1; a repeat request must
        // be refused as already in the queue.
        post("/mcdetail.do", "optionSelected", "Export", "selectedPackages", IP + "~" + name + "|1");
        assertEquals("1", query("SELECT EXPORT_ID FROM EXPORT_QUEUE WHERE PACKAGE_ID = UNHEX(?)", ID));
        Page again = post("/mcdetail.do", "optionSelected", "Export", "selectedPackages", IP + "~" + name + "|1");
        assertTrue(again.body, again.body.contains(name + " is already In Queue"));
    }

    @Test
    public void deleteMarksThePackageDeleted() throws Exception {
        post("/mcdetail.do", "optionSelected", "Delete", "selectedPackages", IP + "~" + name + "|1");
        // Delete sets status 12, the same status the local delete screen writes.
        assertEquals("12", query("SELECT STATUS FROM PACKAGE WHERE ID = UNHEX(?)", ID));
    }

    @Test
    public void metadataAndContentComeFromThePackage() throws Exception {
        // Meta reads the package's ADI.XML and must show its Asset_ID.
        Page meta = post("/mcdetail.do", "optionSelected", "Meta", "catcherVersion", "Classic", "package", IP + "~" + name, "status", "On Disk");
        assertTrue(meta.body, meta.body.contains("Asset_ID=\"MRTEST0000000001\""));
        // the view shows the copies that the detail screen writes to Tomcat's temp folder, not the package's own file
        Page direct = get("/multicatchermetadataview.do?task=showxml&status=On+Disk&xml=" + dir.getPath() + "/ADI.XML");
        assertTrue(direct.body, direct.body.contains("The file was not found.") && !direct.body.contains("MRTEST0000000001"));
        // List shows the names of the files in the package folder.
        Page content = post("/mcdetail.do", "optionSelected", "List", "Id", ID, "pkgVersion", "1", "package", IP + "~" + name, "status", "On Disk");
        assertTrue(content.body, content.body.contains("<td>ADI.XML</td>") && content.body.contains("<td>movie.mpg</td>"));
    }

    @Test
    public void packageUrlQueryFindsKnownPackagesOnly() throws Exception {
        Page known = get("/PackageURLQuery?asset_id=MRTEST0000000001&provider_id=mrtest.org&version_major=1&version_minor=0");
        assertTrue(known.body, known.body.contains("@127.0.0.1:21" + dir.getPath() + "/</VALUES>"));
        Page unknown = get("/PackageURLQuery?asset_id=NOSUCHASSET&provider_id=mrtest.org&version_major=1&version_minor=0");
        // An unknown asset must return error code 21.
        assertTrue(unknown.body, unknown.body.contains("<ERROR-CODE>21</ERROR-CODE>"));
    }
}
