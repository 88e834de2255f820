package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.util.CommonDocument;
import com.novell.nds.dirxml.driver.util.DSValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 *  An abstract base class for representing primary keys and foreign keys.
 *  Common constants and methods implemented here.
 */
public abstract class JDBCKey extends JDBCAbstractColumn implements JDBCPositionedObject {
	/**
	 * Joins column names with "+", so columns A and B give "A+B". The list must hold at least one
	 * column, or the first next() throws NoSuchElementException.
	 */
	static String MakeName(LinkedList aList) {
		StringBuffer buffer = new StringBuffer(DEFAULT_SIZE_NAME_BUFFER);
		ListIterator iter = aList.listIterator();
		buffer.append(((JDBCColumn)iter.next()).getName().toString());
		while(iter.hasNext()) {
			buffer.append(DELIMITER_COLUMN_NAME);
			buffer.append(((JDBCColumn)iter.next()).getName().toString());
		}
		return buffer.toString();
	}

	/**
	 * Constructs a key from a list of columns.
	 */
	JDBCKey(JDBCIdentifier aName, LinkedList aList) {
		super(aName);
		// setColumns must run first: position, nullability and the select list are all computed
		// from columnList.
		this.setColumns(aList);
		this.setPosition();
		this.setNullable();
		// Only a single-column key takes its column's SQL type. A composite key has no single
		// type, so it gets 0.
		if(this.columnList.size() == 1) {
			this.setSQLType(((JDBCColumn)this.columnList.getFirst()).getSQLType());
		} 
		else {
			this.setSQLType(0);
		}
		this.setSelectList();
	}

	protected void setDerivedTypes() {
		if(this.columnList.size() == 1) {
			this.interpretedSQLType = ((JDBCColumn)this.columnList.getFirst()).getInterpretedSQLType();
		} 
		else {
			this.interpretedSQLType = 0;
		}
		// Key values are exposed as DNs, whatever the column types.
		this.ndsTypeString = "dn";
	}

    boolean refersToTable(JDBCTable aTable)
    {
		// A key with nothing to refer to refers to no table. Tables are compared by identity.
		if(this.refersTo == null) {
			return false;
		} 
		else {
			return this.refersTo.getTable() == aTable;
		}
	}

	private void setNullable() {
		ListIterator iter = this.columnList.listIterator();
		while(iter.hasNext()) {
			JDBCColumn col = (JDBCColumn)iter.next();
			// The key takes the most restrictive nullability of any of its columns.
			if(col.getNullable().moreRestrictive(this.nullable)) {
				this.nullable = col.getNullable();
			}
		}
	}

	private void setPosition() {
		ListIterator iter = this.columnList.listIterator();
		while(iter.hasNext()) {
			JDBCColumn col = (JDBCColumn)iter.next();
			// The key's position is the lowest position of any of its columns. This can only lower
			// the starting value.
			if(col.getPosition() < this.position) {
				this.position = col.getPosition();
			}
		}
	}

	protected abstract void setColumns(LinkedList columns);

	public int getPosition() {
		return this.position;
	}

	void sortColumns() {
	  Collections.sort(this.columnList, JDBCConstants.POSITION_COMPARATOR);
	}

	public JDBCTable getTable() {
		return this.table;
	}

	public boolean isComposite() {
		return this.columns.size() > 1;
	}

	public boolean isEmpty() {
	  return this.columns.size() == 0;
	}

	public boolean containsColumn(JDBCIdentifier aName) {
	  return this.columns.get(aName) != null;
	}
	
	/**
	 * True only if every column of this key, by unqualified name, is also in aKey. A key with no
	 * columns matches any non-null aKey.
	 */
	boolean containsUnqualifiedColumnNames(JDBCKey aKey) {
		if(aKey == null) {
			return false;
		}
		ListIterator iter = this.columnList.listIterator();
		while(iter.hasNext()) {
			JDBCColumn col = (JDBCColumn)iter.next();
			// Matching is by unqualified name, so the same column name in a different table still
			// matches.
			if( ! aKey.containsColumn(col.getUnqualifiedName())) {
				return false;
			}
		}
		return true;
	}

