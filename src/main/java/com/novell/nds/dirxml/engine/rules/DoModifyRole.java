/*
 * Turns a policy action into calls on a role REST service that read a role, edit it and write it
 * back. The constructor reads the action element's attributes into VarString templates and reads
 * its argument list. On each operation, apply expands them, opens a RESTClient, fetches the role
 * by its DN and walks the remaining arguments. Scalar and list edits change the fetched role
 * object and go out in one modifyRole call at the end. Resource mappings are gathered and sent in
 * one add or delete call, while role links are sent as each argument is met. The outcome goes to
 * the status log and one of two local variables, and the client is closed whenever it was created.
 */
package com.novell.nds.dirxml.engine.rules;

import com.norberen.idm.rest.RESTClient;
import com.norberen.idm.rest.UserAppRestException;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;

import java.util.Locale;
import java.util.regex.Pattern;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Templates are parsed once per instance, while roleRestClient is reset and rebuilt on every apply
 * call, so no connection carries over between runs.
 */
class DoModifyRole extends Action
    {
    protected VarString      url                = null;
    protected VarString      user               = null;
    protected VarString      roleDN             = null;
    protected VarString      actionType         = null;
    protected VarString      ospClientID         = null;
    /**
     * Position matters: index 0 is the login password, index 1 is evaluated as the OSP client
     * password, and indexes from 2 on are named edits dispatched by name in apply.
     */
    protected Arg[]          args               = null;
    protected RESTClient     roleRestClient     = null;
    protected int timeout                       = 0;

    /**
     * Splits on semicolons with any spaces around them, so "a ; b;c" gives [a, b, c], and "a;b;"
     * gives [a, b] because String.split drops trailing empty parts.
     */
    private static Pattern splitPattern        = Pattern.compile(" *; *"); 
    /**
     * On success, apply stores the role DN in the success variable; on failure, it stores the
     * exception text in the error variable. Only one of them is set per run.
     */
    public static final String ERROR_VARIABLE   = "error.do-modify-role";
    public static final String SUCCESS_VARIABLE = "success.do-modify-role";
    
    /**
     * Argument names are compared with case-sensitive equals against each argument's name in
     * apply.
     */
    public static final String CATEGORY_KEY = "category-key";
    public static final String OWNER = "owner";
    public static final String GRANT_APPROVER = "grant-approver";
    public static final String GRANT_QUORUM = "grant-quorum";
    public static final String RESOURCE_ASSOCIATION = "resource-association";
    public static final String ROLE_ASSOCIATION = "role-association";
    public static final String REVOKE_REQUIRED = "revoke-required";
    public static final String LOCALE = "locale";
    public static final String ACTION = "action";

    /**
     * apply reads these fields rather than the constants, so a subclass that sets them changes the
     * logged message, the error code and which variables are written.
     */
    protected String successMessage = "rct_req_role_m";
    protected int errorCode = 9242;

    protected String errorVariable   = ERROR_VARIABLE;
    protected String successVariable = SUCCESS_VARIABLE;

    public DoModifyRole(DirXMLScriptProcessor policy, Element actionElement)
      throws VRDException
    {
        super(policy, actionElement);
        // Each attribute becomes a VarString expanded per operation. The action defaults to "add";
        // for categories, owners and approvers, any other value is treated as a removal.
        url                  = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "url", null));
        user                 = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "id", null));
        roleDN               = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "dn", null));
        ospClientID           = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "osp-clientid", null));
        actionType           = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "action", "add"));	
        timeout              = RuleUtil.getAttrInt(actionElement, "time-out", 0);
        args                 = Arg.getArgs(policy, actionElement);
        
        // the first argument must be the password
        if (args == null || args.length == 0 || args[0].getType() != 13)
        {
            // Missing or mistyped password arguments fail when the policy is loaded rather than on
            // each operation.
            throw new VRDException(
                Errors.E_MISSING_ELEMENT, location, "arg-password");
        }
    }

    boolean apply(Element operation, RuleDynamicContext dynamicContext)
      throws VRDException
    {
        // Cleared first so that a result left by an earlier run is not read as this run's outcome.
        dynamicContext.localVariables.remove(errorVariable);
        dynamicContext.localVariables.remove(successVariable);

        String urlString = url.expand(dynamicContext);
        String userString = user.expand(dynamicContext);
        String roleDNString = roleDN.expand(dynamicContext);
        String ospClientIDString = ospClientID.expand(dynamicContext);
        String actionTypeString = actionType.expand(dynamicContext);
        // Reset before the try so the finally block closes only a client built in this run.
        roleRestClient = null;

        try
        {
            // Both passwords are evaluated before the client is built. A failure here lands in the
            // catch below with roleRestClient still null, so nothing is closed.
            String password = args[0].evaluate(operation, dynamicContext).toString();
            String ospClientPassword = args[1].evaluate(operation, dynamicContext).toString();
            roleRestClient = new RESTClient(urlString, userString, password, Locale.getDefault().toString(), EngineTrace.staticTracer, null, ospClientIDString, ospClientPassword);

            // Builds {"roles":[{"id":<dn>}]} as the lookup body. The reply is read at roles[0].
            JSONObject roleObj = new JSONObject();
            roleObj.put("id", roleDNString);         
            JSONArray roleArray = new JSONArray();
            roleArray.put(roleObj);         
            JSONObject bodyObj = new JSONObject();
            bodyObj.put("roles", roleArray);
               
 			JSONObject returnedObj = roleRestClient.getRole(bodyObj);
			// A fault reply with a Reason is turned into an exception so the outer catch logs the
			// reason text. A fault without a Reason falls through to the roles lookup.
			if(returnedObj.has("Fault")) {
				JSONObject faultObj =  returnedObj.getJSONObject("Fault");
				if(faultObj.has("Reason")) {
					String reasonText =faultObj.getJSONObject("Reason").getString("Text");
					throw new UserAppRestException(reasonText);
				}
			}

			JSONArray retRoleArray = (JSONArray) returnedObj.get("roles");
			// roleJsonObj is the object that later edits change in place and that modifyRole sends
			// back whole.
			JSONObject roleJsonObj = (JSONObject) retRoleArray.get(0);
            
            JSONArray mappedResourcesArray = new JSONArray();
            JSONObject roleResMapping = null;
            // updateRole gates the final modifyRole call. mappedResourcesArray collects resource
            // mappings across all arguments for one request.
            boolean updateRole = false;
            JSONArray mappedRolesArray = new JSONArray();
            
            // A JSONException here stops the remaining arguments and is reported as a failure
            // below.
            try
			{
				// Starts at 2 because indexes 0 and 1 hold the two passwords.
				for (int i = 2; i < args.length; i++)
				{
					String name = args[i].getName(dynamicContext);
					String value = args[i].evaluate(operation, dynamicContext).toString();

					// An empty value skips the argument entirely, so it never triggers a removal.
					if (null != value && !value.isEmpty())
					{
						if (name.equals("display-name"))
						{
							// Every non-empty localized name is overwritten with the same value,
							// and no names are added. updateRole is set even when the role has no
							// localizedNames.
							if (roleJsonObj.has("localizedNames")) {
								JSONArray locNameArray = null;
								locNameArray = (JSONArray) roleJsonObj.get("localizedNames");
								for (int j = 0; j < locNameArray.length(); j++) {
									JSONObject locName = (JSONObject) locNameArray.get(j);
									if (!locName.getString("name").isEmpty()) {
										locName.put("name", value);
									}
								}
							}
							updateRole = true;
						}
						else if (name.equals(CATEGORY_KEY)) {
							JSONArray categoryKeyArray = null;
							if(roleJsonObj.has("categories")) {
								categoryKeyArray = (JSONArray) roleJsonObj.get("categories");
							}
							else {
								categoryKeyArray = new JSONArray();
							}
							
							// Add appends {"id":value} without looking for an existing entry, so
							// repeating a key lists it twice.
							if (actionTypeString.equalsIgnoreCase("add")) {
								JSONObject category = new JSONObject();
								category.put("id", value);
								categoryKeyArray.put(category);
								roleJsonObj.put("categories", categoryKeyArray);
								updateRole = true;
							}
							else {
								// Removal rebuilds the array without entries whose id matches the
								// value ignoring case. For example, categories [A, b, C] with
								// value "B" leave [A, C].
								if(categoryKeyArray != null) {
									JSONArray newcategoryKeyArray = new JSONArray();
									for(int idx = 0; idx < categoryKeyArray.length(); idx++) {
										JSONObject categoryKey = (JSONObject) categoryKeyArray.get(idx);
										if(((String)categoryKey.get("id")).equalsIgnoreCase(value)) { continue; }
										newcategoryKeyArray.put(categoryKey);
									}
									roleJsonObj.put("categories", newcategoryKeyArray);
									updateRole = true;
								}
							}
						}
						else if(name.equals(OWNER)) {
							JSONArray ownerArray = null;
							if(roleJsonObj.has("owners")) {
								ownerArray = (JSONArray) roleJsonObj.get("owners");
							}
							else {
								ownerArray = new JSONArray();
							}
							
							// Owners follow the same add and removal rules as categories, keyed on
							// the id field.
							if (actionTypeString.equalsIgnoreCase("add")) {
								JSONObject owner = new JSONObject();
								owner.put("id", value);
								ownerArray.put(owner);
								roleJsonObj.put("owners", ownerArray);
								updateRole = true;
							}
							else{
								
								if(ownerArray != null) {
									JSONArray newOwnerArray = new JSONArray();
									for(int idx = 0; idx < ownerArray.length(); idx++) {
										JSONObject owner = (JSONObject) ownerArray.get(idx);
										if(((String)owner.get("id")).equalsIgnoreCase(value)) { continue; }
										newOwnerArray.put(owner);
									}
									roleJsonObj.put("owners", newOwnerArray);
									updateRole = true;
								}
							}
						}
						else if(name.equals(GRANT_APPROVER)) {
							JSONArray approverArray = null;
							if(roleJsonObj.has("approvalApprovers")) {
								approverArray = (JSONArray) roleJsonObj.get("approvalApprovers");
							}
							else {
								approverArray = new JSONArray();
							}
							
							if (actionTypeString.equalsIgnoreCase("add")) {
								JSONObject approver = new JSONObject();
								approver.put("id", value);
								// An added approver follows the role's existing approvers.
								approver.put("sequence", approverArray.length() + 1);
								// For example, with two existing approvers the new entry gets
								// sequence 3. Removal below leaves the remaining approvers'
								// sequence numbers as they were.
								approverArray.put(approver);
								roleJsonObj.put("approvalApprovers", approverArray);
								updateRole = true;
							}
							else{
								
								if(approverArray != null) {
									JSONArray newApproverArray = new JSONArray();
									for(int idx = 0; idx < approverArray.length(); idx++) {
										JSONObject approver = (JSONObject) approverArray.get(idx);
										if(((String)approver.get("id")).equalsIgnoreCase(value)) { continue; }
										newApproverArray.put(approver);
									}
									roleJsonObj.put("approvalApprovers", newApproverArray);
									updateRole = true;
								}
							}
						}
						else if(name.equals(REVOKE_REQUIRED)) {
							// Only true or false, in any case, set revokeRequired, which is stored
							// as a string. Any other text leaves the field alone but still marks
							// the role for update.
							if (value.length()!=0) {
								if (value.equalsIgnoreCase("true"))
									roleJsonObj.put("revokeRequired", "true");
								else if (value.equalsIgnoreCase("false"))
									roleJsonObj.put("revokeRequired", "false");
								updateRole = true;
							}
						}
						else if(name.equals(GRANT_QUORUM)) {
							// The quorum is stored as the raw string value, with no numeric check.
							roleJsonObj.put("approvalQuorum", value);
							updateRole = true;
						}
						else if (name.equals(RESOURCE_ASSOCIATION)) {
							
							// Add expects "resource;description" or
							// "resource;description;entitlement". For example, "R1;Grant;val" maps
							// R1 and adds an EntitlementRef parameter holding val.
							String[] split = splitPattern.split(value);
							
							if (actionTypeString.equalsIgnoreCase("add")) {
								if (split.length != 2 && split.length != 3)
									throw new VRDException(9225, location, RESOURCE_ASSOCIATION);
								
								JSONObject mappedResource = new JSONObject();
								mappedResource.put("id",split[0]);
								mappedResource.put("mappingDescription", split[1]);
								mappedResourcesArray.put(mappedResource);
								// roleResMapping is created once and holds mappedResourcesArray
								// itself, so later resource arguments land in the same request.
								// resourceParameters is replaced each time, so only the last
								// non-empty third part is kept.
								if (roleResMapping == null) {
									roleResMapping = new JSONObject();
									roleResMapping.put("roleId", roleDNString);
									roleResMapping.put("mappedResources", mappedResourcesArray);
								}

								if (split.length > 2) {
									if (split[2].length()!=0) {
										JSONObject resParam = new JSONObject();
										resParam.put("id", "EntitlementParamKey");
										resParam.put("type", "EntitlementRef");
										resParam.put("value", split[2]);
										JSONArray resParamArray = new JSONArray();
										resParamArray.put(resParam);
										roleResMapping.put("resourceParameters", resParamArray);
									}

								}
							}
							else { // any other action: collect the existing mappings to remove
								// Removal takes "resource" or "resource;entitlement" and fetches
								// the role's current mappings from the server for each such
								// argument.
								if (split.length != 1 && split.length != 2)
									throw new VRDException(9225, location, RESOURCE_ASSOCIATION);

								JSONObject roleInputObj = new JSONObject();
								roleInputObj.put("id", roleDNString);
								JSONArray resourceAssocArray = roleRestClient.getResourcesofRole(roleInputObj);
								
								for(int k = 0; k < resourceAssocArray.length(); k++) {
									JSONObject resAssoc = (JSONObject) resourceAssocArray.get(k);
									if(((String)resAssoc.get("id")).equalsIgnoreCase(split[0])) {
										// With one part, every mapping of that resource id is
										// selected. With two parts, only mappings whose
										// entitlementValues hold a matching value are selected;
										// for example, "R1;val" picks R1 mappings holding val.
										if (split.length == 1) {
											mappedResourcesArray.put(resAssoc);
										}
										else {
											JSONArray entArray = (JSONArray) resAssoc.get("entitlementValues");
											for (int l=0; l< entArray.length(); l++) {
												JSONObject ent = (JSONObject)entArray.get(l);
												if (((String)ent.get("value")).equalsIgnoreCase(split[1])) {
													mappedResourcesArray.put(resAssoc);
												}
											}
										}
									}
								}

								if (roleResMapping == null) {
									roleResMapping = new JSONObject();
									roleResMapping.put("roleId", roleDNString);
									roleResMapping.put("mappedResources", mappedResourcesArray);
								}

							}

					 
						}
						else if (name.equals(ROLE_ASSOCIATION)) {
							// Expects "id;description;parent|child". Unlike resources, each role
							// link is sent at once. mappedRolesArray is reset for each argument,
							// so each call carries only this role.
							String[] split = splitPattern.split(value);
							// For example, "R2;reason;child" adds R2 as a sub-role on add or
							// removes it on delete. A third part other than parent or child, or
							// any other action, sends nothing.
							if (split.length !=3)
								throw new VRDException(9225, location, ROLE_ASSOCIATION);
							JSONObject mappedRole = new JSONObject();
							mappedRole.put("id", split[0]);
							mappedRole.put("requestDescription",split[1]);
							mappedRolesArray = new JSONArray();
							mappedRolesArray.put(mappedRole);
							JSONObject roleRoleMapping = new JSONObject();
							roleRoleMapping.put("roleId", roleDNString);
							if (split[2].equalsIgnoreCase("parent")) {
								roleRoleMapping.put("parentRoles", mappedRolesArray);
								if (actionTypeString.equalsIgnoreCase("add")) {
									roleRestClient.addParentRolesofRole(roleRoleMapping);
								}
								else if (actionTypeString.equalsIgnoreCase("delete")) {
									roleRestClient.deleteParentRolesofRole(roleRoleMapping);
								}
							}
							else if (split[2].equalsIgnoreCase("child")) {
								roleRoleMapping.put("subRoles", mappedRolesArray);
								if (actionTypeString.equalsIgnoreCase("add")) {
									roleRestClient.addChildRolesofRole(roleRoleMapping);
								}
								else if (actionTypeString.equalsIgnoreCase("delete")) {
									roleRestClient.deleteChildRolesofRole(roleRoleMapping);
								}
							}
						}
					}
				}
			}
			catch (JSONException e1){ throw e1; };

			// add/delete/update   mapped resources along with resource parameters

			if (roleResMapping!=null) {
				// Resource changes are sent before modifyRole and only for add or delete. Other
				// action values build the mapping but send no request.
				if (actionTypeString.equalsIgnoreCase("add"))
				{
					roleRestClient.addResourcesofRole(roleResMapping);
				}
				else if (actionTypeString.equalsIgnoreCase("delete"))
				{
					roleRestClient.deleteResourcesofRole(roleResMapping);
				}
			}

			// Runs once after all arguments, so a single call carries every scalar and list edit
			// made above.
			if (updateRole)	roleRestClient.modifyRole(roleJsonObj);
           // log this Action
           StatusLog.log( NdsDtd.createStatusDocument(0,
                                                      null, 
                                                      messageSource.getMessage(successMessage,
                                                               new Object[] { roleDNString })) );

           // Reached only when every REST call above returned without throwing.
           dynamicContext.localVariables.put(successVariable, roleDNString);
        }
        catch (Exception e)
        {
           // Any exception, including the VRDException for a malformed association argument, is
           // logged with errorCode and stored as text. Nothing is rethrown to the caller.
           StatusLog.logError(errorCode, new Object[] {location, roleDNString, e.toString()});
           dynamicContext.localVariables.put(errorVariable, e.toString());
        }
        finally
        {
           // Closing in finally releases the connection on both the success and the failure path.
           if (roleRestClient != null) roleRestClient.closeRestConnection();
        }

        // The outcome is conveyed through the status log and local variables; the return value is
        // false on every path.
        return false;
    }
}
