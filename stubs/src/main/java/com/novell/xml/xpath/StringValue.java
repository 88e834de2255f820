// Stand-in for the maker's XML library: an XPath string value.
package com.novell.xml.xpath;

public class StringValue extends ExpressionValue
{
	private String value = "";

	public StringValue()
	{
	}

	public StringValue(String value)
	{
		this.value = value;
	}

	public void castFrom(Object o)
	{
		value = String.valueOf(o);
	}

	public boolean getBooleanValue()
	{
		return value.length() > 0;
	}

	public String toString()
	{
		return value;
	}
}
