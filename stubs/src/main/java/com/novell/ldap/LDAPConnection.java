// Stand-in for the maker's LDAP client library: a connection to one LDAP server, handing on to the
// UnboundID LDAP SDK. Searches read all their results before they return.
package com.novell.ldap;

import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchResultReference;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.net.SocketFactory;

public class LDAPConnection
{
	public static final int SCOPE_BASE = 0;
	public static final int SCOPE_SUB = 2;
	public static final int LDAP_V3 = 3;
	public static final int DEFAULT_PORT = 389;

	private static SocketFactory socketFactory;

	private com.unboundid.ldap.sdk.LDAPConnection conn;
	private LDAPSearchConstraints cons = new LDAPSearchConstraints();

	/** Connections opened after this call use the factory's TLS sockets. */
	public static void setSocketFactory(LDAPJSSESecureSocketFactory factory)
	{
		socketFactory = factory.factory;
	}

	public void connect(String host, int port) throws LDAPException
	{
		try
		{
			conn = new com.unboundid.ldap.sdk.LDAPConnection(socketFactory, host, port);
		}
		catch (com.unboundid.ldap.sdk.LDAPException e)
		{
			throw new LDAPException(e);
		}
		setConstraints(cons);
	}

	/** A DN with an empty password makes an unauthenticated bind. Only version 3 is spoken. */
	public void bind(int version, String dn, String passwd) throws LDAPException
	{
		bind(version, dn, passwd == null ? null : passwd.getBytes(StandardCharsets.UTF_8));
	}

	public void bind(int version, String dn, byte[] passwd) throws LDAPException
	{
		try
		{
			conn.bind(new SimpleBindRequest(dn == null ? "" : dn, passwd == null ? new byte[0] : passwd));
		}
		catch (com.unboundid.ldap.sdk.LDAPException e)
		{
			throw new LDAPException(e);
		}
	}

	/**
	 * The connection's own constraints object is handed out, so limits set on it reach later
	 * searches at once. Referral following reaches an open connection only through setConstraints.
	 * The Novell classes hand out a copy instead, so there a change takes effect only after it is
	 * passed to setConstraints.
	 */
	public LDAPSearchConstraints getSearchConstraints()
	{
		return cons;
	}

	public void setConstraints(LDAPSearchConstraints cons)
	{
		this.cons = cons;
		if (conn != null)
		{
			LDAPConnectionOptions o = conn.getConnectionOptions().duplicate();
			o.setFollowReferrals(cons.followReferrals);
			o.setBindWithDNRequiresPassword(false);
			conn.setConnectionOptions(o);
		}
	}

	/** A filter without outer parentheses gets them. Unfollowed references come last, as LDAPReferralException. */
	public LDAPSearchResults search(String base, int scope, String filter, String[] attrs, boolean typesOnly)
		throws LDAPException
	{
		List<Object> results = new ArrayList<>();
		try
		{
			SearchRequest r = new SearchRequest(base, SearchScope.valueOf(scope),
				filter.startsWith("(") ? filter : "(" + filter + ")", attrs);
			r.setTypesOnly(typesOnly);
			r.setSizeLimit(cons.maxResults);
			r.setResponseTimeoutMillis(cons.timeLimit);
			SearchResult res = conn.search(r);
			for (SearchResultEntry e : res.getSearchEntries())
			{
				results.add(new LDAPEntry(e));
			}
			for (SearchResultReference ref : res.getSearchReferences())
			{
				results.add(new LDAPReferralException(ref.getReferralURLs()));
			}
		}
		catch (com.unboundid.ldap.sdk.LDAPException e)
		{
			throw new LDAPException(e);
		}
		return new LDAPSearchResults(results);
	}

	public void modify(String dn, LDAPModification[] mods) throws LDAPException
	{
		Modification[] m = new Modification[mods.length];
		for (int i = 0; i < mods.length; i++)
		{
			m[i] = mods[i].toModification();
		}
		try
		{
			conn.modify(dn, m);
		}
		catch (com.unboundid.ldap.sdk.LDAPException e)
		{
			throw new LDAPException(e);
		}
	}

	public void disconnect() throws LDAPException
	{
		if (conn != null)
		{
			conn.close();
		}
	}
}
