// Stand-in for the small "qdxml" streaming XML parser: the callbacks a document is reported to.
package qdxml;

import java.util.Hashtable;

public interface DocHandler
{
	void startElement(String elem, Hashtable attributes) throws Exception;

	void endElement(String elem) throws Exception;

	void startDocument() throws Exception;

	void endDocument() throws Exception;

	void text(String text) throws Exception;
}
