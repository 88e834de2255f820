package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.dom.DOMEvaluator;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.xpath.Expression;
import com.novell.xml.xpath.VariableBindings;
import com.novell.xml.xpath.XPathEvaluationException;

import org.w3c.dom.Element;

/**
 The <xpath> token; evaluate the expression in the context of the operation
 element and return the result (sub)tree.
 */
class TokenXPath extends Token implements VariableBindings, RuleContextProvider
{
    /**
     Called doing static (compile type) execution, this method is used to
     provide namespace declarations that are in scope.
     */
    public RuleStaticContext getStaticContext ()
    {
        return staticContext;
    }

    /**
     Called doing dynamic (runtime) execution, this method returns the
     current execution state.
     */
    public RuleDynamicContext getDynamicContext()
    {
        return currentDynamicContext;
    }

    /**
     An implementation of the VariableBindings interface, that
     returns constant Expression objects representing the
     use of a variable.
     <p>
     @param varName the Name of the variable
     */
    public Expression getVariable( ExpandedQName varName )
    {
        // Only variables with no namespace are bound; returning null leaves all others unbound.
        if ( !( varName.getNamespaceName().isEmpty() ) )
        {
            return null;
        }
        // The variable holds this token rather than a value, and reads the dynamic context through
        // getDynamicContext when evaluated.
        return new XPathVariable( varName.getLocalPart(), this );
    }

    /**
     Constructor

     @param policy the stylesheet processor to
     which this instruction belongs
     @param tokenElement the token element
     @param nodesetContext true if context requires a nodeset;
     false if context requires a string
     */
    public TokenXPath( DirXMLScriptProcessor policy,
                       Element tokenElement,
                       boolean nodesetContext )
    throws VRDException
    {
        super( policy, tokenElement, nodesetContext );

        String expr = RuleUtil.getAttrString
            (tokenElement, "expression", null);

        try
        {
            // The expression is compiled once, with this token as its variable bindings. A
            // rejected expression raises IllegalArgumentException, reported as 9130 with the
            // expression text.
            expression =
                new DOMEvaluator( expr, policy, staticContext.loader,
                                  this, staticContext.XPathProperties );
        }
        catch ( IllegalArgumentException iae )
        {
            throw new VRDException( Errors.E_INVALID_XPATH,
                                    RuleUtil.getNodeLocation( tokenElement ),
                                    expr,
                                    iae.toString() );
        }
    }

    /**
     Expands the token.

     @param operation the dummy operation element for expression
     execution context
     @param dynamicContext the rule's dynamic context
     */
    Object expand( Element operation, RuleDynamicContext dynamicContext )
    throws VRDException
    {
        // This must be set before evaluating, because variables created at compile time read the
        // context through getDynamicContext.
        currentDynamicContext = dynamicContext;

        try
        {
            return dynamicContext.evaluateXPath( expression, operation );
        }
        catch ( XPathEvaluationException xee )
        {
            throw new VRDException( Errors.E_XPATH_EVALUATION,
                                    location,
                                    display,
                                    xee.toString() );
        }
    }

    /**
     * Holds the context of the latest expand call and is null until the first expansion.
     */
    private RuleDynamicContext currentDynamicContext;

    private DOMEvaluator expression;
}
