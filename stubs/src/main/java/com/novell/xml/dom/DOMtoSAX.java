// Stand-in for the maker's XML library: a SAX1 parser that fires the events of a DOM document it walks.
package com.novell.xml.dom;

import com.novell.xml.sax.DocumentCommentHandler;

import java.io.IOException;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributeListImpl;

public class DOMtoSAX implements Parser
{
	private final Document doc;
	private DocumentHandler handler;

	public DOMtoSAX(Document doc)
	{
		this.doc = doc;
	}

	public void setDocumentHandler(DocumentHandler handler)
	{
		this.handler = handler;
	}

	/**
	 * This stub ignores the DTD handler, locale, entity resolver and error handler given to it, so
	 * nothing reaches them. A SAX1 parser that reads its input would report DTD and error events
	 * to those handlers.
	 */
	public void setDTDHandler(DTDHandler handler)
	{
	}

	public void setLocale(Locale locale)
	{
	}

	public void setEntityResolver(EntityResolver resolver)
	{
	}

	public void setErrorHandler(ErrorHandler handler)
	{
	}

	/** The source is not read: the events come from the document given to the constructor. */
	public void parse(InputSource source) throws SAXException, IOException
	{
		handler.startDocument();
		for (Node n = doc.getFirstChild(); n != null; n = n.getNextSibling())
			walk(n);
		handler.endDocument();
	}

	public void parse(String systemId) throws SAXException, IOException
	{
		parse((InputSource) null);
	}

	private void walk(Node node) throws SAXException
	{
		switch (node.getNodeType())
		{
		case Node.ELEMENT_NODE:
			AttributeListImpl atts = new AttributeListImpl();
			NamedNodeMap map = node.getAttributes();
			for (int i = 0; i < map.getLength(); i++)
				atts.addAttribute(map.item(i).getNodeName(), "CDATA", map.item(i).getNodeValue());
			handler.startElement(node.getNodeName(), atts);
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
				walk(n);
			handler.endElement(node.getNodeName());
			break;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			char[] ch = node.getNodeValue().toCharArray();
			handler.characters(ch, 0, ch.length);
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			handler.processingInstruction(node.getNodeName(), node.getNodeValue());
			break;
		case Node.COMMENT_NODE:
			if (handler instanceof DocumentCommentHandler)
				((DocumentCommentHandler) handler).comment(node.getNodeValue());
			break;
		case Node.ENTITY_REFERENCE_NODE:
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
				walk(n);
			break;
		default:
			break;
		}
	}
}
