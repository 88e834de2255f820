/*
 * Supplies a rule token that ignores its dynamic context and expands to whatever
 * XdsUtil.getAssociationValue reads from the operation element; the constructor only hands its
 * arguments to the Token base class.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Element;

/**
 * Expands to the association value in the operation.
 */
class TokenAssociation
   extends Token
{
   public TokenAssociation(DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);
   }

   Object expand(Element operation, RuleDynamicContext dynamicContext)
   {
      return XdsUtil.getAssociationValue(operation);
   }
}
