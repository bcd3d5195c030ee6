/*
 * Contract for running SQL text: queries return a ResultSet, updates a row count, and
 * freeResources lets an implementation give back what it holds.
 */
package com.galdedex.receiver.database;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface DBManager 
{
    void freeResources();
    ResultSet executeQuery(String queryString) throws SQLException;
    int executeUpdate(String queryString) throws SQLException;
}
