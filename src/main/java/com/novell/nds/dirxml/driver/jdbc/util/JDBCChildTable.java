package com.novell.nds.dirxml.driver.jdbc.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class JDBCChildTable extends JDBCConstrainedTable {

//	The number of abstract columns
	static final int NO_OF_ABSTRACT_COLUMNS = 1;

	private HashMap parents;  //  The key = parent name, value = JDBCParentTable; used to get parent by name
	private LinkedList parentList;  //  The list of parent tables
	private JDBCTable parent; //  The primary parent table

	private void setDefaults() {
		parents = new HashMap();
		parentList = new LinkedList();
		parent = null;
	}

	//	Called to upgrade from JDBCUnconstrainedTable to JDBCConstrainedTable
	JDBCChildTable(JDBCUnconstrainedTable table) {
		super(table);
		
		setDefaults();
	}

	JDBCChildTable(JDBCIdentifier name) {
		super(name);
		
		setDefaults();
	}

	public boolean isParent() {
		return false;
	}

	public boolean isChild() {
		return true;
	}

	void addParent(JDBCParentTable parentTable) {
		// A parent is only added to the list when its name is new, so the list holds no
		// duplicates. A later table with the same name replaces only the map entry.
		if (parents.put(parentTable.getName(),parentTable) == null) {
			parentList.add(parentTable);
		}
	}

	/**
	 * Returns null until setPrimaryParent has matched a parent. The cast relies on only parent
	 * tables being assigned.
	 */
	JDBCParentTable getPrimaryParent() throws JDBCException {
		return (JDBCParentTable)parent;
	}

	public JDBCForeignKey getForeignKey(JDBCPrimaryKey primaryKey) {
		JDBCForeignKey constraint = null;
		for (ListIterator iter = foreignKeyList.listIterator(); iter.hasNext(); ) {
			constraint = (JDBCForeignKey)iter.next();
			if (constraint.refersTo(primaryKey)) {
				return constraint;
			}
		}
		return null;
	}

	JDBCParentTable getParent(JDBCIdentifier name) {
		return (JDBCParentTable)parents.get(name);
	}

	boolean hasParent(JDBCIdentifier name) {
		return parents.get(name) != null;
	}

	List getParents() {
		return Collections.unmodifiableList(parentList);
	}

	boolean hasPrimaryParent(JDBCParentTable table) {
		return parent == table;
	}
	
	/**
	 * Does nothing when there are no parents or no foreign keys. If no parent matches the first
	 * constraint, the primary parent stays null.
	 */
	void setPrimaryParent() {
		//	Set the parent variable
		if (parentList.isEmpty() || foreignKeyList.isEmpty()) {
			return;
		}
		//	Make the table with the foreign-key to the primary-key of first listed
		//	constraint the primary parent
		JDBCKey firstConstraint = (JDBCKey)foreignKeyList.getFirst();
		for (ListIterator iter = parentList.listIterator(); iter.hasNext(); ) {
			JDBCTable table = (JDBCTable)iter.next();
			if (firstConstraint.refersToTable(table)) {
				parent = table;
				break;
			}
		}
	}

	boolean hasPrimaryParent(JDBCTable testParent) {
		return parent == testParent;
	}

	/**
	 * The order matters: keys are sorted and trimmed before the primary parent is taken from the
	 * first foreign key, and abstract columns are added before the columns are sorted.
	 */
	void setProperties(boolean multiPart) {
		sortKeys(multiPart);
		setPrimaryParent();
		setAbstractColumns(multiPart);
		super.sortColumns();
	}

	//	Keep the first foreign-key as the only foreign-key if !multiPart
	void sortKeys(boolean multiPart) {
		super.sortKeys();
		if (multiPart == true) {
			return;
		}
		
		//  If there are no foreign keys then return
		ListIterator foreignKeyIterator = foreignKeyList.listIterator();
		// The iterator is taken before the first key is looked up; that first key is the only one
		// kept.
		JDBCForeignKey maxForeignKey = getFirstForeignKey();
		if (maxForeignKey == null) {
			return;
		}
		
		//  Dereference all other foreign keys and unmark their columns
		while (foreignKeyIterator.hasNext()) {
			JDBCForeignKey foreignKey = (JDBCForeignKey)foreignKeyIterator.next();
			if (foreignKey == maxForeignKey) {
				continue;
			}
			// Each dropped key is removed from its referenced primary key, and its columns stop
			// counting as foreign-key columns.
			foreignKey.getPrimaryKey().dereference(foreignKey);
			ListIterator columns = foreignKey.getColumns().listIterator();
			while (columns.hasNext()) {
				((JDBCColumn)columns.next()).setForeignKey(false);
			}
		}
		
		//	Reset the foreignKeys map
		foreignKeys.clear();
		foreignKeys.put(maxForeignKey.getName(),maxForeignKey);
	}

	//	Add an abstract column for each foreign-key but the first in multiPart
	protected void setAbstractColumns(boolean multiPart) {
		//  Add an abstract column for each foreign-key if
		//	in multi-field naming mode
		if (multiPart == true) {
			//  Set  the single-valued/no foreign-key count
			int foreignKeys = 0;
			//  Iterate over each foreign-key
			ListIterator foreignKeyIterator = foreignKeyList.listIterator();
			while (foreignKeyIterator.hasNext()) {
				JDBCKey foreignKey = (JDBCKey)foreignKeyIterator.next();
				//  Do not add a column for the first foreign-key
				if (foreignKeys++ == 0) {
					continue;
				}
				abstractColumnList.add(foreignKey);
				abstractColumns.put(foreignKey.getName(),foreignKey);
			}
		}
		//	Now really set the abstract column according to JDBCConstrainedTable
		super.setAbstractColumns();
	}

}
