// Stand-in for the maker's XML library: the string value of a node-set together with whether its nodes are marked sensitive.
package com.novell.xml.xpath;

public class NodesetValueObject
{
	private final Object value;
	private final boolean sensitive;

	public NodesetValueObject(Object value, boolean sensitive)
	{
		this.value = value;
		this.sensitive = sensitive;
	}

	public Object getValue()
	{
		return value;
	}

	public boolean isSensitive()
	{
		return sensitive;
	}
}
