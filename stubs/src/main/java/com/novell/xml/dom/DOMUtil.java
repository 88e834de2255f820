// Stand-in for the maker's XML library: DOM helpers (names, namespace declarations, cloning, printing, comparing).
package com.novell.xml.dom;

import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DOMUtil
{
	private static final String XMLNS = "http://www.w3.org/2000/xmlns/";
	private static final String XML = "http://www.w3.org/XML/1998/namespace";

	/**
	 * Declares on the top element(s) every namespace that the elements and attributes below use
	 * and that is not already declared there.
	 */
	public static void addNamespaceDecls(Node node)
	{
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			Element top = (Element) node;
			Map decls = new LinkedHashMap();
			collectNamespaces(top, decls);
			for (Object o : decls.entrySet())
			{
				Map.Entry e = (Map.Entry) o;
				String prefix = (String) e.getKey();
				String ns = (String) e.getValue();
				if (ns.equals(lookupNamespace(top, prefix)))
					continue;
				if (prefix == null)
				{
					if (!top.hasAttributeNS(XMLNS, "xmlns"))
						top.setAttributeNS(XMLNS, "xmlns", ns);
				}
				else if (!top.hasAttributeNS(XMLNS, prefix))
					top.setAttributeNS(XMLNS, "xmlns:" + prefix, ns);
			}
		}
		else
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE)
					addNamespaceDecls(n);
	}

	private static void collectNamespaces(Node node, Map decls)
	{
		addDecl(decls, node.getPrefix(), node.getNamespaceURI());
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Node a = attrs.item(i);
			if (a.getPrefix() != null)
				addDecl(decls, a.getPrefix(), a.getNamespaceURI());
		}
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				collectNamespaces(n, decls);
	}

	private static void addDecl(Map decls, String prefix, String ns)
	{
		if (ns == null || ns.length() == 0 || ns.equals(XMLNS) || ns.equals(XML) || decls.containsKey(prefix))
			return;
		decls.put(prefix, ns);
	}

	/** The namespace that the xmlns declarations in scope at the element give the prefix (null: default). */
	static String lookupNamespace(Element e, String prefix)
	{
		String name = prefix == null ? "xmlns" : "xmlns:" + prefix;
		for (Node n = e; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode())
		{
			Attr a = ((Element) n).getAttributeNode(name);
			if (a != null)
				return a.getValue().length() == 0 ? null : a.getValue();
		}
		return "xml".equals(prefix) ? XML : null;
	}

	public static Document cloneDocument(Document doc)
	{
		DocumentImpl copy = new DocumentImpl();
		for (Node n = doc.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() != Node.DOCUMENT_TYPE_NODE)
				copy.appendChild(copy.importNode(n, true));
		if (doc.getDocumentURI() != null)
			copy.setDocumentURI(doc.getDocumentURI());
		return copy;
	}

	/** Orders nodes by their content: kind, name, value, attributes and children, deeply. */
	public static Comparator getDeepNodeComparator()
	{
		return new Comparator()
		{
			public int compare(Object a, Object b)
			{
				return compareDeep((Node) a, (Node) b);
			}
		};
	}

	private static int compareDeep(Node a, Node b)
	{
		int c = a.getNodeType() - b.getNodeType();
		if (c == 0)
			c = compareStrings(a.getNamespaceURI(), b.getNamespaceURI());
		if (c == 0)
			c = compareStrings(getLocalName(a), getLocalName(b));
		if (c == 0)
			c = compareStrings(a.getNodeValue(), b.getNodeValue());
		if (c == 0 && a.getNodeType() == Node.ELEMENT_NODE)
		{
			List aa = sortedAttrs(a), ba = sortedAttrs(b);
			c = aa.size() - ba.size();
			for (int i = 0; c == 0 && i < aa.size(); i++)
				c = compareDeep((Node) aa.get(i), (Node) ba.get(i));
		}
		Node x = a.getFirstChild(), y = b.getFirstChild();
		for (; c == 0 && x != null && y != null; x = x.getNextSibling(), y = y.getNextSibling())
			c = compareDeep(x, y);
		if (c == 0)
			c = (x == null ? 0 : 1) - (y == null ? 0 : 1);
		return c;
	}

	private static List sortedAttrs(Node e)
	{
		NamedNodeMap attrs = e.getAttributes();
		List list = new ArrayList();
		for (int i = 0; i < attrs.getLength(); i++)
			if (!XMLNS.equals(attrs.item(i).getNamespaceURI()))
				list.add(attrs.item(i));
		list.sort(getDeepNodeComparator());
		return list;
	}

	private static int compareStrings(String a, String b)
	{
		return a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareTo(b);
	}

	public static ExpandedQName getExpandedName(Node node)
	{
		return new ExpandedQName(node.getNamespaceURI(), getLocalName(node), node.getPrefix());
	}

	public static String getLocalName(Node node)
	{
		String local = node.getLocalName();
		if (local == null)
		{
			local = node.getNodeName();
			local = local.substring(local.indexOf(':') + 1);
		}
		return local;
	}

	public static NamespaceName getNamespaceName(Node node)
	{
		String ns = node.getNamespaceURI();
		return ns == null ? NamespaceName.NULL_NAMESPACE : new NamespaceName(ns);
	}

	/** Prints the node (a document or fragment: its children) as XML, without declaration or indenting. */
	public static void printFragment(Writer w, Node node) throws IOException
	{
		if (node.getNodeType() == Node.DOCUMENT_NODE)
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
				new DOMWriter(n, w).write();
		else
			new DOMWriter(node, w).write();
	}

	/** Prints the document with its declaration, indented. */
	public static void printDocumentWithFormat(Writer w, Document doc) throws IOException
	{
		DOMWriter dw = new DOMWriter(doc, w);
		dw.setIndent(true);
		dw.write();
	}

	public static boolean stringsEqual(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/** Removes the text nodes that hold only whitespace, below the node. */
	public static void stripWhitespace(Node node)
	{
		Node n = node.getFirstChild();
		while (n != null)
		{
			Node next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0)
				node.removeChild(n);
			else
				stripWhitespace(n);
			n = next;
		}
	}
}
