// Stand-in for the maker's XML library: an XPath expression could not be evaluated.
package com.novell.xml.xpath;

public class XPathEvaluationException extends Exception
{
	public XPathEvaluationException(String message)
	{
		super(message);
	}

	public XPathEvaluationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
