package com.galdedex.receiver.ui.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Utilities for connecting to container administered db pools.
 */
public class DBUtils {
    /**
     * Gets a db connection for the given JNDI datasource name.
     *
     * @param jndi_name JNDI name the datasource is bound to.
     * @return Connection JDBC connection
     * @exception NamingException when there's a problem looking up the JDBC
     *            Datasource
     * @exception SQLException when a connection isn't aquired due to SQL
     *            problems
     */
    public static Connection getJndiDBCon( String jndi_name ) throws NamingException, SQLException {
        Context ctx = null;
        // With an empty environment, InitialContext uses the container's default naming
        // configuration.
        Hashtable ht = new Hashtable();
        
        try {
            ctx = new InitialContext( ht );
            DataSource ds = (DataSource)ctx.lookup( jndi_name );
            // The caller owns the returned connection and must close it; closing the context below
            // does not close it.
            Connection conn = ds.getConnection();
            return conn;
        }
        finally {
            // The context is closed on both success and failure. A failed close is swallowed so
            // that it cannot replace the result or the original exception.
            try {
                if ( ctx != null )
                    ctx.close();
            }
            catch ( Exception e ) {
                // ignore failed close of context object.
            }
        }
    }
}
