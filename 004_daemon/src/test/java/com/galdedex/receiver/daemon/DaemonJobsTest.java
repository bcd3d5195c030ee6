/*
 * Drives the receiver daemon's import, export, delete, space-monitoring and settings-reload jobs
 * end to end against the local database, file system and /opt/cms-dr scripts. Before each test,
 * names() picks a fresh id and name. The test builds a package folder or tar with writePackage,
 * inserts the matching PACKAGE row, runs the job's thread and checks rows and files through one().
 * Threads are called with run() where the result is needed at once, and started threads are polled
 * for up to about 10 s. cleanup() removes the rows, files and export folders keyed by id or name,
 * and reload() pushes settings changes through the monitor's TCP port.
 */
package com.galdedex.receiver.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonController;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galdedex.receiver.stubs.IsaServer;
import com.galdedex.receiver.util.DBConfig;

/**
 * The receiver daemon's jobs, each run through its own thread class against catcherng on 127.0.0.1 (the schema's
 * seed rows: settings, export settings 1 ADI, 2 FTP, 3 SSH, 4 copy) and the /opt/cms-dr scripts of install.sh.
 */
public class DaemonJobsTest {
    /**
     * %1$s is the name, reused with T and M prefixes for the title and movie assets; %2$s is the
     * declared Content_FileSize, which is compared with the 2000-byte movie.mpg.
     */
    private static final String ADI = "<ADI><Metadata><AMS Provider=\"P\" Product=\"MOD\" Asset_Name=\"%1$s\" Version_Major=\"1\""
            + " Version_Minor=\"0\" Provider_ID=\"prov.test\" Asset_ID=\"%1$s\" Asset_Class=\"package\" Verb=\"\"/>"
            + "<App_Data App=\"MOD\" Name=\"Metadata_Spec_Version\" Value=\"CableLabsVOD1.1\"/></Metadata>"
            + "<Asset><Metadata><AMS Provider=\"P\" Product=\"MOD\" Asset_Name=\"t\" Version_Major=\"1\" Version_Minor=\"0\""
            + " Provider_ID=\"prov.test\" Asset_ID=\"T%1$s\" Asset_Class=\"title\" Verb=\"\"/></Metadata>"
            + "<Asset><Metadata><AMS Provider=\"P\" Product=\"MOD\" Asset_Name=\"m\" Version_Major=\"1\" Version_Minor=\"0\""
            + " Provider_ID=\"prov.test\" Asset_ID=\"M%1$s\" Asset_Class=\"movie\" Verb=\"\"/>"
            + "<App_Data App=\"MOD\" Name=\"Content_FileSize\" Value=\"%2$s\"/>"
            + "<App_Data App=\"MOD\" Name=\"Licensing_Window_End\" Value=\"2030-12-31 23:59:59\"/></Metadata><Content Value=\"movie.mpg\"/></Asset>"
            + "</Asset></ADI>";
    /**
     * Takes only %1$s; the extra %2$s argument passed by String.format is ignored.
     */
    private static final String ADI2 = "<adi:ADI2 xmlns:adi=\"urn:adi2\">\n  <adi:AddGroupAsset type=\"VODRelease\" product=\"MOD\">\n"
            + "    <adi:AssetID providerID=\"prov.test\" assetID=\"%1$s\"/>\n  </adi:AddGroupAsset>\n"
            + "  <adi:AddMetadataAsset type=\"Title\" product=\"MOD\">\n    <adi:AssetID providerID=\"prov.test\" assetID=\"T%1$s\"/>\n"
            + "  </adi:AddMetadataAsset>\n</adi:ADI2>";
    /**
     * Shared by all tests; it is read through the daemon's own settings cache, so rows changed in
     * the database need reload() first.
     */
    private static Settings sys;
    /**
     * Per instance, because JUnit creates a new instance for each test, so the ADI2 switch in one
     * test does not carry over.
     */
    private String adi = ADI;
    private String id;
    /**
     * The name serves as the package, folder and export-setting name, and it is matched in
     * notification subjects.
     */
    private String name;

