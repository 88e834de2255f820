/*
 * Creates a resource on a remote provisioning service as a policy action, using either a SOAP
 * client or a REST client as the use-rest attribute chooses. The constructor reads the url, id,
 * resource-name and time-out attributes and the arg elements once. On each operation, apply
 * expands these against the dynamic context and turns the named args into settings: description,
 * owners, categories, approvers, quorums, entitlement binding and locale. From those settings it
 * builds a stub Resource or a JSON document. After creation it may set the display name as
 * localized strings, then logs a status and stores either the new resource DN in the success
 * variable or the exception text in the error variable. The SOAP path keeps its clients in fields
 * and reuses them while URL, user and password stay the same; the REST path builds a client per
 * call and closes it afterwards.
 */
package com.novell.nds.dirxml.engine.rules;

import com.norberen.idm.rest.RESTClient;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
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

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Each instance serves one action element; the client fields and the last* fields carry state from
 * one apply call to the next on the same instance.
 */
class DoCreateResource extends Action {
	protected VarString url = null;
	protected VarString user = null;
	protected VarString resourceName = null;
	protected VarString ospClientID = null;
	/**
	 * Fixed at construction; decides both which args are required and which apply path runs.
	 */
	protected boolean useRest = false;
	/**
	 * Index 0 is always the password; with REST, index 1 is the OSP client password, and named
	 * settings follow.
	 */
	protected Arg[] args = null;
	protected ResourceClient resourceClient = null;
	protected RESTClient resourceRestClient = null;
	protected RoleClient roleClient = null;
	/**
	 * URL, user and password used to build the current SOAP clients; each call compares against
	 * them to decide whether the cached clients can be reused.
	 */
	protected String lastURL = null;
	protected String lastUser = null;
	protected String lastPassword = null;
	/**
	 * Only a positive value is passed to the SOAP client constructors; otherwise the constructor
	 * form without a time-out is used. The REST path does not read it.
	 */
	protected int timeout = 0;

	/**
	 * Splits list-valued args on semicolons and trims surrounding spaces, so 'a ; b;;c' gives a,
	 * b, an empty piece, c; every loop that uses it skips empty pieces.
	 */
	private static Pattern splitPattern = Pattern.compile(" *; *");

	public static final String ERROR_VARIABLE = "error.do-create-resource";
	public static final String SUCCESS_VARIABLE = "success.do-create-resource";

	public static final String MULTI_VALUED = "multi-valued";
	public static final String STATIC = "static";
	public static final String CATEGORY_KEY = "category-key";
	public static final String ENTITLEMENT_VALUE = "entitlement-value";
	public static final String SUB_CONTAINER = "sub-container";
	public static final String OWNER = "owner";
	public static final String PRD_DN = "prd-dn";
	public static final String GRANT_APPROVER = "grant-approver";
	public static final String GRANT_QUORUM = "grant-quorum";
	public static final String REVOKE_APPROVER = "revoke-approver";
	public static final String REVOKE_QUORUM = "revoke-quorum";
	public static final String ALLOW_OVERRIDE = "allow-override";
	public static final String LOCALE = "locale";
	public static final String USE_REST = "use-rest";

	/**
	 * Message key and error code used by both apply paths when logging the outcome.
	 */
	protected String successMessage = "rct_req_rsrc_c";
	protected int errorCode = 9223;

	/**
	 * Names of the local variables that receive the resource DN on success or the exception text
	 * on failure.
	 */
	protected String errorVariable = ERROR_VARIABLE;
	protected String successVariable = SUCCESS_VARIABLE;

