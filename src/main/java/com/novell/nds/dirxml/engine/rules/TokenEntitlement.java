package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;

import org.w3c.dom.Element;

/**
 * Expands to any matching entitlements that are in the operation (when
 * processing for NDS), and any that are on the source instance (when
 * processing for NDS) or the destination instance (otherwise).
 */
class TokenEntitlement
   extends Token
{
   private VarString entitlementName;
   int flags;

   public TokenEntitlement(DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);

      // Extract the entitlement name to find.  This will be a variable string.
      entitlementName = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "name", null));

      // Flags are fixed at load since nodesetContext does not change; 4 is added only outside a
      // nodeset context.
      flags = 1;

      if (!nodesetContext)
      {
         flags |= 4;
      }
   }

   Object expand(Element operation, RuleDynamicContext dynamicContext)
      throws VRDException
   {
      // Both arrays stay null when nothing matches, which the merge and add steps below rely on.
      Element[] operationEntitlements = null;
      Element[] instanceEntitlements = null;

      // Build the DN of the entitlement to look for
      XdsDN entitlementDN = RuleUtil.buildEntitlementDN(staticContext, entitlementName.expand(dynamicContext));

      // get values from the operation and return them if expecting non-nodeset
      Element[] values;

      // The operation is consulted only when processing for NDS; otherwise only the destination
      // instance is searched.
      if (staticContext.fromNDS)
      {
         values = RuleUtil.getValues(operation, "DirXML-EntitlementRef", 1);
         if (values != null)
         {
            operationEntitlements = RuleUtil.getEntitlementValues(dynamicContext, operation, values, entitlementDN, flags);

            // if a non-nodeset context and we got a value, return it
            if ((operationEntitlements != null) && (nodesetContext == false))
            {
               // In a string context the first operation match wins over any on the instance.
               return (XdsUtil.getNodeText(operationEntitlements[0]));
            }
         }
      }

      // get values from instance - src when processing for NDS, dest otherwise
      Element instance;
      // In a string context the instance is read only when the operation had no match; in a
      // nodeset context it is always read.
      if (staticContext.fromNDS)
      {
         instance = RuleUtil.getSrcInstance(operation, "DirXML-EntitlementRef", staticContext, dynamicContext, policy);
      }
      else
      {
         instance = RuleUtil.getDestInstance(operation, "DirXML-EntitlementRef", staticContext, dynamicContext, policy);
      }

      if (instance != null)
      {
         values = RuleUtil.getValues(instance, "DirXML-EntitlementRef", 1);
         if (values != null)
         {
            instanceEntitlements = RuleUtil.getEntitlementValues(dynamicContext, instance, values, entitlementDN, flags);

            // if a non-nodeset context and we got a value, return it
            if (instanceEntitlements != null && nodesetContext == false)
            {
               return (XdsUtil.getNodeText(instanceEntitlements[0]));
            }
         }
      }

      // no value found in a non-nodeset context - return an empty string
      if (!nodesetContext)
      {
         return "";
      }

      // we are in a node set context. If we have values from both, figure out
      // which ones we have already seen, and do not add them to the set again.

      // merge the two sets, excluding values from instance that are already in operation
      if (operationEntitlements != null && instanceEntitlements != null)
      {
         // Entitlements are compared by node text with String.equals, so values differing only in
         // case or spacing are both kept. Matches are set to null in place and skipped when
         // adding.
         for (int i = 0; i < operationEntitlements.length; i++)
         {
            String operationValue = XdsUtil.getNodeText(operationEntitlements[i]);
            for (int j = 0; j < instanceEntitlements.length; j++)
            {
               if (instanceEntitlements[j] != null)
               {
                  if (operationValue.equals(XdsUtil.getNodeText(instanceEntitlements[j])))
                  {
                     instanceEntitlements[j] = null;
                  }
               }
            }
         }
      }

      // construct node set
      NodeSet nodeSet = new InsertionOrderNodeSet();

      // add operation instances
      if (operationEntitlements != null)
      {
         // Operation entitlements come first, so they lead the insertion-ordered set.
         for (int i = 0; i < operationEntitlements.length; i++)
         {
            nodeSet.add(operationEntitlements[i]);
         }
      }

      // add the rest of the instance elements
      if (instanceEntitlements != null)
      {
         for (int i = 0; i < instanceEntitlements.length; i++)
         {
            if (instanceEntitlements[i] != null)
            {
               nodeSet.add(instanceEntitlements[i]);
            }
         }
      }

      return nodeSet;
   }
}
