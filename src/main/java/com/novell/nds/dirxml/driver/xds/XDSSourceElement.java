package com.novell.nds.dirxml.driver.xds;

import org.w3c.dom.Element;

/**
 * The &lt;source&gt; element that names the product that made a document.
 */
public class XDSSourceElement extends XDSElement
{
   XDSSourceElement(Element element)
   {
      super(element);
   }

   public XDSProductElement appendProductElement()
   {
      return new XDSProductElement(appendChild("product"));
   }

   public void appendContactElement(String contact)
   {
      appendChild("contact", contact);
   }
}
