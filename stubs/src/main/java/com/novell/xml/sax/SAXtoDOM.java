// Stand-in for the maker's XML library: builds SAX1 events into a DOM document, resolving namespaces from the xmlns attributes.
package com.novell.xml.sax;

import com.novell.xml.dom.NodeImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.AttributeList;
import org.xml.sax.DTDHandler;
import org.xml.sax.Locator;

public class SAXtoDOM implements DocumentCommentHandler, DTDHandler
{
	private static final String XMLNS = "http://www.w3.org/2000/xmlns/";

	private final Document doc;
	private Node current;
	private Locator locator;
	// one map of prefix (null: default) to URI per open element
	private final List scopes = new ArrayList();

	public SAXtoDOM(Document target)
	{
		doc = target;
		current = target;
	}

	public Document getResult()
	{
		return doc;
	}

	public void setDocumentLocator(Locator locator)
	{
		this.locator = locator;
	}

	public void startDocument()
	{
		current = doc;
		scopes.clear();
	}

	public void endDocument()
	{
	}

	public void startElement(String name, AttributeList atts)
	{
		Map scope = new HashMap();
		for (int i = 0; i < atts.getLength(); i++)
		{
			String an = atts.getName(i);
			if (an.equals("xmlns"))
				scope.put(null, atts.getValue(i));
			else if (an.startsWith("xmlns:"))
				scope.put(an.substring(6), atts.getValue(i));
		}
		scopes.add(scope);
		Element e = doc.createElementNS(lookup(prefixOf(name), true), name);
		for (int i = 0; i < atts.getLength(); i++)
		{
			String an = atts.getName(i);
			String ns = an.equals("xmlns") || an.startsWith("xmlns:") ? XMLNS : lookup(prefixOf(an), false);
			e.setAttributeNS(ns, an, atts.getValue(i));
		}
		if (locator != null)
			e.setUserData(NodeImpl.LINE_KEY, Integer.valueOf(locator.getLineNumber()), null);
		current.appendChild(e);
		current = e;
	}

	private static String prefixOf(String qname)
	{
		int c = qname.indexOf(':');
		return c < 0 ? null : qname.substring(0, c);
	}

	private String lookup(String prefix, boolean element)
	{
		if (prefix == null && !element)
			return null;
		if ("xml".equals(prefix))
			return "http://www.w3.org/XML/1998/namespace";
		for (int i = scopes.size() - 1; i >= 0; i--)
		{
			Map scope = (Map) scopes.get(i);
			if (scope.containsKey(prefix))
			{
				String ns = (String) scope.get(prefix);
				return ns == null || ns.length() == 0 ? null : ns;
			}
		}
		return null;
	}

	public void endElement(String name)
	{
		scopes.remove(scopes.size() - 1);
		current = current.getParentNode();
	}

	public void characters(char[] ch, int start, int length)
	{
		if (current == doc)
			return;
		Node last = current.getLastChild();
		String s = new String(ch, start, length);
		if (last != null && last.getNodeType() == Node.TEXT_NODE)
			((org.w3c.dom.Text) last).appendData(s);
		else
			current.appendChild(doc.createTextNode(s));
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
	{
		characters(ch, start, length);
	}

	public void processingInstruction(String target, String data)
	{
		current.appendChild(doc.createProcessingInstruction(target, data));
	}

	public void comment(String data)
	{
		current.appendChild(doc.createComment(data));
	}

	public void notationDecl(String name, String publicId, String systemId)
	{
	}

	public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName)
	{
	}
}
