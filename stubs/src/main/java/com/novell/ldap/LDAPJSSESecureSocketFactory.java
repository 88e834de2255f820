// Stand-in for the maker's LDAP client library: TLS sockets from the JDK's default SSL socket factory
// (its trust store comes from javax.net.ssl.trustStore).
package com.novell.ldap;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class LDAPJSSESecureSocketFactory
{
	final SocketFactory factory = SSLSocketFactory.getDefault();
}
