/*
 * Runs a DirXML-Script action that calls a REST endpoint. The constructor reads the action's
 * attributes and args once, and apply expands them for each operation. apply sorts the named args
 * into auth query options, auth headers, operation headers, a payload and key or trust store
 * settings, then builds an HTTP client and an authenticator and sends the request. The response
 * body goes into the success local variable for status 200 and into the error variable otherwise,
 * and an exception thrown while building or sending the request puts its text into the error
 * variable. apply always returns false.
 */
package com.novell.nds.dirxml.engine.rules;

import com.norberen.idm.rest.BasicAuth;
import com.norberen.idm.rest.HTTPConnectionInfo;
import com.norberen.idm.rest.OAuth2;
import com.norberen.idm.rest.OAuth2BearerToken;
import com.norberen.idm.rest.OrderedProperties;
import com.norberen.idm.rest.RESTAuthentication;
import com.norberen.idm.rest.RESTClient;
import com.norberen.idm.rest.util.StatusException;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.util.Base64Codec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.w3c.dom.Element;

/**
 * The class implementing 'do-invoke-rest-endpoint' action element.
 * 
 */
class DoInvokeRestEndpoint
	extends Action
{
	/**
	 * Compared without regard to case with "oauth2" and "basic"; any other value leaves apply with
	 * no authenticator.
	 */
	protected String 					authMethodStr = null;
	/**
	 * Created only when the method is oauth2 and stays null otherwise; apply expands it only under
	 * the same test.
	 */
	protected VarString				authUrl = null;
	protected VarString       	authId = null;
	protected VarString				authPwd = null;
	protected VarString 			resourceDN = null;
	protected VarString 			ospClientID = null;
	protected VarString 			endpointUrl = null;
	protected VarString 			opType = null;
	protected Arg[]            args = null;
	protected RESTClient 		resourceRestClient = null;
	/**
	 * Read from the time-out attribute, with 0 when the attribute is absent.
	 */
	protected int timeout = 0;
	
	public static final String ERROR_VARIABLE = "error.do-invoke-rest-endpoint";
	public static final String SUCCESS_VARIABLE = "success.do-invoke-rest-endpoint";

	/**
	 * Message key filled with the response status line; it is used both for the 200 entry and for
	 * the level-3 entry logged for other statuses.
	 */
	protected String 				successMessage = "rst_end_point_i";
	/**
	 * Passed to StatusLog.logError along with the action location, the endpoint URL and the
	 * exception text.
	 */
	protected int    				errorCode = 9246;
	/**
	 * apply writes its results to these fields rather than to the constants, but it clears only
	 * ERROR_VARIABLE at the start.
	 */
	protected String				errorVariable = ERROR_VARIABLE;
    protected String				successVariable = SUCCESS_VARIABLE;


	/**
	 * Constructs an object associated with a 'do-invoke-rest-endpoint' action element.
	 * <br>
	 * The syntax for 'do-invoke-rest-endpoint' is as follows:<br>
	 * <br>
	 * &lt;do-invoke-rest-endpoint auth-method="xxx"
	 * <br>&nbsp;auth-url="xxx"
	 * <br>&nbsp;id="xxx"
	 * <br>&nbsp;url="xxxxxxxxxxxx"
	 * <br>&nbsp;type="xxx"
	 * <br>&nbsp;time-out="xxx"&gt;
	 * <br>&nbsp;&nbsp;&lt;arg-password&gt;
	 * <br>&nbsp;&nbsp;&lt;/arg-password&gt;
	 * <br>&nbsp;&lt;/do-invoke-rest-endpoint&gt;
	 * <br>&nbsp;
	 * <br>
	 * <br>Refer to the base class {@link Action} for more detail.
	 * 
	 * @param policy                The {@link DirXMLScriptProcessor} to which this Rules object belongs.
	 * @param rule                  The {@link Element} representing the <code>do-invoke-rest-endpoint</code> action element.
	 * @exception VRDException      If there is an error in the action element 
	 *                                   syntactically or semantically.
	 */
	public DoInvokeRestEndpoint(DirXMLScriptProcessor policy, Element rule) 
		throws VRDException 
	{
		super(policy, rule);
		authMethodStr = RuleUtil.getAttrString(rule, "auth-method", null);
		// The auth-url attribute is read only for oauth2, so authUrl stays null for basic
		// authentication.
		if (authMethodStr.equalsIgnoreCase("oauth2")) {
			authUrl = new VarString(staticContext, RuleUtil.getAttrString(rule, "auth-url", null));
		}
		authId = new VarString(staticContext, RuleUtil.getAttrString(rule, "id", null));
		endpointUrl = new VarString(staticContext, RuleUtil.getAttrString(rule, "url", null));
		opType = new VarString(staticContext, RuleUtil.getAttrString(rule, "type", null));
		timeout = RuleUtil.getAttrInt(rule, "time-out", 0);
		args = Arg.getArgs(policy, rule);
		
		// The action is rejected unless a first arg exists with type 13; apply relies on this and
		// reads the password from args[0].
		if (args == null || args.length == 0 || args[0].getType() != 13)
			throw new VRDException (Errors.E_MISSING_ELEMENT, location,
						"arg-password");
	}

	/**
	 * Applies the <code>do-invoke-rest-endpoint</code> element to the specific node of
	 * the DirXML-Script command operation.
	 * <br>Sends the request to the endpoint URL using the configured
	 * authentication and stores the response body in the success or
	 * error local variable.
	 *
	 * @param   operation           The current node of the driver document
	 * 									to be processed.</p>
	 * @param   dynamicContext      A {@link RuleDynamicContext} object holding
	 *                              dynamic context for this element.</p>
	 * @return                      Always returns <code>false</code>.</p>
	 * @exception VRDException      All exceptions from base class together
	 *                              in one exception.</p>
	 */
	boolean apply(Element operation, RuleDynamicContext dynamicContext) 
		throws VRDException 
	{
		
		//
		// Clean previous state
		//
		dynamicContext.localVariables.remove(ERROR_VARIABLE); // this will then be populated with error text or remain absent for success

		// Evaluated here for the authenticator, and evaluated again as the first pass of the loop
		// below.
		String password = ((args[0].evaluate(operation, dynamicContext))).toString();
		
		String authUrlStr = null;
		
		if (authMethodStr.equalsIgnoreCase("oauth2")) {
			authUrlStr = authUrl.expand(dynamicContext);
		}

		String authIdStr = authId.expand(dynamicContext);
		String endpointUrlStr = endpointUrl.expand(dynamicContext);
		String opTypeStr = opType.expand(dynamicContext);
		String truststore = null;
		String keystore = null;
		String keystorePwd = null;
		HttpRequestBase httpRequest = null;
		String payload = null;
		OrderedProperties authQueries = new OrderedProperties();
		OrderedProperties authHeaders = new OrderedProperties();
		OrderedProperties operationHeaders = new OrderedProperties();
		HTTPConnectionInfo connInfo = null;
		int j = 0;
		// Name args and value args come in adjacent pairs. For example, auth-query-name
		// "grant_type" followed by auth-query-value "client_credentials" yields authQueries
		// {grant_type=client_credentials}. Single args set the payload or the store settings, and
		// unknown names are ignored.
		for (int i=0; i < args.length; i++) {
			String name = args[i].getName(dynamicContext);
			String value = (args[i].evaluate(operation, dynamicContext)).toString();
			// When a name arg's value is empty, its value arg is handled on its own in the next
			// pass; its name matches no branch, so it is ignored.
			if (null==value || value.isEmpty())
				continue;
			if (name.equalsIgnoreCase("auth-query-name") && i + 1 < args.length) {
				String authQueryName = value;
				// The pre-increment consumes the next arg even when its name does not match the
				// expected value name, and that pair is then dropped.
				name = args[++i].getName(dynamicContext);
				value = (args[i].evaluate(operation, dynamicContext)).toString();
				if (name.equalsIgnoreCase("auth-query-value")) {
					authQueries.put(authQueryName, value);
				}
			} else if (name.equalsIgnoreCase("auth-header-name") && i + 1 < args.length) {
				String authHeaderName = value;
				name = args[++i].getName(dynamicContext);
				value = (args[i].evaluate(operation, dynamicContext)).toString();
				if (name.equalsIgnoreCase("auth-header-value")) {
					authHeaders.put(authHeaderName, value);
				}
			} else if (name.equalsIgnoreCase("operation-header-name") && i + 1 < args.length) {
				String authHeaderName = value;
				name = args[++i].getName(dynamicContext);
				value = (args[i].evaluate(operation, dynamicContext)).toString();
				if (name.equalsIgnoreCase("operation-header-value")) {
					operationHeaders.put(authHeaderName, value);
				}
			} else if (name.equalsIgnoreCase("payload")) {
				payload = value;
			} else if (name.equalsIgnoreCase("truststore")) {
				truststore = value;
			} else if (name.equalsIgnoreCase("keystore")) {
				keystore = value;
			} else if (name.equalsIgnoreCase("trustStorepwd")) {
				// The trustStorepwd arg fills keystorePwd, which is passed on as the key store
				// password.
				keystorePwd = value;
			}
		}
		CloseableHttpResponse response = null;
		try {
			connInfo = new HTTPConnectionInfo();
			connInfo.m_url = new URL(endpointUrlStr);
		    connInfo.m_trustStore = truststore;
		    connInfo.m_keyStore = keystore;
		    connInfo.m_keyStorePass = keystorePwd;
			RESTAuthentication auth = null;
			// The store paths and password are assigned before this call so that the client is
			// built with them.
			connInfo.makeHttpClient();
			if (authMethodStr.equalsIgnoreCase("oauth2")) {
				auth = createOAuthAuthenticator(connInfo, authUrlStr, authQueries, authHeaders, null, authIdStr, password);
			} else if (authMethodStr.equalsIgnoreCase("basic")) {
				auth = createBasicAuthenticator(connInfo, endpointUrlStr, authIdStr, password);
			}

			response = sendHttpRequest(payload, endpointUrlStr, opTypeStr, operationHeaders, auth, connInfo);
			String returnStatus = response.getStatusLine().toString();
			HttpEntity entity = response.getEntity();
			// Stays empty when the response has no entity.
			String result = "";
			if (entity != null) {
			    InputStream instream = entity.getContent();
			    result  =  convertStreamToString(instream);
			}
			// Only exactly 200 counts as success. A 201 or 204, for example, is logged at level 3
			// and its body is stored in the error variable.
			if (response.getStatusLine().getStatusCode() == 200) {
				StatusLog.log(
					NdsDtd.createStatusDocument(
						0,
						null,
						messageSource.getMessage(successMessage, new Object[] {returnStatus})));
				dynamicContext.localVariables.put(successVariable, result);
			} else {
				StatusLog.log(
						NdsDtd.createStatusDocument(
								3,
								null,
								messageSource.getMessage(successMessage, new Object[] {returnStatus})));
				dynamicContext.localVariables.put(errorVariable, result);
			}
		} catch (Exception e) {
			// Covers URL parsing, client creation, authentication and sending; the exception text
			// becomes the error variable's value.
			StatusLog.logError(errorCode, new Object[] {location, endpointUrlStr, e.toString()} );
			dynamicContext.localVariables.put(errorVariable, e.toString());
		}

		return false;
	}

	private RESTAuthentication createOAuthAuthenticator(HTTPConnectionInfo connInfo, String oauthUrl, OrderedProperties queryOptions, OrderedProperties headerOptions, String bearerToken, String authUser, String authPwd)
			throws StatusException
		{
			// apply always passes null, so requests from apply take the OAuth2 branch.
			if (bearerToken == null) {
				OAuth2 outh2 = new OAuth2(connInfo);
				outh2.init(headerOptions, EngineTrace.staticTracer);
				outh2.setURIExtension(oauthUrl);
				outh2.setQueryOptions(queryOptions);
				outh2.setAuthorizationHeader(createBasicAuthHeader(authUser, authPwd));
				// The header returned here is discarded; sendHttpRequest calls
				// getAuthorizationHeader again when it builds the request.
				outh2.getAuthorizationHeader();
				return outh2;
			} else {
				OAuth2BearerToken outh2 = new OAuth2BearerToken(connInfo);
				outh2.init(headerOptions, EngineTrace.staticTracer);
				outh2.setBearerToken(bearerToken);
				outh2.getAuthorizationHeader();
				return outh2;
			}
		}
	
		// Create a basic authentication object
		private RESTAuthentication createBasicAuthenticator(
			HTTPConnectionInfo connInfo, String baseURI, String authUser,
			String authPwd) throws StatusException {
			OrderedProperties headerOptions = new OrderedProperties();
			BasicAuth basicAuth = new BasicAuth(connInfo);
			basicAuth.init(headerOptions, EngineTrace.staticTracer);
			// The full endpoint URL is used as the URI extension, and the header options passed to
			// init are empty.
			basicAuth.setURIExtension(baseURI);
			basicAuth.setAuthorizationHeader(createBasicAuthHeader(authUser, authPwd));
			basicAuth.getAuthorizationHeader();
			return basicAuth;
		}
	
		private String createBasicAuthHeader(String authUser, String authPwd) {
			// User and password are joined with a colon and encoded as Base64 over the UTF-8
			// bytes, so "a" and "b" give "a:b", which encodes to "YTpi".
			String authHeader = authUser + ":" + authPwd;
			try {
				byte[] headerBytes = authHeader.getBytes("UTF-8");
				return String.valueOf(Base64Codec.encode(headerBytes));
			} catch (UnsupportedEncodingException e) {
				// Java platforms always support UTF-8, so this branch is not reached in practice.
				return null;
			}
		}
		public CloseableHttpResponse sendHttpRequest(String requestContent, String endpointURL, String opType,OrderedProperties headerOptions, RESTAuthentication auth,HTTPConnectionInfo connInfo) throws StatusException {
	        URI uri;
			try {
				uri = new URI(endpointURL);
	         // The method name is matched with case, so "GET" is recognized and "get" is not.
	         HttpRequestBase httpRequest = createHTTPHandler(opType);
	         httpRequest.setURI(uri);
	         StringEntity se = null;
	         if (requestContent != null)
	         {
	             se = new StringEntity(requestContent, "UTF-8");
	         }
	         //set the specified content type header
	         String header = headerOptions.getProperty("Content-Type"); //$NON-NLS-1$
	         if (header == null)
	         {
	             header = headerOptions.getProperty("content-type"); //$NON-NLS-1$
	         }

	         if (se != null)
	         {
	             if (header != null && header.length() > 0)
	             {
	                 se.setContentType(header);
	             }
	             // The payload is attached only for request types that carry a body, so for GET it
	             // is dropped.
	             if (httpRequest instanceof HttpEntityEnclosingRequest) {
	            	 
	            	 ((HttpEntityEnclosingRequest)httpRequest).setEntity(se);
	             }
	         }

		        //add any additional headers to the request		    
		        for (Enumeration<?> h = headerOptions.propertyNames(); h.hasMoreElements();)
		        {
		            String key = (String) h.nextElement();
		            // setHeader replaces any header of the same name, so a Content-Type option is
		            // also sent as a request header.
		            httpRequest.setHeader(key, headerOptions.getProperty(key));
		        }

	         // Added after the loop with addHeader, so an Authorization operation header is kept
	         // and both values are sent.
	         httpRequest.addHeader("Authorization",auth.getAuthorizationHeader());
	         // The response is returned open; apply reads its entity afterwards.
	         return ((CloseableHttpClient)connInfo.m_httpClient).execute(httpRequest);
			} catch (URISyntaxException e) {
				throw new StatusException(1, 0, "URISyntaxException", e.getMessage(),e);
			} catch (IOException e) {
				throw new StatusException(1, 0, "URISyntaxException", e.getMessage(),e);
			}
			
		}

		/**
		 * Maps the five supported method names to request objects and returns null for any other
		 * name.
		 */
		private HttpRequestBase createHTTPHandler(String method) {
		    switch (method) {
			case "GET":
				return new HttpGet();
    
			case "POST":
				return new HttpPost();
    
			case "PUT":
				return new HttpPut();
			case "PATCH":
			    return new HttpPatch();
			case "DELETE":
				  // The custom DELETE type lets a payload be attached, unlike GET.
				  return new HttpDeleteWithBody();
			default:
				return null;
			}
		}
		
	private String convertStreamToString(InputStream is) {
		
		    // The platform default charset is used. Each line gets a trailing "\n", so the body
		    // "ok" becomes "ok\n", and "\r\n" becomes "\n". On a read error, an unchecked
		    // exception is thrown.
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    try {
		        while ((line = reader.readLine()) != null) {
		          sb.append(line + "\n");
		        }
		    } catch (IOException e) {
		        throw new RuntimeException(e);
		    } finally {
		        try {
		            // The stream is closed in the finally block even when reading fails, and
		            // errors from closing are ignored.
		            is.close();
		        } catch (IOException e) {
		        }
		    }
		    return sb.toString();
	}	

	// DELETE request that may carry a body
	class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
	    /**
	     * Extends the entity-enclosing base, so it passes the HttpEntityEnclosingRequest check in
	     * sendHttpRequest and DELETE can carry a payload.
	     */
	    public static final String METHOD_NAME = "DELETE";
	    public String getMethod() { return METHOD_NAME; }

	    public HttpDeleteWithBody(final String uri) {
	        super();
	        // URI.create throws IllegalArgumentException on malformed syntax instead of a checked
	        // exception.
	        setURI(URI.create(uri));
	    }
	    public HttpDeleteWithBody(final URI uri) {
	        super();
	        setURI(uri);
	    }
	    public HttpDeleteWithBody() { super(); }
	}
}
