/*
 * Creates connections; each call returns a new JDBCConnectionImpl built from the given properties.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

public abstract class JDBCConnectionFactory
{
	public static JDBCConnection NewConnection( JDBCConnectionProperties props )
	{
		return new JDBCConnectionImpl( props );
	}
}
