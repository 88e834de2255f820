// Stand-in for the maker's XSLT library: receives the content of each xsl:message, as a document fragment.
package com.novell.xsl;

import org.w3c.dom.Node;

public interface MessageHandler
{
	void message(Node message);
}
