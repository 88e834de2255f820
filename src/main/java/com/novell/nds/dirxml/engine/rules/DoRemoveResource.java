/*
 * Turns the resource-add action into a removal. It reuses DoAddResource's parsing, then swaps in
 * its own message, error code, result variables and mode flag; an optional instance-guid attribute
 * supplies the instance to act on.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

public class DoRemoveResource extends DoAddResource {
    public static final String ERROR_VARIABLE = "error.do-remove-resource";
    public static final String SUCCESS_VARIABLE = 
	"success.do-remove-resource";
    
    public DoRemoveResource(DirXMLScriptProcessor policy, 
			 Element actionElement) throws VRDException {
	super(policy, actionElement);
	successMessage = "rct_req_rsrc_r";
	errorCode = 9217;
	errorVariable = ERROR_VARIABLE;
        successVariable = SUCCESS_VARIABLE;
	isAddResourceAction = false;
	
	String instanceGuidStr = RuleUtil.getAttrString(actionElement, "instance-guid", "");
	// An empty or absent attribute leaves instanceGuid as the parent constructor set it.
	if (instanceGuidStr.length() > 0)
	    instanceGuid = new VarString(staticContext, instanceGuidStr);
    }
}
