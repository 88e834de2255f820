package com.novell.nds.dirxml.driver.xds;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the wrappers around the elements of an XDS document.
 */
public class XDSElement
{
   protected final Element element;

   XDSElement(Element element)
   {
      this.element = element;
   }

   /** The wrapped DOM element. */
   public Element domElement()
   {
      return element;
   }

   /** Appends a new child element with the given name. */
   Element appendChild(String name)
   {
      return (Element) element.appendChild(element.getOwnerDocument().createElementNS(null, name));
   }

   /** Appends a new child element holding the text. */
   Element appendChild(String name, String text)
   {
      Element child = appendChild(name);
      child.appendChild(element.getOwnerDocument().createTextNode(text));
      return child;
   }

   /** Sets an attribute; a null value leaves it unset. */
   void setAttr(String name, String value)
   {
      if (value != null)
      {
         element.setAttributeNS(null, name, value);
      }
   }

   /** The attribute's value, or null if it is not set. */
   String getAttr(String name)
   {
      return element.hasAttributeNS(null, name) ? element.getAttributeNS(null, name) : null;
   }

   /** The child elements with the given name. */
   static List childElements(Element parent, String name)
   {
      List result = new ArrayList();
      for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      {
         if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n)))
         {
            result.add(n);
         }
      }
      return result;
   }

   static String localName(Node n)
   {
      return (n.getLocalName() != null) ? n.getLocalName() : n.getNodeName();
   }

   /** The element as XML text. */
   public String toString()
   {
      try
      {
         Transformer t = TransformerFactory.newInstance().newTransformer();
         t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         StringWriter out = new StringWriter();
         t.transform(new DOMSource(element), new StreamResult(out));
         return out.toString();
      }
      catch (Exception e)
      {
         return "<" + localName(element) + ">";
      }
   }
}
