package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.util.XdsDN;

import org.w3c.dom.Element;

/**
 * Expands to the destination DN of the operation, optionally converted to
 * the source format and/or reduced to a range of its components.
 */
class TokenDestDN
   extends Token
{
   private boolean convert;
   private int start;
   private int length;

   public TokenDestDN(DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext) throws VRDException
   {
      super(policy, tokenElement, nodesetContext);

      convert = RuleUtil.getAttrBoolean(tokenElement, "convert", false);
      start = RuleUtil.getAttrInt(tokenElement, "start", 0);
      // Defaults of start 0 and length -1 select the whole DN.
      length = RuleUtil.getAttrInt(tokenElement, "length", -1);
   }
   
   Object expand(Element operation, RuleDynamicContext dynamicContext) throws VRDException
   {
      // Get the destination DN
      String dnString = operation.getAttributeNS(null, "dest-dn");

      // If we are not converting the name or taking a fragment, we are done
      if (convert || start != 0 || length != -1)
      {
         // Parse the DN and rebuild the requested fragment in the
         // requested format.
         XdsDN dn = RuleUtil.parseDN(dnString, staticContext.destDelims);
         // The DN is always parsed with destination delimiters; convert only switches the output
         // to source delimiters.
         return dn.getDNFragment(convert ? staticContext.srcDelims : staticContext.destDelims,
                                   start, length, true);
      }

      // With default settings the attribute is returned as is, without parsing, and DOM gives an
      // empty string if it is absent.
      return dnString;
   }
}