    @BeforeClass
    public static void connect() throws Exception {
        DBConfig.instance("catcher", "catcher".toCharArray(), "127.0.0.1", "catcherng", "receiver", 0,
                File.createTempFile("pool", ".log").getPath());
        // Starts the listener on RECEIVER_LISTEN_PORT that reload() and the port test talk to.
        SettingsMonitor.startSettingsMonitor();
        sys = new Settings("SYSTEM_SETTING", "NAME", "SETTING_VALUE");
    }

    @Before
    public void names() {
        // 32 upper-case hex digits, stored as 16 binary bytes through UNHEX.
        id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        name = "test" + id.substring(0, 12);
    }

    @After
    public void cleanup() throws Exception {
        // The path is read before the PACKAGE row is deleted below.
        String path = one("SELECT PATH FROM PACKAGE WHERE ID=UNHEX(?)", id);
        if (path != null) new ProcessBuilder("/opt/cms-dr/bin/deleteFile.sh", path).start().waitFor();
        // Child tables are cleared before the PACKAGE row.
        for (String t : new String[] { "ASSET_INFO", "PACKAGE_TRACK", "EXPORT_QUEUE", "EXPORT_QUEUE_HISTORY" })
            sql("DELETE FROM " + t + " WHERE PACKAGE_ID=UNHEX(?)", id);
        sql("DELETE FROM PACKAGE WHERE ID=UNHEX(?)", id);
        sql("DELETE FROM NOTIFICATION_QUEUE WHERE SUBJECT LIKE ?", "%" + name + "%");
        sql("DELETE FROM EXPORT_SETTING WHERE NAME=?", name);
        sql("DELETE FROM SYSTEM_SETTING WHERE NAME=?", name);
        // Removes what an import may leave under name in any of the three directories.
        for (String d : new String[] { "PACKAGE_DIRECTORY", "IMPORT_DIRECTORY", "FAILED_PACKAGE_DIRECTORY" })
            new ProcessBuilder("/opt/cms-dr/bin/deleteFile.sh", sys.getString(d) + "/" + name).start().waitFor();
        // prov.test matches Provider_ID in both templates.
        for (String d : new String[] { "ftp", "ssh", "copy" })
            new ProcessBuilder("/opt/cms-dr/bin/deleteFile.sh", "/var/lib/cms-dr/export/" + d + "/prov.test").start().waitFor();
    }

    @Test
    public void importsTarIntoPackageDirectory() throws Exception {
        // The declared size 2000 matches the movie file.
        Package p = importTar(2000);
        assertEquals(5, p.getStatus());
        assertTrue(new File(p.getPath(), "movie.mpg").isFile());
        // Three rows, one for each asset in ADI: package, title and movie.
        assertEquals("3", one("SELECT COUNT(*) FROM ASSET_INFO WHERE PACKAGE_ID=UNHEX(?)", id));
        assertEquals("23:59:59", one("SELECT TIME(ASSET_END_DATE) FROM ASSET_INFO WHERE ASSET_ID=?", "M" + name));
        assertEquals("1", one("SELECT RESULT FROM PACKAGE_TRACK WHERE PACKAGE_ID=UNHEX(?) AND ACTION=1", id));
        // The imported folder no longer remains in the import directory.
        assertFalse(new File(sys.getString("IMPORT_DIRECTORY"), name).exists());
    }

    /** An (indented) ADI2 package: each asset keeps its own ids. */
    @Test
    public void importsAdi2Package() throws Exception {
        adi = ADI2;
        assertEquals(5, importTar(2000).getStatus());
        assertEquals("T" + name, one("SELECT ASSET_ID FROM ASSET_INFO WHERE PACKAGE_ID=UNHEX(?) AND ASSET_TYPE='Title'", id));
    }

    @Test
    public void importWithWrongContentSizeFailsToFailedDirectory() throws Exception {
        // The declared 1999 against the actual 2000 bytes makes the import fail; the tar is kept
        // and one notification 1 is queued, whose subject ends with the name.
        assertEquals(4, importTar(1999).getStatus());
        assertTrue(new File(sys.getString("FAILED_PACKAGE_DIRECTORY"), name + "/pkg.tar").isFile());
        assertEquals("1", one("SELECT COUNT(*) FROM NOTIFICATION_QUEUE WHERE NOTIFICATION_ID=1 AND SUBJECT LIKE ?", "%" + name));
    }

