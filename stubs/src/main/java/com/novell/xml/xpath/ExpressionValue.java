// Stand-in for the maker's XML library: an XPath value (node-set, string, number, boolean, fragment or Java object).
package com.novell.xml.xpath;

public abstract class ExpressionValue
{
	/** Sets this value from a Java object. */
	public abstract void castFrom(Object value) throws XPathConversionException;

	/** The XPath boolean() of the value. */
	public abstract boolean getBooleanValue();

	/** The value as a node-set; empty for values that hold no nodes. */
	public NodeSet getNodeSetValue()
	{
		return new NodeSet();
	}

	/** The XPath string() of the value. */
	public abstract String toString();
}
