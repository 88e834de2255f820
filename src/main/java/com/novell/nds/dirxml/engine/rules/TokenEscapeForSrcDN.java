package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.util.XdsDN;

import org.w3c.dom.Element;

/**
 * Expands to the escaped form of the string given by the argument, so that
 * it can be used as part of a DN.
 *
 * The delimiters used are those of the source DN format.
 */
class TokenEscapeForSrcDN
   extends Token
{
   private Arg arg;

   public TokenEscapeForSrcDN(DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);

      // Get the arguments
      arg = new Arg(policy, tokenElement);
   }

   /**
    * Escapes with source delimiters; the destination variant is needed for a destination-format
    * DN, as the delimiters may differ.
    */
   Object expand(Element operation, RuleDynamicContext dynamicContext) throws VRDException
   {
      // Evaluate the argument as a string and escape it
      return XdsDN.quote(arg.evaluate(operation, dynamicContext).toString(), staticContext.srcDelims);
   }
}