    @Test
    public void exportsByCopy() throws Exception {
        exportAndCheck(4, "copy");
    }

    @Test
    public void exportsByFtp() throws Exception {
        // assumeTrue skips rather than fails when nothing listens on the port.
        assumeTrue(listening(21));
        exportAndCheck(2, "ftp");
    }

    @Test
    public void exportsBySsh() throws Exception {
        assumeTrue(listening(22));
        exportAndCheck(3, "ssh");
    }

    @Test
    public void exportsByAdiToIsaServer() throws Exception {
        assumeTrue(listening(21)); // the ISA server fetches ADI.XML over FTP from this machine
        // Starts the stub server only when none is running, then polls up to 100 × 100 ms for its
        // port.
        if (!listening(2809)) {
            Thread isa = new Thread(() -> { try { IsaServer.main(new String[0]); } catch (Exception e) { throw new RuntimeException(e); } });
            isa.setDaemon(true);
            isa.start();
            for (int i = 0; i < 100 && !listening(2809); i++) Thread.sleep(100);
        }
        // Passes the name-service address of the stub so the ADI export can find the server.
        new ReceiverDaemon().init(new DaemonContext() {
            public DaemonController getController() { return null; }
            public String[] getArguments() { return new String[] { "-ORBInitRef", "NameService=corbaloc::127.0.0.1:2809/NameService" }; }
        });
        Export e = export(onDisk(5), 1);
        assertEquals("3", one("SELECT STATUS FROM EXPORT_QUEUE_HISTORY WHERE ID=?", e.getId()));
        assertEquals("8", one("SELECT STATUS FROM PACKAGE WHERE ID=UNHEX(?)", id));
    }

    @Test
    public void failingExportRetriesThenFailsWithNotification() throws Exception {
        // Method 3 with a location under /dev/null, which cannot be created, so the export is
        // bound to fail.
        sql("INSERT INTO EXPORT_SETTING (NAME, METHOD, REMOTE_HOST, LOCATION, LOGIN, PASSWORD, PROTOCOL, ISA_VERSION, EXEC_COMMAND, PORT)"
                + " VALUES (?, 3, '', '/dev/null/x', '', '', '', '', '', 0)", name);
        // Without the reload, the daemon's cached settings would not contain the new row.
        reload("EXPORT_SETTING");
        Package p = onDisk(5);
        Export e = export(p, Integer.parseInt(one("SELECT ID FROM EXPORT_SETTING WHERE NAME=?", name)));
        // The first failure leaves the queue row at status 2 with one retry counted.
        assertEquals("2 1", one("SELECT CONCAT(STATUS, ' ', RETRY_COUNT) FROM EXPORT_QUEUE WHERE ID=?", e.getId()));
        // Setting the count to the maximum makes the next run the last attempt, giving final
        // status 4, package status 10 and notification 7.
        e.setRetryCount(sys.getInt("MAX_EXPORT_RETRY_COUNT"));
        new PackageExportThread(p, e).run();
        assertEquals("4", one("SELECT STATUS FROM EXPORT_QUEUE_HISTORY WHERE ID=?", e.getId()));
        assertEquals("10", one("SELECT STATUS FROM PACKAGE WHERE ID=UNHEX(?)", id));
        assertEquals("1", one("SELECT COUNT(*) FROM NOTIFICATION_QUEUE WHERE NOTIFICATION_ID=7 AND SUBJECT LIKE ?", "%" + name + "%"));
    }

    @Test
    public void deletesMarkedPackageFromDisk() throws Exception {
        Package p = onDisk(12);
        // Flags the row for the delete thread, which runs in the background, so the loop below
        // polls up to 10 s for the folder to vanish.
        sql("UPDATE PACKAGE SET DELETE_INITIATED=4 WHERE ID=UNHEX(?)", id);
        Thread t = new DeletePackageThread();
        t.setDaemon(true);
        t.start();
        for (int i = 0; i < 100 && new File(p.getPath()).exists(); i++) Thread.sleep(100);
        assertFalse(new File(p.getPath()).exists());
        assertEquals("1", one("SELECT COUNT(*) FROM NOTIFICATION_QUEUE WHERE NOTIFICATION_ID=8 AND SUBJECT LIKE ?", "%" + name));
    }

