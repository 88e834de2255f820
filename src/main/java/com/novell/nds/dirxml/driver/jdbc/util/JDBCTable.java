/*
 * Holds a table's columns twice: in a map keyed by column identifier for lookup, and in an ordered
 * list for positional access and iteration. Subclasses decide whether the table is a parent or a
 * child and what setProperties does. A table can be built empty from an identifier and filled
 * through addColumn, or built from an unconstrained table, whose columns it takes over and
 * re-points at itself.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public abstract class JDBCTable extends JDBCObject
{
	/**
	 * The first nullable column added through addColumn, or null if none has been added that way.
	 */
	protected JDBCColumn nullable;
	protected HashMap columns;
	protected LinkedList columnList;

	private void setDefaults()
	{
		this.nullable = null;
		this.columns = new HashMap();
		this.columnList = new LinkedList();
		return;
	}

	protected JDBCTable( JDBCUnconstrainedTable table )
	{
		super( table.getName() );
		this.setDefaults();
		// Each column's table reference is reassigned to this table before the column is shared,
		// so later lookups from a column lead back here rather than to the unconstrained source.
		ListIterator it = table.getColumns().listIterator();
		while ( it.hasNext() ) ((JDBCColumn) it.next()).setTable( this );
		this.columnList.addAll( table.getColumns() );
		this.columns.putAll( table.getColumnMap() );
		return;
	}

	protected JDBCTable( JDBCIdentifier identifier )
	{
		super( identifier );
		this.setDefaults();
		return;
	}

	public JDBCColumn getNullableColumn()
	{
		return this.nullable;
	}

	Map getColumnMap()
	{
		return Collections.unmodifiableMap( this.columns );
	}

	public List getColumns()
	{
		return Collections.unmodifiableList( this.columnList );
	}

	void addColumn( JDBCColumn column ) throws JDBCException
	{
		// The column's name is qualified with this table's name before it becomes the map key, so
		// lookups must use identifiers qualified the same way.
		column.getName().setQualifier( this.name );
		column.setTable( this );
		// On a duplicate name the map entry is replaced by the new column but the list is not
		// appended to, so the list keeps the first column and size() does not grow.
		if ( this.columns.put( column.getName(), column ) == null )
		{
			this.columnList.add( column );
			if ( ( this.nullable == null ) && ( column.isNullable() ) )
			{
				this.nullable = column;
			}
		}

		return;
	}

	public abstract boolean isParent();

	public abstract boolean isChild();

	public JDBCColumn getColumn( JDBCIdentifier name )
	{
		return (JDBCColumn) this.columns.get( name );
	}

	/**
	 * Positions are 1-based: position 1 reads list index 0, and any position outside 1..size(),
	 * including 0, returns null instead of throwing.
	 */
	public JDBCColumn getColumnAtPosition( int position )
	{
		try { return (JDBCColumn) this.columnList.get( position-1 ); }
		catch ( IndexOutOfBoundsException ex ) { return null; }
	}

	abstract void setProperties( boolean useWildCards );

	protected void sortColumns()
	{
		Collections.sort( this.columnList, JDBCConstants.POSITION_COMPARATOR );
		return;
	}

	public int size()
	{
		return this.columnList.size();
	}
}
