// Stand-in for the maker's XML library: the node type of its DOM (here an interface over the Xerces DOM nodes).
package com.novell.xml.dom;

import com.novell.xml.util.ExpandedQName;

import org.w3c.dom.Node;

public interface NodeImpl extends Node
{
	String BASE_URI_KEY = "com.novell.xml.dom.baseURI";
	String LINE_KEY = "com.novell.xml.dom.line";

	default void setBaseURI(String uri)
	{
		setUserData(BASE_URI_KEY, uri, null);
	}

	/** The line the parser read the node from, or -1. */
	default int getLineNumber()
	{
		Object line = getUserData(LINE_KEY);
		return line instanceof Integer ? ((Integer) line).intValue() : -1;
	}

	default ExpandedQName getExpandedName()
	{
		return DOMUtil.getExpandedName(this);
	}

	default NodeImpl getNextSiblingEx()
	{
		return (NodeImpl) getNextSibling();
	}

	default NodeImpl getFirstChildEx()
	{
		return (NodeImpl) getFirstChild();
	}
}
