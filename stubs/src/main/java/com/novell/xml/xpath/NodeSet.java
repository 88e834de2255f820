// Stand-in for the maker's XML library: an XPath node-set, without duplicates, in document order, walked with first()/next().
package com.novell.xml.xpath;

import com.novell.xml.dom.DocumentImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeSet extends ExpressionValue
{
	protected final List nodes = new ArrayList();
	private final Map members = new IdentityHashMap();
	private int cursor = 0;

	public NodeSet()
	{
	}

	public void add(Node node)
	{
		if (node == null || members.put(node, node) != null)
			return;
		nodes.add(insertionPoint(node), node);
	}

	/** Where a new node goes: after the last node that precedes it in document order. */
	protected int insertionPoint(Node node)
	{
		int lo = 0, hi = nodes.size();
		try
		{
			while (lo < hi)
			{
				int mid = (lo + hi) >>> 1;
				if ((((Node) nodes.get(mid)).compareDocumentPosition(node) & Node.DOCUMENT_POSITION_FOLLOWING) != 0)
					lo = mid + 1;
				else
					hi = mid;
			}
			return lo;
		}
		catch (RuntimeException e)
		{
			return nodes.size();
		}
	}

	public void remove(Node node)
	{
		if (members.remove(node) != null)
			nodes.remove(node);
	}

	public void union(NodeSet other)
	{
		for (int i = 0; i < other.nodes.size(); i++)
			add((Node) other.nodes.get(i));
	}

	public int count()
	{
		return nodes.size();
	}

	public boolean isEmpty()
	{
		return nodes.isEmpty();
	}

	public Node first()
	{
		cursor = 0;
		return nodes.isEmpty() ? null : (Node) nodes.get(0);
	}

	public Node next()
	{
		return ++cursor < nodes.size() ? (Node) nodes.get(cursor) : null;
	}

	/** A snapshot of the nodes, in order, as a DOM NodeList (for handing to XPath engines). */
	public NodeList getNodeList()
	{
		final List copy = new ArrayList(nodes);
		return new NodeList()
		{
			public Node item(int i)
			{
				return i < copy.size() ? (Node) copy.get(i) : null;
			}

			public int getLength()
			{
				return copy.size();
			}
		};
	}

	/** Node, NodeList, NodeSet or array (whose members become text nodes) to node-set. */
	public void castFrom(Object value) throws XPathConversionException
	{
		if (value instanceof ExpressionValue)
			value = ((ExpressionValue) value).getNodeSetValue();
		if (value instanceof NodeSet)
			union((NodeSet) value);
		else if (value instanceof Node)
			add((Node) value);
		else if (value instanceof NodeList)
			for (int i = 0; i < ((NodeList) value).getLength(); i++)
				add(((NodeList) value).item(i));
		else if (value instanceof Object[])
		{
			Document doc = new DocumentImpl();
			for (Object o : (Object[]) value)
				add(doc.createTextNode(String.valueOf(o)));
		}
		else if (value != null)
			throw new XPathConversionException("cannot convert " + value.getClass().getName() + " to a node-set");
	}

	public boolean getBooleanValue()
	{
		return !nodes.isEmpty();
	}

	public NodeSet getNodeSetValue()
	{
		return this;
	}

	/** The string value of the first node, and whether a node or one of its ancestors is marked is-sensitive="true". */
	public NodesetValueObject getValueObject()
	{
		boolean sensitive = false;
		for (int i = 0; i < nodes.size() && !sensitive; i++)
			for (Node n = (Node) nodes.get(i); n != null && !sensitive; n = n.getParentNode())
			{
				String name = n.getNodeName();
				if (n.getNodeType() != Node.ELEMENT_NODE || name.equals("input") || name.equals("output") || name.equals("nds"))
					break;
				sensitive = "true".equalsIgnoreCase(((Element) n).getAttribute("is-sensitive"));
			}
		return new NodesetValueObject(toString(), sensitive);
	}

	/** The string value of the first node. */
	public String toString()
	{
		return nodes.isEmpty() ? "" : XPathUtil.getNodeValue((Node) nodes.get(0));
	}
}
