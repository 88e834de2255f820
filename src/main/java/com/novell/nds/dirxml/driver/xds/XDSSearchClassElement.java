/*
 * A read-only wrapper over a search-class element that exposes its class-name attribute.
 */
package com.novell.nds.dirxml.driver.xds;

import org.w3c.dom.Element;

/**
 * A &lt;search-class&gt; element of a query.
 */
public class XDSSearchClassElement extends XDSElement
{
   XDSSearchClassElement(Element element)
   {
      super(element);
   }

   public String getClassName()
   {
      return getAttr("class-name");
   }
}