    @Test
    public void lowSpaceMarksExportedPackagesAndNotifies() throws Exception {
        // Originals are saved for the finally block.
        String min = sys.getString("MIN_SPACE_LIST"), type = sys.getString("INSUFFICIENT_DELETE_TYPE");
        Package p = onDisk(8);
        SpaceMonitoringThread t = new SpaceMonitoringThread(new File(p.getPath()).getParent());
        try {
            // A minimum no disk can meet forces the low-space path.
            sql("UPDATE SYSTEM_SETTING SET SETTING_VALUE='100000G' WHERE NAME='MIN_SPACE_LIST'");
            sql("UPDATE SYSTEM_SETTING SET SETTING_VALUE='DELETE_EXPORTED' WHERE NAME='INSUFFICIENT_DELETE_TYPE'");
            reload("SYSTEM_SETTING");
            t.setDaemon(true);
            t.start();
            String notified = "SELECT COUNT(*) FROM NOTIFICATION_QUEUE WHERE NOTIFICATION_ID=5 AND SUBJECT LIKE ?";
            for (int i = 0; i < 100 && "0".equals(one(notified, "%" + name)); i++) Thread.sleep(100);
            assertEquals("1", one(notified, "%" + name));
            assertEquals("12", one("SELECT STATUS FROM PACKAGE WHERE ID=UNHEX(?)", id));
        } finally {
            // Stopped before the settings are restored so it cannot act on them again.
            t.stopMonitoring();
            sql("UPDATE SYSTEM_SETTING SET SETTING_VALUE=? WHERE NAME='MIN_SPACE_LIST'", min);
            sql("UPDATE SYSTEM_SETTING SET SETTING_VALUE=? WHERE NAME='INSUFFICIENT_DELETE_TYPE'", type);
            reload("SYSTEM_SETTING");
        }
    }

    @Test(timeout = 20000)
    public void tableNameOnPort8888ReloadsSettings() throws Exception {
        // An empty connection comes first; the reloads below then show the monitor still answers,
        // and the timeout catches a hang.
        new Socket("127.0.0.1", SettingsMonitor.RECEIVER_LISTEN_PORT).close(); // a connection that sends nothing
        sql("INSERT INTO SYSTEM_SETTING (NAME, SETTING_VALUE) VALUES (?, 'a')", name);
        reload("SYSTEM_SETTING");
        assertEquals("a", sys.getString(name));
        sql("UPDATE SYSTEM_SETTING SET SETTING_VALUE='b' WHERE NAME=?", name);
        // The update is invisible until reload: still "a", then "b" after reloading.
        assertEquals("a", sys.getString(name));
        reload("SYSTEM_SETTING");
        assertEquals("b", sys.getString(name));
    }

    /** ADI.XML is read whole, also a character whose bytes lie on both sides of the read buffer's edge. */
    @Test
    public void readKeepsACharacterAcrossTheBufferEdge() throws Exception {
        File f = File.createTempFile("adi", ".xml");
        // 4095 ASCII bytes plus a two-byte UTF-8 character put its bytes at offsets 4095 and 4096.
        byte[] bytes = ("a".repeat(4095) + "\u00e9").getBytes("UTF-8");
        Files.write(f.toPath(), bytes);
        assertEquals(new String(bytes), FileTools.read(f));
        f.delete();
    }