	public boolean isSingleValued() {
		return true;
	}

	public boolean isMultiValued() {
		return false;
	}

	public abstract boolean isPrimaryKey();

	public abstract boolean isForeignKey();

	public JDBCColumn getColumn(JDBCIdentifier name) {
		return (JDBCColumn)this.columns.get(name);
	}

	public List getColumns() {
		return Collections.unmodifiableList(this.columnList);
	}

	public int size() {
		return this.columns.size();
	}

	/**
	 * refersTo must be set, or this throws NullPointerException. Callers can check with
	 * refersToTable first.
	 */
	public JDBCTable getReferencedTable() {
		return this.refersTo.getTable();
	}

	/**
	 *  Builds a JDBCField holding the association of the referenced row
	 *  for the given value.
	 */
	public JDBCField getField(String attrValue) throws JDBCException {
		JDBCField rslt;
		// With one column, the whole value is the referenced column's value. A composite key
		// expects a DN whose field RDNs name each column.
		if(this.columnList.size() == 1) {
			LinkedList rightList = new LinkedList();
			JDBCColumn col = (JDBCColumn)this.columnList.getFirst();
			rightList.add(new JDBCField(col.getRefersTo(), attrValue));
			JDBCAssociation assoc = new JDBCAssociation((JDBCParentTable)this.getReferencedTable(), rightList);
			rslt = new JDBCField(this, assoc.toString());
		} else {
			LinkedList rightList = this.getFields(attrValue);
			JDBCAssociation assoc = new JDBCAssociation((JDBCParentTable)this.getReferencedTable(), rightList);
			rslt = new JDBCField(this, assoc.toString());
		}
		return rslt;
	}
	
		
	/**
	 *  Maps the field RDNs of a DN onto the columns of this key.
	 * 
	 *  @param attrName DN whose field RDNs name the columns of this key
	 * 
	 *  @return LinkedList of JDBCField's addressing the referenced columns
	 * 
	 *  @exception JDBCException DN parse errors, incomplete key
	 */
	public LinkedList getFields(String attrName) throws JDBCException {
		JDBCLDAPDN parsedDN = new JDBCLDAPDN(attrName, this.metaData);
		List idRDNs = parsedDN.getFieldRDNs();
		LinkedList rslt = new LinkedList();
		
		/* Does the DN contain an incorrect amount of columns? */
		if(idRDNs.size() != this.columnList.size()) {
			throw new JDBCException("Incomplete key.  Number of RDNs does not match number of columns in key.");
		}

		/* Associate each RDN with a column of this key */
		ListIterator iter = idRDNs.listIterator();
		while(iter.hasNext()) {
			JDBCRDN colName = (JDBCRDN)iter.next();
			JDBCColumn col = (JDBCColumn)this.columns.get(colName.getName());
			if(col == null) {
				throw new JDBCException("Incomplete key.  Missing RDN for column '" + colName.getName() + "'.");
			}
			// The fields follow the DN's RDN order, not the key's column order.
			rslt.add(new JDBCField(col.getRefersTo(), colName.getLiteralValue()));
		}
		return rslt;
	}

