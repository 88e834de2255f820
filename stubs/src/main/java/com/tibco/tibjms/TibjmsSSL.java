// Stand-in for the TIBCO EMS client's SSL settings: the host check is handed on to the
// ActiveMQ SSL transport of the factories beside it.
package com.tibco.tibjms;

public class TibjmsSSL
{
	private static boolean verifyHost = true;

	public static void setVerifyHost(boolean verify)
	{
		verifyHost = verify;
	}

	/** The broker URL with the host check turned off for ssl:// when asked. */
	static String url(String url)
	{
		return (!verifyHost && url.startsWith("ssl://")) ? url + "?socket.verifyHostName=false" : url;
	}
}