	/**
	 * The id attribute supplies the user. Missing password args fail here at construction, not
	 * later in apply.
	 */
	public DoCreateResource(DirXMLScriptProcessor policy, Element actionElement) throws VRDException {
		super(policy, actionElement);
		String usrStr = RuleUtil.getAttrString(actionElement, "id", null);
		url = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "url", null));
		user = new VarString(staticContext, usrStr);
		resourceName = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "resource-name", null));
		timeout = RuleUtil.getAttrInt(actionElement, "time-out", 0);
		useRest = RuleUtil.getAttrBoolean(actionElement, USE_REST, false);
		if (useRest)
			ospClientID = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "osp-clientid", null));
		args = Arg.getArgs(policy, actionElement);
		// The first arg must exist and report type 13, otherwise construction fails naming
		// arg-password; both apply paths read args[0] without checking again.
		if (null == args || 0 == args.length || args[0].getType() != 13)
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-password");

		// The REST path also reads args[1] as the OSP client password, so it must be present with
		// the same type.
		if (useRest) {
			if (args.length < 2 || args[1].getType() != 13)
				throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-password");
		}
	}

	/**
	 * Dispatches on use-rest; both paths return false.
	 */
	boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException {
		if (useRest) {
			return applyRESTVersion(operation, dynamicContext);
		} else {
			return applySOAPVersion(operation, dynamicContext);
		}
	}

	/**
	 * An exception from the DN parse reaches the caller, while failures inside the client try
	 * block are logged and stored in the error variable instead.
	 */
	private boolean applySOAPVersion(Element operation, RuleDynamicContext dynamicContext) throws VRDException {
		// Removes the default error variable and the success variable so results of a previous
		// operation are not left visible.
		dynamicContext.localVariables.remove(ERROR_VARIABLE);
		dynamicContext.localVariables.remove(successVariable);
		String urlString = url.expand(dynamicContext);
		String userString = user.expand(dynamicContext);
		String resourceNameString = resourceName.expand(dynamicContext);
		String password = args[0].evaluate(operation, dynamicContext).toString();
		String entitlementDN = null;
		String description = null;
		String displayName = null;
		boolean isMultiValued = false;
		boolean isStatic = true;
		String entitlementValue = null;
		String paramLabelValue = null;
		String entName = null;
		String prdDN = null;
		String grantQuorum = null;
		String revokeQuorum = null;
		boolean allowOverride = false;
		String codeMapKey = null;
		String locale = null;
		CategoryKeyArray catKeyArray = null;
		NrfEntitlementRefArray nrfEntRefArray = null;
		ResourceParameterArray rpArray = null;
		DNStringArray ownerArray = null;
		ApproverArray grantApproverArray = null;
		ApproverArray revokeApproverArray = null;

		ArrayList<CategoryKey> categoryKeyAL = new ArrayList<CategoryKey>();
		ArrayList<DNString> ownerAL = new ArrayList<DNString>();
		ArrayList<Approver> grantApproverAL = new ArrayList<Approver>();
		ArrayList<Approver> revokeApproverAL = null;

		// Args after the password are matched by name, and unknown names are ignored. A repeated
		// arg replaces scalar settings and the revoke approvers, while the other lists append.
		for (int i = 1; i < args.length; i++) {
			String name = args[i].getName(dynamicContext);
			String value = args[i].evaluate(operation, dynamicContext).toString();
			// Empty values are skipped for every name, so an empty arg leaves the default in
			// place.
			if (null == value || value.isEmpty()) {
				continue;
			} else if (name.equals("description")) {
				description = value;
			} else if (name.equals("display-name")) {
				displayName = value;
			} else if (name.equals("entitlement-dn")) {
				entitlementDN = value;
			} else if (name.equals(CATEGORY_KEY)) {
				String[] split = splitPattern.split(value);
				for (int j = 0; j < split.length; j++) {
					if (split[j].length() == 0)
						continue;
					categoryKeyAL.add(new CategoryKey(split[j]));
				}
			} else if (name.equals(OWNER)) {
				String[] split = splitPattern.split(value);
				for (int j = 0; j < split.length; j++) {
					if (split[j].length() == 0)
						continue;
					ownerAL.add(new DNString(split[j]));
				}
			} else if (name.equals(GRANT_APPROVER)) {
				// Approvers are numbered in listed order, starting at 1 for each arg: 'a;b' gives
				// a=1 and b=2.
				int sequence = 1;
				String[] split = splitPattern.split(value);
				for (int j = 0; j < split.length; j++) {
					if (split[j].length() == 0)
						continue;
					grantApproverAL.add(new Approver(split[j], sequence++));
				}
			} else if (name.equals(REVOKE_APPROVER)) {
				// Empty values were already skipped, so this always creates the list. A value
				// holding only separators, such as ';', leaves the list empty, which later makes
				// the revoke side reuse the grant approvers.
				if (value.length() != 0) {
					revokeApproverAL = new ArrayList<Approver>();
					int sequence = 1;
					String[] split = splitPattern.split(value);
					for (int j = 0; j < split.length; j++) {
						if (split[j].length() == 0)
							continue;
						revokeApproverAL.add(new Approver(split[j], sequence++));
					}
				}
			} else if (name.equals(MULTI_VALUED)) {
				// parseBoolean gives true only for 'true' in any letter case; any other text gives
				// false.
				isMultiValued = Boolean.parseBoolean(value);
			} else if (name.equals(STATIC)) {
				isStatic = Boolean.parseBoolean(value);
			} else if (name.equals(ENTITLEMENT_VALUE)) {
				entitlementValue = value;
			} else if (name.equals(PRD_DN)) {
				prdDN = value;
			} else if (name.equals(GRANT_QUORUM)) {
				grantQuorum = value;
			} else if (name.equals(REVOKE_QUORUM)) {
				revokeQuorum = value;
			} else if (name.equals(ALLOW_OVERRIDE)) {
				allowOverride = Boolean.parseBoolean(value);
			} else if (name.equals(LOCALE)) {
				locale = value;
			}
		}
		// Parses the entitlement DN to derive a short name for the parameter label, passing the
		// same delimiter set to the parse and to the RDN extraction.
		if (null != entitlementDN) {
			XdsDN xdsDn = null;
			String entRDN = null;
			xdsDn = new XdsDN(entitlementDN, "10,,+=*\\\r<>#;\"".toCharArray());
			// This throws before the try block, so an unparsable DN reaches the caller rather than
			// the error variable.
			if (xdsDn.getParseErr() != 0) {
				throw new VRDException(Errors.E_INVALID_DN, entitlementDN, entitlementDN);
			}
			entRDN = xdsDn.getRDN("10,,+=*\\\r<>#;\"".toCharArray(), 1);
			// Keeps the text after the first '=': an RDN 'cn=Groups' gives 'Groups'. Without an
			// '=', indexOf returns -1 and the whole RDN is kept.
			entName = entRDN.substring(entRDN.indexOf("=") + 1);
		} else {
			// Without an entitlement DN the entitlement value is dropped, since only the
			// entitlement branch uses it.
			entitlementValue = null;
		}
		Resource resource = new Resource();
		resource.setActive(false);
		resource.setAllowedMulty(isMultiValued);
		resource.setName(resourceNameString);
		resource.setProvisioningRequestDef(prdDN);
		resource.setAllowOverride(allowOverride);

		if (description != null) {
			resource.setDescription(description);
		} else {
			// Without a description arg, the description is a message built from the driver DN GCV
			// and this action's location.
			resource.setDescription(messageSource.getMessage("rct_req_role_rsn",
					new Object[] { staticContext.gcvDefs.getValue("dirxml.auto.driverdn").getValue(), location }));
		}
		// Each list is copied into a stub array only when it has entries; otherwise the setter
		// receives null.
		if (categoryKeyAL.size() > 0) {
			CategoryKey[] categoryKey = new CategoryKey[categoryKeyAL.size()];
			Iterator<CategoryKey> iter = categoryKeyAL.iterator();
			int i = 0;
			while (iter.hasNext())
				categoryKey[i++] = iter.next();
			catKeyArray = new CategoryKeyArray(categoryKey);
		}
		resource.setResourceCategoryKeys(catKeyArray);
		if (ownerAL.size() > 0) {
			DNString[] dnStr = new DNString[ownerAL.size()];
			Iterator<DNString> iter = ownerAL.iterator();
			int i = 0;
			while (iter.hasNext())
				dnStr[i++] = iter.next();
			ownerArray = new DNStringArray(dnStr);
		}
		resource.setOwners(ownerArray);
		// Grant approvers and quorum are set only when override is not allowed and at least one
		// approver was listed.
		if (!allowOverride && grantApproverAL.size() > 0) {
			Approver[] appStr = new Approver[grantApproverAL.size()];
			Iterator<Approver> iter = grantApproverAL.iterator();
			int i = 0;
			while (iter.hasNext())
				appStr[i++] = iter.next();
			grantApproverArray = new ApproverArray(appStr);

			resource.setGrantApprovers(grantApproverArray);
			resource.setGrantQuorum(grantQuorum);
		}

		// A null list means no revoke-approver arg was given. An empty list reuses the grant
		// approvers and grant quorum, and both are null if no grant approvers were set.
		if (!allowOverride && null != revokeApproverAL) {
			if (revokeApproverAL.size() == 0) {
				resource.setRevokeApprovers(grantApproverArray);
				resource.setRevokeQuorum(grantQuorum);
			} else {
				Approver[] appStr = new Approver[revokeApproverAL.size()];
				Iterator<Approver> iter = revokeApproverAL.iterator();
				int i = 0;
				while (iter.hasNext())
					appStr[i++] = iter.next();
				revokeApproverArray = new ApproverArray(appStr);
				resource.setRevokeApprovers(revokeApproverArray);
				resource.setRevokeQuorum(revokeQuorum);
			}
		}
		try {

			// Rebuilds the resource client only when none exists or the URL, user or password
			// changed since the last call. Clearing roleClient makes the role client get rebuilt
			// with the same credentials.
			if (null == resourceClient || !urlString.equals(lastURL) || !userString.equals(lastUser)
					|| !password.equals(lastPassword)) {
				if (0 < timeout) {
					resourceClient = new ResourceClient(urlString, userString, password, Locale.getDefault().toString(),
							timeout);
				} else {
					resourceClient = new ResourceClient(urlString, userString, password,
							Locale.getDefault().toString());
				}
				roleClient = null;
				lastURL = urlString;
				lastUser = userString;
				lastPassword = password;
			}
			// Approval definitions are fetched only when approvers were set. A reused grant list
			// counts here through grantApproverArray, since revokeApproverArray is set only for an
			// explicit revoke list.
			if (grantApproverArray != null || revokeApproverArray != null) {
				// The last values were refreshed just above, so in practice this rebuilds the role
				// client only when it is null.
				if (null == roleClient || !urlString.equals(lastURL) || !userString.equals(lastUser)
						|| !password.equals(lastPassword)) {
					if (0 < timeout) {
						roleClient = new RoleClient(urlString, userString, password, Locale.getDefault().toString(),
								timeout);
					} else {
						roleClient = new RoleClient(urlString, userString, password, Locale.getDefault().toString());
					}
					lastURL = urlString;
					lastUser = userString;
					lastPassword = password;
				}

				// Turns the default role request definition into a resource one by replacing 'Role
				// Approval' with 'Resource Approval', and uses it for both grant and revoke.
				String defaultRoleRequestDef = roleClient.getConfiguration().getDefaultRequestDef();
				String defaultResourceRequestDef = defaultRoleRequestDef.replace("Role Approval", "Resource Approval");

				resource.setGrantRequestDef(defaultResourceRequestDef);
				resource.setRevokeRequestDef(defaultResourceRequestDef);
			}

			if (null != entitlementDN) {

				// A static binding needs a fixed value. This exception is thrown inside the try,
				// so it ends up in the error variable.
				if (isStatic && null == entitlementValue) {
					throw new VRDException(Errors.E_MISSING_ELEMENT, location, "entitlement-value");
				}
				NrfEntitlementRef nrfER[] = new NrfEntitlementRef[1];
				// A static entitlement carries its value directly; a dynamic one carries a
				// placeholder that the parameter built below defines.
				if (isStatic) {
					nrfER[0] = new NrfEntitlementRef("", entitlementDN, entitlementValue, "UA");
				} else {
					nrfER[0] = new NrfEntitlementRef("", entitlementDN, "%EntitlementParamKey%", "UA");
				}
				nrfEntRefArray = new NrfEntitlementRefArray(nrfER);
				resource.setEntitlementRef(nrfEntRefArray);
				if (!isStatic) {
					// For a dynamic binding, the entitlement's code map GUID becomes the parameter
					// key. A status without a GUID raises error 9226, while a null status leaves
					// the key null.
					CodeMapRefreshStatus refreshStatus = resourceClient.getRefreshStatus(entitlementDN);
					if (refreshStatus != null) {
						codeMapKey = refreshStatus.getGuid();
						if (codeMapKey == null) {
							throw new VRDException(9226, location, entitlementDN);
						}
					}
					// With entName 'Groups', the label reads 'Select Groups value'.
					paramLabelValue = "Select " + entName + " value";
					ResourceParameter rp[] = new ResourceParameter[1];
					rp[0] = new ResourceParameter(codeMapKey, entitlementDN, false, "EntitlementParamKey",
							paramLabelValue, isStatic, "EntitlementRef", entitlementValue, null);
					rpArray = new ResourceParameterArray(rp);
					resource.setParameters(rpArray);
				}
			}
			String resourceDN = resourceClient.createResource(resource);
			// With no locale, each localized entry returned for the new resource that has a
			// non-null locale gets the display name. With a locale, a single entry for that locale
			// is sent.
			if (displayName != null) {
				LocalizedValueArray localValueArray = null;
				if (locale == null) {
					localValueArray = resourceClient.getResourceLocalizedStrings(resourceDN, 1);

					LocalizedValue[] localValue = localValueArray.getLocalizedvalue();
					for (int i = 0; i < localValue.length; i++) {
						if (localValue[i].getLocale() != null) {
							localValue[i].setValue(displayName);
						}
					}
				} else {
					LocalizedValue locval[] = new LocalizedValue[1];
					locval[0] = new LocalizedValue(locale, displayName);
					localValueArray = new LocalizedValueArray(locval);
				}
				resourceClient.setResourceLocalizedStrings(resourceDN, localValueArray, 1);
			}
			// On success, the status log gets the resource DN and the success variable holds it.
			StatusLog.log(NdsDtd.createStatusDocument(0, null,
					messageSource.getMessage(successMessage, new Object[] { resourceDN })));
			dynamicContext.localVariables.put(successVariable, resourceDN);
		} catch (Exception e) {
			StatusLog.logError(errorCode, new Object[] { location, resourceNameString, e.toString() });
			dynamicContext.localVariables.put(errorVariable, e.toString());
		}
		return (false);
	}

	/**
	 * Builds the resource as JSON and creates it through a REST client that authenticates with
	 * both the user password and the OSP client credentials.
	 */
	private boolean applyRESTVersion(Element operation, RuleDynamicContext dynamicContext) throws VRDException {
		dynamicContext.localVariables.remove(ERROR_VARIABLE);
		dynamicContext.localVariables.remove(successVariable);
		String urlString = url.expand(dynamicContext);
		String userString = user.expand(dynamicContext);
		String resourceNameString = resourceName.expand(dynamicContext);
		String password = args[0].evaluate(operation, dynamicContext).toString();
		// args[1] holds the OSP client password, so named args start at index 2.
		String ospClientPassword = args[1].evaluate(operation, dynamicContext).toString();
		String ospClientIDString = ospClientID.expand(dynamicContext);
		String entitlementDN = null;
		String description = null;
		String displayName = null;
		boolean isMultiValued = false;
		boolean isStatic = true;
		ArrayList<String> entitlementValueArray = new ArrayList<String>();
		String paramLabelValue = null;
		String entName = null;
		String prdDN = null;
		String grantQuorum = null;
		String revokeQuorum = null;
		boolean allowOverride = false;
		String codeMapKey = null;
		String locale = null;
		String subContainer = null;
		JSONArray categoryKeyArray = null;
		JSONArray ownerArray = null;
		JSONArray approverArray = null;
		JSONArray revokeApproverArray = null;
		JSONArray entValueArray = null;
		JSONArray resourceparamArray = null;
		JSONArray localizedNameArray = null;

		try {
			for (int i = 2; i < args.length; i++) {
				String name = args[i].getName(dynamicContext);
				String value = args[i].evaluate(operation, dynamicContext).toString();
				// An empty revoke-approver value is kept rather than skipped, because it means the
				// grant approvers should be reused.
				if ((null == value || value.isEmpty()) && !name.equalsIgnoreCase(REVOKE_APPROVER)) {
					continue;
				} else if (name.equals("description")) {
					description = value;
				} else if (name.equals("display-name")) {
					displayName = value;
				} else if (name.equals("entitlement-dn")) {
					entitlementDN = value;
				} else if (name.equals(SUB_CONTAINER)) {
					subContainer = value;
				} else if (name.equals(CATEGORY_KEY)) {
					String[] split = splitPattern.split(value);
					for (int j = 0; j < split.length; j++) {
						if (split[j].length() == 0)
							continue;
						if (categoryKeyArray == null) {
							categoryKeyArray = new JSONArray();
						}
						JSONObject category = new JSONObject();
						category.put("id", split[j]);
						category.put("name", split[j]);
						categoryKeyArray.put(category);
					}
				} else if (name.equals(OWNER)) {
					String[] split = splitPattern.split(value);
					for (int j = 0; j < split.length; j++) {
						if (split[j].length() == 0)
							continue;
						if (ownerArray == null) {
							ownerArray = new JSONArray();
						}
						JSONObject owner = new JSONObject();
						owner.put("id", split[j]);
						ownerArray.put(owner);
					}
				} else if (name.equals(GRANT_APPROVER)) {
					int sequence = 1;
					String[] split = splitPattern.split(value);
					for (int j = 0; j < split.length; j++) {
						if (split[j].length() == 0)
							continue;
						if (approverArray == null) {
							approverArray = new JSONArray();
						}
						JSONObject approver = new JSONObject();
						approver.put("id", split[j]);
						approver.put("sequence", sequence++);
						approverArray.put(approver);
					}
				} else if (name.equals(REVOKE_APPROVER)) {
					// Reuse takes approverArray and grantQuorum as they stand when this arg is
					// reached, so grant-approver and grant-quorum args must come first. If
					// approverArray exists, the same object is shared, so approvers added by a
					// later grant-approver arg appear in both lists.
					if (value != null && value.length() == 0) {
						revokeApproverArray = approverArray;
						revokeQuorum = grantQuorum;
					} else {
						int sequence = 1;
						String[] split = splitPattern.split(value);
						for (int j = 0; j < split.length; j++) {
							if (split[j].length() == 0)
								continue;
							if (revokeApproverArray == null) {
								revokeApproverArray = new JSONArray();
							}
							JSONObject revokeApprover = new JSONObject();
							revokeApprover.put("id", split[j]);
							revokeApprover.put("sequence", sequence++);
							revokeApproverArray.put(revokeApprover);
						}
					}
				} else if (name.equals(MULTI_VALUED)) {
					isMultiValued = Boolean.parseBoolean(value);
				} else if (name.equals(STATIC)) {
					isStatic = Boolean.parseBoolean(value);
				} else if (name.equals(ENTITLEMENT_VALUE)) {
					// Each entitlement-value arg adds one value, and a static entitlement later
					// gets one entry per value.
					entitlementValueArray.add(value);

				} else if (name.equals(PRD_DN)) {
					prdDN = value;
				} else if (name.equals(GRANT_QUORUM)) {
					grantQuorum = value;
				} else if (name.equals(REVOKE_QUORUM)) {
					revokeQuorum = value;
				} else if (name.equals(ALLOW_OVERRIDE)) {
					allowOverride = Boolean.parseBoolean(value);
				} else if (name.equals(LOCALE)) {
					locale = value;
				}
			}
		} catch (JSONException e) {
		}
		// Derives the short name used in the dynamic parameter label. As in the SOAP path, an
		// unparsable DN throws to the caller.
		if (null != entitlementDN) {
			XdsDN xdsDn = null;
			String entRDN = null;
			xdsDn = new XdsDN(entitlementDN, "10,,+=*\\\r<>#;\"".toCharArray());
			if (xdsDn.getParseErr() != 0) {
				throw new VRDException(Errors.E_INVALID_DN, entitlementDN, entitlementDN);
			}
			entRDN = xdsDn.getRDN("10,,+=*\\\r<>#;\"".toCharArray(), 1);
			entName = entRDN.substring(entRDN.indexOf("=") + 1);
		}
		JSONObject resourceJson = new JSONObject();
		try {
			resourceJson.put("isActive", "false");
			resourceJson.put("allowMultiple", isMultiValued);
			// The resource name serves as both id and name.
			resourceJson.put("id", resourceNameString);
			resourceJson.put("name", resourceNameString);
			resourceJson.put("approvalOverRide", allowOverride);
			resourceJson.put("subContainer", subContainer);
			if (description != null) {
				resourceJson.put("description", description);
			} else {
				resourceJson.put("description", messageSource.getMessage("rct_req_role_rsn", new Object[] {
						staticContext.gcvDefs.getValue("dirxml.auto.driverdn").getValue(), location }));
			}

			if (categoryKeyArray != null)
				resourceJson.put("categories", categoryKeyArray);
			if (ownerArray != null)
				resourceJson.put("owners", ownerArray);

			// Approvers are sent whenever any were parsed, marking approval as required; the
			// quorum is included only when given.
			if (approverArray != null) {
				resourceJson.put("approvers", approverArray);
				if (grantQuorum != null)
					resourceJson.put("quorum", grantQuorum);
				resourceJson.put("approvalRequired", true);
				resourceJson.put("approvalIsStandard", true);
			}

			if (revokeApproverArray != null) {
				resourceJson.put("revokeApprovers", revokeApproverArray);
				if (revokeQuorum != null)
					resourceJson.put("revokeQuorum", revokeQuorum);
				resourceJson.put("revokeRequired", true);
				resourceJson.put("revokeApprovalIsStandard", true);
			}

			// A display name with a locale goes into the create request. Without a locale, the
			// display name is applied after creation by the update step below.
			if (displayName != null && locale != null) {
				localizedNameArray = new JSONArray();

				JSONObject localizedName = new JSONObject();
				localizedName.put("locale", locale);
				localizedName.put("name", displayName);
				localizedNameArray.put(localizedName);
				resourceJson.put("localizedNames", localizedNameArray);
			}

		} catch (JSONException e) {
		}

		try {
			// A new client is built on every call, and its connection is closed in the finally
			// block.
			resourceRestClient = new RESTClient(urlString, userString, password, Locale.getDefault().toString(),
					EngineTrace.staticTracer, null, ospClientIDString, ospClientPassword);
			if (null != entitlementDN) {

				JSONObject entObj = new JSONObject();
				entObj.put("id", entitlementDN);
				// Looks up the entitlement to copy the display name of its first returned entry
				// into each entitlement value.
				JSONObject entResponse = resourceRestClient.getEntitlement(entObj);
				JSONArray entArray = (JSONArray) entResponse.get("entitlements");
				String entDisplayName = (String) ((JSONObject) entArray.get(0)).get("displayName");

				// A static binding with no entitlement-value args fails here; the catch below
				// stores the exception in the error variable.
				if (isStatic && entitlementValueArray.size() == 0) {
					throw new VRDException(Errors.E_MISSING_ELEMENT, location, "entitlement-value");
				}
				entValueArray = new JSONArray();
				// With values 'a' and 'b', this adds two entries that share the entitlement id,
				// with parameter values a and b.
				if (isStatic) {
					Iterator<String> iter = entitlementValueArray.iterator();
					int i = 0;
					while (iter.hasNext()) {
						JSONObject entValue = new JSONObject();
						entValue.put("id", entitlementDN);
						entValue.put("displayName", entDisplayName);
						entValue.put("parameterValue", iter.next());
						entValue.put("action", 0);
						entValueArray.put(entValue);
					}
				} else {
					JSONObject entValue = new JSONObject();
					entValue.put("id", entitlementDN);
					entValue.put("displayName", entDisplayName);
					entValue.put("parameterValue", "%EntitlementParamKey%");
					entValue.put("action", 0);
					entValueArray.put(entValue);
				}
				resourceJson.put("entitlements", entValueArray);
				// A dynamic binding adds one user-scoped parameter whose id matches the
				// placeholder in the entitlement value.
				if (!isStatic) {
					paramLabelValue = "Select " + entName + " value";
					JSONObject resourceParameter = new JSONObject();
					resourceParameter.put("displayValue", paramLabelValue);
					resourceParameter.put("binding", "dynamic");
					resourceParameter.put("entitlementDn", entitlementDN);
					resourceParameter.put("hide", false);
					resourceParameter.put("id", "EntitlementParamKey");
					resourceParameter.put("type", "EntitlementRef");
					resourceParameter.put("codeMapKey", "");
					resourceParameter.put("instance", true);
					resourceParameter.put("scope", "user");
					resourceParameter.put("parentType", "resource");
					resourceJson.put("resourceParameters", resourceParameter);
				}
			}
			String resourceDN = resourceRestClient.createResource(resourceJson);
			// Reads the created resource back, replaces each non-empty localized name with the
			// display name, and sends the changed object back.
			if (displayName != null && locale == null) {
				JSONObject resObj = new JSONObject();
				resObj.put("id", resourceDN);
				JSONArray resArray = new JSONArray();
				resArray.put(resObj);

				JSONObject bodyObj = new JSONObject();
				bodyObj.put("resources", resArray);
				JSONObject returnedObj = resourceRestClient.getResource(bodyObj);
				JSONObject resJsonObj = null;
				JSONArray retResArray = returnedObj.getJSONArray("resources");
				if (retResArray != null)
					resJsonObj = retResArray.getJSONObject(0);
				if (resJsonObj != null) {
					if (resJsonObj.has("localizedNames")) {
						JSONArray locNameArray = null;
						locNameArray = (JSONArray) resJsonObj.get("localizedNames");
						for (int j = 0; j < locNameArray.length(); j++) {
							JSONObject locName = (JSONObject) locNameArray.get(j);
							if (!locName.getString("name").isEmpty()) {
								locName.put("name", displayName);
							}
						}
					}
					resourceRestClient.modifyResource(resJsonObj);
				}
			}
			StatusLog.log(NdsDtd.createStatusDocument(0, null,
					messageSource.getMessage(successMessage, new Object[] { resourceDN })));
			dynamicContext.localVariables.put(successVariable, resourceDN);
		} catch (Exception e) {
			StatusLog.logError(errorCode, new Object[] { location, resourceNameString, e.toString() });
			dynamicContext.localVariables.put(errorVariable, e.toString());
		} finally {
			if (resourceRestClient != null)
				resourceRestClient.closeRestConnection();
		}
		return (false);
	}
}
