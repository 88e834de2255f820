// Stand-in for the maker's XML library: a node-set that keeps its nodes in the order they were added.
package com.novell.xml.xpath;

import org.w3c.dom.Node;

public class InsertionOrderNodeSet extends NodeSet
{
	public InsertionOrderNodeSet()
	{
	}

	protected int insertionPoint(Node node)
	{
		return nodes.size();
	}
}
