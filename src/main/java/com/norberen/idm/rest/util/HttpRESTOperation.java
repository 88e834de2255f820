package com.norberen.idm.rest.util;

import com.novell.nds.dirxml.engine.EngineTrace;

import java.util.Properties;

/**
 * This interface is extended by each HTTP REST Operation Java Class.
 */
public interface HttpRESTOperation
{

	Properties init(String ecmdata, String authData, EngineTrace trace);

	/**
	 * Failures are reported as StatusException, whose level tells the engine whether to resend the
	 * data.
	 */
	void sendHttpRequest(String authData) throws StatusException;

}
