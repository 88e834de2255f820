/*
 * Applies a nested action set while the dynamic context carries a set of entitlement-impl
 * elements. apply evaluates argument 0 (type 5) to a node set and argument 1 (type 0) to an action
 * set. It merges the matching nodes with any entitlement set already in scope and installs the
 * merged set while the nested actions run. The previous set is restored afterwards, whether the
 * actions succeed or throw.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.xpath.NodeSet;

import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

// ATTENTION: DoImplementEntitlement only looks for entitlement-impl fragments in the node set.

class DoImplementEntitlement
    extends Action
{
    private Arg[] args;


    public DoImplementEntitlement(DirXMLScriptProcessor policy, Element actionElement)
        throws VRDException
    {
        super(policy, actionElement);
        args = Arg.getArgs(policy, actionElement);
        // Exactly two arguments are accepted: a type 5 argument first and a type 0 argument
        // second.
        if ((args == null) || (args.length == 0) || (args[0].getType() != 5))
        {
            throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-node-set");
        }
        if ((args.length < 2) || (args[1].getType() != 0))
        {
            throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-actions");
        }
        if (args.length > 2)
        {
            throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[2].location,
                args[2].getTypeElementName(), actionElement.getNodeName());
        }
    }

    // Application of the Actions object
    boolean apply(Element operation, RuleDynamicContext dynamicContext)
        throws VRDException
    {
        boolean retVal = false;
        
        NodeSet nodeSet = (NodeSet)args[0].evaluate(operation, dynamicContext);
        ActionSet actions = (ActionSet)args[1].evaluate(operation, dynamicContext);
        
        // The caller's set is saved so it can be put back in finally; nested uses of this action
        // therefore see the outer entitlements plus their own, but only while they run.
        TreeSet saveEntitlementSet = dynamicContext.entitlementSet;
        // Nodes are ordered and de-duplicated by DOMUtil's deep node comparator, so two
        // structurally equal entitlement-impl elements count once.
        TreeSet entitlementSet = new TreeSet(DOMUtil.getDeepNodeComparator());
        if(dynamicContext.entitlementSet != null)
        {
            entitlementSet.addAll(dynamicContext.entitlementSet);
        }

        try
        {
            staticContext.tracer.pushIndent(1);
            for (Node node = nodeSet.first(); !retVal && node != null; node = nodeSet.next())
            {
                // Only element nodes with no namespace and the local name entitlement-impl are
                // collected; every other node in the set is skipped.
                if ((node.getNodeType() == Node.ELEMENT_NODE) &&
                        (node.getNamespaceURI() == null) &&
                        (node.getLocalName().equals("entitlement-impl")))
                {
                    entitlementSet.add(node);
                }
            }
            // An empty result leaves the context's set untouched, so an outer null set stays null
            // rather than becoming an empty set.
            if(entitlementSet.size() != 0)
            {
                dynamicContext.entitlementSet = entitlementSet;
            }
            
            retVal = actions.apply(operation, dynamicContext);
        }
        catch (Throwable t)
        {
            // Throwables that are not VRDException are wrapped, and the operation's entitlements
            // are marked before the exception propagates.
            VRDException vrde = t instanceof VRDException ? (VRDException)t : new VRDException(t);
            RuleUtil.markOperationEntitlements(dynamicContext, operation);
            throw(vrde);
        }
        finally
        {
            staticContext.tracer.popIndent();
            dynamicContext.entitlementSet = saveEntitlementSet;
        }
        return(retVal);
    }
}
