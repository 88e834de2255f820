/*
 * Wraps a modify-attr DOM element so a caller can name the attribute to change and add new values
 * to it.
 */
package com.novell.nds.dirxml.driver.xds;

import org.w3c.dom.Element;

/**
 * A &lt;modify-attr&gt; element of a modify command.
 */
public class XDSModifyAttrElement extends XDSElement
{
   XDSModifyAttrElement(Element element)
   {
      super(element);
   }

   public void setAttrName(String attrName)
   {
      setAttr("attr-name", attrName);
   }

   public XDSAddValueElement appendAddValueElement()
   {
      // The new add-value child comes back wrapped, so the caller can fill it in.
      return new XDSAddValueElement(appendChild("add-value"));
   }
}
