/*
 * Removes the named attribute from the current operation's operation-data element, after checking
 * that the expanded name is a valid XML name.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.OperationData;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * Implements do-clear-op-property
 *
 */
class  DoClearOpProperty extends Action
{
	private	VarString	name;

    /**
     * Constructor and syntax generator
     */
    public	DoClearOpProperty(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
    {
        super(policy, actionElement);
    	name = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "name", null));
    }

    /**
     * Action executor
     */
    boolean	apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
    {
    	OperationData od = new OperationData(operation);
        Element	odElement = od.getOpData();
    	String	nameString = name.expand(dynamicContext);
    	// The name is checked even when no operation data exists, so an invalid name fails in
    	// every case.
    	if (! XMLUtil.isXMLName(nameString))
    	    throw new VRDException(Errors.E_INVALID_XML_NAME, location, nameString);
    	// With no operation-data element nothing is removed, yet the operation is still marked for
    	// entitlements.
    	if (odElement != null)
    	    odElement.removeAttributeNS(null, nameString);
		RuleUtil.markOperationEntitlements(dynamicContext, operation);
        return false;
    }

}
