/*
 * Returns the values of a named attribute in the current operation, fetched through
 * RuleUtil.getValues. In a nodeset context every value element is returned as a node set.
 * Otherwise only the text of the first value is returned, or "" when there is none.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;

import org.w3c.dom.Element;

class TokenOpAttr extends Token
{
   public TokenOpAttr(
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
   {
      int flags = 1;
      // Outside a nodeset context the flags passed to getValues become 5 instead of 1.
      if (!nodesetContext)
         flags |= 4;
      String nameString = name.expand(dynamicContext);
      Element[] values = RuleUtil.getValues(operation, nameString, flags);
      if (!nodesetContext) {
         if (values != null)
            return XdsUtil.getNodeText(values[0]);
         return "";
      }
      NodeSet nodeSet = new InsertionOrderNodeSet();
      if (values != null) {
         for (int i = 0; i < values.length; i++)
            nodeSet.add(values[i]);
      }
      return nodeSet;
   }


   private VarString name;
}
