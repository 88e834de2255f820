/*
 * A parent table whose primary key is marked by column naming: any column whose unqualified name
 * starts with "PK_", in any case, is flagged as a primary key that refers to itself, and is
 * recorded in a separate list.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.util.LinkedList;

public class JDBCView extends JDBCParentTable
{
	private static final String PREFIX_PRIMARY_KEY = "PK_";

	private LinkedList primaryKeyColumnList;

	JDBCView( JDBCIdentifier name )
	{
		super( name );
		this.primaryKeyColumnList = new LinkedList();
		return;
	}

	void addColumn( JDBCColumn column ) throws JDBCException
	{
		super.addColumn( column );
		String temp = column.getUnqualifiedName().toString();

		// The length check keeps substring(0, 3) in range. For example, "pk_id" matches, while
		// "PK" is too short to be tested.
		if ((temp.length() > 2) && (temp.substring(0, 3).equalsIgnoreCase(PREFIX_PRIMARY_KEY)))
		{
			column.setPrimaryKey(true);
			column.setRefersTo(column);
			this.primaryKeyColumnList.add(column);
		}
	}

	/**
	 * Returns the internal list itself, so callers that change it change the view's key columns.
	 */
	public LinkedList getPrimaryKeyColumnList()
	{
		return this.primaryKeyColumnList;
	}

	public boolean isView()
	{
		return true;
	}
}
