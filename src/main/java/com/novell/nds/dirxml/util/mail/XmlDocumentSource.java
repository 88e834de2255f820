/*
 * Parses XML files obtained from FileSource.getFile and caches each Document under the path it was
 * requested by. Later calls for the same path return the same instance.
 */
package com.novell.nds.dirxml.util.mail;

import com.novell.nds.dirxml.driver.manualtask.FileSource;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;

public class XmlDocumentSource
	extends FileSource
{
	private Map documents = new TreeMap();

	public XmlDocumentSource(String dnBase, File pathBase)
	{
		super(dnBase, pathBase);
	}

	/**
	 * Synchronized so the TreeMap is never changed by two threads at once and a path is not parsed
	 * twice concurrently; cached documents are shared, so changes by one caller are seen by later
	 * ones.
	 */
	public synchronized Document getXmlDocument(String path) throws IOException
	{
		Document document = (Document)documents.get(path);
		if (document != null)
			return document;

		String[] baseURI = new String[1];
		InputStream source = getFile(path, baseURI);
		XMLParser parser = XMLParserFactory.newParser();
		try
		{
			document = parser.parse(source);
		}
		finally
		{
			source.close();
		}
		// A document with parse errors is not cached, so the next request parses the file again.
		if (parser.anyErrors())
		{
			throw new IOException( "Error parsing XML document " + baseURI[0]  + ":\n" + parser.getErrorMsgString());
		}
		((NodeImpl)document).setBaseURI(baseURI[0]);
		documents.put(path, document);
		return document;
	}
}
