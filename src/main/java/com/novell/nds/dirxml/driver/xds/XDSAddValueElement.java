/*
 * Wraps an add-value DOM element and appends value children holding text, returning each one
 * wrapped for further use.
 */
package com.novell.nds.dirxml.driver.xds;

import org.w3c.dom.Element;

/**
 * An &lt;add-value&gt; element of a modify-attr.
 */
public class XDSAddValueElement extends XDSElement
{
   XDSAddValueElement(Element element)
   {
      super(element);
   }

   public XDSValueElement appendValueElement(String value)
   {
      return new XDSValueElement(appendChild("value", value));
   }
}