	/**
	 * Maps the association-ref of a value onto the columns of this key.
	 * 
	 *  @param attrVal DSValue gathered from input document
	 *  @param attrSet CommonDocument the value belongs to
	 * 
	 *  @return LinkedList of JDBCField's for the columns of this key
	 * 
	 *  @exception JDBCException DN parse errors, incomplete association-ref
	 */
	public LinkedList getFields(DSValue attrVal, CommonDocument attrSet) throws JDBCException {
		LinkedList rslt = new LinkedList();
		/* <key/> encountered in this context is equivalent to <nil/> */
		if(attrVal == null) {
			ListIterator iter = this.columnList.listIterator();
			while(iter.hasNext()) {
				JDBCColumn col = (JDBCColumn)iter.next();
				rslt.add(new JDBCField(col, null));
			}
		} 
		else {
			/* gather association-ref */
			String attrName = attrVal.getAssociationRef();
			// Without an association-ref the result is empty, not an error.
			if(JDBCLib.IsValue(attrName) == true) {
				/* parse association-ref */
				JDBCLDAPDN parsedDN = new JDBCLDAPDN(attrName, this.name.getMetaData());
				if( ! parsedDN.hasFieldRDNs()) {
					throw new JDBCException("association-ref dn missing naming rdn.");
				}
				/* Make sure the association-ref mentions the correct arguments */
				if(parsedDN.getNoOfFieldRDNs() != this.columnList.size()) {
					throw new JDBCException("Number of column names in attribute name does not match number of column names in association-ref.");
				}
				ListIterator iter = parsedDN.getFieldRDNs().listIterator();
				while(iter.hasNext()) {
					JDBCRDN col = (JDBCRDN)iter.next();
					JDBCColumn colObj = (JDBCColumn)this.columns.get(col.getName());
					if(colObj == null) {
						throw new JDBCException("association-ref does not contain column '" + col.getName() + "'.");
					}
					/* save JDBCField with the value's type info */
					rslt.add(new JDBCField(colObj, col.getLiteralValue(), attrVal.getType(), attrVal.getTypeInString()));
				}
			}
		}
		return rslt;
	}

	/**
	 * This function builds up a JDBCField addressing a particular instance 
	 * of this Key containing the values from the rset input parmeter.
	 * 
	 *  @param rset JDBCResultSet instantiated at a row from a query against 
	 * this Key
	 * 
	 * @return JDBCField addressing the corresponding row in the referenced class
	 * 
	 *  @exception JDBCException SQL Error occured while determining values of 
	 * key
	 */
	public JDBCField getField(JDBCResultSet rset) throws JDBCException {
		LinkedList fields = this.getFields(rset);
		// An empty list means some key column was null, so the reference itself is null.
		if(fields.isEmpty()) {
			return new JDBCField(this, null);
		} 
		else {
			JDBCAssociation assoc = new JDBCAssociation((JDBCParentTable)this.getReferencedTable(), fields);
			return new JDBCField(this, assoc.toString());
		}
	}

	/**
	 * this function builds up a JDBCField addressing a particular instance 
	 * of this Key containing the values from the rset input parmeter.
	 * 
	 * @param rset JDBCResultSet instantiated at a row from a query against 
	 * this Key
	 * 
	 * @return JDBCField*[] addressing the corresponding row in the referenced 
	 * class
	 * 
	 *  @exception JDBCException SQL Error occured while determining values of 
	 * key
	 */
	public LinkedList getFields(JDBCResultSet rset) throws JDBCException {
		LinkedList rslt = new LinkedList();
	    ListIterator iter = this.columnList.listIterator();
	    while(iter.hasNext()) {
			String value;
			JDBCColumn col = (JDBCColumn)iter.next();
			value = rset.getString(col);
			// One null column drops the whole key. A partial composite key is treated as no
			// reference, never as a partial one.
			if(value == null) {
				rslt.clear();
				break;
			} 
			else {
				rslt.add(new JDBCField(col.getRefersTo(), value));
			}
		}
	    return rslt;
	}


	/**
	 * Counts the column list, while size() counts the name map.
	 */
	public int count() {
		return this.columnList.size();
	}

	/**
	 * Column names joined by "," without spaces, for example "A,B,C". MakeName uses "+" instead.
	 */
	private void setSelectList() {
		int ix = 1;
		StringBuffer buffer = new StringBuffer(DEFAULT_SIZE_NAME_BUFFER);
		ListIterator iter = this.columnList.listIterator();
		while(iter.hasNext()) {
			buffer.append(((JDBCColumn)iter.next()).getName());
			if(ix < this.columnList.size())
				buffer.append(",");
			ix += 1;
		}
		this.selectList = buffer.toString();
	}

	String getSelectList() {
		return this.selectList;
	}

	protected HashMap columns;

	protected LinkedList columnList;

	protected String selectList;

	private final static
		String DELIMITER_COLUMN_NAME = "+";
	private final static
		int DEFAULT_SIZE_NAME_BUFFER = 24;
}
