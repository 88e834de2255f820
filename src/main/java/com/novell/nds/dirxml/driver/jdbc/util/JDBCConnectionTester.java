/*
 * Decides whether a connection is unusable by probing it. A closed connection, any SQLException
 * from the rollback or from fetching table types, or a warning on that result set all count as
 * bad.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.jdbc.db.DBConnectionTester;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

public class JDBCConnectionTester implements DBConnectionTester
	{
	/**
	 * Ignores the exception and the trace and runs the same probe.
	 */
	public boolean isBad (Connection conn, SQLException e, Trace trace)
		{
		return isBad (conn, trace);
		}
		
	public boolean isBad (Connection conn, Trace trace)
		{
		ResultSet rs = null;
		try
			{
			if (conn.isClosed ())
				return true;
				
			conn.rollback ();
			rs = conn.getMetaData().getTableTypes();
			SQLWarning warn = rs.getWarnings();
			if (warn != null)
				throw warn;
			else
				return false;
			}
		catch (SQLException e)
			{
			return true;
			}
		finally
			{
			JDBCLib.Close (rs);
			}
		}
	}
