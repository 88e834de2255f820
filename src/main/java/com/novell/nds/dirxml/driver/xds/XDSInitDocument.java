package com.novell.nds.dirxml.driver.xds;

import com.novell.nds.dirxml.driver.XmlDocument;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The document passed to a shim's init: &lt;input&gt;&lt;init-params&gt; with the
 * driver, subscriber or publisher options.
 */
public class XDSInitDocument extends XDSDocument
{
   private final Element initParams;

   public XDSInitDocument(XmlDocument xml) throws XDSParseException
   {
      super(xml, "input");
      List params = XDSElement.childElements(body, "init-params");
      if (params.isEmpty())
      {
         throw new XDSParseException("The document has no <init-params> element.");
      }
      initParams = (Element) params.get(0);
   }

   /**
    * Sets each parameter of the map (keyed by tag name) from the element of that name
    * in the init parameters; a parameter without an element keeps its value.
    */
   public void parameters(Map params) throws XDSException
   {
      for (Iterator i = params.values().iterator(); i.hasNext(); )
      {
         Parameter param = (Parameter) i.next();
         NodeList found = initParams.getElementsByTagNameNS("*", param.tagName());
         if (found.getLength() == 0)
         {
            found = initParams.getElementsByTagName(param.tagName());
         }
         if (found.getLength() > 0)
         {
            param.setValue(found.item(0).getTextContent());
         }
      }
   }
}
