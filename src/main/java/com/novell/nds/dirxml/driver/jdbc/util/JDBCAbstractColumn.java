/*
 * Base for column metadata: it holds the column's table, nullability, filter settings, SQL type
 * code and name, position and precision. Subclasses build JDBCField values from directory values
 * or result sets and report key flags, position, count and select list. setSQLType stores the code
 * and its name from SQLTypes, then calls setDerivedTypes, so derived types follow every type
 * change. setTable must come before the name methods, since it qualifies the identifier with the
 * table's name and getDisplayName reads the table.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.util.CommonDocument;
import com.novell.nds.dirxml.driver.util.DSValue;

import java.util.LinkedList;

public abstract class JDBCAbstractColumn extends JDBCObject implements JDBCPositionedObject {

  // nullability values: "YES", "" (maybe) and "NO"
  static final Nullability NULLABLE = new Nullability("YES", "yes", 0);
  static final Nullability NULLABLE_MAYBE = new Nullability("", "maybe", 1);
  static final Nullability NULLABLE_NOT = new Nullability("NO", "no", 2);

  /***************************************************************************
   *
   * defaults
   *
   **************************************************************************/
  private static final Nullability DEFAULT_NULLABLE = NULLABLE;
  private static final boolean DEFAULT_PRIMARY_KEY = false;
  private static final boolean DEFAULT_FOREIGN_KEY =  false;
  private static final boolean DEFAULT_CONTROL = false;
  private static final boolean DEFAULT_IN_FILTER = false;
  private static final int	 DEFAULT_PRECISION = -1;  // -1 is the 'undefined' indicator

  /**
   * Fields not set in the constructor, such as the key flags, sqlType and ndsTypeString, keep Java
   * defaults (false, 0, null) until set elsewhere.
   */
  protected Nullability nullable;
  protected boolean primaryKey;
  protected boolean foreignKey;
  protected boolean inFilter;
  protected JDBCAbstractColumn refersTo;
  protected JDBCIdentifier filterName;
  protected JDBCTable table;
  protected String ndsTypeString;
  protected int sqlType;
  protected int interpretedSQLType;
  protected String sqlTypeString;
  protected int position;
  protected int precision;

  /***************************************************************************
   * Fills in the instance vars with defaults.
   **************************************************************************/
  JDBCAbstractColumn(JDBCIdentifier inName) {
    super(inName);
    nullable = DEFAULT_NULLABLE;
    filterName = null;
    inFilter = DEFAULT_IN_FILTER;
    // Position starts at Integer.MAX_VALUE until a real value is assigned.
    position = Integer.MAX_VALUE;
    refersTo = null;
    precision = DEFAULT_PRECISION;
  }

  public int getPrecision()  {
    return precision;
  }

  public JDBCAbstractColumn getRefersTo() {
    return refersTo;
  }

  /**
   * Identity comparison: true only for the very object given to setRefersTo, or when both are
   * null.
   */
  boolean refersTo(JDBCAbstractColumn column)  {
    return (refersTo == column);
  }

  void setRefersTo(JDBCAbstractColumn column) {
    refersTo = column;
  }

  /**
   * A reference check against NULLABLE, so NULLABLE_MAYBE and NULLABLE_NOT both report false.
   */
  public boolean isNullable() {
    return (nullable == NULLABLE);
  }

  Nullability getNullable() {
    return(nullable);
  }

  void setSQLType(int type) {
    sqlType = type;
    sqlTypeString = SQLTypes.ToString(type);
    // Called last so that the subclass sees the new sqlType when it computes the derived types.
    setDerivedTypes();
  }

  void setTable(JDBCTable table) {
    this.table = table;
    // Qualifying the name here is what makes getTableQualifiedName return a dotted name.
    name.setQualifier(table.getName());
  }

  public JDBCTable getTable() {
    return table;
  }

  abstract JDBCField getField(String columnValue) throws JDBCException;

  String getSQLTypeString() {
    return sqlTypeString;
  }

  int getInterpretedSQLType() {
    return interpretedSQLType;
  }

  public int getSQLType() {
    return sqlType;
  }

  public String getSQLTypeAsString() {
    return sqlTypeString;
  }

  public String getNDSTypeString() {
    return ndsTypeString;
  }

  public abstract boolean isSingleValued();

  public abstract boolean isMultiValued();

  public abstract LinkedList getFields(DSValue value, CommonDocument document) throws JDBCException;

  public abstract JDBCField getField(JDBCResultSet resultSet) throws JDBCException;

  public void setInFilter(boolean inFilter) {
    this.inFilter = inFilter;
  }

  protected abstract void setDerivedTypes();

  public abstract boolean isPrimaryKey();

  public abstract boolean isForeignKey();

  /***************************************************************************
   * The name that is used to display the item: the filter name if one is
   * set, else the bare name for a parent table's column, else the
   * table-qualified name.
   **************************************************************************/
  public String getDisplayName()  {

    // A filter name, once bound, takes priority; otherwise a parent table's column shows its bare
    // name and any other column its table-qualified name, for example emp.id when the qualifier
    // prints as emp and the name as id.
    if (filterName == null) {
      if(table.isParent()) {
        return name.toString();
      }
      else {
        return getTableQualifiedName();
      }
    }
    else {
      return filterName.toQualifiedString();
    }
  }

  public JDBCIdentifier getTableName() {
    return table.getName();
  }

  public String toTableQualifiedString() {
    return(getTableQualifiedName());
  }

  public String getTableQualifiedName() {

    // An unqualified name, as before setTable, comes back without a prefix.
    if(name.isQualified())  {
      return new StringBuffer().append(name.getQualifier()).append(".").append(name).toString();
    }
    else {
      return name.toString();
    }
  }

  /****************************************************************************
   * Only bind the filter name the first time.
   ****************************************************************************/
  public void setFilterName(JDBCIdentifier filter) {
    // The first non-null filter wins and later calls are ignored, while a null argument leaves it
    // unbound.
    if (filterName == null)  {
      filterName = filter;
    }
  }

  public boolean inFilter() {
    return inFilter;
  }

  public abstract int count();

  abstract String getSelectList();

  public abstract int getPosition();
}
