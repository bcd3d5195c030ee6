/*
 * Exercises the export queue, its delete confirmation page and the export status screen against
 * rows the test inserts directly. Packages come from PackageScreensTest.pkg, tracking rows from
 * track and queue rows from queue. All of them are keyed by two 32-hex-digit ids unique to the
 * run, and the @After hook removes every row for them through PackageScreensTest.drop. The checks
 * read PACKAGE, EXPORT_QUEUE, EXPORT_QUEUE_HISTORY and PACKAGE_TRACK to see what each action
 * wrote.
 */
package com.galdedex.receiver.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The export queue (with its delete confirm page) and export status screens, on queue rows whose retry time lies in
 * the future, so the receiver daemon leaves them alone.
 */
public class ExportScreensTest extends WebTestBase {

    private final String run = Long.toHexString(System.nanoTime()).toUpperCase();
    /**
     * Pads run plus a digit to 32 characters with leading 'C's, giving a hex string that UNHEX
     * turns into a 16-byte id. For example, run 1A2B gives 27 'C's followed by 1A2B1. The 'C'
     * padding keeps these ids apart from PackageScreensTest's 'B'-padded ones.
     */
    private final String id1 = String.format("%32s", run + "1").replace(' ', 'C');
    private final String id2 = String.format("%32s", run + "2").replace(' ', 'C');
    private final String name = "wt" + run;

    /**
     * Inserts a pending queue row with SCHEDULE_TIME in 2000, the given retry time and EXPORT_ID
     * 4, then returns its ID looked up by package id. The lookup expects a single queue row for
     * that package.
     */
    private String queue(String id, String retry) throws Exception {
        sql("INSERT INTO EXPORT_QUEUE (PACKAGE_ID,PACKAGE_VERSION,EXPORT_TYPE,STATUS,START_DATE,END_DATE,SCHEDULE_TIME,LAST_UPDATE_TIME,"
            + "EARLIEST_RETRY_TIME,RETRY_COUNT,EXPORT_ID) VALUES (UNHEX(?),1,0,0,NOW(),NOW(),'2000-01-01 00:00:00',NOW(),?,0,4)", id, retry);
        return query("SELECT ID FROM EXPORT_QUEUE WHERE PACKAGE_ID = UNHEX(?)", id);
    }

    /**
     * START_TIME and END_TIME are both daysAgo days back, so daysAgo is bound twice. Parameters
     * follow the VALUES order, which is why exportId comes last.
     */
    private void track(String id, int action, int assoc, int exportId, int daysAgo, int result, String reason) throws Exception {
        sql("INSERT INTO PACKAGE_TRACK (PACKAGE_ID,PACKAGE_VERSION,ACTION,TYPE,PACKAGE_ASSOCIATED,START_TIME,END_TIME,RESULT,REASON,EXPORT_ID) "
            + "VALUES (UNHEX(?),1,?,0,?,NOW() - INTERVAL ? DAY,NOW() - INTERVAL ? DAY,?,?,?)", id, action, assoc, daysAgo, daysAgo, result, reason, exportId);
    }

    @After
    public void dropRows() throws Exception {
        PackageScreensTest.drop(id1, id2);
    }

    @Test
    public void queueSortsMovesToTopPausesAndDeletesAfterConfirm() throws Exception {
        // Both packages have status 6; id1 is named name+"a" with PACKAGE_ASSOCIATED 1, and id2 is
        // named name+"b" with 0.
        PackageScreensTest.pkg(id1, name + "a", 0, 6, 1, "/nonexistent");
        PackageScreensTest.pkg(id2, name + "b", 0, 6, 0, "/nonexistent");
        track(id1, 1, 1, 0, 1, 1, "imported");
        String q1 = queue(id1, "2099-01-02 00:00:00");
        String q2 = queue(id2, "2099-01-01 00:00:00");
        Page page = get("/exportqueue.do?sort=PACKAGE_NAME");
        assertTrue(page.body, page.body.indexOf(name + "a") < page.body.indexOf(name + "b"));

        post("/exportqueue.do", "actionField", "move_to_top", "checkbox_" + q2, "on");
        // Move to top must replace the 2000-01-01 SCHEDULE_TIME that queue() wrote.
        assertFalse(query("SELECT SCHEDULE_TIME FROM EXPORT_QUEUE WHERE ID = ?", q2).startsWith("2000-01-01"));
        // With no checkbox posted, the action reports that nothing is selected.
        assertTrue(post("/exportqueue.do", "actionField", "move_to_top").body.contains("Nothing is selected."));

        // EXPORT_PAUSED is a global setting, so its value is saved here and restored in finally
        // for other tests.
        String paused = query("SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE NAME = 'EXPORT_PAUSED'");
        try {
            assertTrue(post("/exportqueue.do", "actionField", "pause").body.contains("Exports are paused"));
            assertEquals("1", query("SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE NAME = 'EXPORT_PAUSED'"));
            post("/exportqueue.do", "actionField", "unpause");
            assertEquals("0", query("SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE NAME = 'EXPORT_PAUSED'"));
        } finally {
            sql("UPDATE SYSTEM_SETTING SET SETTING_VALUE = ? WHERE NAME = 'EXPORT_PAUSED'", paused);
        }

        // delete_selected only shows the confirmation page listing the chosen row; q2's package
        // must not appear on it.
        page = post("/exportqueue.do", "actionField", "delete_selected", "checkbox_" + q1, "on");
        assertTrue(page.body, page.body.contains("name=\"checkbox_" + q1 + "\"") && !page.body.contains(name + "b"));
        // Confirming moves the row from EXPORT_QUEUE into EXPORT_QUEUE_HISTORY. It also writes an
        // ACTION 4 track row carrying the package's PACKAGE_ASSOCIATED value of 1, and sets the
        // package to status 5.
        post("/deleteexport.do", "actionField", "delete", "checkbox_" + q1, "on");
        assertEquals(null, query("SELECT ID FROM EXPORT_QUEUE WHERE ID = ?", q1));
        assertEquals(q1, query("SELECT ID FROM EXPORT_QUEUE_HISTORY WHERE ID = ?", q1));
        assertEquals("1", query("SELECT PACKAGE_ASSOCIATED FROM PACKAGE_TRACK WHERE PACKAGE_ID = UNHEX(?) AND ACTION = 4", id1));
        assertEquals("5", query("SELECT STATUS FROM PACKAGE WHERE ID = UNHEX(?)", id1));
    }

