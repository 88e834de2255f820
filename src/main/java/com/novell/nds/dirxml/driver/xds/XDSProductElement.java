/*
 * Fills a product element with build, instance and version attributes, plus free text.
 */
package com.novell.nds.dirxml.driver.xds;

import org.w3c.dom.Element;

/**
 * The &lt;product&gt; element of a source element.
 */
public class XDSProductElement extends XDSElement
{
   XDSProductElement(Element element)
   {
      super(element);
   }

   public void setBuild(String build)
   {
      setAttr("build", build);
   }

   public void setInstance(String instance)
   {
      setAttr("instance", instance);
   }

   public void setVersion(String version)
   {
      setAttr("version", version);
   }

   public void appendText(String text)
   {
      // Adds a text node, not a child element, to the wrapped element, creating it through the
      // element's owning document.
      element.appendChild(element.getOwnerDocument().createTextNode(text));
   }
}
