package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.PersistentLog;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 *
 * This class clears a credential in the SSO vault corresponding to the user.
 *
 */
class DoClearSSOCredential extends SSOActionBase
{
    /**
     * The appID is the id of the application whose credential is being cleared,
     * taken from the app-id attribute.
     */
    protected VarString appID = null;
    /**
     * In the case of errors the error-message will be set in a local var:
     * that name of the variable will be stored here.
     */
    public static final String ERROR_VARIABLE = "error.do-clear-sso-credential";

    /**
     * Constructor and syntax generator
     *
     * @param policy   The policy that is running the rule.
     * @param actionElement  The XML structure that defines the rule.
     * @throws VRDException if the rule fails.
     */
    public DoClearSSOCredential(DirXMLScriptProcessor policy, Element actionElement) throws VRDException
    {
        super(policy, actionElement);
        appID = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "app-id", null));

        // In apply, args[0] is the target DN. Every later argument must be a named arg-string, and
        // each becomes one credential entry keyed by its name.
        for (int i = 1; i < args.length; i++)
        {
            if (args[i].getType() == 6)
            {
                if (!args[i].hasName())
                    throw new VRDException(Errors.E_MISSING_ATTR_VALUE, args[i].location, "name", args[i].getTypeElementName());
            }
            else
                throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
        }
    }
    /**
     * Action applicator: clears credential corresponding to document.
     *
     * @param operation the current operation, used to evaluate the arguments.
     * @param dynamicContext this is used to store the error message if an error occurs.
     * @return "false" this method always returns false.
     * @throws VRDException if the rule fails.
     */
    @Override
    boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
    {
        String appIDString = appID.expand(dynamicContext);
        URL storeDefURL = null;
        try {
            // storeDefDN is expanded again for the error, so the message shows the DN that failed
            // to resolve.
            storeDefURL = RuleUtil.resolveRelativeDNToURL(baseURL, storeDefDN.expand(dynamicContext));
        } catch (MalformedURLException e) {
            throw new VRDException(Errors.E_ERROR_SSO_STORE_DEFINITION, location, storeDefDN.expand(dynamicContext));
        }
        Map storeDef = getStoreDef(storeDefURL, dynamicContext);
        // Removed rather than read, so the map passed to clearCredential no longer holds the
        // repository type.
        String type = (String) storeDef.remove(REPOSITORY_TYPE_KEY);
        String dn = args[0].evaluate(operation, dynamicContext).toString();
        Map credentials = new HashMap();
        // Put first, so a named argument whose name equals APPID_KEY replaces it.
        credentials.put(APPID_KEY, appIDString);
        try
        {
            // Raised only while credential values are evaluated and lowered in finally, so a
            // failing argument cannot leave it raised.
            dynamicContext.sensitive++;
            for (int i = 1; i < args.length; i++)
            {
                credentials.put(args[i].getName(dynamicContext), args[i].evaluate(operation, dynamicContext).toString());
            }
        }
        finally
        {
            dynamicContext.sensitive--;
        }
        SSOAdapter sso = new SSOAdapter(type, staticContext.loader);
        SSOAdapter.SSOResult result = sso.clearCredential(storeDef, dn, credentials);
        // Failure is logged, not thrown, and processing continues. On success, the error variable
        // from an earlier failure is removed; on failure, it holds the adapter's message.
        if (result.getResultCode() == 0)
        {
            dynamicContext.localVariables.remove(ERROR_VARIABLE);
            StatusLog.log(NdsDtd.createStatusDocument(0, null, RuleConstants.messageSource.getMessage("rct_sso_result", new Object[] { result.getMessage() })));
        }
        else
        {
            dynamicContext.localVariables.put(ERROR_VARIABLE, result.getMessage());
            StatusLog.logError(Errors.E_SSO_ERROR,
                               new Object[] { location, "do-clear-sso-credential", result.getMessage() });
        }
        // An event is logged for both outcomes; the second argument is 7 on success and 4
        // otherwise.
        PersistentLog.logEvent(0x31, result.getResultCode() == 0 ? 7 : 4, dn, 3L, appIDString, storeDefURL.toString(),
                result.getMessage(), null, result.getResultCode(), 0L);
        return false;
    }
}
