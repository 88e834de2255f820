/*
 * A table that is neither a parent nor a child; setProperties ignores its flag and only sorts the
 * columns by position.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

class JDBCUnconstrainedTable extends JDBCTable
{
	JDBCUnconstrainedTable( JDBCIdentifier name )
	{
		super( name );
		return;
	}

	public boolean isParent()
	{
		return false;
	}

	public boolean isChild()
	{
		return false;
	}

	void setProperties( boolean doNothing )
	{
		sortColumns();
		return;
	}
}
