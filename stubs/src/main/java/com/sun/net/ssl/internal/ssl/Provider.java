// Stand-in for the old JSSE provider class: it offers the services of the JDK's own TLS provider
// (SunJSSE), without touching the default SSL context, so a trust store set afterwards still counts.
package com.sun.net.ssl.internal.ssl;

import java.security.NoSuchAlgorithmException;
import java.security.Security;

public class Provider extends java.security.Provider
{
	public Provider()
	{
		super("JSSE", "17", "the JDK's TLS services");
		for (Service s : Security.getProvider("SunJSSE").getServices())
		{
			putService(new Service(this, s.getType(), s.getAlgorithm(), s.getClassName(), null, null)
			{
				public Object newInstance(Object param) throws NoSuchAlgorithmException
				{
					return s.newInstance(param);
				}
			});
		}
	}
}
