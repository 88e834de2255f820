/*
 * Rewrites each value of a named attribute inside the current operation. The constructor takes a
 * name attribute and exactly one argument of type 7 or 8. apply finds the matching value elements
 * and evaluates that argument once per value, with the local variable current-value bound to a
 * node set holding just that value. Each value element is then replaced by the element the
 * argument returns.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;

import org.w3c.dom.Element;

class DoReformatOpAttr
    extends Action
{
    /**
     * Attribute name text, expanded on each call before the values are looked up.
     */
    private VarString name;
    private Arg argValue = null;


    public DoReformatOpAttr(DirXMLScriptProcessor policy, Element actionElement)
        throws VRDException
    {
        super(policy, actionElement);
        name = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "name", null));
        Arg[] args = Arg.getArgs(policy, actionElement);
        if ((args == null) || (args.length == 0))
        {
            throw new VRDException(Errors.E_MISSING_ELEMENT,
                location, "arg-value");
        }
        // Any second argument fails at index 1 before its type is checked, so only a single type 7
        // or 8 argument is ever accepted.
        for (int i = 0; i < args.length; i++)
        {
            if (i > 0)
            {
                throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,
                                            args[i].location,
                                            args[i].getTypeElementName(),
                                            actionElement.getNodeName());
            }
            
            switch (args[i].getType())
            {
                default:
                    throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,
                                                args[i].location,
                                                args[i].getTypeElementName(),
                                                actionElement.getNodeName());

                case 7:
                case 8:
                    argValue = args[i];
                    break;
            }
        }
        if (argValue == null)
        {
            throw new VRDException(Errors.E_MISSING_ELEMENT,
                location, "arg-value");
        }
    }

    // Application of the Actions object
    boolean apply(Element operation, RuleDynamicContext dynamicContext)
        throws VRDException
    {
        // RuleUtil.getValues may return null; then no value is touched, but entitlements are still
        // marked below.
        Element[] values = RuleUtil.getValues(operation, name.expand(dynamicContext), 3);
        if (values != null)
        {
            // The outer binding of current-value is saved so this loop can shadow it, and the
            // caller's binding comes back in finally.
            Object savedValue = dynamicContext.localVariables.get("current-value");
            try
            {
                for (int i = 0; i < values.length; i++)
                {
                    // A fresh single-node set per value makes current-value refer to exactly the
                    // value being reformatted; for example, the second of three values sees only
                    // that second element.
                    NodeSet currentValue = new InsertionOrderNodeSet();
                    currentValue.add(values[i]);
                    dynamicContext.localVariables.put("current-value", currentValue);
                    // The argument must produce an Element, which takes the old value's place at
                    // the same position in the same parent.
                    Element value = (Element)argValue.evaluate(operation, dynamicContext);
                    values[i].getParentNode().replaceChild(value, values[i]);
                }
            }
            finally
            {
                // If no binding existed before, the variable is removed rather than left pointing
                // at the last processed value.
                if (savedValue != null)
                {
                    dynamicContext.localVariables.put("current-value", savedValue);
                }
                else
                {
                    dynamicContext.localVariables.remove("current-value");
                }
            }
        }
        RuleUtil.markOperationEntitlements(dynamicContext, operation);
        return(false);
    }
}
