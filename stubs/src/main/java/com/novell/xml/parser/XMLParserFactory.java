// Stand-in for the maker's XML library: hands out parsers.
package com.novell.xml.parser;

public class XMLParserFactory
{
	public static XMLParser newParser()
	{
		return new XMLParser();
	}
}
