package com.novell.nds.dirxml.driver.jdbc.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Represents a primary key constraint in a relational database.
 */
public class JDBCPrimaryKey extends JDBCKey {

  /**
   * Represents the foreign keys which reference this primary key.  This
   * map is keyed by the names of the foreign keys.
   */
  private HashMap foreignKeys = new HashMap();

  /**
   * Represents the foreign keys which reference this primary key.  This
   * list is used to maintain the order of the foreign keys.
   */
  private LinkedList foreignKeyList = new LinkedList();

  /**
   * Creates a new primary key constraint with the given name and with the
   * given column list.
   *
   * @param name The name of the primary key constraint.
   * @param columns A list of the columns in this key.
   */
  JDBCPrimaryKey(JDBCIdentifier name, LinkedList columns) {
    super(name, columns);
    // A primary key refers to itself, so refersTo is this object rather than another key.
    refersTo = this;
  }

  /**
   * Attaches a foreign key which references this primary key.  Multiple
   * foreign keys can reference a single primary key; a foreign key with a
   * name already present is not added to the list again.
   *
   * @param foreignKey The foreign key attaching to this primary key.
   */
  void addForeignKey (JDBCForeignKey foreignKey) {
    // put returns the previous mapping, so the list grows only for a new name. A different key
    // object under a known name replaces the map entry, while the list keeps the first one.
    if (foreignKeys.put(foreignKey.getName(), foreignKey) == null) {
      foreignKeyList.add(foreignKey);
    }
  }

  /**
   * Returns true if this constraint is a primary key constraint.  This is
   * overriden to reflect this constraint's identity.
   *
   * @return true if this constraint is a primary key constraint.
   */
  public boolean isPrimaryKey() {
    return true;
  }

  /**
   * Returns true if this constraint is a foreign key constraint.  This is
   * overriden to reflect this constraint's identity.
   *
   * @return true if this constraint is a foreign key constraint.
   */
  public boolean isForeignKey() {
    return false;
  }

  /**
   * Returns an unmodifiable list of the foreign keys which refer to this
   * primary key.  If there are no foreign keys referring to this primary,
   * an empty lists is returned.
   *
   * @return a list of foreign keys referencing this primary key constraint.
   */
  public List getForeignKeys() {
    // The wrapper is a live read-only view, so keys attached later show up in it.
    return Collections.unmodifiableList(foreignKeyList);
  }

  /**
   * Returns true if the given foreign key references this primary key.
   *
   * @return true if the given foreign key references this primary key.
   */
  boolean referencedBy (JDBCForeignKey foreignKey) {
    // Matches by name only, not by object identity.
    return foreignKeys.get(foreignKey.getName()) != null;
  }

  /**
   * Used to removed foreign keys associated with this primary key.
   *
   * @param foreignKey The foreign key to remove from this primary key.
   */
  void dereference (JDBCForeignKey foreignKey) {
    // The map and the list are both updated so they stay in step; removing a key that is not
    // attached changes neither.
    foreignKeys.remove(foreignKey.getName());
    foreignKeyList.remove(foreignKey);
  }

  /**
   * Used internally for construction.  This changes the column list in the
   * primary key to one other than the default.
   *
   * @param columns A list of the columns in this key.
   */
  protected void setColumns (LinkedList columns) {
  	// The list is kept as given, not copied. The name map is rebuilt from it so no stale columns
  	// remain, and a repeated column name keeps the last column.
  	this.columnList = columns;
  	
  	this.columns = new HashMap();
  	
    ListIterator i = columnList.listIterator();
    while (i.hasNext()) {
      JDBCColumn column = (JDBCColumn) i.next();
      this.columns.put(column.getName(), column);
    }
  }
}
