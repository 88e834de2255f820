// Stand-in for the maker's XML library: an XPath boolean value.
package com.novell.xml.xpath;

public class BooleanValue extends ExpressionValue
{
	private boolean value;

	public BooleanValue()
	{
	}

	public BooleanValue(boolean value)
	{
		this.value = value;
	}

	public void castFrom(Object o)
	{
		value = o instanceof Boolean ? ((Boolean) o).booleanValue()
			: o instanceof ExpressionValue ? ((ExpressionValue) o).getBooleanValue()
			: o instanceof String ? ((String) o).length() > 0 : o != null;
	}

	public boolean getBooleanValue()
	{
		return value;
	}

	public String toString()
	{
		return String.valueOf(value);
	}
}
