// Stand-in for the maker's XSLT library: an error while loading or running a style sheet.
package com.novell.xsl;

import java.text.MessageFormat;

public class XSLException extends Exception
{
	public XSLException(String message)
	{
		super(message);
	}

	/** The text for a message key ("e1" error, "e2" warning) with its arguments filled in. */
	public static String constructMessage(String key, String[] args)
	{
		String pattern = "e1".equals(key) ? "XSLT error: {0}" : "e2".equals(key) ? "XSLT warning: {0}" : null;
		if (pattern == null)
			return key + (args == null || args.length == 0 ? "" : ": " + String.join(", ", args));
		return MessageFormat.format(pattern, (Object[]) args);
	}
}
