// Stand-in for the maker's XSLT library: rewrites each style-sheet document before it is compiled.
package com.novell.xsl;

import org.w3c.dom.Document;

public interface XmlHook
{
	Document processDocument(Document doc) throws Exception;
}
