/*
 * Drives the USB, DVD and tape import screens end to end against the running application and its
 * database. Each device test builds throwaway folders under the directory named by that device's
 * SYSTEM_SETTING row. It then posts the actionField values a user's clicks would send and checks
 * the PACKAGE and IMPORT_FILES rows the import leaves. Cleanup in finally blocks removes rows by
 * package name before deleting the files. Any setting a test changes is read first and written
 * back afterwards.
 */
package com.galdedex.receiver.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * USB, DVD and tape import from the storage status screen: folders under the USB_DEVICE / DVD_DEVICE settings stand in
 * for the mounted devices; the imports leave PACKAGE rows at STATUS 1 (and IMPORT_FILES rows) for the receiver daemon.
 */
public class DeviceImportTest extends WebTestBase {

    /**
     * Creates the folder name inside the directory the setting holds and writes each listed file
     * into it. ADI.XML gets a minimal XML body; every other file gets its own name as content, so
     * no file is empty.
     */
    private static File folder(String setting, String name, String... files) throws Exception {
        File dir = new File(query("SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE NAME = ?", setting), name);
        dir.mkdirs();
        for (String f : files) {
            Files.writeString(new File(dir, f).toPath(), f.equals("ADI.XML") ? "<ADI/>" : f);
        }
        return dir;
    }

