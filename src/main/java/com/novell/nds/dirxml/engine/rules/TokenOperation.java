/*
 * Returns the current operation element's node name, its tag name. It ignores the dynamic context
 * and needs no setup beyond the base Token.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class TokenOperation extends Token
{
   public TokenOperation(
      DirXMLScriptProcessor policy,
      Element tokenElement,
      boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);
   }


   Object expand(Element operation, RuleDynamicContext dynamicContext)
   {
      return operation.getNodeName();
   }
}
