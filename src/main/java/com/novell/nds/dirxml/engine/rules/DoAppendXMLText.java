/*
 * Inserts a text string into every element selected by an XPath expression, either appended or
 * placed ahead of each direct-child match of an optional before expression. The constructor
 * compiles both expressions with this instance as variable bindings. It requires exactly one
 * argument, an arg-string. apply evaluates the string once and reuses it for every target. After
 * each insertion the target is normalized, and each target is marked for entitlements after its
 * insertions.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.dom.DOMEvaluator;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.VariableBindings;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Appends text to each element selected by an XPath expression.
 */
class  DoAppendXMLText extends Action
				implements VariableBindings, RuleContextProvider
{
	protected	DOMEvaluator		expression;			// Y (XPATH)
	protected	DOMEvaluator		before = null;		// N
	protected RuleDynamicContext currentDynamicContext;
	/**
	 * Never null once the constructor returns.
	 */
	protected Arg	argString = null; // Y

    /**
     * Constructor and syntax generator
     */
    public	DoAppendXMLText(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
    {
        super(policy, actionElement);

        String  expressionString = RuleUtil.getAttrString(actionElement, "expression", null);
    	String	beforeString = RuleUtil.getAttrString(actionElement, "before", "");
        try
        {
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
        Arg   args[] = Arg.getArgs(policy, actionElement); // returns actuals in correct order
		// A null or empty argument list is reported as a missing arg-string.
		if ((args == null) || (args.length == 0))
		    throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-string");
		for (int i=0; i < args.length; i++)
		{
		    // Any second argument is rejected.
		    if (i > 0)
			    throw new VRDException( Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
			switch (args[i].getType())
			{
				case 6:	// arg-string
					argString = args[i];
					continue;
				default:
				    throw new VRDException( Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
			}
		}
		if (argString == null)
		    throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-string");
    }

    /**
     * Action applicator
     */
    boolean		apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
    {
        // Set before the string argument is evaluated as well, so variables in either one see this
        // call's context.
        currentDynamicContext = dynamicContext;
        String stringValue = argString.evaluate(operation, dynamicContext).toString();
        // An empty string makes apply a no-op: no XPath is evaluated and nothing is marked.
        if (stringValue.length() != 0)
        {
	        try
	        {
	    	    // Every selected node must be an element; the first one that is not aborts the
	    	    // action with earlier insertions left in place.
	    	    NodeSet destNodes = dynamicContext.evaluateXPath(expression, operation).getNodeSetValue();
	    	    for (Node destElement = destNodes.first(); destElement != null; destElement = destNodes.next())
	    	    {
	    	        if (destElement.getNodeType() != Node.ELEMENT_NODE)
	        	        throw new VRDException( Errors.E_XPATH_NOT_ELEMENT, location, display);
	            	NodeSet beforeNodes = null;	  // iterate only if before specified
	            	Node beforeNode = null;
	            	if (before != null)
	            	{
	                    // The before expression is evaluated with each target as its context node.
	                    beforeNodes = dynamicContext.evaluateXPath(before, destElement).getNodeSetValue();
	                	// Finds the first before match that is a direct child; if there is none,
	                	// beforeNode is null and the text is appended once.
	                	for (beforeNode = beforeNodes.first(); beforeNode != null; beforeNode = beforeNodes.next())
	                	{
	                	    if (beforeNode.getParentNode() == destElement)
	                	        break;
	                	}
	            	}
	            	// insert before each matching before node, or append once
	            	do
	            	{
	            		// Non-child matches are skipped; with matches c1, g and c2, the text goes
	            		// before c1 and before c2 only.
	            		if ((beforeNode == null) || (beforeNode.getParentNode() == destElement))
	            		{
	    	        	    ((Element)destElement).insertBefore(destElement.getOwnerDocument().createTextNode(stringValue), beforeNode); // null beforeNode means append
	    	        		// normalize merges the new text node with adjacent text; appending "b"
	    	        		// after an existing "a" leaves a single "ab" node.
	    	        		destElement.normalize();
	                	}
	    	        	if ((beforeNode != null) && (beforeNodes != null))
	    	            	beforeNode = beforeNodes.next();
	    	       	}
	    	        while (beforeNode != null);
	    	        // Runs once per target; a target always receives at least one insertion, since
	    	        // the first match is either a direct child or null.
	    	        RuleUtil.markElementEntitlements(dynamicContext, (Element)destElement);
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
    	return currentDynamicContext;
    }

    /**
     * Returns an Expression object corresponding to the variable, or null
     * if the variable is not to be bound
     */ 
    public	Expression	getVariable(ExpandedQName varName)
    {
    	if (! varName.getNamespaceName().isEmpty())
    	    return null;
    	// Names carrying a namespace are left unbound and return null.
    	return new XPathVariable(varName.getLocalPart(), this);
    }
}