    /**
     * The IMPORT_FILES delete finds its package ids through PACKAGE by name, so it has to run
     * before the PACKAGE rows are gone. Only direct children of dir are deleted, which matches the
     * flat folders folder() makes.
     */
    private static void cleanUp(File dir, String... names) throws Exception {
        for (String n : names) {
            sql("DELETE FROM IMPORT_FILES WHERE PACKAGE_ID IN (SELECT ID FROM PACKAGE WHERE NAME = ?)", n);
            sql("DELETE FROM PACKAGE WHERE NAME = ?", n);
        }
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    @Test
    public void usbImportsVodFolderAndBundledFiles() throws Exception {
        // The nanoTime suffix keeps this run's folder and package names apart from leftovers of
        // earlier runs.
        String bundle = "t11bundle" + System.nanoTime();
        File vod = folder("USB_DEVICE", bundle + "vod", "ADI.XML", "movie.mpg");
        File nonVod = folder("USB_DEVICE", bundle + "files", "a.txt", "b.txt");
        // A VOD import names its package after the folder's full path, as the later query by NAME
        // = v shows; checkbox fields are named checkbox_ followed by that path.
        String v = vod.getPath(), n = nonVod.getPath();
        try {
            Page p = post("/storagestatus.do", "actionField", "USBImport");
            assertTrue(p.url, p.url.endsWith("/usbimport.do") && p.body.contains("checkbox_" + v));
            assertTrue(post("/usbimport.do", "actionField", "AddToSelection", "packageType", "vod", "checkbox_" + v, "on").body.contains("<td>" + v + "</td>"));
            // Removing the selection by GET must take the folder out of the selected table again.
            assertTrue(!get("/usbimport.do?remove=REMOVE&packageType=vod&fileName=ADI.XML&dirPath=" + vod.getParent() + "&filePath=" + v).body.contains("<td>" + v + "</td>"));
            // A folder without ADI.XML offered as vod must be refused.
            assertTrue(post("/usbimport.do", "actionField", "AddToSelection", "packageType", "vod", "checkbox_" + n, "on").body.contains("selection is invalid"));
            post("/usbimport.do", "actionField", "AddToSelection", "packageType", "vod", "checkbox_" + v, "on");
            // A successful import redirects to storage status and stores the package with a PATH
            // ending in '/' and STATUS 1.
            assertTrue(post("/usbimport.do", "actionField", "Import", "packageType", "vod", "dirPath", v).url.endsWith("/storagestatus.do"));
            assertEquals("1", query("SELECT STATUS FROM PACKAGE WHERE NAME = ? AND PATH = ? AND IS_VOD = 1", v, v + "/"));

            // Non-VOD mode selects single files. With bundleCheckBox set, both files go into one
            // package named by bundlePackageName, with an empty PATH.
            post("/usbimport.do", "actionField", "SelectionMode", "packageType", "nonvod", "dirPath", n);
            post("/usbimport.do", "actionField", "AddToSelection", "packageType", "nonvod", "dirPath", n, "checkbox_" + n + "/a.txt", "on", "checkbox_" + n + "/b.txt", "on");
            post("/usbimport.do", "actionField", "Import", "packageType", "nonvod", "dirPath", n, "bundleCheckBox", "BUNDLE-NONVOD", "bundlePackageName", bundle);
            assertEquals("1", query("SELECT STATUS FROM PACKAGE WHERE NAME = ? AND PATH = '' AND IS_VOD = 0", bundle));
            // In the LIKE pattern, '_' matches one character, so n + "/_.txt" matches a.txt and
            // b.txt; the count of 2 shows one IMPORT_FILES row per selected file.
            assertEquals("2", query("SELECT COUNT(*) FROM IMPORT_FILES f JOIN PACKAGE p ON p.ID = f.PACKAGE_ID WHERE p.NAME = ? AND f.FILE_PATH LIKE ?", bundle, n + "/_.txt"));
        } finally {
            cleanUp(vod, v);
            cleanUp(nonVod, bundle);
        }
    }

    @Test
    public void dvdImportsVodFolder() throws Exception {
        File vod = folder("DVD_DEVICE", "t11dvd" + System.nanoTime(), "ADI.XML", "movie.mpg");
        String v = vod.getPath();
        try {
            assertTrue(post("/storagestatus.do", "actionField", "DVDImport").body.contains("checkbox_" + v));
            post("/dvdimport.do", "actionField", "AddToSelection", "packageType", "vod", "checkbox_" + v, "on");
            assertTrue(post("/dvdimport.do", "actionField", "Import", "packageType", "vod", "dirPath", v).url.endsWith("/storagestatus.do"));
            assertEquals("1", query("SELECT STATUS FROM PACKAGE WHERE NAME = ? AND IS_VOD = 1", v));
        } finally {
            cleanUp(vod, v);
        }
    }

    @Test
    public void missingUsbDeviceShowsTheDeviceError() throws Exception {
        // Pointing USB_DEVICE at a path with "-missing" appended gives a folder that does not
        // exist, so the screen must report the drive as unavailable.
        String usb = query("SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE NAME = 'USB_DEVICE'");
        sql("UPDATE SYSTEM_SETTING SET SETTING_VALUE = ? WHERE NAME = 'USB_DEVICE'", usb + "-missing");
        try {
            assertTrue(post("/storagestatus.do", "actionField", "USBImport").body.contains("The USB drive is not available."));
        } finally {
            sql("UPDATE SYSTEM_SETTING SET SETTING_VALUE = ? WHERE NAME = 'USB_DEVICE'", usb);
        }
    }

    @Test
    public void tapeImportSchedulesOneDeviceImport() throws Exception {
        // Counts queued tape imports with STATUS 0 or 1, which are stored with IMPORT_TYPE
        // USB_IMPORT.
        String pending = "SELECT COUNT(*) FROM DEVICE_IMPORT_SCHEDULE WHERE STATUS IN (0, 1) AND IMPORT_TYPE = 'USB_IMPORT'";
        // had records whether such a schedule existed before the test; both the first expected
        // message and the cleanup depend on it.
        boolean had = !"0".equals(query(pending));
        try {
            assertTrue(get("/tapeimport.do").body.contains(had ? "already scheduled" : "import is scheduled"));
            // A second request must not add another row, so the count stays at 1.
            assertTrue(get("/tapeimport.do").body.contains("already scheduled"));
            assertEquals("1", query(pending));
        } finally {
            // Only a schedule this test created is removed; one that existed before is left in
            // place.
            if (!had) {
                sql("DELETE FROM DEVICE_IMPORT_SCHEDULE WHERE STATUS = 0 AND IMPORT_TYPE = 'USB_IMPORT'");
            }
        }
    }
}
