// Stand-in for the maker's XML library: XPath string values, node descriptions for traces, and a quiet Class.forName.
package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class XPathUtil
{
	/** The XPath string value of the node. */
	public static String getNodeValue(Node node)
	{
		switch (node.getNodeType())
		{
		case Node.DOCUMENT_NODE:
		case Node.DOCUMENT_FRAGMENT_NODE:
		case Node.ELEMENT_NODE:
		case Node.ENTITY_REFERENCE_NODE:
			StringBuilder sb = new StringBuilder();
			appendText(node, sb);
			return sb.toString();
		default:
			String v = node.getNodeValue();
			return v == null ? "" : v;
		}
	}

	private static void appendText(Node node, StringBuilder sb)
	{
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
		{
			short t = n.getNodeType();
			if (t == Node.TEXT_NODE || t == Node.CDATA_SECTION_NODE)
				sb.append(n.getNodeValue());
			else if (t == Node.ELEMENT_NODE || t == Node.ENTITY_REFERENCE_NODE)
				appendText(n, sb);
		}
	}

	/** A short description of the node for traces, e.g. &lt;add-attr attr-name="x"&gt; or @name. */
	public static String describeNode(Node node)
	{
		switch (node.getNodeType())
		{
		case Node.ELEMENT_NODE:
			StringBuilder sb = new StringBuilder("<").append(node.getNodeName());
			org.w3c.dom.NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
				sb.append(' ').append(attrs.item(i).getNodeName()).append("=\"").append(attrs.item(i).getNodeValue()).append('"');
			return sb.append('>').toString();
		case Node.ATTRIBUTE_NODE:
			return "@" + node.getNodeName();
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			return "text()";
		case Node.COMMENT_NODE:
			return "comment()";
		case Node.PROCESSING_INSTRUCTION_NODE:
			return "processing-instruction('" + node.getNodeName() + "')";
		case Node.DOCUMENT_NODE:
			return "/";
		default:
			return node.getNodeName();
		}
	}

	/** Class.forName, or null when the class cannot be loaded. */
	public static Class doGetClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}
}
