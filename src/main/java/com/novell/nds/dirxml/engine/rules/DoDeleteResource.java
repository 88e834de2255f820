/*
 * Implements a policy action that deletes one resource through a REST service. The constructor
 * turns the url, id, dn and osp-clientid attributes into VarString templates and requires two
 * password arguments. Then apply expands those templates against the dynamic context, evaluates
 * both passwords, wraps the resource DN in a JSON body and hands it to a new RESTClient. The
 * outcome is written to the status log and to local variables, the connection is closed in a
 * finally block, and apply returns false on every path.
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

class DoDeleteResource extends Action
{
	protected VarString url = null;
	protected VarString user = null;
	protected VarString resourceDN = null;
	protected VarString ospClientID = null;
	protected Arg[] args = null;
	/**
	 * Holds the client built by the most recent apply call; it is replaced on each call and closed
	 * before apply returns.
	 */
	protected RESTClient resourceRestClient = null;
	protected int timeout = 0;
	public static final String ERROR_VARIABLE = "error.do-delete-resource";
	public static final String SUCCESS_VARIABLE = "success.do-delete-resource";
	protected String successMessage = "rct_req_rsrc_d";
	protected int errorCode = 9245;
	protected String errorVariable = ERROR_VARIABLE;
	protected String successVariable = SUCCESS_VARIABLE;

  /**
   * <p>
   * <b><code>do-delete-resource</code></b>
   * 
   * <p>Deletes a resource through the REST service.
   */
	
	public DoDeleteResource(DirXMLScriptProcessor p, Element e) throws VRDException
	{
		super(p, e);
		
  		String usrStr = RuleUtil.getAttrString(e, "id", null);
		String urlStr = RuleUtil.getAttrString(e, "url", null);
		String rsrcStr = RuleUtil.getAttrString(e, "dn", null);
		String ospClientIdStr = RuleUtil.getAttrString(e, "osp-clientid", null);
		
  		url = new VarString(staticContext, urlStr);
  		user = new VarString(staticContext, usrStr);
		resourceDN = new VarString(staticContext, rsrcStr);
		ospClientID = new VarString(staticContext, ospClientIdStr);
  		timeout = RuleUtil.getAttrInt(e, "time-out", 0);
  		// Evaluation of these arguments is deferred to apply; only their count and type are
  		// checked here.
  		args = Arg.getArgs(p, e);
		// both arguments must be password (type 13) arguments
	  	if (args != null && args.length > 1 && args[0].getType() == 13 && args[1].getType() == 13)
	  		return;
	  	// Reached when args is null, has fewer than two entries, or either of the first two is not
	  	// a password argument; any entries after the second are accepted and never read by apply.
	  	throw new VRDException(Errors.E_MISSING_ELEMENT, location,
	  		"arg-password");
	} // DoDeleteResource
	
	boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
	{
		// Clears an error left by an earlier action in the same context, so an error seen after
		// this call comes from this call.
		dynamicContext.localVariables.remove(ERROR_VARIABLE);

		String urlString = url.expand(dynamicContext);
		String userString = user.expand(dynamicContext);
		String resourceDNString = resourceDN.expand(dynamicContext);

		// First argument is the user password
		String password =  args[0].evaluate(operation, dynamicContext).toString();

		// Second argument is the OSP client password
		String ospClientPassword = args[1].evaluate(operation, dynamicContext).toString();
		String ospClientIDString = ospClientID.expand(dynamicContext);

		// Make call
		try
		{
			// Builds the request body; a dn of "cn=Printer,cn=ResourceDefs" becomes
			// {"resources":[{"id":"cn=Printer,cn=ResourceDefs"}]}.
			JSONObject resourceObj = new JSONObject();
			resourceObj.put("id", resourceDNString);
			JSONArray resourceObjArray = new JSONArray();
			resourceObjArray.put(resourceObj);
			JSONObject ResourcesObj = new JSONObject();
			ResourcesObj.put("resources",resourceObjArray);
			

			// A fresh client is built on each call from the expanded URL and user, the user
			// password, the default locale string such as "en_US", the engine tracer and the OSP
			// client credentials.
			resourceRestClient = new RESTClient(urlString, userString, password, Locale.getDefault().toString(), EngineTrace.staticTracer, null, ospClientIDString, ospClientPassword);
		    
		    // A false result is a soft failure: it is logged and stored as the literal "failed"
		    // rather than as an exception message.
		    if(resourceRestClient.deleteResource(ResourcesObj))
		    {
		    	StatusLog.log(NdsDtd.createStatusDocument(0, null, messageSource.getMessage(successMessage, new Object[] { resourceDNString })));
		    	dynamicContext.localVariables.put(successVariable, resourceDNString);
		    }
		    else
		    {
		    	// Log if operation fails
				StatusLog.logError(errorCode, new Object[] { location, resourceDNString, "failed" });
		    	dynamicContext.localVariables.put(errorVariable, "failed");
		    }
		}
		catch (Exception e)
		{
			// Any exception, from building the JSON or the client or from the call itself, ends
			// here, and its toString text becomes the error value.
			StatusLog.logError(errorCode, new Object[] { location, resourceDNString, e.toString() });
	    	dynamicContext.localVariables.put(errorVariable, e.toString());
			return false;
		}
		finally
		{
			// The null check matters when client construction fails before any earlier call has
			// set this field.
			if (resourceRestClient != null)
				resourceRestClient.closeRestConnection();
		}

		// Success and soft failure also return false, so callers learn the outcome only from the
		// local variables and the status log.
		return false;
	} // apply
	
} // DoDeleteResource
