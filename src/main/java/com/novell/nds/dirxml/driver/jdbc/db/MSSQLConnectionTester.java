/*
 * Probes a connection with a query whose WHERE clause is always false, so it returns no rows; any
 * SQLException from creating or running it marks the connection bad. The form taking an exception
 * ignores it and probes again.
 */
package com.novell.nds.dirxml.driver.jdbc.db;

import com.novell.nds.dirxml.driver.Trace;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class MSSQLConnectionTester implements DBConnectionTester {
	private static final String SELECT = "SELECT NULL FROM sysusers WHERE -1 = 0";

	public boolean isBad(Connection connection, Trace trace) {
		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			stmt.execute(MSSQLConnectionTester.SELECT);
			return false;
		} catch (SQLException se) {
			return true;
		} finally {
			DBLib.Close(stmt);
		}
	}

	public boolean isBad(Connection connection, SQLException se, Trace trace) {
		return isBad(connection, trace);
	}
}
