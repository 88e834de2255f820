// Stand-in for the maker's LDAP client library: the entries and unfollowed references of one search.
package com.novell.ldap;

import java.util.Iterator;
import java.util.List;

public class LDAPSearchResults
{
	private final Iterator<Object> results;

	LDAPSearchResults(List<Object> results)
	{
		this.results = results.iterator();
	}

	public boolean hasMore()
	{
		return results.hasNext();
	}

	public LDAPEntry next() throws LDAPException
	{
		Object o = results.next();
		if (o instanceof LDAPException)
		{
			throw (LDAPException) o;
		}
		return (LDAPEntry) o;
	}
}
