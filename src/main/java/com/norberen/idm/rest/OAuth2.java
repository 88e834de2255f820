/*
 * Obtains OAuth2 access tokens by posting form-encoded options to a login URL, then caches the
 * parsed token. getAuthorizationHeader posts again only when no token exists or the token has
 * expired. Before the first header request, the caller runs init, setQueryOptions and
 * setURIExtension, and may call setAuthorizationHeader to add client credentials. Every request
 * goes through the shared client in the connection info.
 */
package com.norberen.idm.rest;

import com.norberen.idm.rest.util.StatusException;
import com.novell.nds.dirxml.engine.EngineTrace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class OAuth2 extends AbstractHttpRESTOperation implements RESTAuthentication 
{
	private String m_loginurl;
	private Properties m_queryoptions;
	private JSONWebToken m_token;
	private String m_basicHeader;
	public OAuth2(HTTPConnectionInfo connInfo) 
	{
		m_queryoptions = null;
		m_token = null;
		m_basicHeader = null;
		m_connInfo = connInfo;
		m_connInfo.m_authImpl = this;
	}

	public void init(Properties headerRequests, EngineTrace trace) 
	{
		m_headerRequests = headerRequests;
		m_trace = trace;
	}

	public void setQueryOptions(Properties queryOptions) 
	{
		m_queryoptions = queryOptions;
	}

	public String getAuthorizationHeader() throws StatusException 
	{
		// connect normally replaces m_token; failures surface as a StatusException.
		if(m_token == null || !m_token.isValid())
			connect();	
		return  m_token.getAuthHeader();
	}

	public void setAuthorizationHeader(String b64header) 
	{		
		m_basicHeader = b64header;
		// The Basic header is written into the shared header map, so the token request sends it;
		// init must have run first.
		m_headerRequests.put("Authorization", "Basic " + m_basicHeader);
	}
	
	public int connect() throws StatusException 
	{
		try 
		{
			// Builds a body such as "grant_type=client_credentials&scope=a+b". Values are
			// URL-encoded as UTF-8 (a space becomes '+'), keys are left as they are, and the
			// trailing '&' is then removed. At least one option is required; with none,
			// deleteCharAt(-1) throws StringIndexOutOfBoundsException.
			StringBuilder postData = new StringBuilder();
			Enumeration<?> e = m_queryoptions.propertyNames();
			while(e.hasMoreElements())
			{	
				String key =(String)e.nextElement();

				postData.append(key);
				postData.append('=');
				postData.append(URLEncoder.encode(m_queryoptions.getProperty(key), "UTF-8"));
				postData.append('&');
				
				
			}
			postData.deleteCharAt(postData.length() - 1);
			m_trace.trace("Connecting to REST service via OAuth2");
			sendHttpRequest(postData.toString());
		}
		catch (UnsupportedEncodingException e1) 
		{
			throw new StatusException(2, 1, "UnsupportedEncodingException", e1.getMessage(), e1);
		}
		// Always returns 0, because failures are thrown rather than returned.
		return 0;
	}
	/**
	 * Parses the token response: the known fields are consumed, and every other field is kept as a
	 * string.
	 */
	private class JSONWebToken
	{
		private String m_tokenType;
		private String m_accessToken;
		private long m_expiresIn;
		private long m_notBefore;
		private long m_expiresOn;
		private long m_createTime;
		private HashMap<String, String> m_tokenProperties = null;
		
		public JSONWebToken(JSONObject jsonResponse) throws StatusException
		{
			// The type is always "Bearer", whatever the response's token_type says.
			m_tokenType = "Bearer";
			jsonResponse.remove("token_type");
			m_accessToken = jsonResponse.optString("access_token");
			jsonResponse.remove("access_token");
			// optLong gives 0 for a missing field, so without expires_in the token counts as valid
			// only within its creation second.
			m_expiresIn = jsonResponse.optLong("expires_in");
			jsonResponse.remove("expires_in");
			m_notBefore = jsonResponse.optLong("not_before");
			jsonResponse.remove("not_before");
			// A value of 0 means the token has no absolute expiry.
			m_expiresOn = jsonResponse.has("expires_on") ? jsonResponse.optLong("expires_on") : 0;
			jsonResponse.remove("expires_on");
			// Creation time is recorded in epoch seconds, to match expires_in and expires_on.
			m_createTime = System.currentTimeMillis()/1000;
			
			m_tokenProperties = new HashMap<String, String>();
			Iterator<String> keys = jsonResponse.keys();
			try
			{
			    while(keys.hasNext()) 
			    {
			        String key = keys.next();
			        m_tokenProperties.put(key, jsonResponse.getString(key));
			    }
			} 
			catch (JSONException e) 
			{
				throw new StatusException(2, 3, "Exception", "Token is invalid.", e);
			}
			
		}
		public boolean isValid()
		{
			long currentTime = System.currentTimeMillis()/1000;
			// A token created at second 1000 with expires_in 3600 stays valid through second 4600,
			// unless a nonzero expires_on comes earlier.
			if((currentTime <= m_createTime + m_expiresIn) && (m_expiresOn == 0 || m_expiresOn >= currentTime))
			{
				m_trace.trace("OAuth2: Token is valid.");
				return true;
			};
			m_trace.trace("OAuth2: Token has expired. Attempting to get a new token.");
			return false;
		}
		
		public String getAuthHeader()
		{
			return String.format("%s %s", m_tokenType, m_accessToken);
		}
		
		
	}
	public void setURIExtension(String uriExt) 
	{
		m_loginurl = uriExt;
	}

	public void sendHttpRequest(String requestContent) throws StatusException 
	{
    	try
    	{
			HttpPost httpPost = new HttpPost(m_loginurl);
			// StringEntity sends the body as text/plain, so a form Content-Type header has to come
			// from m_headerRequests.
			StringEntity se = new StringEntity(requestContent); 
			httpPost.setEntity(se);
			Enumeration<?> h = m_headerRequests.propertyNames();
			while (h.hasMoreElements()) 
			{
				String key = (String) h.nextElement();
				m_trace.trace("key = "+ key);
				
				httpPost.setHeader(key, m_headerRequests.getProperty(key));
			}    		
			m_trace.trace("Sending HTTP Request");
			HttpResponse response = m_connInfo.m_httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();		
			m_response = new HTTPResponse();
			m_response.m_status = response.getStatusLine().getStatusCode();

			if (entity != null) 
			{
			
				BufferedReader rd = new BufferedReader(new InputStreamReader(entity.getContent()));
				String line = "";
				StringBuilder responseString = new StringBuilder();
				boolean error = false;
			
				while ((line = rd.readLine()) != null) 
				{
					responseString.append(line);					
					// Any line containing "error" anywhere, in a key or in a value, marks the
					// request as failed; the status code is not consulted.
					if(line.contains("error"))
						error = true;
				}		
				m_response.m_response = responseString.toString();
				if(error)
				{
					throw new StatusException(2, 3, "Exception", "Failed to obtain a access token." + responseString.toString().trim());
				}
				// The whole body must parse as a single JSON object.
				m_token = new JSONWebToken(new JSONObject(responseString.toString()));
			}
			// Without a response body and with no earlier token, no token exists, so the call
			// fails.
			if(m_token == null)
			{
				throw new StatusException(2, 3, "Exception", "Failed to obtain a access token.");
			}
    	}
    	catch (JSONException e1) {
    		throw new StatusException(2, 1, e1.getClass().getName(), e1.getMessage(), e1);
		}
    	catch (ClientProtocolException e1) 
		{
    		throw new StatusException(2, 1, e1.getClass().getName(), e1.getMessage(), e1);
		} 
    	catch (IOException e1) 
    	{
    		throw new StatusException(2, 1, e1.getClass().getName(), e1.getMessage(), e1);
		} 
    	catch (Exception e1) 
    	{
    		// Remaining exceptions are wrapped with codes 2 and 1, using the exception's class
    		// name as the type.
    		throw new StatusException(2, 1, e1.getClass().getName(), e1.getMessage(), e1);
		} 
		
	}
}
