package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

/*
 * Expands to the value of the class-name attribute on an operation.
 */
class TokenClassName
   extends Token
{
   public TokenClassName(DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);
   }

   /**
    * Returns the class-name attribute of the operation itself; DOM yields an empty string when it
    * is absent.
    */
   Object expand(Element operation, RuleDynamicContext dynamicContext)
   {
      return operation.getAttributeNS(null, "class-name");
   }
}
