/*
 * Returns a variable's value by a name that may contain variables. The name is expanded per call
 * and must be a valid XML name. Lookup tries the dynamic context's local variables first, then the
 * static context's driver variables. A name found in neither yields "", not null.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.util.XMLUtil;

import org.w3c.dom.Element;

class TokenLocalVariable extends Token
{
   public TokenLocalVariable(
      DirXMLScriptProcessor policy,
      Element tokenElement,
      boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);

      name = new VarString(
         staticContext, RuleUtil.getAttrString(tokenElement, "name", null));
   }


   Object expand(Element operation, RuleDynamicContext dynamicContext)
      throws VRDException
   {
      String nameString = name.expand(dynamicContext);
      if (!XMLUtil.isXMLName(nameString))
         throw new VRDException(
            Errors.E_INVALID_VAR_NAME, location, nameString);
      // A local variable shadows a driver variable of the same name.
      Object retVal = dynamicContext.localVariables.get(nameString);
      if (retVal == null)
      {
         retVal = staticContext.driverVariables.get(nameString);
         if (retVal == null)
            retVal = "";
      }
      return retVal;
   }


   private VarString name;
}
