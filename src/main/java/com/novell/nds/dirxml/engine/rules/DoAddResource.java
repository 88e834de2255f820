/*
 * Sends a resource grant request through a ResourceClient for a target identity, or a revoke
 * request when isAddResourceAction is false. The constructor checks the arg layout: an
 * arg-password first, then an optional arg-dn or arg-association target, then only arg-strings.
 * apply expands the attributes and works out the target, from the explicit arg or from the
 * operation. It then gathers the named strings into request parameters and an optional
 * description. It reuses the cached client unless the URL, user or password changed. The outcome
 * goes to the status log and to a success or error local variable.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.soap.ResourceClient;
import com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParam;
import com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Element;

class DoAddResource extends Action {
    /**
     * Expanded from the url, id and resource-id attributes on every apply, so each may depend on
     * run-time values.
     */
    protected VarString url = null;
    protected VarString user = null;
    protected VarString resourceId = null;
    /**
     * Not assigned in this class; the revoke call passes null when it is unset.
     */
    protected VarString instanceGuid = null;
    protected Arg[] args = null;
    
    /**
     * startStrings is the index of the first named string arg. Index 0 is
     * the password, index 1 (if it is an arg-dn or arg-association) is the
     * targetIdentity, and the remaining args are named strings passed as
     * request parameters, except "description" which is used as the
     * request description.
     */
    protected int startStrings = 1;
    
    /**
     * Cached between applies together with the URL, user and password it was built with.
     */
    protected ResourceClient resourceClient = null;
    
    // remember so we don't make new client for every operation 
    protected String lastURL = null;
    protected String lastUser = null;
    protected String lastPassword = null;
    
    protected boolean isAddResourceAction = true;
    /**
     * Read from time-out; a value of 0 or less selects the client constructor without a timeout.
     */
    protected int timeout = 0;
    
    public static final String ERROR_VARIABLE = "error.do-add-resource";
    public static final String SUCCESS_VARIABLE = "success.do-add-resource";
    public static final String DESCRIPTION = "description";
    /**
     * Message key, status error code and variable names that apply uses for logging and for its
     * result variables.
     */
    protected String successMessage = "rct_req_rsrc_a";
    protected int errorCode = 9216;
    protected String errorVariable = ERROR_VARIABLE;
    protected String successVariable = SUCCESS_VARIABLE;

    public DoAddResource(DirXMLScriptProcessor policy, Element actionElement) throws VRDException {
        super(policy, actionElement);
        String usrStr = RuleUtil.getAttrString(actionElement, "id", null);
        url = new VarString(staticContext,
                RuleUtil.getAttrString(actionElement, "url", null));
        user = new VarString(staticContext, usrStr);
        resourceId = new VarString (staticContext,
                RuleUtil.getAttrString(actionElement, "resource-id", null));
        timeout = RuleUtil.getAttrInt(actionElement, "time-out", 0);
        args = Arg.getArgs(policy, actionElement);
        // the first arg must be the password (arg-password)
        if (args == null || args.length == 0 ||
                args[0].getType() != 13) {
            throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-password");
        }
        // an arg-dn or arg-association second arg gives the target identity
        if (args.length > 1 && 
                (args[1].getType() == 3 || args[1].getType() == 1)) {
            startStrings++;
        }
        for (int i = startStrings; i < args.length; i++) {
            // the arg type must be string with a name
            if (args[i].getType() != 6) {
                throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location,
                        args[i].getTypeElementName(), actionElement.getNodeName());
            }
            else if (!args[i].hasName()) {
                throw new VRDException(Errors.E_MISSING_ATTR_VALUE, args[i].location, "name",
                                           args[i].getTypeElementName());                
            }
        }
    }

    /**
     * 
     * @param operation the current operation
     * @param dynamicContext the dynamic context of the policy
     * @return always false; the outcome is written to the status log and
     *  stored in a local variable
     */
    @Override
    boolean apply(Element operation, RuleDynamicContext dynamicContext)
            throws VRDException {
        // Clears any error left by an earlier apply, so the variable only reflects this run.
        dynamicContext.localVariables.remove(errorVariable);
        String urlString = url.expand(dynamicContext);
        String userString = user.expand(dynamicContext);
        String resourceIDString = resourceId.expand(dynamicContext);
        String originator = staticContext.gcvDefs.getValue(
           "dirxml.auto.driverdn").getValue();
        
        // get password
        String password = args[0].evaluate(operation, dynamicContext).toString();
        
        // get targetIdentity
        String value;
        String targetIdentity = null;
        String description = null;
        ResourceRequestParamArray requestParamsArray = null;
        // An association is converted with associationToLdap and a DN is used as is; an empty
        // value leaves the target null, which throws below.
        if (startStrings > 1) { // explicit targetIdentity given
            value = args[1].evaluate(operation, dynamicContext).toString();

            if (value.length() != 0) {
                if (args[1].getType() == 1) {
                    targetIdentity = RuleUtil.associationToLdap(value,
                            dynamicContext, staticContext);
                    
                } else {
                    targetIdentity = value;
                }
            }
        } else {
            // With no explicit target, the identity is derived from the current operation.
            targetIdentity = RuleUtil.opToLdap(operation, dynamicContext, staticContext);
        }
        if (targetIdentity == null) {            
            throw new VRDException(Errors.E_NO_TARGET_FOR_ACTION, location, this.display);
        } 
        
        ArrayList<ResourceRequestParam> rrParamAL = new ArrayList<ResourceRequestParam>();
        int j = 0;
        for (int i = startStrings; i < args.length; i++) {
            String name = args[i].getName(dynamicContext);
                        
            // Matched case-insensitively, so "Description" is also taken as the request
            // description instead of a parameter; if it appears twice, the last one wins.
            if (name.equalsIgnoreCase(DESCRIPTION)) {
                description = args[i].evaluate(operation, dynamicContext).toString();
            } else {
                value = args[i].evaluate(operation, dynamicContext).toString();
                rrParamAL.add(new ResourceRequestParam(name, value));
            }
        }
        // The parameter array stays null when every named string was a description or there were
        // none.
        if (rrParamAL.size() > 0) {
            ResourceRequestParam[] rrp = new ResourceRequestParam[rrParamAL.size()];
            Iterator<ResourceRequestParam> iter = rrParamAL.iterator();
            int index = 0;
            while (iter.hasNext()) {
                rrp[index++] = iter.next();
            }
            requestParamsArray = new ResourceRequestParamArray(rrp);
        }
        
        // make the request and set the status
        try {
            // A new client is built only when none exists or the URL, user or password differs
            // from the cached ones.
            if (resourceClient == null || !urlString.equals(lastURL) ||
                    !userString.equals(lastUser) || !password.equals(lastPassword)) {
                if (timeout > 0) {
                    resourceClient = new ResourceClient(urlString, userString, password, 
                            Locale.getDefault().toString(), timeout);
                } else {
                    resourceClient = new ResourceClient(urlString, userString, password, 
                            Locale.getDefault().toString());
                }
                lastURL = urlString;
                lastUser = userString;
                lastPassword = password;
            }            
            // Without a description arg, a message built from the staticContext.gcvDefs
            // "dirxml.auto.driverdn" value and this action's location is used.
            if (description == null) {
                description = messageSource.getMessage("rct_req_role_rsn", 
                        new Object[] { staticContext.gcvDefs.getValue("dirxml.auto.driverdn").getValue(),
                        location});   
            }
            String requestDN = null;
            if (isAddResourceAction) {
                requestDN = resourceClient.requestResourceGrant (resourceIDString, originator, targetIdentity,
                                                                description, requestParamsArray,null);
            } else {
                String instanceGuidStr = null;
                if (instanceGuid != null) {
                    instanceGuidStr = instanceGuid.expand(dynamicContext);
                }
                requestDN = resourceClient.requestResourceRevoke(resourceIDString, originator, targetIdentity,
                        description, requestParamsArray, instanceGuidStr,null);
            }
            // Success is logged with the resource id, the target and the DN returned by the
            // request.
            StatusLog.log(NdsDtd.createStatusDocument(
                    0,
                    null,
                    messageSource.getMessage(successMessage, 
                            new Object[] {resourceIDString, targetIdentity, requestDN})
                    ));
            dynamicContext.localVariables.put(successVariable, requestDN);
        } catch (Exception e) {
            StatusLog.logError(errorCode, 
                    new Object[] {location, resourceIDString, targetIdentity, e.toString()});
            dynamicContext.localVariables.put(errorVariable, e.toString());
        }
        return false;
    }

}
