/*
 * Writes an SSO credential for one DN through SSOAdapter. args[0] yields the DN, and each later
 * type-6 argument must carry a name; its evaluated name and value become one credential entry
 * beside the app id. apply resolves the store definition DN against baseURL, loads it with
 * getStoreDef and takes out the repository type to choose the adapter. Success clears the
 * error.do-set-sso-credential local variable and logs status. Failure stores the message there and
 * logs an error. Both outcomes write a persistent event.
 */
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

class DoSetSSOCredential extends SSOActionBase
{

  protected VarString appID = null;
  public static final String ERROR_VARIABLE = "error.do-set-sso-credential";

  public DoSetSSOCredential(DirXMLScriptProcessor dxssr, Element actionElement) throws VRDException
  {
    super(dxssr, actionElement);
    appID = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "app-id", null));
    // Checking starts at index 1 because args[0] is evaluated as the DN at apply.
    for(int i = 1; i < args.length; i++)
    {
        if(args[i].getType() != 6)
            throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());
        if(!args[i].hasName())
            throw new VRDException(Errors.E_MISSING_ATTR_VALUE, args[i].location, "name", args[i].getTypeElementName());
    }

  }

  boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
  {
    String appIDString = appID.expand(dynamicContext);
    URL storeDefURL = null;
    try
    {
        storeDefURL = RuleUtil.resolveRelativeDNToURL(baseURL, storeDefDN.expand(dynamicContext));
    }catch(MalformedURLException e)
    {
        throw new VRDException(Errors.E_ERROR_SSO_STORE_DEFINITION, location, storeDefDN.expand(dynamicContext));
    }
    Map storeDef = getStoreDef(storeDefURL, dynamicContext);
    // The repository type is taken out of the map, so the map passed to setCredential no longer
    // holds that key.
    String type = (String)storeDef.remove(REPOSITORY_TYPE_KEY);
    String dn = args[0].evaluate(operation, dynamicContext).toString();
    Map credentials = new HashMap();
    // The app id is put first, so a named argument whose name equals APPID_KEY would overwrite it;
    // among duplicate names the last wins.
    credentials.put(APPID_KEY, appIDString);
    try
    {
        // Names and values are evaluated with the sensitive counter raised, and finally lowers it
        // even if an evaluation throws.
        dynamicContext.sensitive++;
        for(int i = 1; i < args.length; i++)
            credentials.put(args[i].getName(dynamicContext), args[i].evaluate(operation, dynamicContext).toString());

    }
    finally
    {
        dynamicContext.sensitive--;
    }
    SSOAdapter sso = new SSOAdapter(type, staticContext.loader);
    SSOAdapter.SSOResult result = sso.setCredential(storeDef, dn, credentials);
    if(result.getResultCode() == 0)
    {
        // Clearing on success means a later rule reading this variable sees no message from an
        // earlier failure.
        dynamicContext.localVariables.remove("error.do-set-sso-credential");
        StatusLog.log(NdsDtd.createStatusDocument(0, null, RuleConstants.messageSource.getMessage("rct_sso_result", new Object[] {
            result.getMessage()
        })));
    } else
    {
        dynamicContext.localVariables.put("error.do-set-sso-credential", result.getMessage());
        StatusLog.logError(Errors.E_SSO_ERROR, new Object[] {
            location, "do-set-sso-credential", result.getMessage()
        });
    }
    // Severity 4 is logged for a nonzero result code and 7 for zero.
    PersistentLog.logEvent(48, result.getResultCode() != 0 ? 4 : 7, dn, 3L, appIDString, storeDefURL.toString(), result.getMessage(), null, result.getResultCode(), 0L);
    return false;
  }
}
