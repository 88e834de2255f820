// Stand-in for the maker's XML library: a text node of its DOM, on the Xerces DOM.
package com.novell.xml.dom;

import org.apache.xerces.dom.CoreDocumentImpl;

public class TextImpl extends org.apache.xerces.dom.TextImpl implements NodeImpl
{
	protected TextImpl(CoreDocumentImpl doc, String data)
	{
		super(doc, data == null ? "" : data);
	}

	public String getBaseURI()
	{
		Object u = getUserData(BASE_URI_KEY);
		return u != null ? (String) u : super.getBaseURI();
	}
}
