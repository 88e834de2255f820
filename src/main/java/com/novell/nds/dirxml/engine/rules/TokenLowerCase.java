/*
 * Lower-cases the toString form of its single argument with StringUtil.toLowerCaseChars. The
 * argument is evaluated again on each expansion.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.util.StringUtil;

import org.w3c.dom.Element;

class TokenLowerCase extends Token
{
   public TokenLowerCase(
      DirXMLScriptProcessor policy,
      Element tokenElement,
      boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);

      arg = new Arg(policy, tokenElement);
   }


   Object expand(Element operation, RuleDynamicContext dynamicContext)
      throws VRDException
   {
      return StringUtil.toLowerCaseChars(
         arg.evaluate(operation, dynamicContext).toString());
   }


   private Arg arg;
}
