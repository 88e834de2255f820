// Stand-in for the maker's XSLT library: a Java object as an XPath value, and the map from Java classes to XPath value classes.
package com.novell.xsl.extensions;

import com.novell.xml.xpath.BooleanValue;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.StringValue;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JavaInstance extends ExpressionValue
{
	private Object object;

	public JavaInstance()
	{
	}

	public JavaInstance(Object object)
	{
		this.object = object;
	}

	public Object getObject()
	{
		return object;
	}

	/** The XPath value class that stands for values of the Java class. */
	public static Class getReturnType(Class c)
	{
		if (ExpressionValue.class.isAssignableFrom(c))
			return c;
		if (c == String.class || c == Character.class || c == char.class)
			return StringValue.class;
		if (c == Boolean.class || c == boolean.class)
			return BooleanValue.class;
		if (Number.class.isAssignableFrom(c) || (c.isPrimitive() && c != void.class))
			return NumberValue.class;
		if (Node.class.isAssignableFrom(c) || NodeList.class.isAssignableFrom(c) || c.isArray())
			return InsertionOrderNodeSet.class;
		return JavaInstance.class;
	}

	public void castFrom(Object value)
	{
		object = value;
	}

	public boolean getBooleanValue()
	{
		return object != null;
	}

	public String toString()
	{
		return String.valueOf(object);
	}
}