    /** A VOD package (ADI.XML and a 2000-byte movie.mpg) in the given folder. */
    private File writePackage(File dir, long declaredSize) throws Exception {
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "ADI.XML"))) {
            w.write(String.format(adi, name, declaredSize));
        }
        // Exactly 2000 zero bytes, the size the successful cases declare.
        Files.write(new File(dir, "movie.mpg").toPath(), new byte[2000]);
        return dir;
    }

    /** A package row as the catcher leaves it: an auto import (type 1) of IMPORT_DIRECTORY/name/pkg.tar, run by the import thread. */
    private Package importTar(long declaredSize) throws Exception {
        File src = writePackage(Files.createTempDirectory("pkg").toFile(), declaredSize);
        File tar = new File(sys.getString("IMPORT_DIRECTORY"), name + "/pkg.tar");
        tar.getParentFile().mkdirs();
        // tar must exit 0, otherwise there is no package to import.
        assertEquals(0, new ProcessBuilder("tar", "-cf", tar.getPath(), "-C", src.getPath(), "ADI.XML", "movie.mpg").start().waitFor());
        new ProcessBuilder("/opt/cms-dr/bin/deleteFile.sh", src.getPath()).start().waitFor();
        // The row points PATH at the tar with status 1, as the import thread expects to find it.
        sql("INSERT INTO PACKAGE (ID, VERSION, NAME, IMPORT_TYPE, IS_VOD, SIZE, PATH, RECEIVE_TIME, STATUS) VALUES (UNHEX(?), 1, ?, 1, 1, 20480, ?, NOW(), 1)",
                id, name, tar.getPath());
        // run() executes on this thread, so the import has finished when the row is read again.
        new PackageImportThread(select()).run();
        return select();
    }

    /** An imported package in PACKAGE_DIRECTORY/name at the given status. */
    private Package onDisk(int status) throws Exception {
        File dir = writePackage(new File(sys.getString("PACKAGE_DIRECTORY"), name + "/pkg"), 2000);
        // The declared size 4000 is the two files' sum only when ADI.XML is also 2000 bytes; TYPE
        // matches the ADI's Metadata_Spec_Version.
        sql("INSERT INTO PACKAGE (ID, VERSION, NAME, TYPE, IMPORT_TYPE, IS_VOD, SIZE, PATH, RECEIVE_TIME, STATUS) VALUES (UNHEX(?), 1, ?, 'CableLabsVOD1.1', 0, 1, 4000, ?, NOW(), ?)",
                id, name, dir.getPath(), status);
        return select();
    }

    /** Queues a manual export of the package and runs its export thread. */
    private Export export(Package p, int exportId) throws Exception {
        Export e = new Export();
        e.setPackageId(id);
        e.setPackageVersion(1);
        e.setExportType(0);
        e.setStatus(0);
        e.setRetryCount(0);
        e.setScheduleTime(new java.util.Date());
        e.setExportId(exportId);
        // The queue row must exist before the thread runs; its ID is read back through getId in
        // the assertions.
        e.insert();
        new PackageExportThread(p, e).run();
        return e;
    }

    private void exportAndCheck(int exportId, String folder) throws Exception {
        Export e = export(onDisk(5), exportId);
        assertEquals("3", one("SELECT STATUS FROM EXPORT_QUEUE_HISTORY WHERE ID=?", e.getId()));
        assertEquals("8", one("SELECT STATUS FROM PACKAGE WHERE ID=UNHEX(?)", id));
        // The copied movie must keep all 2000 bytes.
        assertEquals(2000, new File("/var/lib/cms-dr/export/" + folder + "/prov.test/" + name + "/movie.mpg").length());
    }

    private Package select() throws Exception {
        // get(0) throws if no row matches id and version 1.
        return Package.select(String.format("ID=UNHEX('%s') AND VERSION=1", id)).get(0);
    }

    /** Sends a settings table name to the daemon's settings monitor (TCP 8888), as the web application does. */
    private static void reload(String table) throws Exception {
        // The protocol is one line naming the table, answered by "Bye".
        try (Socket s = new Socket("127.0.0.1", SettingsMonitor.RECEIVER_LISTEN_PORT)) {
            new PrintWriter(s.getOutputStream(), true).println(table);
            assertEquals("Bye", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
        }
        Thread.sleep(300); // the listeners are told after the reply
    }

    private static boolean listening(int port) {
        // Any failure to connect counts as not listening.
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Connection db() throws Exception {
        // A separate connection outside the daemon's pool, so checks do not depend on it.
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1/catcherng?useSSL=false", "catcher", "catcher");
    }

    private static void sql(String sql, Object... args) throws Exception {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ps.executeUpdate();
        }
    }

    private static String one(String sql, Object... args) throws Exception {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            // The first column of the first row, or null when no row matches.
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
