package com.novell.nds.dirxml.engine.rules.util;

import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Builds the short text by which trace output names a policy's actions,
 * conditions, arguments and tokens, from their elements: the element name,
 * its attribute values and, in parentheses, its arguments or tokens.
 */
public class DisplayString
{
	/** True while the condition being described has argument elements. */
	private boolean isConditionWithArgs = false;

	public void setIsConditionWithArgs(boolean isConditionWithArgs)
	{
		this.isConditionWithArgs = isConditionWithArgs;
	}

	/**
	 * Describes an action. Nested actions (in arg-actions) are described too
	 * when nested is true, otherwise they are left out.
	 */
	public String getActionString(Element action, boolean nested)
	{
		StringBuffer sb = new StringBuffer(action.getNodeName());
		appendAttributes(sb, action);
		StringBuffer args = new StringBuffer();
		for (Node n = action.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element child = (Element) n;
			String name = child.getNodeName();
			String text;
			if (name.equals("arg-actions")) {
				if (!nested)
					continue;
				text = getNestedActions(child);
			}
			else if (name.equals("arg-conditions")) {
				continue;
			}
			else {
				text = describeArg(child);
			}
			if (args.length() > 0)
				args.append(", ");
			args.append(text);
		}
		return (args.length() == 0) ? sb.toString() : sb.append('(').append(args).append(')').toString();
	}

	private String getNestedActions(Element actions)
	{
		StringBuffer sb = new StringBuffer("arg-actions(");
		boolean first = true;
		for (Node n = actions.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				if (!first)
					sb.append(", ");
				sb.append(getActionString((Element) n, true));
				first = false;
			}
		}
		return sb.append(')').toString();
	}

	/**
	 * Describes a condition: its name and attributes, then its value, or its
	 * arguments when it has any.
	 */
	public String getConditionString(Element condition)
	{
		StringBuffer sb = new StringBuffer(condition.getNodeName());
		appendAttributes(sb, condition);
		if (isConditionWithArgs) {
			for (Node n = condition.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE)
					sb.append(' ').append(describeArg((Element) n));
			}
		}
		String value = XdsUtil.getChildText(condition).trim();
		if (value.length() > 0)
			sb.append(" \"").append(value).append('"');
		return sb.toString();
	}

	/** Describes an argument by the tokens it is made of (the caller names the argument). */
	public String getArgString(Element arg)
	{
		return getTokens(arg);
	}

	/** Describes an argument element with its name and attributes. */
	private String describeArg(Element arg)
	{
		StringBuffer sb = new StringBuffer(arg.getNodeName());
		appendAttributes(sb, arg);
		return sb.append('(').append(getTokens(arg)).append(')').toString();
	}

	/**
	 * Describes a token. A text token is its text; other tokens are their name
	 * and attributes, with their nested tokens in parentheses.
	 */
	public String getTokenString(Element token)
	{
		if (token.getNodeName().equals("token-text"))
			return token.getTextContent();
		StringBuffer sb = new StringBuffer(token.getNodeName());
		appendAttributes(sb, token);
		String tokens = getTokens(token);
		return (tokens.length() == 0) ? sb.toString() : sb.append('(').append(tokens).append(')').toString();
	}

	private String getTokens(Element parent)
	{
		StringBuffer sb = new StringBuffer();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (sb.length() > 0)
				sb.append('+');
			String name = n.getNodeName();
			sb.append(name.startsWith("token-") ? getTokenString((Element) n) : describeArg((Element) n));
		}
		return sb.toString();
	}

	private static void appendAttributes(StringBuffer sb, Element e)
	{
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node attr = attrs.item(i);
			if (attr.getNodeName().startsWith("xmlns"))
				continue;
			sb.append(' ').append(attr.getNodeName()).append("=\"").append(attr.getNodeValue()).append('"');
		}
	}
}
