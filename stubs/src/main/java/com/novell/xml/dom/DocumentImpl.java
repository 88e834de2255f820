// Stand-in for the maker's XML library: a document of its DOM, on the Xerces DOM; every node it makes is a NodeImpl.
package com.novell.xml.dom;

import com.novell.xml.util.ExpandedQName;

import org.apache.xerces.dom.AttrNSImpl;
import org.apache.xerces.dom.CDATASectionImpl;
import org.apache.xerces.dom.CommentImpl;
import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.DocumentFragmentImpl;
import org.apache.xerces.dom.ProcessingInstructionImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class DocumentImpl extends org.apache.xerces.dom.DocumentImpl implements NodeImpl
{
	public DocumentImpl()
	{
		super();
	}

	public void setBaseURI(String uri)
	{
		setDocumentURI(uri);
	}

	public ElementImpl createElementEx(ExpandedQName name)
	{
		String ns = name.getNamespaceURI();
		return (ElementImpl) createElementNS(ns.length() == 0 ? null : ns, name.getQName());
	}

	public ElementImpl getDocumentElementEx()
	{
		return (ElementImpl) getDocumentElement();
	}

	/**
	 * Unlike the DOM's createElement, which leaves the local name null, this stub gives the
	 * element a local name: the part after the first colon, or the whole name when there is none
	 * ("a:b" gives "b", since indexOf gives 1 and the substring starts at 2; "b" gives "b", since
	 * indexOf gives -1 and the substring starts at 0). The namespace URI stays null.
	 */
	public Element createElement(String tagName)
	{
		return new ElementImpl(this, null, tagName, tagName.substring(tagName.indexOf(':') + 1));
	}

	public Element createElementNS(String ns, String qname)
	{
		return new ElementImpl(this, ns, qname);
	}

	public Element createElementNS(String ns, String qname, String local)
	{
		return new ElementImpl(this, ns, qname, local);
	}

	/**
	 * As with createElement here, the attribute gets a local name (the part after the first colon)
	 * and a null namespace URI, whereas the DOM's createAttribute leaves the local name null.
	 */
	public Attr createAttribute(String name)
	{
		return new AttrEx(this, null, name, name.substring(name.indexOf(':') + 1));
	}

	public Attr createAttributeNS(String ns, String qname)
	{
		return new AttrEx(this, ns, qname);
	}

	public Attr createAttributeNS(String ns, String qname, String local)
	{
		return new AttrEx(this, ns, qname, local);
	}

	public Text createTextNode(String data)
	{
		return new TextImpl(this, data);
	}

	public Comment createComment(String data)
	{
		return new CommentEx(this, data);
	}

	public CDATASection createCDATASection(String data)
	{
		return new CDATAEx(this, data);
	}

	public ProcessingInstruction createProcessingInstruction(String target, String data)
	{
		return new PIEx(this, target, data);
	}

	public DocumentFragment createDocumentFragment()
	{
		return new FragmentEx(this);
	}

	public Node cloneNode(boolean deep)
	{
		DocumentImpl copy = new DocumentImpl();
		callUserDataHandlers(this, copy, org.w3c.dom.UserDataHandler.NODE_CLONED);
		cloneNode(copy, deep);
		return copy;
	}

	static String baseOf(Node n, String dflt)
	{
		Object u = n.getUserData(BASE_URI_KEY);
		return u != null ? (String) u : dflt;
	}

	// The other node kinds of the DOM, so that every node is a NodeImpl.

	static class AttrEx extends AttrNSImpl implements NodeImpl
	{
		AttrEx(CoreDocumentImpl d, String ns, String qname) { super(d, ns, qname); }
		AttrEx(CoreDocumentImpl d, String ns, String qname, String local) { super(d, ns, qname, local); }
		public String getBaseURI() { return baseOf(this, super.getBaseURI()); }
	}

	static class CommentEx extends CommentImpl implements NodeImpl
	{
		CommentEx(CoreDocumentImpl d, String data) { super(d, data); }
		public String getBaseURI() { return baseOf(this, super.getBaseURI()); }
	}

	static class CDATAEx extends CDATASectionImpl implements NodeImpl
	{
		CDATAEx(CoreDocumentImpl d, String data) { super(d, data); }
		public String getBaseURI() { return baseOf(this, super.getBaseURI()); }
	}

	static class PIEx extends ProcessingInstructionImpl implements NodeImpl
	{
		PIEx(CoreDocumentImpl d, String target, String data) { super(d, target, data); }
		public String getBaseURI() { return baseOf(this, super.getBaseURI()); }
	}

	static class FragmentEx extends DocumentFragmentImpl implements NodeImpl
	{
		FragmentEx(CoreDocumentImpl d) { super(d); }
		public String getBaseURI() { return baseOf(this, super.getBaseURI()); }
	}
}
