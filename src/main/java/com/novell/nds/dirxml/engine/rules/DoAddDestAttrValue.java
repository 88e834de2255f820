/*
 * Turns an attribute-value action element into an update of a target object. The constructor reads
 * the attribute name, an optional class name, an optional target argument (arg-dn or
 * arg-association) and a value argument, which is required unless a subclass passes needsValue
 * false. At apply time the target is resolved from the arguments or from the current operation.
 * RuleUtil.findOrCreateModOperation then supplies the operation to change, and the value is
 * attached as an add-attr on an add or as a modify-attr elsewhere. Subclasses reuse all of this by
 * changing baseFlags, directFlags, needsClear or subOp after super() returns.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class  DoAddDestAttrValue extends Action
{
	protected	VarString	name;
	protected	VarString	className;
	/**
	 * Holds the argument of type 7 or 8; stays null when constructed with needsValue false.
	 */
	protected	Arg			argValue  = null;
	/**
	 * At most one of argDN and argAssociation is set; when both are null, apply takes the target
	 * from the current operation.
	 */
	protected	Arg			argDN  = null;
	protected	Arg			argAssociation = null;
    /**
     * Passed, with extra bits, to findOrCreateModOperation; bit 4 makes apply treat the source as
     * the target.
     */
    protected int		baseFlags = 1;
    /**
     * OR'd into the flags only when when is 3 or the dynamic context forces direct mode.
     */
    protected int		directFlags = 2;
    /**
     * Name of the element that wraps the value inside a modify-attr.
     */
    protected	String	subOp = "add-value";
    /**
     * When true, each modify-attr gets a remove-all-values child ahead of any value element.
     */
    protected	boolean	needsClear = false;

    /**
     * Constructor and syntax generator
     * @param policy context
     * @param actionElement action element
     */
    public	DoAddDestAttrValue(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
    {
    	// The public form always requires a value argument.
    	this(policy, actionElement, true);
    }

    protected	DoAddDestAttrValue(DirXMLScriptProcessor policy, Element actionElement, boolean needsValue) throws VRDException
    {
        super(policy, actionElement);
        this.needsClear = this.needsClear;
		name = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "name", null));
		className = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "class-name", ""));
		Arg       args[] = Arg.getArgs(policy, actionElement); // returns actuals in correct order
		if (args != null)
		{
		    // At most two arguments are allowed, and a target argument only at index 0; [arg-dn,
		    // arg-value] is accepted, but [arg-value, arg-dn] fails on the arg-dn at index 1.
		    for (int i=0; i<args.length; i++)
		    {
		    	if (i>1)
				    throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
				switch (args[i].getType())
				{
				case 1:	// arg-association
					if (argAssociation != null)
					    throw new VRDException(Errors.E_TOO_MANY_ELEMENTS, args[i].location, "arg-association");
					if (argDN != null)
					    throw new VRDException(Errors.E_CONFLICTING_ELEMENTS, args[i].location, "arg-association", "arg-dn");
					if (i > 0)
					    throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, "arg-association", actionElement.getNodeName());
					argAssociation = args[i];
				    continue;
				case 3:	// arg-dn
					if (argDN != null)
					    throw new VRDException(Errors.E_TOO_MANY_ELEMENTS, args[i].location, "arg-dn");
					if (argAssociation != null)
					    throw new VRDException(Errors.E_CONFLICTING_ELEMENTS, args[i].location, "arg-dn", "arg-association");
					if (i > 0)
					    throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, "arg-dn", actionElement.getNodeName());
					argDN = args[i];
				    continue;
				case 7:
				case 8:
					// Clearing subclasses pass needsValue false, so any value argument is rejected
					// outright for them.
					if (! needsValue)
					    throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
					if (argValue != null)
					    throw new VRDException(Errors.E_TOO_MANY_ELEMENTS, args[i].location, "arg-value");
					argValue = args[i];
				    continue;
				default:
				    throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
				}
		    }
		}
		// Checked after the loop, so a missing value is reported at the action's own location.
		if (needsValue && (argValue == null))
		    throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-value");
    }

    /**
     * Action applicator: builds or appends an add-attr or modify-attr as required to update
     * the target object. Subclasses set baseFlags to target the source instead.
     * @param operation current operation
     * @param dynamicContext dynamic context
     */
    boolean	apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
    {
    	String destDN = "";
    	String association = "";
    	String classNameString = className.expand(dynamicContext);
    	String	targetClassName = classNameString;
    	String nameString = name.expand(dynamicContext);
    	Document	doc = operation.getOwnerDocument();
    	int		forceCurrent = 0;
    	boolean	targetIsSrc = (baseFlags & 4) != 0;

    	// An explicit arg-dn takes precedence, then arg-association, and otherwise the current
    	// operation's own association and DN.
    	if (argDN != null)
    	    destDN = argDN.evaluate(operation, dynamicContext).toString();
    	else if (argAssociation != null)
    	    association = argAssociation.evaluate(operation, dynamicContext).toString();
    	else
    	{
    		association = XdsUtil.getAssociationValue(operation);
    		destDN = operation.getAttributeNS(null, targetIsSrc ? "src-dn" : "dest-dn");
    		// The operation's class-name overrides the configured one unless it is empty.
    		targetClassName = operation.getAttributeNS(null, "class-name");
    		if (targetClassName.length() == 0)
    		    targetClassName = classNameString;
    		// target is dest and has neither association nor dest-dn
    		if ( (! targetIsSrc) && (association.length() == 0) && (destDN.length() == 0))
    		    forceCurrent = 16;
    	}
    	// Worked example: baseFlags 1 with when 3 gives 1|2 = 3, or 19 when forceCurrent is 16;
    	// the source subclass has baseFlags 5 and directFlags 4, so when 3 leaves it at 5.
    	int flags = baseFlags | forceCurrent;
    	if ((when == 3) || dynamicContext.forceDirect)
    	    flags |= directFlags;
    	else if (when == 2)
    	    flags |= 0x20;
    	else if (when == 1)
    	    flags |= 0x40;
    	Element	targetOperation = RuleUtil.findOrCreateModOperation(operation, association, destDN, targetClassName, flags);
    	// A null result means no operation could be found or created, and the action fails.
    	if (targetOperation == null)
    	{
    	    // operation was not found and could not be generated
    	    throw new VRDException( Errors.E_NO_TARGET_FOR_ACTION, location, display);
    	}
    	// Only when the target came from the current operation and a different element was
    	// returned, the DN and entry-id attributes are copied across.
    	if ((argDN == null) && (argAssociation == null) && (targetOperation != operation) )
    	{
    	    // may have created a new operation - ensure it has appropriate attributes
            XdsUtil.copyAttributeNS(operation, null, targetIsSrc ? "dest-dn" : "src-dn", targetOperation, null, "src-dn");
            XdsUtil.copyAttributeNS(operation, null, targetIsSrc ? "dest-entry-id" : "src-entry-id", targetOperation, null, "src-entry-id");
            XdsUtil.copyAttributeNS(operation, null, targetIsSrc ? "src-entry-id" : "dest-entry-id", targetOperation, null, "dest-entry-id");
    	}
    	Element	valueElement = null;
    	if (argValue != null)
    	    valueElement = (Element)argValue.evaluate(operation, dynamicContext);
        if (targetOperation.getLocalName().equals("add"))
        {
        	Element addAttr = doc.createElementNS(null, "add-attr");
        	// The add-attr is inserted through RuleUtil.addAttr before its name and value are set.
        	RuleUtil.addAttr(targetOperation, addAttr);
        	addAttr.setAttributeNS(null, "attr-name", nameString);
        	if (valueElement != null)
        	    addAttr.appendChild(valueElement);
        }
        else
        {
        	// target is not an add, so add a modify-attr
        	Element	modAttr = doc.createElementNS(null, "modify-attr");
        	targetOperation.appendChild(modAttr);
        	modAttr.setAttributeNS(null, "attr-name", nameString);
            // remove-all-values is appended before the value operation so that the clear comes
            // first within the modify-attr.
            if (needsClear) {
                Element removeAllValues = doc.createElementNS(null, "remove-all-values");
                modAttr.appendChild(removeAllValues);
            }
            if (valueElement != null) {
                Element    valueOp = doc.createElementNS(null, subOp);
                modAttr.appendChild(valueOp);
                valueOp.appendChild(valueElement);
            }
        }
    	RuleUtil.markOperationEntitlements(dynamicContext, targetOperation);
    	// Returning false, unlike DoBreak's true, lets the remaining actions run.
    	return false;
    }
}
