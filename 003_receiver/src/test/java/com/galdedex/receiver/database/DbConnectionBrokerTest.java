/*
 * Checks that a connection held past the one-second checkout limit is closed by the pool and that
 * the next caller gets a working new one.
 */
package com.galdedex.receiver.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;

import org.junit.Test;

public class DbConnectionBrokerTest
{
    @Test(timeout = 10000)
    public void connectionHeldPastCheckoutLimitIsTakenBack() throws Exception
    {
        File log = File.createTempFile("broker", ".log");
        log.deleteOnExit();
        // One connection at most; holding it for 1500 ms beyond the 1000 ms limit lets reclaim
        // close it when the second getConnection runs. The timeout stops the test if the pool
        // waits forever instead.
        DbConnectionBroker broker = new DbConnectionBroker("org.gjt.mm.mysql.Driver", "jdbc:mysql://127.0.0.1/catcherng",
                "catcher", "catcher", 1, 1, log.getPath(), 1.0, false, 1, 0);
        Connection held = broker.getConnection();
        Thread.sleep(1500);
        Connection next = broker.getConnection();
        assertTrue(held.isClosed());
        assertFalse(next.isClosed());
        broker.freeConnection(next);
    }
}
