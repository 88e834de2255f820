/*
 * Contract for authentication schemes: init receives the shared header set and a trace, then
 * getAuthorizationHeader returns the Authorization header value, fetching credentials first if
 * needed.
 */
package com.norberen.idm.rest;

import com.norberen.idm.rest.util.StatusException;
import com.novell.nds.dirxml.engine.EngineTrace;

import java.util.Properties;

public interface RESTAuthentication 
{
	void init(Properties headerRequests, EngineTrace trace);
	String getAuthorizationHeader() throws StatusException;
	
}
