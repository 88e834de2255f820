package com.novell.nds.dirxml.driver.xds;

import com.novell.nds.dirxml.driver.XmlDocument;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A query document: &lt;input&gt; with one or more &lt;query&gt; elements.
 */
public class XDSQueryDocument extends XDSDocument
{
   public XDSQueryDocument(XmlDocument xml) throws XDSParseException
   {
      super(xml, "input");
   }

   /** The query elements, as XDSQueryElement objects. */
   public List extractQueryElements()
   {
      List queries = XDSElement.childElements(body, "query");
      List result = new ArrayList(queries.size());
      for (int i = 0; i < queries.size(); i++)
      {
         result.add(new XDSQueryElement((Element) queries.get(i)));
      }
      return result;
   }
}
