/*
 * Sets an SSO passphrase question and answer for one DN through SSOAdapter. It takes exactly three
 * arguments: the DN at index 0, then a question and an answer that must both be type 6. apply
 * resolves and loads the store definition and removes the repository type to pick the adapter. It
 * evaluates the question and answer under the sensitive counter and calls setPassPhrase. Results
 * are recorded in the error.do-set-sso-passphrase local variable and in the status and persistent
 * logs.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.PersistentLog;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.w3c.dom.Element;

class DoSetSSOPassphrase extends SSOActionBase
{

  public static final String ERROR_VARIABLE = "error.do-set-sso-passphrase";

  public DoSetSSOPassphrase(DirXMLScriptProcessor dxssr, Element actionElement) throws VRDException
  {
    super(dxssr, actionElement);
    // Fewer than three arguments fail here; the loop rejects a fourth through i > 2.
    if(args.length < 3)
        throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-string");
    for(int i = 1; i < args.length; i++)
        if(args[i].getType() != 6 || i > 2)
            throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i].getTypeElementName(), actionElement.getNodeName());

  }

  boolean apply(Element operation, RuleDynamicContext dynamicContext) throws VRDException
  {
    URL storeDefURL = null;
    try
    {
        storeDefURL = RuleUtil.resolveRelativeDNToURL(baseURL, storeDefDN.expand(dynamicContext));
    }catch(MalformedURLException e)
    {
        throw new VRDException(Errors.E_ERROR_SSO_STORE_DEFINITION, location, storeDefDN.expand(dynamicContext));
    }
    Map storeDef = getStoreDef(storeDefURL, dynamicContext);
    String type = (String)storeDef.remove(REPOSITORY_TYPE_KEY);
    String dn = args[0].evaluate(operation, dynamicContext).toString();
    String question;
    String answer;
    try
    {
        dynamicContext.sensitive++;
        // Both values are evaluated under the raised counter; the finally block lowers it even
        // when either throws.
        question = args[1].evaluate(operation, dynamicContext).toString();
        answer = args[2].evaluate(operation, dynamicContext).toString();
    }
    finally
    {
        dynamicContext.sensitive--;
    }
    SSOAdapter sso = new SSOAdapter(type, staticContext.loader);
    SSOAdapter.SSOResult result = sso.setPassPhrase(storeDef, dn, question, answer);
    if(result.getResultCode() == 0)
    {
        dynamicContext.localVariables.remove("error.do-set-sso-passphrase");
        StatusLog.log(NdsDtd.createStatusDocument(0, null, RuleConstants.messageSource.getMessage("rct_sso_result", new Object[] {
            result.getMessage()
        })));
    } else
    {
        dynamicContext.localVariables.put("error.do-set-sso-passphrase", result.getMessage());
        StatusLog.logError(Errors.E_SSO_ERROR, new Object[] {
            location, "do-set-sso-passphrase", result.getMessage()
        });
    }
    // Same event shape as the credential action, but with null where that action passes the app
    // id.
    PersistentLog.logEvent(50, result.getResultCode() != 0 ? 4 : 7, dn, 3L, null, storeDefURL.toString(), result.getMessage(), null, result.getResultCode(), 0L);
    return false;
  }
}
