/*
 * Holds a name and type string plus a list of JDBCField values, filtered on add, so callers can
 * test for and read the values collected under that name.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.util.LinkedList;

/**
 * Named, typed attribute holding the JDBCField values added to it.
 */

public class JDBCAttribute {
	private String name;
	private String type;
	private LinkedList values;

	
	public JDBCAttribute(String name, String type) {
		this.name = name;
		this.type = type;
		this.values = new LinkedList();
	}
	
	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
	
	/**
	 * Fields whose isValue() is false are dropped without notice, so hasValues() can stay false
	 * after several calls.
	 */
	public void addValue(JDBCField value) {
		if (value.isValue()) {
			values.add(value);
		}
	}
	
	public boolean hasValues() {
		return ! values.isEmpty();
	}
	
	/**
	 * Returns the internal list itself, so changes through it alter this attribute.
	 */
	public LinkedList getValues() {
		return values;
	}
}
