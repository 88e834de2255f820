/*
 * Treats a connection as bad when the driver reports it closed or when asking throws; a passed
 * exception is ignored.
 */
package com.novell.nds.dirxml.driver.jdbc.db;

import com.novell.nds.dirxml.driver.Trace;

import java.sql.Connection;
import java.sql.SQLException;

public class MySQLConnectionTester implements DBConnectionTester {
	public boolean isBad(Connection connection, Trace trace) {
		try {
			return connection.isClosed();
		}
		catch (SQLException se) {
			return true;
		}
	}

	public boolean isBad(Connection connection, SQLException se, Trace trace) {
		return isBad(connection, trace);
	}
}
