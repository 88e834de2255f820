package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;

import org.w3c.dom.Element;

/**
 * Expands to any matching entitlements that were added in the operation.
 */
class TokenAddedEntitlement
   extends Token
{
   private VarString entitlementName;
   int flags;

   public TokenAddedEntitlement(DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);

      // Extract the entitlement name to find.  This will be a variable string.
      entitlementName = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "name", null));

      // The flags depend only on nodesetContext, which is fixed per token, so they are computed
      // once here; 4 is added only outside a nodeset context.
      flags = 1;

      if (!nodesetContext)
      {
         flags |= 4;
      }
   }

   /**
    * Only the operation is searched, never the source or destination instance, so entitlements
    * already on the object are not returned.
    */
   Object expand(Element operation, RuleDynamicContext dynamicContext) throws VRDException
   {
      // If not processing for NDS, there are no added entitlements.
      if (!staticContext.fromNDS)
      {
         // Outside NDS processing the result is empty but still has the type the context expects.
         if (!nodesetContext)
         {
            return "";
         }
         else
         {
            return new InsertionOrderNodeSet();
         }
      }
      else
      {
         Element[] entitlements = null;

         // otherwise - look for added entitlement in the operation
         XdsDN entitlementDN = RuleUtil.buildEntitlementDN(staticContext, entitlementName.expand(dynamicContext));
         Element[] values = RuleUtil.getValues(operation, "DirXML-EntitlementRef", 1);
         if ((values != null))
         {
            entitlements = RuleUtil.getEntitlementValues(dynamicContext, operation, values, entitlementDN, flags);
            if ((entitlements != null) && (nodesetContext == false))
            {
               // In a string context the text of the first matching entitlement wins, and later
               // matches are ignored.
               return (XdsUtil.getNodeText(entitlements[0]));
            }
         }

         // no single value was set - return empty string or empty nodeset
         if (!nodesetContext)
         {
            return "";
         }
         else
         {
            NodeSet nodeSet = new InsertionOrderNodeSet();
            if (entitlements != null)
            {
               for (int i = 0; i < entitlements.length; i++)
               {
                  nodeSet.add(entitlements[i]);
               }
            }

            return nodeSet;
         }
      }
   }
}
