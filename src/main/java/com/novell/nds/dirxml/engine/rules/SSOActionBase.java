package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.ThreadGroupVars;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.engine.gcv.GCValue;
import com.novell.nds.dirxml.engine.gcv.ResourceParams;
import com.novell.nds.dirxml.engine.url.NDSURLConnection;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is the base for sso set and clear actions.
 *
 */
abstract class SSOActionBase extends Action {
	
	/**
	 * This is the path expression to the arg.
	 */
	protected Arg[] args = null;
	
	/**
	 * This is the Delimited dn string to the store definition.
	 */
	protected VarString storeDefDN = null;
	
	/**
	 * This is the base against which the storeDefDN is resolved.
	 */
	protected URL baseURL = null;
	
	/**
	 * These are strings relevant to processing the repository.
	 */
	protected final static String SSO_REPOSITORY = "sso-repository";

	/**
	 * Key used to lookup RepositoryType from Map returned by getStoreDef.
	 */
	protected static Object REPOSITORY_TYPE_KEY = new Object();

	/**
	 * Key used to lookup application ID from Map returned by getStoreDef.
	 */
	protected static String APPID_KEY = "ApplicationID";
		
	/**
	 * This function is just a place to do the processing common to all SSO functions.
	 * NB: This is only done once during parse, and not for every execution!
	 */
	protected SSOActionBase(DirXMLScriptProcessor policy, Element node) throws VRDException {
		super(policy, node);
		this.storeDefDN = new VarString(staticContext, RuleUtil.getAttrString(node, "store-def-dn", null));
		this.baseURL = RuleUtil.getNodeURL(node);
		
		// Get the argument.
		this.args = Arg.getArgs(policy, node);
		// The first arg must exist and be of type 3; otherwise parsing fails with 9127 naming
		// arg-dn.
		if (args == null || args.length == 0 || args[0].getType() != 3) {
			throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-dn");
		}
		
		// When the dn holds no variables, the definition is loaded once at parse time, so a bad
		// definition fails during parsing. The returned map is discarded, and null is passed for
		// the dynamic context.
		if (storeDefDN.isStringOnly()) {
			try {
				getStoreDef(RuleUtil.resolveRelativeDNToURL(baseURL, storeDefDN.expand(null)), null);
			} catch (MalformedURLException e) {
				throw new VRDException(Errors.E_ERROR_SSO_STORE_DEFINITION, location, storeDefDN.expand(null));
			}
		}
	}
	
	/**
	 * This loads the secret store definition from the indicated url.
	 * @param storeDefURL This is the url of the sso-repository element.
	 * @return This function returns the sso-repository definition parameters as a Map.
	 * @throws VRDException This exception is thrown with an reason code indicating the cause.
	 */
	protected Map getStoreDef(URL storeDefURL, RuleDynamicContext dynamicContext) throws VRDException {
		
		// A dn that did not resolve to a URL and a document that cannot be read both report 9185
		// with the expanded dn.
		if (storeDefURL == null) {
			throw new VRDException(Errors.E_ERROR_SSO_STORE_DEFINITION, location, storeDefDN.expand(dynamicContext));
		}
		
		// Get the store rule.
		Document doc;
		try {
			doc = RuleUtil.getReferencedDocument(storeDefURL);
		} catch (IOException ioe) {
			throw new VRDException(Errors.E_ERROR_SSO_STORE_DEFINITION, location, storeDefDN.expand(dynamicContext));
		}
		
		// Pull out parameters.
		Element repositoryElement = doc.getDocumentElement();
		// The root must be an sso-repository element in no namespace.
		if (repositoryElement == null || repositoryElement.getNamespaceURI() != null || !repositoryElement.getLocalName().equals(SSO_REPOSITORY)) {
			throw new VRDException(Errors.E_MISSING_ELEMENT, RuleUtil.getNodeLocation(doc), SSO_REPOSITORY);
		}
		
		// Get values from XML
		Map map = new HashMap();
		String type = RuleUtil.getAttrString(repositoryElement, "type", null);
		// Only the NSS and NSL60 repository types are accepted; any other value fails with 9128.
		if (type != null && (type.equals(SSOAdapter.NSS_REPOSITORY_TYPE) || type.equals(SSOAdapter.NSL_60_REPOSITORY_TYPE))) {
			map.put(REPOSITORY_TYPE_KEY, type);
		} else {
			throw new VRDException(Errors.E_INVALID_ATTR_VALUE, RuleUtil.getNodeLocation(repositoryElement), type, "type", SSO_REPOSITORY);
		}
		
		// Get the collection of parameters.
		Element definitionsElement = XdsUtil.getFirstChildElementByTagNameNS(repositoryElement, null, "definitions");
		if (definitionsElement == null) {
			throw new VRDException(Errors.E_MISSING_ELEMENT, RuleUtil.getNodeLocation(repositoryElement), "definitions");
		}
		
		// Read the parameters, resolving password values.
		try {
			ResourceParams resourceParams = ResourceParams.constructResourceParams(definitionsElement);
			Iterator iterator = resourceParams.iterator();
			while (iterator.hasNext()) {
				GCValue gcValue = (GCValue) iterator.next();
				// Type 6 values are resolved as named passwords through the registry, and only for
				// vnd.nds.stream URLs. For any other protocol the value stays empty, so the check
				// below always throws 9153.
				if (gcValue.getType() == 6) {
					// Try to get a resource string
					String value = "";
					if (storeDefURL.getProtocol().equals("vnd.nds.stream")) {
						ConfigAbstraction conf = (ConfigAbstraction)ThreadGroupVars.get("registry");
						if(conf != null) {
							String dn = NDSURLConnection.getDNFromURL(storeDefURL);
							value = conf.getNamedPassword(dn, gcValue.getValue());
						}
						map.put(gcValue.getName(), value);
					} 
					
					// Make sure we have a encrypted password value
					if (value == null || value.length() == 0) {
						throw new VRDException(Errors.E_PASSWORD_KEY_NOT_FOUND, gcValue.getValue());
					}
				} else {
					map.put(gcValue.getName(), gcValue.getValue());
				}
			}
		} catch (VRDException e) {
			// VRDExceptions pass through unchanged; any other failure is wrapped.
			throw e;
		} catch (Exception e) {
			throw new VRDException(e);
		}
		
		return map;
	}

}
