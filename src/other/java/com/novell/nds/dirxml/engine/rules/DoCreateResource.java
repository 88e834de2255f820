/*
 * Implements a policy action that creates a resource on a remote resource service. The constructor
 * reads url, id, resource-name and time-out, and requires a password as the first argument. apply
 * treats every later argument as a named value, skipping empty ones and ignoring unknown names.
 * From these it builds a Resource with owners, category keys, approvers and an entitlement
 * reference. When approvers are set, it fetches a request definition through a RoleClient; when
 * the entitlement is not static, it fetches a code-map key. It then creates the resource, sets its
 * display name for the default locale, logs the result and stores the new DN or the error text in
 * local variables; apply always returns false.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.soap.ResourceClient;
import com.novell.nds.dirxml.soap.RoleClient;
import com.novell.nds.dirxml.soap.resourcestubs.Approver;
import com.novell.nds.dirxml.soap.resourcestubs.ApproverArray;
import com.novell.nds.dirxml.soap.resourcestubs.CategoryKey;
import com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyArray;
import com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatus;
import com.novell.nds.dirxml.soap.resourcestubs.DNString;
import com.novell.nds.dirxml.soap.resourcestubs.DNStringArray;
import com.novell.nds.dirxml.soap.resourcestubs.LocalizedValue;
import com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueArray;
import com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRef;
import com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefArray;
import com.novell.nds.dirxml.soap.resourcestubs.Resource;
import com.novell.nds.dirxml.soap.resourcestubs.ResourceParameter;
import com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterArray;
import com.novell.nds.dirxml.util.XdsDN;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

class DoCreateResource extends Action
{
	protected VarString url = null;
	protected VarString user = null;
	protected VarString resourceName = null;
	protected Arg args [] = null;


	/**
	 * Cached clients and the settings they were built with; both clients are compared against the
	 * same three last* fields.
	 */
	protected ResourceClient resourceClient = null;
	protected RoleClient roleClient = null;
	protected String lastURL = null;
	protected String lastUser = null;
	protected String lastPassword = null;
	protected int timeout = 0;	
	
	/**
	 * Splits on semicolons with any surrounding spaces, e.g. "a ; b;;c" gives "a", "b", "", "c";
	 * the loops below drop the empty parts.
	 */
	private static Pattern splitPattern = Pattern.compile(" *; *");

	// Public variables
	public final static String ERROR_VARIABLE =		"error.do-create-resource";
	public final static String SUCCESS_VARIABLE =	"success.do-create-resource";
	
	//--- Named argument names
	public final static String DESCRIPTION = "description";
	public final static String DISPLAY_NAME = "display-name";
	public final static String MULTI_VALUED = "multi-valued";
	public final static String STATIC = "static";
	public final static String CATEGORY_KEY = "category-key";
	public final static String ENTITLEMENT_VALUE = "entitlement-value";
	public final static String SUB_CONTAINER = "sub-container";
	public final static String OWNER = "owner";
	public final static String PRD_DN = "prd-dn";
	public final static String GRANT_APPROVER = "grant-approver";
	public final static String GRANT_QUORUM = "grant-quorum";
	public final static String REVOKE_APPROVER = "revoke-approver";
	public final static String REVOKE_QUORUM = "revoke-quorum";
	public final static String ALLOW_OVERRIDE = "allow-override";

	// Protected variables
	protected String successMessage =	"rct_req_rsrc_c";
	protected int errorCode =			9223;
	protected String errorVariable =		ERROR_VARIABLE;
	protected String successVariable =		SUCCESS_VARIABLE;
	
	/**
	 * Unlike the role action, the arguments after the password are not checked here; apply ignores
	 * unknown names.
	 */
	public DoCreateResource(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
	{
		super(policy, actionElement);
		String usrStr = RuleUtil.getAttrString(actionElement, "id", null);
		url = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "url", null));
		user = new VarString(staticContext, usrStr);
		resourceName = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "resource-name", null));
		timeout = RuleUtil.getAttrInt(actionElement, "time-out", 0);
		args = Arg.getArgs(policy, actionElement);
		// Must have password
		if (args == null || args.length == 0 || args[0].getType() != 13)
			throw new VRDException(9127, location, "arg-password");
		
	}
	
	boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
	{
		// The value part of the entitlement DN's RDN, used only to build the parameter label.
		String entName = null;

		// Remove error variable for now
		dynamicContext.localVariables.remove(ERROR_VARIABLE);

		String urlString =		url.expand(dynamicContext);
		String userString =		user.expand(dynamicContext);
		String resourceNameString =	resourceName.expand(dynamicContext);
		String password =		args[0].evaluate(operation, dynamicContext).toString();
		String entitlementDN = null;
		String description = null;
		String displayName = null;
		// Defaults: single-valued, static entitlement, no override.
		boolean isMultiValued = false;
		boolean isStatic = true;
		String entitlementValue = null;
		String paramLabelValue = null;
		String prdDN = null;
		String grantQuorum = null;
		String revokeQuorum = null;
		boolean allowOverride = false;
		String codeMapKey = null;
		CategoryKeyArray catKeyArray = null;
		NrfEntitlementRefArray nrfEntRefArray = null;
		ResourceParameterArray rpArray = null;
	    DNStringArray ownerArray =null;
	    ApproverArray grantApproverArray = null;
		ApproverArray revokeApproverArray = null;
		
		ArrayList<CategoryKey> categoryKeyAL = new ArrayList<CategoryKey>();
		ArrayList<DNString> ownerAL = new ArrayList<DNString>();
		ArrayList<Approver> grantApproverAL = new ArrayList<Approver>();
		// Stays null unless a revoke-approver argument is seen, which separates "not given" from
		// "given but empty".
		ArrayList<Approver> revokeApproverAL = null;

		// Read the named args
		for (int i = 1; i < args.length; ++ i)
		{
			String name = args[i].getName(dynamicContext);
			String value = args[i].evaluate(operation, dynamicContext).toString();
			// Empty values are skipped, so an empty argument leaves the default in place.
			if (value != null && value.length() != 0)
			{
				if (name.equals(DESCRIPTION))
				{
					description = value;
				}
				else if (name.equals(DISPLAY_NAME))
				{
					displayName = value;
				}
				else if (name.equals("entitlement-dn"))
				{
					entitlementDN = value;
				}
				else if (name.equals(CATEGORY_KEY))
				{
					// Repeated category-key arguments add to the same list.
					String [] split = splitPattern.split(value);
					for (int j = 0; j < split.length; ++ j)
					{
						if (split[j].length() != 0)
							categoryKeyAL.add(new CategoryKey(split[j]));
					}
				}
				else if (name.equals(OWNER))
				{
					String [] split = splitPattern.split(value);
					for (int j = 0; j < split.length; ++ j)
					{
						if (split[j].length() != 0)
							ownerAL.add(new DNString(split[j]));
					}
				}
				else if (name.equals(GRANT_APPROVER))
				{
					// Order numbers restart at 1 for each grant-approver argument, e.g. "a;b"
					// gives (a,1) and (b,2).
					int sequence = 1;
					String [] split = splitPattern.split(value);
					for (int j = 0; j < split.length; ++ j)
					{
						if (split[j].length() != 0)
							grantApproverAL.add(new Approver(split[j],sequence++));
					}
				}
				else if (name.equals(REVOKE_APPROVER))
				{
					if (value.length() != 0)
					{
						// A new list replaces any from an earlier revoke-approver argument. A
						// value such as ";" splits to nothing and leaves this list empty.
						revokeApproverAL = new ArrayList<Approver>();
						int sequence = 1;
						String [] split = splitPattern.split(value);
						for (int j = 0; j < split.length; ++ j)
						{
							if (split[j].length() != 0)
								revokeApproverAL.add(new Approver(split[j],sequence++));
						}
					}
				}
				else if (name.equals(MULTI_VALUED))
				{
					// Only "true", in any case, parses as true; anything else is false.
					isMultiValued = Boolean.parseBoolean(value);
				}
				else if (name.equals(STATIC))
				{
					isStatic = Boolean.parseBoolean(value);
				}
				else if (name.equals(ENTITLEMENT_VALUE))
				{
					entitlementValue = value;
				}
				else if (name.equals(PRD_DN))
				{
					prdDN = value;
				}
				else if (name.equals(GRANT_QUORUM))
				{
					grantQuorum = value;
				}
				else if (name.equals(REVOKE_QUORUM))
				{
					revokeQuorum = value;
				}
				else if (name.equals(ALLOW_OVERRIDE))
				{
					allowOverride = Boolean.parseBoolean(value);
				}
			}
		}
		
		if (entitlementDN != null) {
			XdsDN xdsDn = new XdsDN(entitlementDN, "10,,+=*\\\r<>#;\"".toCharArray());
	    	// A DN that fails to parse is thrown here, before any remote call and outside the try
	    	// below.
	    	if (xdsDn.getParseErr() != 0) {
	    		throw new VRDException(9172, entitlementDN, entitlementDN);
	    	}
	    	String entRDN = xdsDn.getRDN("10,,+=*\\\r<>#;\"".toCharArray(),1);
	    	// Keeps the text after the first '=' of the RDN, e.g. "cn=Groups" gives "Groups"; with
	    	// no '=' the whole RDN is kept.
	    	entName = entRDN.substring(entRDN.indexOf("=") + 1);
		}
		else {
			// Without an entitlement DN, any entitlement-value is discarded.
			entitlementValue = null;
		}

		Resource  resource = new Resource();
		// The resource is always created inactive.
		resource.setActive(false);
		resource.setAllowedMulty(isMultiValued);
		resource.setName(resourceNameString);
		resource.setProvisioningRequestDef(prdDN);
		resource.setAllowOverride(allowOverride);
		if (description  != null)
		{
			resource.setDescription(description);
		}
		else
			resource.setDescription(messageSource.getMessage("rct_req_role_rsn", new Object[] { staticContext.gcvDefs.getValue("dirxml.auto.driverdn").getValue(), location })); 
		
		// Empty lists leave the array null, and that null is still passed to the setter.
		if (categoryKeyAL.size() > 0) {
			CategoryKey categoryKey[]  = new CategoryKey[categoryKeyAL.size()];
			Iterator<CategoryKey> iter = categoryKeyAL.iterator();
			int i= 0;
			while (iter.hasNext())
				categoryKey[i++] = iter.next();
			catKeyArray = new CategoryKeyArray(categoryKey);
		}
		resource.setResourceCategoryKeys(catKeyArray);

		if (ownerAL.size() > 0) {
			DNString dnStr[] = new DNString[ownerAL.size()];
			Iterator<DNString> iter = ownerAL.iterator();
			int i = 0;
			while (iter.hasNext())
				dnStr[i++] = iter.next();
			ownerArray = new DNStringArray(dnStr);
		}
		resource.setOwners(ownerArray);
		
		// Approvers and quorums are set only when override is not allowed; the grant quorum is set
		// only together with grant approvers.
		if ((!allowOverride) && (grantApproverAL.size() > 0)) {
			Approver appStr[] = new Approver[grantApproverAL.size()];
			Iterator<Approver> iter = grantApproverAL.iterator();
			int i = 0;
			while (iter.hasNext())
				appStr[i++] = iter.next();
			grantApproverArray = new ApproverArray(appStr);
			resource.setGrantApprovers(grantApproverArray);
			resource.setGrantQuorum(grantQuorum);
		}
		if ((!allowOverride) && (revokeApproverAL != null)) {
			// An empty revoke list reuses the grant approvers and grant quorum, which may
			// themselves be null.
			if (revokeApproverAL.size() == 0) {
				resource.setRevokeApprovers(grantApproverArray);
				resource.setRevokeQuorum(grantQuorum);
			} else {
				Approver appStr[] = new Approver[revokeApproverAL.size()];
				Iterator<Approver> iter = revokeApproverAL.iterator();
				int i = 0;
				while (iter.hasNext())
					appStr[i++] = iter.next();
				revokeApproverArray = new ApproverArray(appStr);
				resource.setRevokeApprovers(revokeApproverArray);
				resource.setRevokeQuorum(revokeQuorum);
			}
		}
		
		try
		{
			// Rebuilding the resource client also clears the role client, so the block below
			// creates a fresh one for the new settings.
			if (resourceClient == null ||
				!urlString.equals(lastURL) ||
				!userString.equals(lastUser) ||
				!password.equals(lastPassword))
			{
				if (timeout > 0)
					resourceClient = new ResourceClient(urlString, userString, password, Locale.getDefault().toString(), timeout);
				else
					resourceClient = new ResourceClient(urlString, userString, password, Locale.getDefault().toString());
				// The role client shares the connection settings, so it must be rebuilt too
				roleClient = null;
				lastURL = urlString;
				lastUser = userString;
				lastPassword = password;
			}
			
			// The role service is contacted only when approver arrays were built.
			if ((grantApproverArray != null) || (revokeApproverArray != null)) {
				if (roleClient == null ||
						!urlString.equals(lastURL) ||
						!userString.equals(lastUser) ||
						!password.equals(lastPassword))
				{
					if (timeout > 0)
						roleClient = new RoleClient(urlString, userString, password, Locale.getDefault().toString(), timeout);
					else
						roleClient = new RoleClient(urlString, userString, password, Locale.getDefault().toString());
					lastURL = urlString;
					lastUser = userString;
					lastPassword = password;
				}
				String defaultRoleRequestDef = roleClient.getConfiguration().getDefaultRequestDef();
				// The resource request definition is derived from the role default by swapping
				// "Role Approval" for "Resource Approval"; grant and revoke share it.
				String defaultResourceRequestDef = defaultRoleRequestDef.replace("Role Approval", "Resource Approval");
				resource.setGrantRequestDef(defaultResourceRequestDef);
				resource.setRevokeRequestDef(defaultResourceRequestDef);
			}

			if (entitlementDN != null) {
				if (isStatic) {
					// A static entitlement needs an entitlement-value argument.
					if (entitlementValue == null)
						throw new VRDException(9127, location, "entitlement-value");
					NrfEntitlementRef nrfER[] = new NrfEntitlementRef[1]; 
					nrfER[0] = new NrfEntitlementRef("", entitlementDN,entitlementValue,"UA");
					nrfEntRefArray = new NrfEntitlementRefArray(nrfER);
					resource.setEntitlementRef(nrfEntRefArray); 
				}
				else {
					NrfEntitlementRef nrfER[] = new NrfEntitlementRef[1];
					// The placeholder value ties this reference to the parameter keyed
					// "EntitlementParamKey" below.
					nrfER[0] = new NrfEntitlementRef("", entitlementDN,"%EntitlementParamKey%","UA");
					nrfEntRefArray = new NrfEntitlementRefArray(nrfER);
					resource.setEntitlementRef(nrfEntRefArray);
					CodeMapRefreshStatus refreshStatus = resourceClient.getRefreshStatus(entitlementDN);
					// A null status leaves codeMapKey null and carries on; a status without a GUID
					// stops with an error.
					if (refreshStatus != null) {
						codeMapKey = refreshStatus.getGuid();
						if (codeMapKey == null) {
							throw new VRDException(9226, location, entitlementDN);
						}
					}
					// For example, entName "Groups" gives the label "Select Groups value".
					paramLabelValue = "Select " + entName + " value";
					ResourceParameter rp[] = new ResourceParameter[1];
					rp[0] = new ResourceParameter(codeMapKey,entitlementDN,false,"EntitlementParamKey",paramLabelValue,isStatic,"EntitlementRef",entitlementValue,null);
					rpArray = new ResourceParameterArray(rp);
					resource.setParameters(rpArray);
				}
			}
				
			// The display name, which may be null, is stored as a localized string for the default
			// locale after creation.
			String resourceDN = resourceClient.createResource(resource);
			LocalizedValue[] locval = new LocalizedValue[1];
			locval[0] = new LocalizedValue(Locale.getDefault().toString(),displayName);
			LocalizedValueArray locvalArray = new LocalizedValueArray(locval);
			resourceClient.setResourceLocalizedStrings(resourceDN, locvalArray,1);
			StatusLog.log(NdsDtd.createStatusDocument(0, null, messageSource.getMessage(successMessage, new Object [] { resourceDN})));
			// The new resource DN goes to the success variable.
			dynamicContext.localVariables.put(successVariable, resourceDN);
		}
		catch (Exception e)
		{
			// Any failure is logged with the resource name and its text stored in the error
			// variable.
			StatusLog.logError(errorCode, new Object [] { location, resourceNameString, e.toString() });
			dynamicContext.localVariables.put(errorVariable, e.toString());
		}
		// Returns false whether or not creation succeeded.
		return false;
	}
}
