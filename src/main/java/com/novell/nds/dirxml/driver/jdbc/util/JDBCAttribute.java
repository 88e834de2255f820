/*
 * Holds a named, typed attribute and collects its JDBCField values, keeping only those whose
 * isValue() is true.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class JDBCAttribute {

	private String name;
	private String type;
	private List values;
	
	public JDBCAttribute(String name, String type)
	{
		this.name = name;
		this.type = type;
		this.values = Collections.EMPTY_LIST;
	}

	public String getName()
	{
		return name;
	}
	
	public String getType()
	{
		return type;
	}

	public void addValue(JDBCField value)
	{
		if (value.isValue())
		{
			// Swaps the shared immutable empty list for a LinkedList on the first accepted value,
			// so valueless attributes allocate no list.
			if (values == Collections.EMPTY_LIST)
			{
				this.values = new LinkedList();
			}
			values.add(value);
		}
		//  Values are ignored if not defined
	}
	
	public boolean hasValues()
	{
		return !values.isEmpty();
	}
	
	public List getValues()
	{
		return values;
	}
}
