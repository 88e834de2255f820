/*
 * Creates a role through a SOAP role service client as a policy action. The constructor reads the
 * url, id, role-name and time-out attributes and the action's args, and it requires a password arg
 * in first place. Each apply call expands those values for the current operation and reuses the
 * cached RoleClient unless the url, user or password changed. It then turns the remaining named
 * args into a RoleRequest plus lists of associations and creates the role. The new role DN is then
 * used to set the display name, create resource associations and request role-to-role assignments.
 * The outcome goes to the status log and to local variables: the role DN on success, or the
 * exception text on failure.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.soap.RoleClient;
import com.novell.nds.dirxml.soap.rolestubs.Approver;
import com.novell.nds.dirxml.soap.rolestubs.ApproverArray;
import com.novell.nds.dirxml.soap.rolestubs.CategoryKey;
import com.novell.nds.dirxml.soap.rolestubs.CategoryKeyArray;
import com.novell.nds.dirxml.soap.rolestubs.DNString;
import com.novell.nds.dirxml.soap.rolestubs.DNStringArray;
import com.novell.nds.dirxml.soap.rolestubs.DynamicParameter;
import com.novell.nds.dirxml.soap.rolestubs.DynamicParameterArray;
import com.novell.nds.dirxml.soap.rolestubs.LocalizedValue;
import com.novell.nds.dirxml.soap.rolestubs.LocalizedValueArray;
import com.novell.nds.dirxml.soap.rolestubs.ResourceAssociation;
import com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentActionType;
import com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequest;
import com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentType;
import com.novell.nds.dirxml.soap.rolestubs.RoleRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * <p> 
 * Adds the ability to create roles 
 * </p>
 * <p>
 * The following options are available currently: <br>
 * 
 * Mandatory Options: <br>
 * password (arg-password) - identity password
 * 
 * Optional Options: <br>
 * description - brief description of the role 
 * display-name - display name of the role
 * category-key - list of role category keys separated by ";"
 * owner       - list of owners of the role separated by ";"
 * grant-approver  - list of approvers to the grant process separated by ";"
 * grant-quorum - quorum for the grant approval
 * sub-container - location where the role should be created 
 * role-level   - roles have different levels. Specify 10, 20, 30, etc
 * id           - id to login to domain
 * url          - url of the server where the domain resides
 * time-out     - time-out passed to the role service client
 * :CorrelationId - correlation id used for the role association requests
 * resource-association - syntax to create an association resource to the newly created role should correspond 
 *                       to one of the following:
 *                       resource DN; description; [entitlement param key]
 *                       resource DN; description
 * role-association - create a role to role mapping 
 *                    syntax should be: role DN or id; description; relationship (parent/child)
 * 
 * </p>
 * 
 *
 */
class DoCreateRole extends Action {
	/**
	 * Built from the "url", "id" and "role-name" attributes, these are expanded against the
	 * dynamic context on every apply call, so they may differ per operation.
	 */
	protected VarString url = null;
	protected VarString user = null;
	protected VarString roleName = null;
	/**
	 * args[0] must be the password arg; every later arg is a named option read by the loop in
	 * apply.
	 */
	protected Arg[] args = null;
	
	protected int startStrings = 1;
	/**
	 * Cached between apply calls and rebuilt only when the expanded url, user or password differs
	 * from the lastURL, lastUser or lastPassword values it was built with.
	 */
	protected RoleClient roleClient = null;
	
	protected String lastURL = null;
	protected String lastUser = null;
	protected String lastPassword = null;
	/**
	 * Taken from the time-out attribute, with 0 as the default; only a positive value is passed to
	 * the RoleClient constructor.
	 */
	protected int timeout = 0;
	protected String className = null;
	
	/**
	 * Splits on semicolons and absorbs any spaces around them, so "a ; b;c" gives "a", "b" and
	 * "c". A leading ";" still yields an empty first piece, which the list loops skip.
	 */
	private static Pattern splitPattern = Pattern.compile(" *; *");
	
	// Constants
	public static final String ERROR_VARIABLE = "error.do-create-role";
	public static final String SUCCESS_VARIABLE = "success.do-create-role";
	
	// Properties
	public static final String SYSTEM_ROLE = "system-role";
	public static final String ROLE_LEVEL = "role-level";
	public static final String CATEGORY_KEY = "category-key";
	public static final String OWNER = "owner";
	public static final String SUB_CONTAINER = "sub-container";
	public static final String GRANT_APPROVER = "grant-approver";
	public static final String GRANT_QUORUM = "grant-quorum";
	public static final String RESOURCE_ASSOCIATION = "resource-association";
	public static final String ROLE_ASSOCIATION = "role-association";
	public static final String LOCALE = "locale";
	
