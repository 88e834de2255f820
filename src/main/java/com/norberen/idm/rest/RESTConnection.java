/*
 * Talks to a REST service under one base URI and authenticates with OAuth2 tokens from a grant
 * endpoint. The constructor splits the URI and derives the grant and revoke URLs. init must then
 * run to build the Basic client header, create the Jersey resources and fetch a first token. post,
 * put, get and delete send the current token header, and callers can renew it with setOAuthToken,
 * which tries the stored refresh token before a password grant. close stops later token fetches
 * and revokes the refresh token; every token field is written only while holding mutex.
 */
package com.norberen.idm.rest;

import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.xml.util.Base64Codec;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.urlconnection.HTTPSProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class RESTConnection {
    private String baseURI = null;
    private String authURI = null;
    private String logoutURI = null;
    private WebResource wR;
    private WebResource OAuthR = null;
    private WebResource OAuthLogout = null;
    /**
     * Full Authorization value for data requests, token type, a space, then the access token; it
     * stays empty until a grant succeeds.
     */
    private String token = "";
    private EngineTrace tracer = null;
    private String idmprovSuffix = null;
    private static final String AUTHENTICATION_HEADER = "Authorization";
    /**
     * Basic header built from the client id and secret, sent only to the grant and revoke
     * endpoints, never on data requests.
     */
    private String _authentication;
    private static final String OAUTH_SUFFIX = "/osp/a/idm/auth/oauth2/grant";
    private static final String OAUTH_REVOKE_SUFFIX = "/osp/a/idm/auth/oauth2/revoke";
    private String username = "";
    private String password = "";
    private String ospClient = "";
    private String ospClientPassword = "";
    private static final String REFRESH_PREFIX = "grant_type=refresh_token&refresh_token=";
    private static final String REVOKE_PREFIX  = "token=";
    private static final String REVOKE_SUFFIX  = "&token_type_hint=refresh_token";
    /**
     * Per instance: each RESTConnection keeps its own tokens, guarded by its own mutex, and its
     * own header.
     */
    private String accessToken = null;
    /**
     * Set only from a password grant response; a refresh response never replaces it, and
     * cleanOAuthToken clears it.
     */
    private String refreshToken = null;
    private String tokenType = null;
    /**
     * Lock shared by setOAuthToken and cleanOAuthToken so a grant, refresh or revoke never
     * overlaps another.
     */
    private Object mutex = new Object();
    /**
     * Volatile so a close() on one thread is seen by setOAuthToken on another without taking the
     * lock.
     */
    private volatile boolean shutdown = false;

    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Splits URI at its last slash: for a URI ending in "/IDMProv", baseURI is everything before
     * that slash and idmprovSuffix is "/IDMProv"; if the slash is the final character both stay
     * null. Without oAuthURI the grant URL is baseURI plus "/osp/a/idm/auth/oauth2/grant";
     * otherwise the suffixes go on oAuthURI. Nothing is sent over the network here.
     */
    public RESTConnection(String URI,String username,String password, EngineTrace _tracer, String oAuthURI, String ssoClient, String ssoClientPassword) throws RESTException {
        tracer = _tracer;
        int index = URI.lastIndexOf("/");
        if (index != 1 && index != URI.length() -1) {
            baseURI = URI.substring(0, index);
            idmprovSuffix = URI.substring(index);
        }

        if (oAuthURI == null) {
            authURI = baseURI + OAUTH_SUFFIX;
            logoutURI = baseURI + OAUTH_REVOKE_SUFFIX;

        } else {
            authURI = oAuthURI + OAUTH_SUFFIX;
            logoutURI = oAuthURI + OAUTH_REVOKE_SUFFIX;
        }
        this.username = username;
        this.password = password;
        ospClient = ssoClient;
        ospClientPassword = ssoClientPassword;
    }

    /**
     * The order matters: sendRequest reads both _authentication and OAuthR, so the header and the
     * resources must exist before setOAuthToken asks for the first token.
     */
    public void init() throws RESTException {
        tracer.trace(3,"In RESTConnection Oauth...");
        try {
            this._authentication =  "Basic " + encodeCredentialsBasic(ospClient, ospClientPassword);
        } catch (UnsupportedEncodingException e) {
            throw new RESTException("Unexpected error while encoding header.");
        }

        createClientResources();
        setOAuthToken();
    }
    
    /**
     * Builds two Jersey clients with the platform default hostname verifier and an SSL context
     * initialised with null arguments, which selects the default key and trust managers. wR is
     * rooted at baseURI plus the suffix; the second client serves both the grant and revoke URLs.
     */
    private void createClientResources() {
        DefaultClientConfig config = new DefaultClientConfig();
        SSLContext ctx=null;
        try {
            ctx = SSLContext.getInstance("SSL");
            ctx.init(null, null, null);
        } catch (Exception e) {
        }
        config.getProperties().put(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES, new HTTPSProperties(hv, ctx));
        Client client = Client.create(config);
        wR = client.resource(baseURI +idmprovSuffix);

        DefaultClientConfig config1 = new DefaultClientConfig();
        SSLContext ctx1=null;
        try {
            ctx1 = SSLContext.getInstance("SSL");
            ctx1.init(null, null, null);
        } catch (Exception e) {
        }
        config1.getProperties().put(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES, new HTTPSProperties(hv, ctx1));
        Client oAuthClient = Client.create(config1);
        OAuthR = oAuthClient.resource(authURI);
        OAuthLogout = oAuthClient.resource(logoutURI);
    }
    
    public ClientResponse post(String path, JSONObject jsonObj) {
        return wR.path(path).header("Authorization", token). type("application/json").post(ClientResponse.class, jsonObj);
    }    

    public ClientResponse put(String path, JSONObject jsonObj) {
        return wR.path(path).header("Authorization", token). type("application/json").put(ClientResponse.class, jsonObj);
    }

    /**
     * jsonObj is not used here: the GET carries no body and asks for a JSON reply.
     */
    public ClientResponse get(String path, JSONObject jsonObj) {
        return wR.path(path).header("Authorization", token).accept("application/json").get(ClientResponse.class);
    }

    public ClientResponse delete(String path, JSONObject jsonObj) {
        return wR.path(path).header("Authorization", token). type("application/json").delete(ClientResponse.class, jsonObj);
    }

    private String encodeCredentialsBasic(String credUser, String credPasswd) throws UnsupportedEncodingException {
        String encode = credUser + ":" + credPasswd;
        // Joins user and secret with a colon and Base64-encodes the UTF-8 bytes, so client "c"
        // with secret "s" encodes "c:s".
        return new String(Base64Codec.encode(encode.getBytes("UTF-8")));
    }

    /**
     * Posts a form payload to the grant URL; a non-2xx reply is returned to the caller, while a
     * transport failure becomes a RESTException with type "R" and thrower "RegisterToDCS".
     */
    ClientResponse sendRequest(String payload) throws RESTException {
        try {
            return OAuthR.header("Authorization",this._authentication).
                type("application/x-www-form-urlencoded").post(ClientResponse.class,payload);
        } catch (Exception e) {
            tracer.trace("sOAuhT :: Could not connect to the URL "  + authURI + "  ");
            throw new RESTException("Could not connect to the URL " + authURI + "  " + e.toString(), "R", "RegisterToDCS");
        }
    }


    /**
     * Returns false only after close(). A refresh that fails falls through to a full password
     * grant; a password grant that fails throws.
     */
    public boolean setOAuthToken() throws RESTException {

        // Checked before taking the lock, so a call made after close() returns without contacting
        // the server.
        if (shutdown) {
            tracer.trace("Shutting down... token fetch/refresh will not be attempted...");
            return false;
        }

        tracer.trace("Setting up OAuth token...");
        ClientResponse response = null;
        // Any thread going into this method waits for either the token refresh or access request is completed.
        // token and token type are updated in the mutex only and will be in sync.
        synchronized (mutex) {
            // If refresh token exists request for a new refresh.
            if ( null != refreshToken ) {
                tracer.trace("INFO: setOAuthToken: Requesting OAuth token refresh...");
                // The refresh payload is built only in this branch, where refreshToken is known to
                // be non-null.
                response = sendRequest(getRefreshPayload());
                if (isSuccess(response)) {
                    updateTokenAttrs(response, true);
                    return true;
                }
                // The failed refresh reply is released before the password grant below reuses the
                // variable.
                response.close();
            } // End of if ( null != refreshToken )

            tracer.trace("INFO: setOAuthToken: Requesting OAuth token grant...");
            response = sendRequest(getAccessPayload());
            if (isSuccess(response)) {
                // false lets a refresh token in the grant reply replace the stored one.
                updateTokenAttrs(response, false);
            } else {
                response.close();
                throw new RESTException("OAuth token grant from " + authURI + " failed with status " + response.getStatus(), "R");
            }

            return true;
        }

    }

    private void updateTokenAttrs(ClientResponse response,boolean isRefresh) throws RESTException {
        try {
            // A reply missing access_token or token_type makes getString throw, which becomes a
            // RESTException naming whether it was a refresh.
            JSONObject responseObject = response.getEntity(JSONObject.class);
            accessToken = responseObject.getString("access_token");
            tokenType = responseObject.getString("token_type");
            if ( !isRefresh && responseObject.has("refresh_token")) {
                refreshToken  = responseObject.getString("refresh_token");
            }

            // For token type "Bearer" and access token "xyz" the header becomes "Bearer xyz".
            this.token = tokenType + " " + accessToken;
        } catch (JSONException e1) {
            throw new RESTException("Error while retreiving the token details, type " + "isRefresh=" + isRefresh, "R");
        }

    }
    
    private boolean isSuccess(ClientResponse response) {
        if (null != response && (200 == response.getStatus() || 201 == response.getStatus())) {
            return true;
        }
        return false;

    }

    /**
     * URL-encodes both credentials, so username "a b" and password "p&q" give
     * "grant_type=password&username=a+b&password=p%26q".
     */
    String getAccessPayload() throws RESTException {
        try {
            StringBuilder content = new StringBuilder();
            content.append("grant_type=password&username=");
            content.append(URLEncoder.encode(this.username,"utf-8"));
            content.append("&password=");
            content.append(URLEncoder.encode(this.password,"utf-8"));
            return content.toString();
        }
        catch(Exception e) {
            throw new RESTException("Error while creating access payload","R");  
        }
    }

    /**
     * Returns null when no refresh token is held.
     */
    String getRefreshPayload() {
        if ( null != refreshToken ) {
            return REFRESH_PREFIX + refreshToken;
        }
        return null;
    }

    /**
     * Yields "token=" plus the refresh token plus "&token_type_hint=refresh_token", or null when
     * none is held.
     */
    String getRevokePayload() {
        if ( null != refreshToken ) {
            return REVOKE_PREFIX + refreshToken + REVOKE_SUFFIX ;
        }
        return null;
    }

    void cleanOAuthToken() {

        // Requesting an OAuth token revoke only if refresh token exists
        synchronized (mutex) {
            try {
                tracer.trace("INFO: Revoking refresh token...");
                String revokePayload = getRevokePayload();
                if ( null != revokePayload) {
                    ClientResponse resp = OAuthLogout.header("Authorization",this._authentication).
                        type("application/x-www-form-urlencoded").post(ClientResponse.class,getRevokePayload());
                    int status = resp.getStatus();
                    tracer.trace("INFO: Refresh token revoke completed with status : " + status );
                    resp.close();
                } else {
                    tracer.trace("INFO: No Refresh token. No token to revoke.");
                }
            } catch (Exception e) {
                // A failed revoke is only traced.
                tracer.trace("ERROR : Unexpected error while revoking refresh token...");
            }
            // Cleared whether the revoke succeeded, failed or was skipped; accessToken and the
            // token header are left as they are.
            refreshToken = null;
        }

    }

    /**
     * shutdown is set before the revoke so that setOAuthToken calls which check it afterwards
     * return false instead of fetching new tokens.
     */
    public void close() {
        shutdown = true;
        cleanOAuthToken();
    }
}
