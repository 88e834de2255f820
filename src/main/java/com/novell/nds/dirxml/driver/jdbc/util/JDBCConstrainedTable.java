/*
 * Extends the table model with foreign keys and with abstract columns, which are the entries of
 * columnList that are not foreign-key columns. Each set is kept twice: a HashMap for lookup by
 * JDBCIdentifier and a LinkedList for order. The getters return read-only views of the lists.
 * setAbstractColumns reads columnList, and setAbstractColumnsInFilter reads the abstract list and
 * each column's inFilter flag, so each must run after its input is ready.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public abstract class JDBCConstrainedTable extends JDBCTable
	{
	// imported foreign key delete rules
	private static final short IMPORTED_KEY_CASCADE = 0;
	private static final short IMPORTED_KEY_SET_NULL = 2;
	private static final short IMPORTED_KEY_NO_ACTION = 3;
	
	protected HashMap foreignKeys;
	protected LinkedList foreignKeyList;
	
	protected HashMap abstractColumns;
	protected LinkedList abstractColumnList;
	protected LinkedList abstractColumnsInFilter;
	
	protected boolean inFilter;

	protected JDBCIdentifier filterName;
	
	// rule for deleting the imported key
	protected short deleteRule;
	
	private void setDefaults ()
		{
		foreignKeys = new HashMap();
		foreignKeyList = new LinkedList();
		abstractColumns = new HashMap();
		abstractColumnList = new LinkedList();
		abstractColumnsInFilter = new LinkedList();
		inFilter = false;
		filterName = null;
		deleteRule = IMPORTED_KEY_NO_ACTION;
		}
		
	protected JDBCConstrainedTable (JDBCUnconstrainedTable parent)
		{
		super (parent);
		setDefaults ();
		}
		
	protected JDBCConstrainedTable (JDBCIdentifier iden)
		{
		super (iden);
		setDefaults ();
		}
		
	/**
	 * Only the first non-null name is kept. Later calls are ignored, and a null passed before that
	 * leaves the field unset.
	 */
	public void setFilterName (JDBCIdentifier filterName)
		{
		if (this.filterName == null)
			this.filterName = filterName;
		}
		
	public void setDeleteRule (short rule)
		{
		deleteRule = rule;
		}
		
	public boolean importedKeyCascade ()
		{
		return (deleteRule == IMPORTED_KEY_CASCADE);
		}

	public boolean importedKeySetNull ()
		{
		return (deleteRule == IMPORTED_KEY_SET_NULL);
		}
		
	public int getNoOfAbstractColumns ()
		{
		return abstractColumnList.size();
		}
	
	public String getDisplayName ()
		{
		// Shows the table's own name when there is no filter name; otherwise shows the filter name
		// in its qualified form.
		return (filterName == null) ? name.toString() : filterName.toQualifiedString();
		}
	
	public void setInFilter (boolean inFilter)
		{
		this.inFilter = inFilter;
		}
	
	public boolean inFilter ()
		{
		return inFilter;
		}
	
	public abstract boolean isParent ();
	
	public abstract boolean isChild ();
	
	void addForeignKey (JDBCForeignKey foreignKey)
		{
		// The back-reference is set before the duplicate check, so even a key whose name is
		// already mapped points at this table. On a repeated name, put replaces the map entry with
		// the new key, but the list keeps the earlier one.
		foreignKey.setTable (this);
		
		if (foreignKeys.put (foreignKey.getName(), foreignKey) == null)
			foreignKeyList.add (foreignKey);
		}
		
	protected void setAbstractColumns ()
		{
		JDBCColumn column;
		ListIterator i = columnList.listIterator();
		
		while (i.hasNext())
			{
			column = (JDBCColumn)i.next();
			
			// Appends to the existing collections without clearing them, so a second call adds the
			// same columns to the list again.
			if (!column.isForeignKey ())
				{
				abstractColumnList.add (column);
				abstractColumns.put (column.getName(), column);
				}
			}
		}
	
	public List getAbstractColumnsInFilter ()
		{
		return Collections.unmodifiableList (abstractColumnsInFilter);
		}
		
	public List getAbstractColumns ()
		{
		return Collections.unmodifiableList (abstractColumnList);
		}
		
	public void setAbstractColumnsInFilter ()
		{
		JDBCAbstractColumn column;
		ListIterator i = abstractColumnList.listIterator();
			
		while (i.hasNext())
			{
			// Every element must be a JDBCAbstractColumn, or this cast throws ClassCastException.
			column = (JDBCAbstractColumn)i.next();
			if (column.inFilter())
				abstractColumnsInFilter.add (column);
			}
		}
	
	public JDBCAbstractColumn getAbstractColumn (JDBCIdentifier name)
		{
		return (JDBCAbstractColumn)abstractColumns.get (name);
		}
		
	public boolean hasForeignKeys ()
		{
		return !foreignKeyList.isEmpty ();
		}
		
	public JDBCForeignKey getFirstForeignKey ()
		{
		JDBCForeignKey fk = null;
		
		// getFirst throws on an empty list; the catch turns that into a null result.
		try	{ fk = (JDBCForeignKey)foreignKeyList.getFirst(); }
		catch (NoSuchElementException nse) {}
		
		return fk;
		}
		
	public JDBCForeignKey getForeignKey (JDBCIdentifier name)
		{
		return (JDBCForeignKey)foreignKeys.get (name);
		}
	
	public List getForeignKeys ()
		{
		return Collections.unmodifiableList (foreignKeyList);
		}
		
	void sortKeys ()
		{
		ListIterator i = foreignKeyList.listIterator();
		
		while (i.hasNext())
			{
			JDBCKey fk = (JDBCKey)i.next();
			fk.sortColumns();
			}

		Collections.sort (foreignKeyList, JDBCConstants.POSITION_COMPARATOR);		
		}
		
	protected void sortColumns ()
		{
		super.sortColumns ();
		// Re-sorts only the abstract list; abstractColumnsInFilter keeps the order it had when it
		// was built.
		Collections.sort (abstractColumnList, JDBCConstants.POSITION_COMPARATOR);
		}
	}