	/**
	 * apply reads these instance fields rather than the constants, so assigning them changes the
	 * message key, error code and variable names it uses.
	 */
	protected String successMessage = "rct_req_role_c"; // Request to Create Role
	protected int errorCode = 9222;
	protected String errorVariable = ERROR_VARIABLE;
	protected String successVariable = SUCCESS_VARIABLE;
	
	public DoCreateRole(DirXMLScriptProcessor policy, Element actionElement)
	throws VRDException {
		super(policy, actionElement);
		
		this.url = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "url", null));
		this.user = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "id", null));
		this.roleName = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "role-name", null));
		
		// A missing time-out attribute leaves 0, which selects the RoleClient constructor without
		// a timeout.
		this.timeout = RuleUtil.getAttrInt(actionElement, "time-out", 0);
		
		this.args = Arg.getArgs(policy, actionElement);
		// Construction fails with a missing arg-password error unless at least one arg exists and
		// the first has type 13.
		if (args == null || args.length == 0 || args[0].getType() != 13)
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-password");
	}
	
	/**
	 * Always returns false; success or failure is reported only through the status log and the
	 * local variables.
	 */
	boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException {
		// Removes the variable named by ERROR_VARIABLE, so that an error from an earlier call is
		// not left behind on a run that succeeds.
		dynamicContext.localVariables.remove(ERROR_VARIABLE);
		
		// Values from dynamic context
		String urlString = url.expand(dynamicContext);
		String userString = user.expand(dynamicContext);
		String roleNameString = roleName.expand(dynamicContext);
		// The password is evaluated on every call because it takes part in deciding whether the
		// cached client can be reused.
		String password = args[0].evaluate(operation, dynamicContext).toString();
		String description = null;
		String displayName = null;
		String subContainer = null;
		// Used when no non-empty role-level arg is given.
		long roleLevel = 10L;
		boolean systemRole = false;
		String grantQuorum = null;
		String correlationID = null;
		ApproverArray grantApproverArray = null;
		String locale = null;
		String requestDef = null;
		String revokeRequestDef = null;		
		ArrayList<CategoryKey> categoryKeyAL = new ArrayList<CategoryKey>();
		ArrayList<DNString> ownerAL = new ArrayList<DNString>();
		ArrayList<Approver> grantApproverAL = new ArrayList<Approver>();

		DNStringArray ownerArray = null;
		CategoryKeyArray catKeyArray = null;
		ArrayList<ResourceAssociation> resourceAssocAL = new ArrayList<ResourceAssociation>();
		ArrayList<RoleAssignmentRequest> roleAssignReqAL = new ArrayList<RoleAssignmentRequest>();
		
		// Any exception in the block below is caught and logged, including a NumberFormatException
		// from role-level and the 9225 errors for bad association syntax.
		try {
			// Sanity check cached stubs
			if (this.roleClient == null || 
				!urlString.equals(lastURL) || 
				!userString.equals(lastUser) ||
				!password.equals(lastPassword)
			) {
				if (this.timeout > 0)
					this.roleClient = new RoleClient(urlString, userString, password,
						Locale.getDefault().toString(), this.timeout);
				else
				this.roleClient = new RoleClient(urlString, userString, password, Locale.getDefault().toString());
				
				// For sanity check
				lastURL = urlString;
				lastUser = userString;
				lastPassword = password;
				
			}

			// Starts at 1 to skip the password arg. An arg whose value is empty leaves its default
			// untouched, and an unknown name is ignored.
			for (int i = 1 ; i < args.length ; ++i) {
				String name = args[i].getName(dynamicContext);
				String value = args[i].evaluate(operation, dynamicContext).toString();
				if((null != value) && !value.isEmpty()){
					if (name.equals("description")) {
						description = value;
					} else if(name.equals("display-name")){
						displayName = value;
					} else if (name.equals(ROLE_LEVEL)) {
						// A non-numeric value such as "ten" throws here and sends control to the
						// catch block before any role is created.
						roleLevel = Long.parseLong(value);
					} else if (name.equals(SYSTEM_ROLE)) {
						// Boolean.parseBoolean returns true only for "true", ignoring case; any
						// other text gives false.
						systemRole = Boolean.parseBoolean(value);
					} else if (name.equals(SUB_CONTAINER)) {
						subContainer = value;
					} else if (name.equalsIgnoreCase(":CorrelationId")){
						if(value.length() != 0)
							correlationID = value;
					} else if (name.equals(CATEGORY_KEY)) {
						String[] split = DoCreateRole.splitPattern.split(value);
						for(int j = 0; j < split.length; j++)
							if(split[j].length() != 0)
								categoryKeyAL.add(new CategoryKey(split[j]));
					} else if (name.equals(OWNER)) {
						String[] split = DoCreateRole.splitPattern.split(value);
						for(int j = 0; j < split.length; j++)
							if(split[j].length() != 0)
								ownerAL.add(new DNString(split[j]));
					} else if (name.equals(GRANT_APPROVER)) { 
						// Sequence numbers go up by one only for non-empty pieces: "a;;b" yields
						// approver a with sequence 1 and approver b with sequence 2.
						int sequence = 1;
						String[] split = DoCreateRole.splitPattern.split(value);
						for(int j = 0; j < split.length; j++)
							if(split[j].length() != 0)
								grantApproverAL.add(new Approver(split[j], sequence++));
					} else if (name.equals(GRANT_QUORUM)) {
						grantQuorum = value;
					} else if (name.equals("request-def")) {
						requestDef = value;
					} else if (name.equals("revoke-request-def")) {
						revokeRequestDef = value;
					} else if (name.equals(RESOURCE_ASSOCIATION)){
						// "cn=res;Desc" gives a resource and description, and "cn=res;Desc;key"
						// adds the third piece as the EntitlementParamKey dynamic parameter if it
						// is not empty. Any other piece count throws 9225.
						String[] split = DoCreateRole.splitPattern.split(value);
						if ((split.length != 2) && (split.length != 3))
							throw new VRDException(9225, location, "resource-association");
						ResourceAssociation resAssoc = new ResourceAssociation();
						resAssoc.setResource(split[0]);
						LocalizedValue[] locVal = new LocalizedValue[1];
						// The description is stored under the JVM default locale.
						locVal[0] = new LocalizedValue(Locale.getDefault().toString(), split[1]);
						LocalizedValueArray locValArray = new LocalizedValueArray(locVal);
						resAssoc.setLocalizedDescriptions(locValArray);
						if(split.length > 2){
							if(split[2].length() != 0){
								DynamicParameter[] dynParam = new DynamicParameter[1];
								dynParam[0] = new DynamicParameter(false, "EntitlementParamKey", split[2]);
								DynamicParameterArray dynParamArray = new DynamicParameterArray(dynParam);
								resAssoc.setDynamicParameters(dynParamArray);
							}
						}
						resourceAssocAL.add(resAssoc);
					} else if(name.equals(ROLE_ASSOCIATION)){
						// Requires exactly three pieces. With "child", the named role becomes the
						// identity and the new role DN is filled in as its role later. With
						// "parent", the named role goes in the role list and the new DN later
						// becomes the identity. Any other relationship throws 9225.
						String[] split = DoCreateRole.splitPattern.split(value);
						if (split.length != 3)
							throw new VRDException(9225, location, "role-association");
						RoleAssignmentRequest request = new RoleAssignmentRequest();
						request.setActionType(RoleAssignmentActionType.grant);
						request.setAssignmentType(RoleAssignmentType.ROLE_TO_ROLE);
						if(split[2].equalsIgnoreCase("child"))
							request.setIdentity(split[0]);
						else if(split[2].equalsIgnoreCase("parent"))
							request.setRoles(RoleClient.makeDNStringArray(split[0]));
						else
							throw new VRDException(9225, location, "role-association");
						request.setReason(split[1]);
						roleAssignReqAL.add(request);
					} else if(name.equals(LOCALE)){
						locale = value;
					}
				}
			}
		
			// The correlation id from the args, or null, is handed to RuleUtil.getCorFromOp, and
			// its result is attached to the parent-type assignment requests.
			correlationID = RuleUtil.getCorFromOp(operation, correlationID);
			RoleRequest roleRequest = new RoleRequest();
			roleRequest.setName(roleNameString);
			roleRequest.setRoleLevel(roleLevel);
			roleRequest.setSystemRole(systemRole);
			roleRequest.setContainer(subContainer);
			// When grant approvers are given, this value is replaced with the client
			// configuration's default request definition further down.
			roleRequest.setRequestDef(requestDef);
			roleRequest.setRevokeRequestDef(revokeRequestDef);
			
			// When no description arg is given, a default message is built from the driver DN
			// global configuration value and the policy location.
			if(description != null)
				roleRequest.setDescription(description);
			else
				roleRequest.setDescription(messageSource.getMessage("rct_req_role_rsn", new Object[]{staticContext.gcvDefs.getValue("dirxml.auto.driverdn").getValue(), location}));
			
			// The category keys are copied into an array only when at least one exists; otherwise
			// null is passed to setRoleCategoryKeys. The owners block below follows the same rule.
			if(categoryKeyAL.size() > 0){
				CategoryKey[] categoryKey = new CategoryKey[categoryKeyAL.size()];
				Iterator<CategoryKey> iter = categoryKeyAL.iterator();
				int i = 0;
				while(iter.hasNext())
					categoryKey[i++] = iter.next();
				catKeyArray = new CategoryKeyArray(categoryKey);
			}
			roleRequest.setRoleCategoryKeys(catKeyArray);
			
			if(ownerAL.size() > 0){
				DNString[] dnStr = new DNString[ownerAL.size()];
				Iterator<DNString> iter = ownerAL.iterator();
				int i = 0;
				while(iter.hasNext())
					dnStr[i++] = iter.next();
				ownerArray = new DNStringArray(dnStr);
			}
			roleRequest.setOwners(ownerArray);

			// The quorum and the default request definition are applied only when at least one
			// approver was parsed, so a grant-quorum arg given without approvers has no effect.
			if(grantApproverAL.size() > 0){
				Approver[] appStr = new Approver[grantApproverAL.size()];
				Iterator<Approver> iter = grantApproverAL.iterator();
				int i = 0;
				while(iter.hasNext())
					appStr[i++] = iter.next();
				grantApproverArray = new ApproverArray(appStr);
				roleRequest.setApprovers(grantApproverArray);
				roleRequest.setQuorum(grantQuorum);
				roleRequest.setRequestDef(this.roleClient.getConfiguration().getDefaultRequestDef());
			}

			// The role exists from this point on. If a later step throws, the method reports an
			// error, but nothing here removes the role.
			String roleDN = this.roleClient.createRole(roleRequest);
			if(displayName != null){
				LocalizedValueArray localValueArray = null;
				// Without a locale arg, the role's existing localized strings are read and every
				// entry with a non-null locale gets the display name. With a locale, a single
				// entry for that locale is written. Both paths pass 1 as the last argument, as the
				// read does.
				if(locale == null){
					localValueArray = this.roleClient.getRoleLocalizedStrings(roleDN, 1);
					LocalizedValue[] localValue = localValueArray.getLocalizedvalue();
					for(int i = 0; i < localValue.length; i++)
						if(localValue[i].getLocale() != null)
							localValue[i].setValue(displayName);
				} else {
					LocalizedValue[] locval = new LocalizedValue[1];
					locval[0] = new LocalizedValue(locale, displayName);
					localValueArray = new LocalizedValueArray(locval);
				}
				this.roleClient.setRoleLocalizedStrings(roleDN, localValueArray, 1);
			}

			// Each association receives the new role DN before it is created. An exception stops
			// the remaining associations.
			if(resourceAssocAL.size() > 0){
				Iterator<ResourceAssociation> iter = resourceAssocAL.iterator();
				while(iter.hasNext()){
					ResourceAssociation resAss = iter.next();
					resAss.setRole(roleDN);
					this.roleClient.createResourceAssociation(resAss);
				}
			}
			
			if(roleAssignReqAL.size() > 0){
				Iterator<RoleAssignmentRequest> iter = roleAssignReqAL.iterator();
				while(iter.hasNext()){
					RoleAssignmentRequest roleAssignReq = iter.next();
					// A non-null identity marks a "child" request, which gets the new role as its
					// role. A "parent" request instead gets the new role as its identity, along
					// with the correlation id.
					if(roleAssignReq.getIdentity() != null)
						roleAssignReq.setRoles(RoleClient.makeDNStringArray(roleDN));
					else {
						roleAssignReq.setIdentity(roleDN);
						roleAssignReq.setCorrelationID(correlationID);
					}
					this.roleClient.requestRolesAssignment(roleAssignReq);
				}
			}
			
			// On success, the new role DN is logged and stored in the success variable.
			StatusLog.log(NdsDtd.createStatusDocument(0, null, messageSource.getMessage(this.successMessage, new Object[] { roleDN} )));
			dynamicContext.localVariables.put(this.successVariable, roleDN);
		} catch (Exception e) {
			StatusLog.logError(this.errorCode, new Object[]{location, roleNameString, e.toString()});
			dynamicContext.localVariables.put(this.errorVariable, e.toString());
		}
		
		return(false);
	}
}
