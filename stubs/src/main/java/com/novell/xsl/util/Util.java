// Stand-in for the maker's XSLT library: string value of a node, and indenting for dumps.
package com.novell.xsl.util;

import com.novell.xml.xpath.XPathUtil;

import java.io.PrintWriter;

import org.w3c.dom.Node;

public class Util
{
	public static String getXSLStringValue(Node node)
	{
		return XPathUtil.getNodeValue(node);
	}

	public static void indent(PrintWriter out, int indent)
	{
		for (int i = 0; i < indent; i++)
			out.print("  ");
	}
}
