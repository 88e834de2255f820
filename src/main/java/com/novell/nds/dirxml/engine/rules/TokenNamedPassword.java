/*
 * Returns a named password from the registry that ThreadGroupVars holds under "registry", using a
 * name that may contain variables. The result is "" when there is no registry, when the lookup
 * throws a VRDException, or when the password is null.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.ThreadGroupVars;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class TokenNamedPassword extends Token
{
   public TokenNamedPassword(
      DirXMLScriptProcessor policy,
      Element tokenElement,
      boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);

      name = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "name", null));
   }


   Object expand(Element operation, RuleDynamicContext dynamicContext)
   {
      String password = null;
      ConfigAbstraction registry = (ConfigAbstraction)ThreadGroupVars.get("registry");
      if ( registry != null )
      {
         try
         {
            password = registry.getNamedPassword( name.expand(dynamicContext) );
         }
         catch ( VRDException vrde ) {}
         if ( password != null )
            return password;
      }
      return "";
   }


   private VarString name;
}
