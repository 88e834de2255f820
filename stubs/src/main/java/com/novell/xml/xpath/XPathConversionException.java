// Stand-in for the maker's XML library: a value cannot be converted to the XPath type asked for.
package com.novell.xml.xpath;

public class XPathConversionException extends Exception
{
	public XPathConversionException(String message)
	{
		super(message);
	}
}
