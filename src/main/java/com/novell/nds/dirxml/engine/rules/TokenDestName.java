package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.util.XdsDN;

import org.w3c.dom.Element;

/**
 * Expands to the final component of the DN given in the Operation element
 */
class TokenDestName
   extends Token
{
   public TokenDestName(DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext) throws VRDException
   {
      super(policy, tokenElement, nodesetContext);
   }

   Object expand(Element operation, RuleDynamicContext dynamicContext) throws VRDException
   {
      // Get the destination DN
      String dnString = operation.getAttributeNS(null, "dest-dn");

      // Parse all components and return the name
      XdsDN dn = RuleUtil.parseDN(dnString, staticContext.destDelims);
      // The dest-dn attribute is parsed and rendered with destination delimiters, so no conversion
      // to the source format happens.
      return dn.getName(staticContext.destDelims);
   }
}
