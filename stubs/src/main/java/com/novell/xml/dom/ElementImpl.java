// Stand-in for the maker's XML library: an element of its DOM, on the Xerces DOM.
package com.novell.xml.dom;

import com.novell.xml.util.ExpandedQName;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ElementImpl extends ElementNSImpl implements NodeImpl
{
	private String baseURI;

	protected ElementImpl(CoreDocumentImpl doc, String ns, String qname)
	{
		super(doc, ns, qname);
	}

	protected ElementImpl(CoreDocumentImpl doc, String ns, String qname, String local)
	{
		super(doc, ns, qname, local);
	}

	public String getBaseURI()
	{
		return baseURI != null ? baseURI : super.getBaseURI();
	}

	public void setBaseURI(String uri)
	{
		baseURI = uri;
	}

	public DocumentImpl getOwnerDocumentEx()
	{
		return (DocumentImpl) getOwnerDocument();
	}

	/** The attribute's value, or null when the element has no such attribute. */
	public String getAttributeEx(ExpandedQName name)
	{
		Attr a = getAttributeNodeNS(ns(name), name.getLocalPart());
		return a == null ? null : a.getValue();
	}

	public void setAttributeEx(ExpandedQName name, String value)
	{
		setAttributeNS(ns(name), name.getQName(), value);
	}

	private static String ns(ExpandedQName name)
	{
		String ns = name.getNamespaceURI();
		return ns.length() == 0 ? null : ns;
	}

	/**
	 * Gives the element (and, if deep, its descendants) the namespace URIs that the xmlns
	 * declarations in scope assign to their prefixes; for trees built without namespace support.
	 */
	public void fetchNamespacesFromDecls(boolean deep)
	{
		String qname = getNodeName();
		int colon = qname.indexOf(':');
		String prefix = colon < 0 ? null : qname.substring(0, colon);
		namespaceURI = DOMUtil.lookupNamespace(this, prefix);
		localName = qname.substring(colon + 1);
		NamedNodeMap attrs = getAttributes();
		for (int i = attrs.getLength() - 1; i >= 0; i--)
		{
			Attr a = (Attr) attrs.item(i);
			if (a.getLocalName() != null && (a.getNamespaceURI() != null || a.getName().indexOf(':') < 0))
				continue;
			String name = a.getName();
			int c = name.indexOf(':');
			String ns = name.equals("xmlns") || name.startsWith("xmlns:") ? "http://www.w3.org/2000/xmlns/"
				: c < 0 ? null : DOMUtil.lookupNamespace(this, name.substring(0, c));
			removeAttributeNode(a);
			setAttributeNS(ns, name, a.getValue());
		}
		if (deep)
			for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof ElementImpl)
					((ElementImpl) n).fetchNamespacesFromDecls(true);
	}
}
