/*
 * Builds a modify command on a DOM element. It sets the class name and source DN, adds association
 * text, and appends modify-attr children that come back wrapped so each can be filled in.
 */
package com.novell.nds.dirxml.driver.xds;

import org.w3c.dom.Element;

/**
 * A &lt;modify&gt; command.
 */
public class XDSModifyElement extends XDSElement
{
   XDSModifyElement(Element element)
   {
      super(element);
   }

   public void setClassName(String className)
   {
      setAttr("class-name", className);
   }

   public void setSrcDN(String srcDN)
   {
      setAttr("src-dn", srcDN);
   }

   public void appendAssociationElement(String association)
   {
      appendChild("association", association);
   }

   public XDSModifyAttrElement appendModifyAttrElement()
   {
      return new XDSModifyAttrElement(appendChild("modify-attr"));
   }
}
