/*
 * Pools JDBC connections: the constructor opens the initial set, getConnection hands out a free
 * one or opens another while fewer than maxConns are checked out, and freeConnection puts it back.
 * All three collections are touched only under the object's monitor; a caller finding no slot
 * waits and is woken by freeConnection or by its one-second timeout. Each pass of getConnection
 * first runs reclaim, and open and close keep m_created in step with the connections that exist.
 */
package com.galdedex.receiver.database;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A pool of JDBC connections. It opens minConns connections at start and at most maxConns,
 * renews a connection older than maxConnTime days or no longer valid, and takes back (closes) a
 * connection that has been checked out longer than maxCheckoutSeconds.
 */
public class DbConnectionBroker
{
    private static final Logger log = Logger.getLogger(DbConnectionBroker.class.getName());

    private String m_url;
    private String m_user;
    private String m_password;
    private int m_maxConns;
    private long m_maxConnMillis;
    private long m_maxCheckoutMillis;
    private int m_debugLevel;
    private PrintWriter m_log;
    /**
     * Free connections in FIFO order: add appends and poll takes the head.
     */
    private LinkedList<Connection> m_free = new LinkedList<Connection>();
    /**
     * Checkout time per handed-out connection; its size is the count compared with m_maxConns.
     */
    private Map<Connection, Long> m_checkedOut = new HashMap<Connection, Long>();
    private Map<Connection, Long> m_created = new HashMap<Connection, Long>();

    public DbConnectionBroker(String driver, String url, String user, String password, int minConns,
            int maxConns, String logFile, double maxConnTime, boolean logAppend, int maxCheckoutSeconds,
            int debugLevel) throws IOException, SQLException
    {
        try
        {
            Class.forName(driver);
        }
        catch (ClassNotFoundException e)
        {
            // A missing driver class is only logged, and construction goes on.
            log.error("Unable to load driver " + driver, e);
        }
        m_url = url;
        m_user = user;
        m_password = password;
        m_maxConns = maxConns;
        // Days to milliseconds; for example, 1.0 gives 86,400,000 ms and 0.5 gives 43,200,000 ms.
        m_maxConnMillis = (long) (maxConnTime * 86400000L);
        // The long literal makes the product long, so large second counts cannot overflow int.
        m_maxCheckoutMillis = maxCheckoutSeconds * 1000L;
        m_debugLevel = debugLevel;
        m_log = new PrintWriter(new FileWriter(logFile, logAppend), true);
        for (int i = 0; i < minConns; i++)
        {
            m_free.add(open());
        }
        log("Pool of " + minConns + " connections opened on " + url);
    }

    public synchronized Connection getConnection() throws SQLException
    {
        while (true)
        {
            // Runs before the capacity check, so a slot held past the limit is freed for this
            // caller.
            reclaim();
            Connection conn = m_free.poll();
            // With maxConns 1 and the only connection held 1.5 s against a 1 s limit, reclaim
            // drops it, the size is 0 < 1 and a new one opens.
            if (conn == null && m_checkedOut.size() < m_maxConns)
            {
                conn = open();
            }
            if (conn == null)
            {
                try
                {
                    // wait releases the monitor; the one-second timeout makes reclaim run again
                    // even if nobody frees a connection.
                    wait(1000);
                }
                catch (InterruptedException e)
                {
                    throw new SQLException("Interrupted while waiting for a connection");
                }
                continue;
            }
            // An expired or invalid connection is closed and the loop tries again, possibly
            // opening a fresh one; isValid waits at most 5 s.
            if (System.currentTimeMillis() - m_created.get(conn) > m_maxConnMillis || !conn.isValid(5))
            {
                close(conn);
                continue;
            }
            m_checkedOut.put(conn, System.currentTimeMillis());
            return conn;
        }
    }

    public synchronized void freeConnection(Connection conn)
    {
        // Only a currently checked-out connection goes back, so one already taken back and closed
        // by reclaim never re-enters the free list.
        if (m_checkedOut.remove(conn) != null)
        {
            m_free.add(conn);
            notifyAll();
        }
    }

    private void reclaim()
    {
        long now = System.currentTimeMillis();
        // Removing through the iterator keeps the map walk valid while entries are dropped.
        for (Iterator<Map.Entry<Connection, Long>> it = m_checkedOut.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<Connection, Long> entry = it.next();
            if (now - entry.getValue() > m_maxCheckoutMillis)
            {
                it.remove();
                close(entry.getKey());
                log("Connection held over " + m_maxCheckoutMillis / 1000 + " s taken back");
            }
        }
    }

    private Connection open() throws SQLException
    {
        Connection conn = DriverManager.getConnection(m_url, m_user, m_password);
        // Records the creation time that getConnection measures age against.
        m_created.put(conn, System.currentTimeMillis());
        return conn;
    }

    private void close(Connection conn)
    {
        // Drops the entry first so m_created never keeps a closed connection, even if close fails.
        m_created.remove(conn);
        try
        {
            conn.close();
        }
        catch (SQLException e)
        {
            log("Close failed: " + e.getMessage());
        }
    }

    private void log(String msg)
    {
        // Level 0 writes nothing, though the log file is still opened by the constructor.
        if (m_debugLevel > 0)
        {
            m_log.println(new Date() + " " + msg);
        }
    }
}
