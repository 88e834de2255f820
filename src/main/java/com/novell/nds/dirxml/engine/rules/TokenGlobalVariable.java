/*
 * Returns a global configuration value from staticContext.gcvDefs, looked up by a name that may
 * contain variables. The name is expanded on each call and must be a valid XML name. In a nodeset
 * context, a list value becomes a node set holding one sandbox text node per entry, in iteration
 * order. Otherwise the value's getValue result is returned.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.gcv.GCListValue;
import com.novell.nds.dirxml.engine.gcv.GCValue;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;

import java.util.Iterator;

import org.w3c.dom.Element;

class TokenGlobalVariable extends Token
{
   public TokenGlobalVariable(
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
      GCValue gcValue = staticContext.gcvDefs.getValue(nameString);
      // An undefined name yields an empty string, not an error.
      if ( gcValue == null )
         return "";
      if ( nodesetContext && gcValue instanceof GCListValue )
      {
         NodeSet nodeSet = new InsertionOrderNodeSet();
         Iterator iterator = ((GCListValue)gcValue).iterator();
         String nextList;
         while( iterator.hasNext() )
         {
            nextList = (String)iterator.next();
            nodeSet.add( RuleUtil.createSandboxTextNode(nextList, dynamicContext) );
         }
         return nodeSet;
      }
      // Reached for every non-list value, and for list values outside a nodeset context.
      return gcValue.getValue();
   }


   private VarString name;
}
