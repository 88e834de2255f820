// Stand-in for the maker's LDAP client library: one entry read from the directory.
package com.novell.ldap;

import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

public class LDAPEntry
{
	private final Entry entry;

	LDAPEntry(Entry entry)
	{
		this.entry = entry;
	}

	public String getDN()
	{
		return entry.getDN();
	}

	/** Null when the entry has no such attribute. */
	public LDAPAttribute getAttribute(String name)
	{
		Attribute a = entry.getAttribute(name);
		return a == null ? null : new LDAPAttribute(a);
	}

	public LDAPAttributeSet getAttributeSet()
	{
		return new LDAPAttributeSet(entry.getAttributes());
	}
}
