/*
 * Implements a policy action that asks a remote role service to grant a role to an identity. The
 * constructor reads the url, id, role-id and time-out attributes and checks the argument list.
 * That list is a password first, then optionally a target-identity argument and a named
 * role-assignment-type argument, then only named arguments whose names getNames() accepts. apply()
 * expands these per operation, picks the target and assignment type, and builds a
 * RoleAssignmentRequest. It sends the request through a RoleClient that is kept between calls and
 * rebuilt only when the url, user or password changes. The outcome goes to the status log and to a
 * success or error local variable, and apply always returns false.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.soap.RoleClient;
import com.novell.nds.dirxml.soap.rolestubs.IdentityType;
import com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentActionType;
import com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequest;
import com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentType;
import com.novell.nds.dirxml.soap.rolestubs.Sod;
import com.novell.nds.dirxml.soap.rolestubs.SodJustification;
import com.novell.nds.dirxml.soap.rolestubs.SodJustificationArray;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.w3c.dom.Element;

class DoAddRole extends Action
{
	protected VarString url = null;
	protected VarString user = null;
	protected VarString roleID = null;
	protected Arg args [] = null;
	/**
	 * Index of the first named argument. It stays 1 when only the password precedes the named
	 * args, becomes 2 when an identity argument follows the password, and 3 when a
	 * role-assignment-type argument follows that. apply reads the same positions.
	 */
	protected int startStrings = 1;
	
	/**
	 * Cached client plus the settings it was built with (next three fields); apply compares each
	 * call's expanded values against these to decide whether to reuse it.
	 */
	protected RoleClient roleClient = null;
	protected String lastURL = null;
	protected String lastUser = null;
	protected String lastPassword = null;
	/**
	 * From the time-out attribute; 0 or less selects the RoleClient constructor without a timeout.
	 */
	protected int timeout = 0;
	protected String className = null;
	/**
	 * Shared instance state. setAssignmentType changes it only on a match, so an unrecognized
	 * role-assignment-type value keeps whatever an earlier apply call left here.
	 */
	protected RoleAssignmentType roleAssignmentType = RoleAssignmentType.USER_TO_ROLE;	//default request is for user->role
	
	// Public variables
	public final static String ERROR_VARIABLE =		"error.do-add-role";
	public final static String SUCCESS_VARIABLE =	"success.do-add-role";
	
	//--- Named argument names
	public final static String DESCRIPTION =		"description";
	public final static String EFFECTIVE_TIME =	"effective-time";
	public final static String EXPIRATION_TIME =	"expiration-time";
	public final static String SOD_JUSTIFICATION =	"sod-justification";
	public final static String ROLE_ASSIGNMENT_TYPE = "role-assignment-type";

	// Protected variables
	protected RoleAssignmentActionType actionType = RoleAssignmentActionType.grant;
	/**
	 * apply reads these fields, not the constants, when logging and setting result variables.
	 */
	protected String successMessage =	"rct_req_role_a";
	protected int errorCode =			9205;
	protected String errorVariable =		ERROR_VARIABLE;
	protected String successVariable =		SUCCESS_VARIABLE;

	/**
	 * Names accepted for the trailing named arguments; the constructor checks each one through
	 * getNames().
	 */
	private static final HashSet names = new HashSet(Arrays.asList(new String[]{ROLE_ASSIGNMENT_TYPE,DESCRIPTION,EFFECTIVE_TIME,EXPIRATION_TIME,SOD_JUSTIFICATION}));

	public DoAddRole(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
	{
		super(policy, actionElement);
		url = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "url", null));
		user = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "id", null));
		roleID = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "role-id", null));
		timeout = RuleUtil.getAttrInt(actionElement, "time-out", 0);
		args = Arg.getArgs(policy, actionElement);
		// Must have password first; an optional identity and assignment type may follow it.
		if (args == null || args.length == 0 || args[0].getType() != 13)
			throw new VRDException(9127, location, "arg-password");
		// Example: args of types 13, 3, then a 6 named role-assignment-type give startStrings 3.
		// Types 13 then 6 leave it at 1, so that named arg is checked against getNames() below.
		if (args.length > 1 && (args[1].getType() == 3 || args[1].getType() == 1))
		{
			++ startStrings;
			// The assignment-type argument is recognized only directly after an identity argument.
			if (args.length > 2 && args[2].getType() == 6 && args[2].hasName() && ROLE_ASSIGNMENT_TYPE.equals(args[2].getName(null)))
				++ startStrings;
		}
		// Verify the rest are all named args with known names.
		for (int i = startStrings; i < args.length; ++ i)
		{
			if (args[i].getType() != 6)
				throw new VRDException(9124, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
			if (!args[i].hasName())
				throw new VRDException(9122, args[i].location, "name", args[i].getTypeElementName());
			// Accepted names come from getNames(), not from the static set directly.
			if (!getNames().contains(args[i].getName(null)))
				throw new VRDException(9128, args[i].location, "name", args[i].getTypeElementName());
		}
	}
	
	protected Set getNames()
	{
		return names;
	}
	
	boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
	{
		// Remove error variable for now
		dynamicContext.localVariables.remove(ERROR_VARIABLE);

		// Templates are expanded on every call, so each operation can address a different server,
		// user or role.
		String urlString =		url.expand(dynamicContext);
		String userString =		user.expand(dynamicContext);
		String roleIDString =	roleID.expand(dynamicContext);
		// The constructor guarantees args[0] exists and is the password argument.
		String password =		args[0].evaluate(operation, dynamicContext).toString();
		String targetIdentity = null;
		String description = null;
		long effectiveTime = 0;
		long expirationTime = Long.MAX_VALUE;
		String sodJustification = null;
		if (startStrings > 1)
		{
			String value = args[1].evaluate(operation, dynamicContext).toString();
			// An empty identity leaves targetIdentity null, which throws below rather than falling
			// back to the current operation.
			if (value.length() != 0)
			{
				// Type 1 values are converted with associationToLdap; any other type is used as
				// given.
				if (args[1].getType() == 1)
					targetIdentity = RuleUtil.associationToLdap(value, dynamicContext, staticContext);
				else
					targetIdentity = value;
			}
			if (startStrings > 2)
			{
				String roleAssignType = args[2].evaluate(operation, dynamicContext).toString();
				// A null class name means only the string is matched against the assignment types.
				setAssignmentType(null,roleAssignType);
			}
		}
		else
		{
			// else, use the current operation object (if any) as the target.
			targetIdentity = RuleUtil.opToLdap(operation, dynamicContext, staticContext);
			className = operation.getAttributeNS(null, "class-name");
			// Reset first so that an unmatched class name yields user-to-role instead of the
			// previous call's type.
			roleAssignmentType = RoleAssignmentType.USER_TO_ROLE;
			setAssignmentType(className, null);
		}
		// Unlike later failures, this is thrown rather than reported through the error variable.
		if (targetIdentity == null)
			throw new VRDException(9145, location, display);
		
		// Read the named args
		try
		{
		for (int i = startStrings; i < args.length; ++ i)
		{
			// Times are seconds; 0 and Long.MAX_VALUE act as "not given" for effective and
			// expiration time.
			String name = args[i].getName(dynamicContext);
			String value = args[i].evaluate(operation, dynamicContext).toString();
			// A non-numeric time throws NumberFormatException here, which is reported through
			// the error variable like other failures.
			if (name.equals(DESCRIPTION))
				description = value;
			else if (name.equals(SOD_JUSTIFICATION))
				sodJustification = value;
			else if (name.equals(EFFECTIVE_TIME))
				effectiveTime = Long.parseLong(value);
			else if (name.equals(EXPIRATION_TIME))
				expirationTime = Long.parseLong(value);
		}
		}
		catch (NumberFormatException e)
		{
			StatusLog.logError(errorCode, new Object [] { location, roleIDString, targetIdentity, e.toString() });
			dynamicContext.localVariables.put(errorVariable, e.toString());
			// Nothing is sent when a time fails to parse.
			return false;
		}
		try
		{
			// A new client is built on the first call or when any connection setting differs from
			// the last one used.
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
			RoleAssignmentRequest request = new RoleAssignmentRequest();
			request.setActionType(actionType);
			request.setAssignmentType(roleAssignmentType);
			// The correlation ID is the current time as text.
			request.setCorrelationID(new Date().toString());
			request.setIdentity(targetIdentity);
			request.setReason(description);
			request.setRoles(RoleClient.makeDNStringArray(roleIDString));

			if (description != null)
				request.setReason(description);
			else
				request.setReason(messageSource.getMessage("rct_req_role_rsn", new Object[] { staticContext.gcvDefs.getValue("dirxml.auto.driverdn").getValue(), location }));
			if (effectiveTime != 0)
			{
				Calendar eff = Calendar.getInstance();	// Current time
				// Seconds become milliseconds, e.g. 60 gives 60000 ms.
				eff.setTime(new Date(effectiveTime * 1000));	// Convert sec to ms
				request.setEffectiveDate(eff);
			}
			// An expiration is sent only for user-to-role requests and only when one was given.
			if (expirationTime != Long.MAX_VALUE && roleAssignmentType == RoleAssignmentType.USER_TO_ROLE)
			{
				Calendar exp = Calendar.getInstance();
				exp.setTime(new Date(expirationTime * 1000));
				request.setExpirationDate(exp);
			}
			if (sodJustification != null)
			{
				// Conflicts are always queried as a USER identity. Each conflict gets its own
				// justification with the same text, keyed by its entity key; a null result sends
				// no overrides.
				Sod[] sods = roleClient.getIdentityRoleConflicts(targetIdentity, IdentityType.USER, new String[] { roleIDString });
				if (sods != null)
				{
					SodJustification[] justifications = new SodJustification[sods.length];
					for (int i = 0; i < sods.length; ++ i)
						justifications[i] = new SodJustification(sodJustification, sods[i].getEntityKey());
					SodJustificationArray sodOveridesRequested =
						new SodJustificationArray(justifications);
					request.setSodOveridesRequested(sodOveridesRequested);
				}
			}
			// The first returned request DN is logged and stored in the success variable.
			String requestDN = roleClient.requestRolesAssignment(request)[0];
			StatusLog.log(NdsDtd.createStatusDocument(0, null, messageSource.getMessage(successMessage, new Object [] { roleIDString, targetIdentity, requestDN })));
			dynamicContext.localVariables.put(successVariable, requestDN);
		}
		catch (Exception e)
		{
			// Any failure in building or sending the request is logged with errorCode and its text
			// stored in the error variable; nothing is thrown.
			StatusLog.logError(errorCode, new Object [] { location, roleIDString, targetIdentity, e.toString() });
			dynamicContext.localVariables.put(errorVariable, e.toString());
		}
		// Returns false on success and failure alike.
		return false;
	}

	protected void setAssignmentType(String className, String assignmentType)
	{
		// Tries user, group, container and role in that order, comparing the class name or the
		// type string case-insensitively. For example, className "GROUP" gives GROUP_TO_ROLE; with
		// no match the field is left unchanged.
		if ((className != null && className.equalsIgnoreCase("user")) 
			|| (assignmentType != null && assignmentType.equalsIgnoreCase(RoleAssignmentType.USER_TO_ROLE.toString()))) 
		{
			roleAssignmentType =  RoleAssignmentType.USER_TO_ROLE;
		}
		else if ((className != null && className.equalsIgnoreCase("Group")) ||
				 (assignmentType != null && assignmentType.equalsIgnoreCase(RoleAssignmentType.GROUP_TO_ROLE.toString()))) 
		{
			roleAssignmentType =  RoleAssignmentType.GROUP_TO_ROLE;
		}
		else if ((className != null && className.equalsIgnoreCase("Organizational Unit")) ||
				 (assignmentType != null && assignmentType.equalsIgnoreCase(RoleAssignmentType.CONTAINER_TO_ROLE.toString())))
		{
			roleAssignmentType =  RoleAssignmentType.CONTAINER_TO_ROLE;
		}
		else if ((className != null && className.equalsIgnoreCase("nrfRole"))  ||
				 (assignmentType != null && assignmentType.equalsIgnoreCase(RoleAssignmentType.ROLE_TO_ROLE.toString())))
		{
			roleAssignmentType =  RoleAssignmentType.ROLE_TO_ROLE;
		}
		
	}
}
