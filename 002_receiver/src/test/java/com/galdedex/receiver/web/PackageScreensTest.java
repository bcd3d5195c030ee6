/*
 * Exercises the package screens reached from storage status. Each test inserts its own PACKAGE
 * rows, and PACKAGE_TRACK rows where needed, then checks the HTML and the rows the screens write.
 * Ids are 32 hex digits built from the run's time and padded with 'B', and the @After hook deletes
 * everything stored under them. The static helpers pkg, drop and sel are also called by
 * ExportScreensTest, so any change to their parameters or tables affects both classes.
 */
package com.galdedex.receiver.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The package screens reached from storage status: metadata, manual export, delete, history with tracking and its
 * detail screens, associated packages. Each test puts its own PACKAGE rows into catcherng.
 */
public class PackageScreensTest extends WebTestBase {

    private final String run = Long.toHexString(System.nanoTime()).toUpperCase();
    /**
     * Pads run plus a digit to 32 hex characters with leading 'B's; for example, run 3F gives 29
     * 'B's followed by 3F1.
     */
    private final String id1 = String.format("%32s", run + "1").replace(' ', 'B');
    private final String id2 = String.format("%32s", run + "2").replace(' ', 'B');
    private final String name = "wt" + run;

    /** A PACKAGE row: hex id, name suffix, VOD flag, status, PACKAGE_ASSOCIATED and its directory. */
    static void pkg(String id, String name, int vod, int status, int assoc, String path) throws Exception {
        // ASSET_PROVIDER_ID is built as "A" + name + "::P", which the associated-packages screen
        // shows as asset id A+name and provider P. VERSION is fixed at 1, SIZE at 10, PRODUCT at T
        // and VERSION_MAJOR.VERSION_MINOR at 1.0.
        sql("INSERT INTO PACKAGE (ID,VERSION,NAME,IS_VOD,SIZE,PATH,ASSET_PROVIDER_ID,PRODUCT,PACKAGE_ASSOCIATED,RECEIVE_TIME,STATUS,"
            + "VERSION_MAJOR,VERSION_MINOR) VALUES (UNHEX(?),1,?,?,10,?,?,'T',?,NOW(),?,1,0)", id, name, vod, path, "A" + name + "::P", assoc, status);
    }

    /**
     * For each id, rows in the three dependent tables are deleted before the PACKAGE row.
     */
    static void drop(String... ids) throws Exception {
        for (String id : ids) {
            for (String table : new String[] {"PACKAGE_TRACK", "EXPORT_QUEUE", "EXPORT_QUEUE_HISTORY"}) {
                sql("DELETE FROM " + table + " WHERE PACKAGE_ID = UNHEX(?)", id);
            }
            sql("DELETE FROM PACKAGE WHERE ID = UNHEX(?)", id);
        }
    }

    /**
     * Builds the checkbox name the package screens read, always for version 1; for example, id X
     * gives PACKAGE-ID_XPACKAGE-VERSION_1.
     */
    static String sel(String id) {
        return "PACKAGE-ID_" + id + "PACKAGE-VERSION_1";
    }

    @After
    public void dropRows() throws Exception {
        drop(id1, id2);
    }

    @Test
    public void storageStatusSearchesByNameAndHidesIncoming() throws Exception {
        // A status-5 package and a status-3 package. The name* search must find both, and hiding
        // incoming packages must then drop the status-3 one.
        pkg(id1, name + "a", 0, 5, 0, "/nonexistent");
        pkg(id2, name + "b", 0, 3, 0, "/nonexistent");
        Page page = post("/storagestatus.do", "actionField", "search", "searchField", "packageName", "valueField", name + "*",
            "status", "-1", "startDate", "", "endDate", "");
        assertTrue(page.body, page.body.contains("<td>" + name + "a</td>") && page.body.contains("<td>" + name + "b</td>"));
        page = get("/storagestatus.do?actionField=hideIncomingPackages");
        assertTrue(page.body, page.body.contains("<td>" + name + "a</td>") && !page.body.contains("<td>" + name + "b</td>"));
    }

