// Stand-in for the maker's XSLT library: a result tree fragment as an XPath value; its root is a DOM DocumentFragment.
package com.novell.xsl.process;

import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathUtil;

import org.w3c.dom.Node;

public class ResultTreeFragment extends ExpressionValue
{
	private Node root;

	public ResultTreeFragment(Node root)
	{
		this.root = root;
	}

	public Node getRoot()
	{
		return root;
	}

	public void castFrom(Object value)
	{
		root = (Node) value;
	}

	public boolean getBooleanValue()
	{
		return true;
	}

	public NodeSet getNodeSetValue()
	{
		NodeSet ns = new NodeSet();
		ns.add(root);
		return ns;
	}

	public String toString()
	{
		return XPathUtil.getNodeValue(root);
	}
}
