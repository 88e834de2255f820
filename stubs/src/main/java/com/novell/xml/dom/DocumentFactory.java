// Stand-in for the maker's XML library: makes empty documents of its DOM.
package com.novell.xml.dom;

import org.w3c.dom.Document;

public class DocumentFactory
{
	public static Document newDocument()
	{
		return new DocumentImpl();
	}

	public static DocumentImpl newDocumentEx()
	{
		return new DocumentImpl();
	}
}
