/*
 * Builds or reads the nds envelope shared by the XDS documents. One constructor creates an empty
 * nds element holding a fresh body; the other takes a given XmlDocument and throws
 * XDSParseException unless its root is nds with a body of the required name. The append methods
 * then add a source before the body and a status inside it, and toXML wraps the same DOM.
 */
package com.novell.nds.dirxml.driver.xds;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.xml.dom.DocumentFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the XDS documents: &lt;nds&gt; with an &lt;input&gt; or &lt;output&gt; body.
 */
abstract class XDSDocument
{
   protected final Document document;
   protected final Element nds;
   protected final Element body;

   /** A new, empty document with the given body element. */
   XDSDocument(String bodyName)
   {
      document = DocumentFactory.newDocument();
      nds = document.createElementNS(null, "nds");
      nds.setAttributeNS(null, "dtdversion", "3.5");
      nds.setAttributeNS(null, "ndsversion", "8.x");
      document.appendChild(nds);
      body = (Element) nds.appendChild(document.createElementNS(null, bodyName));
   }

   /** A document read from XML; it must have the given body element. */
   XDSDocument(XmlDocument xml, String bodyName) throws XDSParseException
   {
      // A null argument and a document that failed to parse both leave document null here, so one
      // check reports both; the parser message is added only when xml exists.
      document = (xml == null) ? null : xml.getDocument();
      if (document == null)
      {
         throw new XDSParseException("The document is missing or not well-formed."
            + (xml == null ? "" : "  " + xml.getParserErrorMsgString()));
      }
      nds = document.getDocumentElement();
      if (nds == null || !"nds".equals(XDSElement.localName(nds)))
      {
         throw new XDSParseException("The document element is not <nds>.");
      }
      java.util.List bodies = XDSElement.childElements(nds, bodyName);
      if (bodies.isEmpty())
      {
         throw new XDSParseException("The document has no <" + bodyName + "> element.");
      }
      // If there are several bodies, only the first is used.
      body = (Element) bodies.get(0);
   }

   public XDSSourceElement appendSourceElement()
   {
      Element source = document.createElementNS(null, "source");
      nds.insertBefore(source, body);
      return new XDSSourceElement(source);
   }

   public XDSStatusElement appendStatusElement()
   {
      return new XDSStatusElement((Element) body.appendChild(document.createElementNS(null, "status")));
   }

   public XmlDocument toXML()
   {
      return new XmlDocument(document);
   }
}
