/*
 * Builds a role-assignment request, sends it to a remote role service as a policy action, and
 * reports the outcome through local variables and the status log. The constructor reads the url,
 * id, role-id and time-out attributes and checks the argument list: a first argument, an optional
 * target argument with an optional type argument after it, then only named strings from getNames.
 * Each apply call expands these against the current operation and picks the target identity and
 * assignment type. It then gathers the optional named values, reuses or rebuilds the cached
 * RoleClient, and submits one request. setAssignmentType maps a class name or type text onto the
 * roleAssignmentType field, which carries over between calls.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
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
    protected Arg[] args = null;
    /**
     * Index of the first named optional argument: 1 with only the first argument, 2 when a target
     * argument follows it, and 3 when a role-assignment-type argument also sits at index 2. The
     * constructor and apply both loop from here.
     */
    protected int startStrings = 1;
    /**
     * Client reused across apply calls. lastURL, lastUser and lastPassword record the values it
     * was built with, so apply can tell when to rebuild it.
     */
    protected RoleClient roleClient = null;
    protected String lastURL = null;
    protected String lastUser = null;
    protected String lastPassword = null;
    /**
     * Read from the time-out attribute. Only a value above zero selects the RoleClient constructor
     * that takes a timeout.
     */
    protected int timeout = 0;
    protected String className = null;
    /**
     * Instance field, so a type set by one apply call stays in effect for a later call whose
     * role-assignment-type text matches nothing in setAssignmentType.
     */
    protected RoleAssignmentType roleAssignmentType = RoleAssignmentType.USER_TO_ROLE;
    /**
     * Set by the constructor to the position of a role-assignment-type named argument found in its
     * loop. It stays -1 when there is none.
     */
    protected int roleAssignmentTypeIndex = -1;
    
    public final static String ERROR_VARIABLE   = "error.do-add-role";
    public final static String SUCCESS_VARIABLE = "success.do-add-role";
    
    public final static String DESCRIPTION = "description";
    public final static String EFFECTIVE_TIME = "effective-time";
    public final static String EXPIRATION_TIME = "expiration-time";
    public final static String SOD_JUSTIFICATION = "sod-justification";
    public final static String ROLE_ASSIGNMENT_TYPE = "role-assignment-type";
    public final static String ORIGINATOR = "originator";
    public final static String CORRELATION_ID = ":CorrelationId";
    
    protected RoleAssignmentActionType actionType = RoleAssignmentActionType.grant;
    protected String successMessage = "rct_req_role_a";
    protected int errorCode = 9205;
    protected String errorVariable = ERROR_VARIABLE;
    protected String successVariable = SUCCESS_VARIABLE;
    
    /**
     * Names allowed on the named arguments. The constructor checks against getNames rather than
     * this set directly, so an override of getNames changes what is accepted.
     */
    private static final HashSet names = new HashSet( Arrays.asList( 
        new String[] {ROLE_ASSIGNMENT_TYPE, DESCRIPTION, EFFECTIVE_TIME, EXPIRATION_TIME,
                      SOD_JUSTIFICATION, CORRELATION_ID, ORIGINATOR} ) );

    public DoAddRole( DirXMLScriptProcessor policy, Element actionElement )
        throws VRDException
    {
        super( policy, actionElement );

        url = new VarString( staticContext, RuleUtil.getAttrString( actionElement, "url", null ) );
        user = new VarString( staticContext, RuleUtil.getAttrString( actionElement, "id", null ) );
        roleID = new VarString( staticContext, RuleUtil.getAttrString( actionElement, "role-id", null ) );
        timeout = RuleUtil.getAttrInt( actionElement, "time-out", 0 );

        args = Arg.getArgs( policy, actionElement );
        // first argument must be the password
        if( ( args == null ) || ( args.length == 0 ) || ( args[0].getType() != 13 ) )
            throw new VRDException( Errors.E_MISSING_ELEMENT, location, "arg-password" );
        // The second argument counts as a target only for types 1 or 3, and only then may index 2
        // hold a named role-assignment-type. For example, password, string, named
        // role-assignment-type, named description gives startStrings 3, and validation begins at
        // the description.
        if( ( args.length > 1 ) && ( ( args[1].getType() == 3 )
            || ( args[1].getType() == 1 ) ) )
        {
            startStrings++;
            if( ( args.length > 2 ) && ( args[2].getType() == 6 )
                && args[2].hasName() && ROLE_ASSIGNMENT_TYPE.equals(args[2].getName( null )))
                    startStrings++;            
        }
        
        for( int i = startStrings; i < args.length; i++ )
        {
            if( args[i].getType() != 6 )
                throw new VRDException( Errors.E_ELEMENT_NOT_ALLOWED, 
                                            args[i].location, args[i].getTypeElementName(),
                                            actionElement.getNodeName() );

            if( !args[i].hasName() )
                throw new VRDException( Errors.E_MISSING_ATTR_VALUE, 
                                            args[i].location, "name", args[i].getTypeElementName() );

            if( !getNames().contains( args[i].getName( null ) ) )
                throw new VRDException( Errors.E_INVALID_ATTR_VALUE, 
                                            args[i].location, "name", args[i].getTypeElementName() );
            if( args[i].getName( null ).equals(ROLE_ASSIGNMENT_TYPE) )
            {
                // Rejects role-assignment-type when a target argument exists without the type at
                // index 2, or, with no target, anywhere past index 1. So [password,
                // role-assignment-type, description] passes, while [password, description,
                // role-assignment-type] throws 9238.
                if( ( startStrings == 2 ) || ( ( startStrings == 1 ) && ( i > 1 ) ) )
                {
                    throw new VRDException( 9238, 
                                            args[i].getTypeElementName(), "name", 
                                            ROLE_ASSIGNMENT_TYPE, args[i].location);
                }
                roleAssignmentTypeIndex = i;
            }
        }
    }

    protected  Set getNames()
    {
        return names;
    }
    
    boolean apply( org.w3c.dom.Element operation, RuleDynamicContext dynamicContext ) 
        throws VRDException
    {
        // Cleared first so an error left by an earlier call does not remain after this call
        // succeeds. The success variable is not cleared here.
        dynamicContext.localVariables.remove( errorVariable );

        String urlString = url.expand( dynamicContext );
        String userString = user.expand( dynamicContext );
        String roleIDString = roleID.expand( dynamicContext );
        String password = args[0].evaluate( operation, dynamicContext ).toString();
        
        String targetIdentity = null;
        String description = null;
        long effectiveTime = 0;
        long expirationTime = Long.MAX_VALUE;
        String sodJustification = null;
        String correlationID = null;
        String originator = null;
        
        if( startStrings > 1 )
        {
            String value = args[1].evaluate( operation, dynamicContext ).toString();
            
            // An empty target value leaves targetIdentity null, which ends in the exception thrown
            // below.
            if( value.length() != 0 )
            {
                // Type 1 values are converted through associationToLdap. The other accepted type
                // is used as given.
                if( args[1].getType() == 1 )
                    targetIdentity = RuleUtil.associationToLdap( value, dynamicContext, staticContext );
                else
                    targetIdentity = value; 
            }
            
            if(startStrings > 2 )
            {
                String roleAssignType = args[2].evaluate( operation, dynamicContext ).toString();
                // Type text that matches none of the known types leaves the type from the previous
                // call in place.
                setAssignmentType(null, roleAssignType);
            }            
        }
        else
        {
            // Without a target argument the identity comes from the operation. The type is reset
            // to user-to-role before the class-name is mapped, so an unmatched class still yields
            // USER_TO_ROLE.
            targetIdentity = RuleUtil.opToLdap( operation, dynamicContext, staticContext );
            className = operation.getAttributeNS( null, "class-name" );
            roleAssignmentType = RoleAssignmentType.USER_TO_ROLE;
            setAssignmentType(className, null);
        }
                
        if(targetIdentity == null )
        	throw new VRDException(Errors.E_NO_TARGET_FOR_ACTION, location,display);

        try
        {
        // Only non-empty values are kept, and a later argument with the same name overwrites an
        // earlier one. Names matching no branch are passed over. Correlation id and originator
        // names are compared ignoring case, the others exactly.
        for(int i = startStrings; i < args.length; i++)
        {
            String name = args[i].getName( dynamicContext );
            String value = args[i].evaluate( operation, dynamicContext ).toString();
            
            if( ( null != value ) && !value.isEmpty() )
            {
                if( name.equals(DESCRIPTION) )
                    description = value;
                else if(name.equals(SOD_JUSTIFICATION))
                    sodJustification = value;
                else if(name.equals(EFFECTIVE_TIME))
                    effectiveTime = Long.parseLong(value);
                else if(name.equals(EXPIRATION_TIME))
                    expirationTime = Long.parseLong(value);
                else if(name.equalsIgnoreCase(CORRELATION_ID))
                {
                    correlationID = value;
                }
                else if(name.equalsIgnoreCase(ORIGINATOR))
                    originator = value;
            }
        }
        }
        catch( NumberFormatException e )
        {
            // A non-numeric time is reported through the error variable like other failures.
            StatusLog.logError( errorCode, new Object[]{ location, roleIDString, targetIdentity, e.toString() } );
            dynamicContext.localVariables.put( errorVariable, e.toString() );
            return false;
        }

        try
        {
            // The client is rebuilt when there is none yet or when the url, user or password
            // differs from what it was built with. Otherwise the existing client is reused.
            if ( ( roleClient == null ) || ( !urlString.equals(lastURL) ) ||
                 ( !userString.equals(lastUser) ) || ( !password.equals(lastPassword) ) )
            {
                if (timeout > 0)
                {
                    roleClient = new RoleClient( urlString, userString, password,
                                                 Locale.getDefault().toString(), timeout);
                }
                else
                {
                    roleClient = new RoleClient( urlString, userString, password,
                                                 Locale.getDefault().toString() );
                }

                lastURL = urlString;
                lastUser = userString;
                lastPassword = password;
            }
            
            RoleAssignmentRequest request = new RoleAssignmentRequest();
            request.setActionType(actionType );
            request.setAssignmentType(roleAssignmentType);
            
            correlationID = RuleUtil.getCorFromOp(operation,correlationID);
            request.setCorrelationID(correlationID);
            request.setIdentity(targetIdentity);
            request.setReason(description);
            request.setRoles(RoleClient.makeDNStringArray(roleIDString));

            
            // Replaces the reason set a few lines above. With no description, the reason becomes a
            // message built from the driver DN global configuration value and this action's
            // location.
            if(description != null)
                request.setReason(description);
            else
            {
                String defaultReason = messageSource.getMessage("rct_req_role_rsn", new Object [] { staticContext.gcvDefs.getValue("dirxml.auto.driverdn").getValue(), location } );
                request.setReason(defaultReason);
            }
            
            // An effective time of 0, whether absent or given as 0, sends no effective date.
            // Seconds are scaled to milliseconds, so 60 becomes a Date 60000 ms after the epoch.
            if(effectiveTime != 0)
            {
            	Calendar eff =  Calendar.getInstance();
            	eff.setTime(new Date(effectiveTime * 1000));
                request.setEffectiveDate(eff);
            }
            
            if(originator != null)
                request.setOriginator(originator);
            
            // Expiration is sent only for user-to-role assignments. For the other types, a given
            // expiration-time has no effect on the request.
            if( (expirationTime != Long.MAX_VALUE) && (roleAssignmentType == RoleAssignmentType.USER_TO_ROLE) )
            {
            	Calendar exp =  Calendar.getInstance();
            	exp.setTime(new Date(expirationTime * 1000));
            	request.setExpirationDate(exp);
            }
            
            if(sodJustification != null)
            {                
                // Conflicts are looked up for the target as a user identity against the single
                // role id. Each conflict returned gets a justification with the same text, keyed
                // by that conflict's entity key, and a null result sends no overrides.
                Sod[] sods = roleClient.getIdentityRoleConflicts(targetIdentity, IdentityType.USER, new String[] {roleIDString});
                if(sods != null)
                {
                    SodJustification[] justifications = new SodJustification[sods.length];
                    
                    for(int i = 0; i < sods.length; i++)
                        justifications[i] = new SodJustification(sodJustification, sods[i].getEntityKey());
                    SodJustificationArray sodOveridesRequested = new SodJustificationArray(justifications);
                    request.setSodOveridesRequested(sodOveridesRequested);
                }
            }
            
            // Only the first element of the returned array is used as the request DN. It is logged
            // and stored in the success variable.
            String requestDN = roleClient.requestRolesAssignment(request)[0];
            StatusLog.log( NdsDtd.createStatusDocument(0, 
                                                       null, 
                                                       messageSource.getMessage( successMessage, 
                                                                       new Object[] { roleIDString, targetIdentity, requestDN })));
            dynamicContext.localVariables.put( successVariable, requestDN );
        }
        catch( Exception e )
        {
            // Any exception from building the client through sending the request is logged with
            // errorCode, and its text is put in the error variable instead of being thrown.
            StatusLog.logError( errorCode, new Object[]{ location, roleIDString, targetIdentity, e.toString() } );
            dynamicContext.localVariables.put( errorVariable, e.toString() );
        }


        // Returns false on both the success and the failure path.
        return false;
    }

    /**
     * Checks, in the order user, Group, Organizational Unit, nrfRole, the class name, ignoring
     * case, or the text of the matching type constant. The first match sets roleAssignmentType,
     * and when nothing matches the field keeps its value. For example, className "group" sets
     * GROUP_TO_ROLE.
     */
    protected void setAssignmentType(String className, String assignmentType)
    {
        if(    (className != null && className.equalsIgnoreCase("user"))
            || (assignmentType != null && assignmentType.equalsIgnoreCase(RoleAssignmentType.USER_TO_ROLE.toString())) )
            roleAssignmentType = RoleAssignmentType.USER_TO_ROLE;
        else if(    (className != null && className.equalsIgnoreCase("Group"))
                 || (assignmentType != null && assignmentType.equalsIgnoreCase(RoleAssignmentType.GROUP_TO_ROLE.toString())) )
            roleAssignmentType = RoleAssignmentType.GROUP_TO_ROLE;
        else if(    (className != null && className.equalsIgnoreCase("Organizational Unit"))
                 || (assignmentType != null && assignmentType.equalsIgnoreCase(RoleAssignmentType.CONTAINER_TO_ROLE.toString())) )
            roleAssignmentType = RoleAssignmentType.CONTAINER_TO_ROLE;
        else if(    (className != null && className.equalsIgnoreCase("nrfRole"))
                 || (assignmentType != null && assignmentType.equalsIgnoreCase(RoleAssignmentType.ROLE_TO_ROLE.toString())) )
            roleAssignmentType = RoleAssignmentType.ROLE_TO_ROLE;
    }
}
