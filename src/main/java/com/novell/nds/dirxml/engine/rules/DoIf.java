/*
 * Runs one of two nested action sets depending on a condition, as an if/else rule action. The
 * constructor requires argument 0 of type 11 and argument 1 of type 0, allows an optional argument
 * 2 of type 0, and rejects any fourth argument. apply evaluates argument 0 as a Boolean, then
 * applies argument 1 when it is true or argument 2 when it is false.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class DoIf
    extends Action
{
    private Arg[] args;


    public DoIf(DirXMLScriptProcessor policy, Element actionElement)
        throws VRDException
    {
        super(policy, actionElement);
        args = Arg.getArgs(policy, actionElement);
        if ((args == null) || (args.length == 0) || (args[0].getType() != 11))
        {
            throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-conditions");
        }
        if ((args.length < 2) || (args[1].getType() != 0))
        {
            throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-actions");
        }
        if ((args.length > 2) && (args[2].getType() != 0))
        {
            throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[2].location,
                args[2].getTypeElementName(), actionElement.getNodeName());
        }
        if (args.length > 3)
        {
            throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[3].location,
                args[3].getTypeElementName(), actionElement.getNodeName());
        }
    }

    // Application of the Actions object
    boolean apply(Element operation, RuleDynamicContext dynamicContext)
        throws VRDException
    {
        boolean retVal = false;
        
        staticContext.tracer.trace(3,
                "rct_ev_cnd", RuleConstants.messageSource);
        // The condition must evaluate to a Boolean; true picks index 1 and false picks index 2.
        int actionArgIndex = (((Boolean)args[0].evaluate(operation, dynamicContext)).booleanValue() ? 1 : 2);
        // With only two arguments, a false condition gives index 2, which fails this check, so
        // nothing runs and false is returned.
        if (actionArgIndex < args.length)
        {
            ActionSet actions = (ActionSet)args[actionArgIndex].evaluate(operation, dynamicContext);
            staticContext.tracer.trace(3, (actionArgIndex == 1 ?
                    "rct_if_actions" : "rct_else_actions"), RuleConstants.messageSource); 
            // The indent is pushed around the nested actions and popped in finally, so the trace
            // depth is restored even if an action throws.
            staticContext.tracer.pushIndent(1);
            try
            {
                // The nested set's result is passed back unchanged as this action's result.
                retVal = actions.apply(operation, dynamicContext);
            }
            finally
            {
                staticContext.tracer.popIndent();
            }
        }
        return(retVal);
    }
}
