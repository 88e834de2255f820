/*
 * Implements a policy action that deletes one role through a REST service. It follows the same
 * steps as the resource deletion action: attribute templates and two password arguments are
 * checked at construction, then apply expands them, sends a JSON list holding the role DN, and
 * reports the result through the status log and local variables. Only the JSON key, the client
 * method, the message key and the error code differ.
 */
package com.novell.nds.dirxml.engine.rules;

import com.norberen.idm.rest.RESTClient;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;

import java.util.Locale;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.w3c.dom.Element;

class DoDeleteRole extends Action
{
	protected VarString url = null;
	protected VarString user = null;
	protected VarString roleDN = null;
	protected VarString ospClientID = null;
	protected Arg[] args = null;
	/**
	 * Replaced on each apply call and closed in its finally block, so no connection outlives a
	 * call.
	 */
	protected RESTClient roleRestClient = null;
	protected int timeout = 0;
	public static final String ERROR_VARIABLE = "error.do-delete-role";
	public static final String SUCCESS_VARIABLE = "success.do-delete-role";
	protected String successMessage = "rct_req_role_d";
	protected int errorCode = 9244;
	protected String errorVariable = ERROR_VARIABLE;
	protected String successVariable = SUCCESS_VARIABLE;
	

  /**
   * <p>
   * <b><code>do-delete-role</code></b>
   * 
   * <p>Deletes a role through the REST service.
   */
	
	public DoDeleteRole(DirXMLScriptProcessor p, Element e) throws VRDException
	{
		super(p, e);
		
		String urlStr = RuleUtil.getAttrString(e, "url", null);
		String usrStr = RuleUtil.getAttrString(e, "id", null);
		String ospClientIdStr = RuleUtil.getAttrString(e, "osp-clientid", null);
		String roleStr = RuleUtil.getAttrString(e, "dn", null);
		
		url = new VarString(staticContext, urlStr);
		user = new VarString(staticContext, usrStr);
		ospClientID = new VarString(staticContext, ospClientIdStr);
		roleDN = new VarString(staticContext, roleStr);
		timeout = RuleUtil.getAttrInt(e, "time-out", 0);
		// At least two arguments are needed: the first is the user password and the second the OSP
		// client password.
		args = Arg.getArgs(p, e);	    	

		// both arguments must be password (type 13) arguments
	    	if (args != null && args.length > 1 && args[0].getType() == 13 && args[1].getType() == 13)
			return;
		    
	    	// Thrown when args is null, holds fewer than two entries, or either of the first two
	    	// is not a password argument.
	    	throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-password");

	} // DoDeleteRole
	
	
	boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
	{
		// Removes a stale error value so an error seen after this action belongs to this call.
		dynamicContext.localVariables.remove(ERROR_VARIABLE);

		String urlString = url.expand(dynamicContext);
		String userString = user.expand(dynamicContext);
		String roleDNString = roleDN.expand(dynamicContext);
		String password = args[0].evaluate(operation, dynamicContext).toString();
		String ospClientIDString = ospClientID.expand(dynamicContext);
		// Both passwords are evaluated against the current operation before the try block, so a
		// failure here propagates instead of being logged.
		String ospClientPassword = args[1].evaluate(operation, dynamicContext).toString();

	    	// Make call
	    	try
	    	{
			// Produces a body such as {"roles":[{"id":"cn=Auditor,cn=RoleDefs"}]} from the
			// expanded role DN.
			JSONObject roleObj = new JSONObject();
			roleObj.put("id", roleDNString);
			JSONArray roleObjArray = new JSONArray();
			roleObjArray.put(roleObj);
			JSONObject rolesObj = new JSONObject();
			rolesObj.put("roles",roleObjArray);
			

			roleRestClient = new RESTClient(urlString, userString, password, Locale.getDefault().toString(), EngineTrace.staticTracer, null, ospClientIDString, ospClientPassword);
		    
		    // False means the service refused or failed without throwing; that case stores
		    // "failed" as the error value.
		    if(roleRestClient.deleteRole(rolesObj))
		    {
				StatusLog.log(NdsDtd.createStatusDocument(0, null, messageSource.getMessage(successMessage, new Object[] { roleDNString })));
				dynamicContext.localVariables.put(successVariable, roleDNString);
		    }
		    else
		    {
				// Log if operation fails
				StatusLog.logError(errorCode, new Object[] { location, roleDNString, "failed" });
			dynamicContext.localVariables.put(errorVariable, "failed");
		    }
	    }
	    catch (Exception e)
	    {
			// Catches every exception from building the request, creating the client or calling
			// it, and records its text both in the log and in the error variable.
			StatusLog.logError(errorCode, new Object[] { location, roleDNString, e.toString() });
			dynamicContext.localVariables.put(errorVariable, e.toString());
			return false;
	    }
	    finally
	    {
	    	if (roleRestClient != null)
	    		roleRestClient.closeRestConnection();
	    }
		// The action returns false whether the deletion succeeded or failed; the success or error
		// variable tells which.
		return false;
	} // apply
	
} // DoDeleteRole
