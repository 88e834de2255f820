package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.util.CommonDocument;
import com.novell.nds.dirxml.driver.util.DSValue;

import java.util.LinkedList;

public class JDBCColumn extends JDBCAbstractColumn implements JDBCPositionedObject { 

	private static final boolean DEFAULT_PRIMARY_KEY = false;
	private static final boolean DEFAULT_FOREIGN_KEY = false;

	private int scale;  // The column scale

	private JDBCKey key;

	JDBCColumn(JDBCIdentifier name) {
		super(name);
		scale = 0;
		primaryKey = DEFAULT_PRIMARY_KEY;
		foreignKey = DEFAULT_FOREIGN_KEY;
		refersTo = null;
		key = null;
	}

	void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}

	//  Setter for precision
	void setPrecision(int precision) {
		this.precision = precision;
	}

	//  Setter for primaryKey
	void setPrimaryKey(boolean key) {
		primaryKey = key;
	}

	//  Getter for primaryKey
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	//  Getter for foreignKey
	public boolean isForeignKey() {
		return foreignKey;
	}

	//  Setter for nullable
	void setNullable(String nullable) {
		// The constant is the receiver of equals, so a null argument is allowed. Any value other
		// than the two known ones becomes NULLABLE_MAYBE.
		if (NULLABLE.equals(nullable))
			this.nullable = NULLABLE;  // nullable
		else if (NULLABLE_NOT.equals(nullable))
			this.nullable = NULLABLE_NOT;  // not nullable
		else
			this.nullable = NULLABLE_MAYBE;  // nullability unknown
	}

	//  Setter for foreignKey
	void setForeignKey(boolean foreignKey) {
		this.foreignKey = foreignKey;
	}

	//	Set the quantized form of the sqlType and the matching NDS type name
	protected void setDerivedTypes() {
		if (SQLTypes.IsSmallString(sqlType)) {
			interpretedSQLType = 0;
			ndsTypeString = "string";
		}
		else if (SQLTypes.IsLargeString(sqlType)) {
			interpretedSQLType = 1;
			ndsTypeString = "string";
		}
		else if (SQLTypes.IsWholeNumericType(sqlType)) {
			interpretedSQLType = 2;
			ndsTypeString = "integer";
		}
		else if (SQLTypes.IsSomeTimeType(sqlType)) {
			interpretedSQLType = 4;
			ndsTypeString = "time";
		}
		else if (SQLTypes.IsFractionalNumericType(sqlType)) {
			if (scale == 0) {
				interpretedSQLType = 2;
			} else {
				interpretedSQLType = 3;
			}
			ndsTypeString = "integer";
		}
		else if (SQLTypes.IsSmallBinary(sqlType)) {
			interpretedSQLType = 5;
			ndsTypeString = "octet";
		}
		else if (SQLTypes.IsLargeBinary(sqlType)) {
			interpretedSQLType = 6;
			ndsTypeString = "octet";
		}
		else { 
			interpretedSQLType = -1;
			ndsTypeString = "unknown";
		}
	}

	//  Setter for scale
	void setScale(int scale) {
		this.scale = scale;
	}

	//  Getter for scale
	public int getScale() {
		return scale;
	}

	//  Setter for key
	void setKey(JDBCKey key) {
		this.key = key;
	}

	//  Getter for key
	JDBCKey getKey() {
		return key;
	}

	//  Return a list of fields based on a single attribute value
	//  Return only the field if no value specified
	public LinkedList getFields(DSValue value, CommonDocument status) throws JDBCException {
		// Normally returns one field. For a foreign key with no association-ref, an error is added
		// to the status and an empty list is returned instead of throwing.
		LinkedList values = new LinkedList();
		if (value == null) {
			//  Allow a null value for the field
			values.add(new JDBCField(this,null));
		} else if (foreignKey) {
			String associationString = value.getAssociationRef();
 
			if (!JDBCLib.IsValue(associationString)) {
				status.addStatusErrorInfo
				("Missing association-ref for attribute '" + 
					name + "'.", CommonDocument.SL_WARNING);
			}
			else {
				// The association-ref is parsed as a DN and must have exactly one field RDN; that
				// RDN's literal value becomes the field value.
				JDBCLDAPDN associationDN = new JDBCLDAPDN(associationString,metaData);
				if (!associationDN.hasFieldRDNs()) {
					throw new JDBCException("associaiton-ref missing naming rdn for field '" + getDisplayName() + "'.");
				}
	
				if (associationDN.hasMultipleFieldRDNs()) {
					throw new JDBCException("Too many values in association-ref for field '" + getDisplayName() + "'.");
				}
				String stringValue = associationDN.getFieldRDNAtIndex(0).getLiteralValue();
				values.add(new JDBCField(this,stringValue,value.getType(),value.getTypeInString()));
			}
		}
		else {
			String stringValue = value.getValue();
			values.add(new JDBCField(this,stringValue,value.getType(),value.getTypeInString()));
		}
		return values;
	}

	//  Get a field from a result set
	public JDBCField getField(JDBCResultSet resultSet) throws JDBCException {
		// Reads this column's value from the result set as a string.
		return new JDBCField(this,resultSet.getString(this));
	}

	//  Return the value of the fields
	JDBCField getField(String value) throws JDBCException {
		return new JDBCField(this,value);
	}

	//  Getter for count - count of columns has value 1
	public int count() {
		return 1;
	}

	//  Getter for field name - just the name
	String getSelectList() {
		return name.toString();
	}

	/**
	 * A column is single-valued in a parent table and multi-valued in a child table.
	 */
	public boolean isSingleValued() {
		return table.isParent();
	}

	public boolean isMultiValued() {
		return table.isChild();
	}

}
