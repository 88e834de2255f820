/*
 * Supplies a bearer token given by the caller and performs no requests of its own. The constructor
 * registers the instance as the connection's authenticator, and getAuthorizationHeader returns
 * null until setBearerToken is called.
 */
package com.norberen.idm.rest;

import com.norberen.idm.rest.util.StatusException;
import com.novell.nds.dirxml.engine.EngineTrace;

import java.util.Properties;

public class OAuth2BearerToken extends AbstractHttpRESTOperation implements RESTAuthentication
{

	private String m_bearerHeader;
	public OAuth2BearerToken(HTTPConnectionInfo connInfo)
	{
		m_bearerHeader = null;
		m_connInfo = connInfo;
		m_connInfo.m_authImpl = this;
	}
	
	public void setBearerToken(String token)
	{	
			
		// For example, the token "abc" becomes "Bearer abc".
		m_bearerHeader = String.format("Bearer %s", token);
		
	}
	
	/**
	 * The header set and trace are ignored, because this scheme sends nothing.
	 */
	@Override
	public void init(Properties headerRequests, EngineTrace trace) {
		

	}

	@Override
	public String getAuthorizationHeader() throws StatusException {
		return m_bearerHeader;
	}

	@Override
	public void sendHttpRequest(String requestContent) throws StatusException {
		try
		{
			// Sending always fails with a StatusException with codes 1 and 1.
			throw new UnsupportedOperationException("unsupported send operation.");
		}
		catch(UnsupportedOperationException e)
		{
			throw new StatusException(1, 1, "UnsupportedOperation", e.getMessage(), e);
		}
	}

}