    @Test
    public void metadataListsFilesAndStreamsXmlUnlessLoading() throws Exception {
        String packages = query("SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE NAME = 'PACKAGE_DIRECTORY'");
        // The XML is placed in a temp folder inside PACKAGE_DIRECTORY; the file outside that
        // directory, used below, is the contrast.
        File dir = Files.createTempDirectory(new File(packages).toPath(), "wt").toFile();
        File xml = new File(dir, "ADI.XML");
        Files.writeString(xml.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ADI n=\"" + name + "\"/>");
        // Links carry the path URL-encoded, so the expected href is built with the same encoding.
        String x = URLEncoder.encode(xml.getPath(), StandardCharsets.UTF_8);
        // an XML file outside the package directory, in a folder that is no package's PATH
        File other = Files.createTempFile("wt", ".xml").toFile();
        Files.writeString(other.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OTHER/>");
        pkg(id1, name, 0, 5, 0, dir.getPath());
        try {
            Page page = get("/metadata.do?task=showpage&packageId=" + id1 + "&packageName=" + name + "&packagePath="
                + URLEncoder.encode(dir.getPath(), StandardCharsets.UTF_8));
            assertTrue(page.body, page.body.contains("xml=" + x + "\">ADI.XML</a>"));
            assertTrue(get("/metadata.do?task=showxml&status=On+Disk&xml=" + x).body.contains("<ADI n=\"" + name + "\"/>"));
            // With status Importing, the XML is not streamed and a loading message appears
            // instead.
            assertTrue(get("/metadata.do?task=showxml&status=Importing&xml=" + x).body.contains("The package is still loading."));
            // A folder that is no package's PATH must not have its files listed, and its XML must
            // be refused as not found.
            page = get("/metadata.do?task=showpage&packageId=" + id1 + "&packageName=" + name + "&packagePath="
                + URLEncoder.encode(other.getParent(), StandardCharsets.UTF_8));
            assertTrue(page.body, !page.body.contains(other.getName()));
            page = get("/metadata.do?task=showxml&status=On+Disk&xml=" + URLEncoder.encode(other.getPath(), StandardCharsets.UTF_8));
            assertTrue(page.body, page.body.contains("The file was not found.") && !page.body.contains("<OTHER/>"));
        } finally {
            xml.delete();
            dir.delete();
            other.delete();
        }
    }

    @Test
    public void manualExportQueuesEachPackageForItsLocation() throws Exception {
        pkg(id1, name + "v", 1, 5, 0, "/nonexistent");
        pkg(id2, name + "n", 0, 5, 0, "/nonexistent");
        // Posting only the selections shows the location picker, with separate VOD and non-VOD
        // fields.
        Page page = post("/manualexport.do", sel(id1), "on", sel(id2), "on");
        assertTrue(page.body, page.body.contains("name=\"vodExportLocation\"") && page.body.contains("name=\"nonVodExportLocation\""));
        // id1 is VOD and id2 is non-VOD, so they must be queued for locations 1 and 4
        // respectively.
        post("/manualexport.do", "actionField", "update", "vodExportLocation", "1", "nonVodExportLocation", "4", sel(id1), "on", sel(id2), "on");
        assertEquals("1", query("SELECT EXPORT_ID FROM EXPORT_QUEUE WHERE PACKAGE_ID = UNHEX(?)", id1));
        assertEquals("4", query("SELECT EXPORT_ID FROM EXPORT_QUEUE WHERE PACKAGE_ID = UNHEX(?)", id2));
        // A post with no selection field gets the no-selection message; "x" is only a filler
        // parameter.
        assertTrue(post("/manualexport.do", "x", "1").body.contains("No package is selected"));
    }

    @Test
    public void deleteConfirmsThenMarksOnlyDeleteSafePackages() throws Exception {
        pkg(id1, name + "a", 0, 5, 0, "/nonexistent");
        pkg(id2, name + "b", 0, 3, 0, "/nonexistent");
        // The confirmation page must list the status-5 package before the "cannot be deleted" note
        // and the status-3 package after it.
        Page page = post("/deletepackage.do", sel(id1), "on", sel(id2), "on");
        assertTrue(page.body, page.body.indexOf(name + "a") < page.body.indexOf("cannot be deleted")
            && page.body.indexOf("cannot be deleted") < page.body.indexOf(name + "b"));
        // Only id1 is confirmed. It gets status 12 and a delete track row (ACTION 3, TYPE 4) with
        // the screen's fixed reason text, while id2 keeps status 3.
        post("/deletepackage.do", "actionField", "update", sel(id1), "on");
        assertEquals("12", query("SELECT STATUS FROM PACKAGE WHERE ID = UNHEX(?)", id1));
        assertEquals("MANUALY DELELTED FROM CATCHER UI", query("SELECT REASON FROM PACKAGE_TRACK WHERE PACKAGE_ID = UNHEX(?) AND ACTION = 3 AND TYPE = 4", id1));
        assertEquals("3", query("SELECT STATUS FROM PACKAGE WHERE ID = UNHEX(?)", id2));
    }

    @Test
    public void historyTrackingAndItsImportExportDeleteDetails() throws Exception {
        pkg(id1, name, 1, 8, 0, "/nonexistent");
        // One finished track row for each of actions 1 to 3, each with EXPORT_ID 2, RESULT 1 and a
        // reason unique to the run that the detail screens are checked for.
        for (int action = 1; action <= 3; action++) {
            sql("INSERT INTO PACKAGE_TRACK (PACKAGE_ID,PACKAGE_VERSION,ACTION,TYPE,START_TIME,END_TIME,RESULT,REASON,EXPORT_ID) "
                + "VALUES (UNHEX(?),1,?,0,NOW(),NOW(),1,?,2)", id1, action, "reason" + action + run);
        }
        assertTrue(post("/packagehistory.do", "actionField", "search", "searchField", "packageName", "valueField", name,
            "startDate", "", "endDate", "").body.contains("<td>" + name + "</td>"));
        // The export action produces tab-separated text; the status-8 package must show as
        // Exported, after product T and UnEncrypted and before size 10.
        assertTrue(get("/packagehistory.do?actionField=export").body.contains(name + "\tT\tUnEncrypted\tExported\t10\t"));
        String ids = "packageID=" + id1 + "&packageVersion=1";
        Page page = get("/packagetracking.do?" + ids);
        assertTrue(page.body, page.body.contains("reason1" + run) && page.body.contains("packagehistorytrackingexportdetails.do?"));
        assertTrue(get("/packagehistorytrackingimportdetails.do?" + ids).body.contains("<td>" + name + "</td><td>10</td>"));
        assertTrue(get("/packagehistorytrackingexportdetails.do?" + ids).body.contains("reason2" + run));
        // The delete details screen is addressed by the PACKAGE_TRACK ID of the ACTION 3 row, not
        // by package id.
        String deleteId = query("SELECT ID FROM PACKAGE_TRACK WHERE PACKAGE_ID = UNHEX(?) AND ACTION = 3", id1);
        assertTrue(get("/packagehistorytrackingdeletedetails.do?actionID=" + deleteId).body.contains("reason3" + run));
    }

    @Test
    public void associatedPackagesShareAssetAndProvider() throws Exception {
        pkg(id1, name, 1, 5, 1, "/nonexistent");
        // A second package with the same ASSET_PROVIDER_ID string and PACKAGE_ASSOCIATED 1 must
        // appear as associated with id1.
        sql("INSERT INTO PACKAGE (ID,VERSION,NAME,IS_VOD,ASSET_PROVIDER_ID,PACKAGE_ASSOCIATED,RECEIVE_TIME,STATUS) "
            + "VALUES (UNHEX(?),1,?,1,?,1,NOW(),5)", id2, name + "old", "A" + name + "::P");
        Page page = get("/packagesassociated.do?packageId=" + id1 + "&packageVersion=1&packageName=" + name);
        assertTrue(page.body, page.body.contains("Asset ID A" + name + ", provider ID P") && page.body.contains("<td>" + name + "old</td>"));
    }
}
