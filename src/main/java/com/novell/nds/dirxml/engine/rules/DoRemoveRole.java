/*
 * Turns the role-add action into a revoke by reusing DoAddRole's construction and replacing its
 * action type, message, error code and result variables.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentActionType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

class DoRemoveRole extends DoAddRole
{
    public static final String ERROR_VARIABLE = "error.do-remove-role";
    public static final String SUCCESS_VARIABLE = "success.do-remove-role";
    public static final String CORRELATION_ID = ":CorrelationId";

    /**
     * One set shared by every instance and returned as-is from getNames. It holds the description,
     * effective-time and correlation-id names.
     */
    private static final HashSet names = new HashSet( Arrays.asList(new String[] { "description", "effective-time", CORRELATION_ID}));

    public DoRemoveRole(DirXMLScriptProcessor policy, 
			Element actionElement) throws VRDException
    {
	super(policy, actionElement);
	actionType = RoleAssignmentActionType.revoke;
	successMessage = "rct_req_role_r";
	errorCode = 9206;
	errorVariable = ERROR_VARIABLE;
	successVariable = SUCCESS_VARIABLE;
    }

    protected Set getNames() { return ( names ); }
}
