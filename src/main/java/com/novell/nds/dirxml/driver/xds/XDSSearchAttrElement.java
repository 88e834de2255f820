package com.novell.nds.dirxml.driver.xds;

import org.w3c.dom.Element;

/**
 * A &lt;search-attr&gt; element of a query.
 */
public class XDSSearchAttrElement extends XDSElement
{
   XDSSearchAttrElement(Element element)
   {
      super(element);
   }

   public String getAttrName()
   {
      return getAttr("attr-name");
   }
}
