// Stand-in for the maker's XML library: a namespace-aware, non-validating parser (Xerces SAX) building its DOM, with line numbers and base URIs; errors are collected, not thrown.
package com.novell.xml.parser;

import com.novell.xml.dom.DocumentImpl;
import com.novell.xml.dom.NodeImpl;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.SAXParser;

import org.apache.xerces.jaxp.SAXParserFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

public class XMLParser
{
	private String contextURI;
	private final List errors = new ArrayList();

	/** The base URI for relative references; it also becomes the base URI of the documents parsed. */
	public void setContextURI(String uri) throws java.net.MalformedURLException
	{
		contextURI = com.novell.util.URIResolver.resolveURI(uri, null);
	}

	public Document parse(InputStream in)
	{
		return parse(new InputSource(in));
	}

	public Document parse(Reader in)
	{
		return parse(new InputSource(in));
	}

	/** Parses the document found at the URI (or file name), resolved against the context URI. */
	public Document parse(String uri)
	{
		return parse(new InputSource(com.novell.util.URIResolver.resolveURI(uri, contextURI)));
	}

	public Document parse(File file)
	{
		return parse(new InputSource(file.getAbsoluteFile().toURI().toString()));
	}

	public boolean anyErrors()
	{
		return !errors.isEmpty();
	}

	public Vector getErrorMsgs()
	{
		return new Vector(errors);
	}

	public String getErrorMsgString()
	{
		return String.join("\n", errors);
	}

	private Document parse(InputSource source)
	{
		errors.clear();
		if (source.getSystemId() == null && contextURI != null)
			source.setSystemId(contextURI);
		DocumentImpl doc = new DocumentImpl();
		if (source.getSystemId() != null)
			doc.setBaseURI(source.getSystemId());
		try
		{
			SAXParserFactoryImpl factory = new SAXParserFactoryImpl();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			Builder b = new Builder(doc);
			parser.setProperty("http://xml.org/sax/properties/lexical-handler", b);
			parser.parse(source, b);
		}
		catch (SAXParseException e)
		{
			// already collected by the handler
		}
		catch (Exception e)
		{
			errors.add(String.valueOf(e.getMessage() != null ? e.getMessage() : e));
		}
		return errors.isEmpty() ? doc : null;
	}

	// Builds the nodes into the document as the SAX events come.
	private class Builder extends DefaultHandler2
	{
		private final DocumentImpl doc;
		private Node current;
		private Locator locator;
		private boolean inCDATA;

		Builder(DocumentImpl doc)
		{
			this.doc = doc;
			this.current = doc;
		}

		public void setDocumentLocator(Locator l)
		{
			locator = l;
		}

		public void startElement(String ns, String local, String qname, Attributes atts)
		{
			Element e = doc.createElementNS(ns.length() == 0 ? null : ns, qname);
			for (int i = 0; i < atts.getLength(); i++)
			{
				String ans = atts.getURI(i);
				if (atts.getQName(i).equals("xmlns") || atts.getQName(i).startsWith("xmlns:"))
					ans = "http://www.w3.org/2000/xmlns/";
				e.setAttributeNS(ans.length() == 0 ? null : ans, atts.getQName(i), atts.getValue(i));
			}
			if (locator != null)
				e.setUserData(NodeImpl.LINE_KEY, Integer.valueOf(locator.getLineNumber()), null);
			current.appendChild(e);
			current = e;
		}

		public void endElement(String ns, String local, String qname)
		{
			current = current.getParentNode();
		}

		public void characters(char[] ch, int start, int len)
		{
			String s = new String(ch, start, len);
			Node last = current.getLastChild();
			if (inCDATA)
				current.appendChild(doc.createCDATASection(s));
			else if (last != null && last.getNodeType() == Node.TEXT_NODE)
				((org.w3c.dom.Text) last).appendData(s);
			else if (current != doc)
				current.appendChild(doc.createTextNode(s));
		}

		public void ignorableWhitespace(char[] ch, int start, int len)
		{
			characters(ch, start, len);
		}

		public void processingInstruction(String target, String data)
		{
			current.appendChild(doc.createProcessingInstruction(target, data));
		}

		public void comment(char[] ch, int start, int len)
		{
			if (!inDTD)
				current.appendChild(doc.createComment(new String(ch, start, len)));
		}

		public void startCDATA()
		{
			inCDATA = true;
		}

		public void endCDATA()
		{
			inCDATA = false;
		}

		private boolean inDTD;

		public void startDTD(String name, String publicId, String systemId)
		{
			inDTD = true;
		}

		public void endDTD()
		{
			inDTD = false;
		}

		public void error(SAXParseException e)
		{
			errors.add(describe(e));
		}

		public void fatalError(SAXParseException e) throws SAXParseException
		{
			errors.add(describe(e));
			throw e;
		}

		private String describe(SAXParseException e)
		{
			return (e.getSystemId() != null ? e.getSystemId() + " " : "") + "line " + e.getLineNumber()
				+ ", column " + e.getColumnNumber() + ": " + e.getMessage();
		}
	}
}
