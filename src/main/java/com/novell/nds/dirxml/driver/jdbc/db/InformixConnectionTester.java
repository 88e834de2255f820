/*
 * Judges a connection bad only from the error code of a failed statement; the probing form without
 * an exception throws instead of testing.
 */
package com.novell.nds.dirxml.driver.jdbc.db;

import com.novell.nds.dirxml.driver.Trace;

import java.sql.Connection;
import java.sql.SQLException;

public class InformixConnectionTester implements DBConnectionTester {

	public boolean isBad(Connection connection, Trace trace) {
		throw new RuntimeException("Method not implemented.");
	}

	public boolean isBad(Connection connection, SQLException se, Trace trace) {
		int errorCode = se.getErrorCode();
		// Any other code, including zero, counts as a good connection.
		if (errorCode == -908 || errorCode == -79716 || errorCode == -27002) {
			return true;
		}
		return false;
	}


}