    /** Taking an exported package's new export off the queue gives it back its last export result. */
    @Test
    public void removingTheQueuedExportOfAnExportedPackageKeepsItExported() throws Exception {
        PackageScreensTest.pkg(id1, name, 0, 6, 1, "/nonexistent");
        // A successful earlier export (ACTION 2, RESULT 1) to location 2 is on record. After the
        // queued export is removed, the package is expected at status 8 rather than 5.
        track(id1, 2, 0, 2, 1, 1, "exported" + run);
        String q = queue(id1, "2099-01-01 00:00:00");
        post("/deleteexport.do", "actionField", "delete", "checkbox_" + q, "on");
        assertEquals(null, query("SELECT ID FROM EXPORT_QUEUE WHERE ID = ?", q));
        assertEquals("8", query("SELECT STATUS FROM PACKAGE WHERE ID = UNHEX(?)", id1));
    }

    @Test
    public void exportStatusShowsNewestHistoryPerUserRowsThenQueuesAndDeletes() throws Exception {
        PackageScreensTest.pkg(id1, name, 0, 8, 0, "/nonexistent");
        // Finished rows: location 4 three days ago, location 2 two days ago succeeded, location 2
        // one day ago failed.
        track(id1, 2, 0, 4, 3, 1, "older4" + run);
        track(id1, 2, 0, 2, 2, 1, "oldok" + run);
        track(id1, 2, 0, 2, 1, 0, "newfail" + run);
        // an export still running to location 3: no END_TIME yet
        sql("INSERT INTO PACKAGE_TRACK (PACKAGE_ID,PACKAGE_VERSION,ACTION,TYPE,PACKAGE_ASSOCIATED,START_TIME,RESULT,EXPORT_ID) "
            + "VALUES (UNHEX(?),1,2,0,0,NOW(),0,3)", id1);
        String admin = query("SELECT ID FROM USER WHERE LOGIN = 'admin'");
        String rows = query("SELECT SETTING_VALUE FROM SETTINGS_FOR_USER WHERE USER_ID = ? AND SETTING_ID = 2", admin);
        // Sets the admin's user setting 2 to 1; with that, the screen must show newfail and
        // neither of the older rows. The old value is restored in finally.
        sql("UPDATE SETTINGS_FOR_USER SET SETTING_VALUE = '1' WHERE USER_ID = ? AND SETTING_ID = 2", admin);
        try {
            Page page = post("/exportstatus.do", "actionField", "search", "pkgNameFilter", name);
            assertTrue(page.body, page.body.contains("newfail" + run));
            assertFalse(page.body, page.body.contains("oldok" + run) || page.body.contains("older4" + run));
        } finally {
            sql("UPDATE SETTINGS_FOR_USER SET SETTING_VALUE = ? WHERE USER_ID = ? AND SETTING_ID = 2", rows, admin);
        }
        // Queues the package for location 3, the one with the running export. The queue row is
        // then found by EXPORT_ID 3 and deleted through the same screen, which must move it to
        // history.
        post("/exportstatus.do", "actionField", "actionExport", "exportPkgId", id1, "exportPkgVer", "1", "exportLoc", "3");
        String q = query("SELECT ID FROM EXPORT_QUEUE WHERE PACKAGE_ID = UNHEX(?) AND EXPORT_ID = 3", id1);
        post("/exportstatus.do", "actionField", "delete", "exportQueueId", q);
        assertEquals(q, query("SELECT ID FROM EXPORT_QUEUE_HISTORY WHERE ID = ?", q));
    }
}
