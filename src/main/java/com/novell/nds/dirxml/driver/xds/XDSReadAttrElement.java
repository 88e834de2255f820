package com.novell.nds.dirxml.driver.xds;

import org.w3c.dom.Element;

/**
 * A &lt;read-attr&gt; element of a query.
 */
public class XDSReadAttrElement extends XDSElement
{
   XDSReadAttrElement(Element element)
   {
      super(element);
   }

   public String getAttrName()
   {
      return getAttr("attr-name");
   }
}
