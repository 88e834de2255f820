// Stand-in for the maker's XML library: a SAX1 document handler that is also told of comments.
package com.novell.xml.sax;

import org.xml.sax.DocumentHandler;
import org.xml.sax.SAXException;

public interface DocumentCommentHandler extends DocumentHandler
{
	void comment(String data) throws SAXException;
}
