// Stand-in for the maker's XSLT library: directs a transformation's output into a DOM node.
package com.novell.xsl.result;

import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Node;

public class DOMResultHandler
{
	private final Node target;

	public DOMResultHandler(Node target)
	{
		this.target = target;
	}

	public DOMResult getResult()
	{
		return new DOMResult(target);
	}
}
