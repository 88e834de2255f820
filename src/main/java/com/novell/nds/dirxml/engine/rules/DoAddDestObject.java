/*
 * Creates a new add operation for a given class and DN as a sibling of the current operation. The
 * constructor accepts exactly one argument, which must be an arg-dn. At apply time the argument is
 * evaluated, event-id is copied, and direct mode sets direct="dest".
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for <add-dest-object/> and <add-src-object/>. Implements <add-dest-object/>.
 */
class  DoAddDestObject extends Action
{	
	protected	VarString	className;
	/**
	 * Never null once the constructor returns.
	 */
	protected Arg		argDN = null;				// Y

    /**
     * Constructor and syntax generator
     * @param policy context
     * @param actionElement action element
     */
    public	DoAddDestObject(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
    {
        super(policy, actionElement);
		className = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "class-name", null));

		Arg	args[] = Arg.getArgs(policy, actionElement); // returns actuals in correct order
		// A null or empty argument list is reported as a missing arg-dn.
		if ((args == null) || (args.length == 0))
		    throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-dn");

		for (int i = 0; i < args.length; i++)
		{
			// Any second argument is rejected, whatever its type.
			if (i>0)
			    throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
			switch (args[i].getType())
			{
				case 3:	// arg-dn
					argDN = args[i];
					continue;
				default:
					throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
			}
		}
		if (argDN == null)
		    throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-dn");
    	}

    /**
     * Action applicator: adds an add operation next to the current operation
     * @param operation current operation
     * @param dynamicContext dynamic context
     */
    boolean	apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
    {
    	String destDN = argDN.evaluate(operation, dynamicContext).toString();
    	Document	doc = operation.getOwnerDocument();
    	Element addElement = doc.createElementNS(null, "add");
        // When when is 2 the add goes before the current operation; otherwise a null reference
        // node appends it at the end of the parent.
        operation.getParentNode().insertBefore(addElement, when == 2 ? operation : null);
        addElement.setAttributeNS(null, "class-name", className.expand(dynamicContext));
        addElement.setAttributeNS(null, "dest-dn", destDN);
        // Copies event-id so the new add carries the same event id as the current operation.
        XdsUtil.copyAttributeNS(operation, null, "event-id", addElement);
        if ((when == 3) || dynamicContext.forceDirect)
            addElement.setAttributeNS(null, "direct", "dest");
    	RuleUtil.markOperationEntitlements(dynamicContext, addElement);
    	return false;
    }
}
