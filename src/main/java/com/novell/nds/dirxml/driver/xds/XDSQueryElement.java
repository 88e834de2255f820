package com.novell.nds.dirxml.driver.xds;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A &lt;query&gt; element.
 */
public class XDSQueryElement extends XDSElement
{
   XDSQueryElement(Element element)
   {
      super(element);
   }

   /** The scope attribute (entry, subordinates or subtree); entry if it is not set. */
   public Object getScope()
   {
      String scope = getAttr("scope");
      return (scope == null) ? "entry" : scope;
   }

   public String getEventID()
   {
      return getAttr("event-id");
   }

   /** The text of the association element, or null if there is none. */
   public String extractAssociationText()
   {
      List assoc = childElements(element, "association");
      return assoc.isEmpty() ? null : ((Element) assoc.get(0)).getTextContent();
   }

   /** The search-class elements, as XDSSearchClassElement objects. */
   public List extractSearchClassElements()
   {
      List found = childElements(element, "search-class");
      List result = new ArrayList(found.size());
      for (int i = 0; i < found.size(); i++)
      {
         result.add(new XDSSearchClassElement((Element) found.get(i)));
      }
      return result;
   }

   /** The search-attr elements, as XDSSearchAttrElement objects. */
   public List extractSearchAttrElements()
   {
      List found = childElements(element, "search-attr");
      List result = new ArrayList(found.size());
      for (int i = 0; i < found.size(); i++)
      {
         result.add(new XDSSearchAttrElement((Element) found.get(i)));
      }
      return result;
   }

   /** The read-attr elements, as XDSReadAttrElement objects. */
   public List extractReadAttrElements()
   {
      List found = childElements(element, "read-attr");
      List result = new ArrayList(found.size());
      for (int i = 0; i < found.size(); i++)
      {
         result.add(new XDSReadAttrElement((Element) found.get(i)));
      }
      return result;
   }
}
