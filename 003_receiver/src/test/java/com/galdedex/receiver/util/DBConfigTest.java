/*
 * Loads settings through DBConfig against the local database and runs one query through its pooled
 * DBManager.
 */
package com.galdedex.receiver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.ResultSet;

import org.junit.Test;

import com.galdedex.receiver.database.DBManager;

/** Needs the schema loaded into the local MariaDB (README, Database). */
public class DBConfigTest
{
    @Test
    public void settingsAndPooledQuery() throws Exception
    {
        File log = File.createTempFile("pool", ".log");
        log.deleteOnExit();
        DBConfig config = DBConfig.instance("catcher", "catcher".toCharArray(), "127.0.0.1", "catcherng", "test", 0, log.getPath());
        // Expects the seed value of MAIL_SERVER.
        assertEquals("127.0.0.1", config.getProperty("MAIL_SERVER"));

        DBManager db = config.getDBManager();
        // Assumes the seed row with ID 24 is the VOD_EXPORT_TYPE setting, so both reads must
        // agree.
        ResultSet rs = db.executeQuery("SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE ID = 24");
        assertTrue(rs.next());
        assertEquals(config.getProperty("VOD_EXPORT_TYPE"), rs.getString(1));
        // Gives the query's resources back to the pool.
        db.freeResources();
    }
}
