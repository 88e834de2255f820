/*
 * Reads one attribute, named by an expanded name, from the current operation's operation-data
 * element. getAttributeNS is given a null namespace, so only attributes without a namespace match.
 * Under DOM, an absent attribute gives "".
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.OperationData;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.util.XMLUtil;

import org.w3c.dom.Element;

class TokenOpProperty extends Token
{
   public TokenOpProperty(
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
      OperationData od = new OperationData(operation);
      Element odElement = od.getOpData();
      String nameString = name.expand(dynamicContext);
      if (!XMLUtil.isXMLName(nameString))
         throw new VRDException(
            Errors.E_INVALID_XML_NAME, location, nameString);
      // The name is validated before this check, so an invalid name fails even when there is no
      // operation data.
      if (odElement == null)
         return "";
      return odElement.getAttributeNS(null, nameString);
   }


   private VarString name;
}
