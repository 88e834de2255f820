/*
 * Appends a new element to every element selected by an XPath expression. If a before expression
 * is also given, the new element is instead inserted ahead of each of that expression's matches
 * that is a direct child of the target. The instance acts as the variable bindings of both
 * evaluators. apply stores the current dynamic context before evaluating, so that XPathVariable
 * objects returned by getVariable can reach it through getDynamicContext. XPath and DOM failures
 * are rethrown as VRDException.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.dom.DOMEvaluator;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.VariableBindings;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Appends a new element to each element selected by an XPath expression.
 */
class  DoAppendXMLElement extends Action
				implements VariableBindings, RuleContextProvider
{
	/**
	 * Expanded on each apply; its namespace URI is then resolved through the policy.
	 */
	protected	VarString			name;				// Y
	protected	DOMEvaluator		expression;			// Y (XPATH)
	protected	DOMEvaluator		before = null;		// N
	/**
	 * Null until the first apply; set at the start of each apply and read by variable lookups
	 * during evaluation.
	 */
	protected RuleDynamicContext currentDynamicContext;

    /**
     * Constructor and syntax generator
     */
    public	DoAppendXMLElement(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
    {
        super(policy, actionElement);

        String  expressionString = RuleUtil.getAttrString(actionElement, "expression", null);
        name = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "name", null));
    	// An empty string means no before expression, so before stays null.
    	String	beforeString = RuleUtil.getAttrString(actionElement, "before", "");
        try
        {
    	    // Passing this as the bindings routes variable references through getVariable.
    	    expression = new DOMEvaluator(expressionString, policy, staticContext.loader, this, staticContext.XPathProperties);
    	}
        catch (IllegalArgumentException iae)
        {
    	    throw new VRDException(Errors.E_INVALID_XPATH, location, expressionString, iae.toString());
        }
        if (beforeString.length() > 0)
        {
            try
            {
        	    before = new DOMEvaluator(beforeString, policy, staticContext.loader, this, staticContext.XPathProperties);
        	}
            catch (IllegalArgumentException iae)
            {
        	    throw new VRDException( Errors.E_INVALID_XPATH, location, beforeString, iae.toString());
            }
        }
    }

    /**
     * Action applicator
     */
    boolean		apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
    {
        // Must precede the XPath evaluation, or variables would read the previous call's context.
        currentDynamicContext = dynamicContext;
        try
        {
        	String	nameString = name.expand(dynamicContext);
        	String namespaceURI = policy.getNamespaceURI(nameString);
    	    NodeSet destNodes = dynamicContext.evaluateXPath(expression, operation).getNodeSetValue();
    	    for (Node destElement = destNodes.first(); destElement != null; destElement = destNodes.next())
    	    {
    	        // A non-element result aborts the action, but elements already processed keep
    	        // their new children.
    	        if (destElement.getNodeType() != Node.ELEMENT_NODE)
        	        throw new VRDException( Errors.E_XPATH_NOT_ELEMENT, location, display);
        	    NodeSet beforeNodes = null;      // iterate only if before specified
        	    Node beforeNode = null;
        	    if (before != null)
        	    {
                    // Evaluated relative to each target, so its matches differ per target.
                    beforeNodes = dynamicContext.evaluateXPath(before, destElement).getNodeSetValue();
                	// Skips ahead to the first match that is a direct child; if none exists,
                	// beforeNode ends up null and the element is appended once.
                	for (beforeNode = beforeNodes.first(); beforeNode != null; beforeNode = beforeNodes.next())
                	{
                	    if (beforeNode.getParentNode() == destElement)
                	        break;
                    }
        		}
        		// insert before each matching before node, or append once
        		do
        		{
            	    // Example: if before yields c1, g and c2, where c1 and c2 are children and g
            	    // is a grandchild, new elements go before c1 and before c2, g is skipped, and
            	    // the loop stops when next() returns null.
            	    if ((beforeNode == null) || (beforeNode.getParentNode() == destElement))
            	    {
    	        	    Element newElement = destElement.getOwnerDocument().createElementNS(namespaceURI, nameString);
    	        	    ((Element)destElement).insertBefore(newElement, beforeNode); // null beforeNode means append
        	    	    // Adds namespace declarations to the newly inserted element.
        	    	    DOMUtil.addNamespaceDecls(newElement);
        	    	    RuleUtil.markElementEntitlements(dynamicContext, newElement);
                	}
    	        	// beforeNodes is non-null whenever beforeNode is, so the second test only
    	        	// guards the no-before case.
    	        	if ((beforeNode != null) && (beforeNodes != null))
    	            	beforeNode = beforeNodes.next();
    	       	}
    	        while (beforeNode != null);
        	}
        }
        catch (XPathEvaluationException xee)
        {
    	    throw new VRDException(Errors.E_XPATH_EVALUATION, location, display, xee.toString());
        }
        catch (DOMException de)
        {
            throw new VRDException(de);
        }
        return false;
    }

// VARIABLE BINDINGS INTERFACE
    
    public RuleStaticContext	getStaticContext()
    {
    	return staticContext;
    }
    
    // WARNING: might return null if not initialized!
    public RuleDynamicContext	getDynamicContext()
    {
    	// Returns null if called before any apply.
    	return currentDynamicContext;
    }

    /**
     * Returns an Expression object corresponding to the variable, or null
     * if the variable is not to be bound
     */ 
    public	Expression	getVariable(ExpandedQName varName)
    {
    	// Only names with no namespace are bound; each one becomes an XPathVariable resolved
    	// through this provider.
    	if (! varName.getNamespaceName().isEmpty())
    	    return null;
    	return new XPathVariable(varName.getLocalPart(), this);
    }
}
