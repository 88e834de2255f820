/*
 * Implements Basic authentication over the shared HTTP client. The constructor registers the
 * instance as the connection's authenticator. The caller supplies the base64 credentials with
 * setAuthorizationHeader and a check URI with setURIExtension. On first use,
 * getAuthorizationHeader sends a GET with those credentials to verify them, then returns the
 * "Basic" header value.
 */
package com.norberen.idm.rest;

import com.norberen.idm.rest.util.StatusException;
import com.novell.nds.dirxml.engine.EngineTrace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;

public class BasicAuth extends AbstractHttpRESTOperation implements RESTAuthentication
{
	
	private String m_uri;
	private String m_b64header;
	boolean m_isConnected;
	private int m_statusCode;

	public BasicAuth(HTTPConnectionInfo connInfo)
	{
		// connInfo must not be null, because the instance stores itself in its m_authImpl field.
		m_connInfo = connInfo;
		m_connInfo.m_authImpl = this;
		m_uri = null;
		m_b64header = null;
		m_isConnected = false;
	}
    public void init(Properties headerRequests, EngineTrace trace)
    {
    	m_headerRequests = headerRequests;
    	m_trace =  trace;
    }
	public String getAuthorizationHeader() throws StatusException
	{
		// The flag becomes true only when connect returns 0, so a failed check is retried on the
		// next call. The header is returned whatever the check's result.
		if(!m_isConnected)
			m_isConnected = (connect() == 0);		
		return String.format("Basic %s", m_b64header);	
	}
	public int connect() throws StatusException
	{
		sendHttpRequest(null);
		// Any status outside 200–299 is returned unchanged, for example 401 returns 401, while 204
		// returns 0.
		if (m_statusCode < 200 || m_statusCode >= 300)
			return m_statusCode;
		return 0;
	}
	public void setURIExtension(String uriExt)
	{
		m_uri = uriExt;
	}
	public void sendHttpRequest(String requestContent) throws StatusException
    {
    	try 
    	{    		
			HttpGet httpget = new HttpGet(m_uri);
	    	httpget.setHeader("Authorization", String.format("Basic %s", m_b64header));
			Enumeration<?> h = m_headerRequests.propertyNames();
			while (h.hasMoreElements()) 
			{
				String key = (String) h.nextElement();
				m_trace.trace("key = "+ m_headerRequests.getProperty(key));
				
				// setHeader replaces earlier values, so an "Authorization" key in m_headerRequests
				// overrides the credentials header set above.
				httpget.setHeader(key, m_headerRequests.getProperty(key));
			}    		
			m_trace.trace("Sending HTTP Request");
        	// The cast requires the client built by makeHttpClient, so that method must run first.
        	CloseableHttpResponse response = ((CloseableHttpClient) m_connInfo.m_httpClient).execute(httpget);
    		try 
    		{
				m_statusCode = response.getStatusLine().getStatusCode();
				m_response = new HTTPResponse();
				m_response.m_status = m_statusCode;
				HttpEntity entity = response.getEntity();
				BufferedReader rd = new BufferedReader(new InputStreamReader(entity.getContent()));
				String line = "";
				StringBuilder responseString = new StringBuilder();
				while ((line = rd.readLine()) != null)
				{
					responseString.append(line);
				}
				m_response.m_response = responseString.toString();
    		}
    		finally
    		{
    			// Closing the response in finally returns the pooled connection even if reading
    			// the body fails.
    			response.close();
    		}
		} 
    	catch (ClientProtocolException e1) 
    	{
    		// Protocol and I/O failures are wrapped in a StatusException with codes 2 and 1.
    		throw new StatusException(2, 1, "ClientProtocolException", e1.getMessage(), e1);
		} 
    	catch (IOException e1) 
    	{
    		throw new StatusException(2, 1, "IOException", e1.getMessage(), e1);
		}
	}
	public void setAuthorizationHeader(String b64header) 
	{
		m_b64header = b64header;
	}
}
