package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;

import org.w3c.dom.Element;

/**
 * Expands to any named attributes from an operation. If in a nodeset context,
 * expands to all matching attribute values in the operation and in the
 * source instance.  Otherwise, expands to the first value 
 * only (if no values exist, expands to the empty string). 
 */
class TokenAttr
   extends Token
{
   private VarString name;

   public TokenAttr(DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext) throws VRDException
   {
      super(policy, tokenElement, nodesetContext);

      name = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "name", null));
   }

   /**
    * Operation values take precedence: in a string context the instance is read only when the
    * operation has no value, while in a nodeset context both are always gathered.
    */
   Object expand(Element operation, RuleDynamicContext dynamicContext) throws VRDException
   {
      Element[] operationValues, instanceValues;
      Element instance;
      int flags = 1;
      String nameString = name.expand(dynamicContext);

      if (!nodesetContext)
      {
         flags |= 4;
      }

      // get values from the operation
      operationValues = RuleUtil.getValues(operation, nameString, flags);
      
      // if a non-nodeset context and we got a value, return it
      if (operationValues != null && !nodesetContext)
      {
         return XdsUtil.getNodeText(operationValues[0]);
      }

      // Stays null when no source instance or value is found, so the merge below treats it as
      // absent.
      instanceValues = null;

      // get values from the source instance
      instance = RuleUtil.getSrcInstance(operation, nameString, staticContext, dynamicContext, policy); if (instance != null)
      {
         instanceValues = RuleUtil.getValues(instance, nameString, flags);

         // if a non-nodeset context and we got a value, return it
         if (instanceValues != null && !nodesetContext)
         {
            return XdsUtil.getNodeText(instanceValues[0]);
         }
      }

      // if the context is not nodeset (string or boolean required) and we
      // got here, we found no values from either of the nodes. Return empty "".
      if (!nodesetContext)
      {
         return "";
      }

      // we are in a node set context. If we have values from both, figure out
      // which ones we have already seen, and do not add them to the set again.

      // merge the two sets, excluding values from instance that are already in operation
      if (operationValues != null && instanceValues != null)
      {
         // Duplicates are blanked to null in place rather than removed, so the array keeps its
         // length and the add loop below skips the nulls. Values repeated within the operation
         // itself are kept.
         for (int i = 0; i < operationValues.length; i++)
         {
            for (int j = 0; j < instanceValues.length; j++)
            {
               if (instanceValues[j] != null && RuleUtil.valuesEqual(operationValues[i], instanceValues[j]))
               {
                  instanceValues[j] = null;
               }
            }
         }
      }

      // construct node set
      NodeSet nodeSet = new InsertionOrderNodeSet();

      // add operation instances
      if (operationValues != null)
      {
         // Operation values are added first so they precede instance values in the
         // insertion-ordered result.
         for (int i = 0; i < operationValues.length; i++)
         {
            nodeSet.add(operationValues[i]);
         }
      }

      // add the rest of the instance elements
      if (instanceValues != null)
      {
         for (int i = 0; i < instanceValues.length; i++)
         {
            if (instanceValues[i] != null)
            {
               nodeSet.add(instanceValues[i]);
            }
         }
      }

      return nodeSet;
   }
}
