// Stand-in for the maker's XML library: the XML 1.0 Char production.
package com.novell.xml.util;

public class XMLCharDefs
{
	public static boolean isXMLChar(char c)
	{
		return c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xFFFD && c != 0xFFFE);
	}
}
