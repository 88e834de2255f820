/*
 * Returns the text of the current operation's password child element, found with no namespace, or
 * "" when no such element exists.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Element;

class TokenPassword extends Token
{
   public TokenPassword(
      DirXMLScriptProcessor policy,
      Element tokenElement,
      boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);
   }


   Object expand(Element operation, RuleDynamicContext dynamicContext)
   {
      Element password = XdsUtil.getFirstChildElementByTagNameNS(
         operation, null, "password");
      if (password != null)
         return XdsUtil.getChildText(password);
      return "";
   }
}
