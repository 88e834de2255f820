// Stand-in for the maker's XML library: plain XPath queries (no variables; prefixes from the context node) on DOMEvaluator.
package com.novell.xml.dom;

import com.novell.xml.util.NamespaceName;
import com.novell.xml.xpath.NamespaceContext;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.Node;

public class DOMQuery
{
	private final String xpath;
	private DOMEvaluator evaluator;

	public DOMQuery(String xpath)
	{
		this.xpath = xpath;
	}

	/** The nodes the expression selects from the context node (empty if it yields no node-set). */
	public NodeSet evaluate(Node context) throws XPathEvaluationException
	{
		DOMEvaluator e = evaluator;
		if (e == null)
		{
			try
			{
				e = new DOMEvaluator(xpath, new InScope(context), null, null, null);
			}
			catch (IllegalArgumentException iae)
			{
				throw new XPathEvaluationException(iae.getMessage());
			}
			if (xpath.indexOf(':') < 0)
				evaluator = e;
		}
		return e.evaluate(context).getNodeSetValue();
	}

	public static NodeSet query(Node context, String xpath) throws XPathEvaluationException
	{
		return new DOMQuery(xpath).evaluate(context);
	}

	public static Node queryFirst(Node context, String xpath) throws XPathEvaluationException
	{
		return query(context, xpath).first();
	}

	// The namespace declarations in scope at the context node.
	private static class InScope implements NamespaceContext
	{
		private final Node node;

		InScope(Node node)
		{
			Node n = node;
			if (n != null && n.getNodeType() == Node.DOCUMENT_NODE)
				n = ((org.w3c.dom.Document) n).getDocumentElement();
			this.node = n;
		}

		public NamespaceName getNamespaceName(String prefix)
		{
			return node == null ? NamespaceName.NULL_NAMESPACE : new NamespaceName(node.lookupNamespaceURI(prefix));
		}
	}
}
