/*
 * Contract for judging whether a database connection is unusable, either by probing it or from a
 * failed statement's exception.
 */
package com.novell.nds.dirxml.driver.jdbc.db;

import com.novell.nds.dirxml.driver.Trace;

import java.sql.Connection;
import java.sql.SQLException;

public interface DBConnectionTester {
	public boolean isBad(Connection connection, Trace trace);
	public boolean isBad(Connection connection, SQLException ex, Trace trace);
}
