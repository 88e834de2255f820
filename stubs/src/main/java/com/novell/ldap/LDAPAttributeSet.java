// Stand-in for the maker's LDAP client library: the attributes of an entry.
package com.novell.ldap;

import com.unboundid.ldap.sdk.Attribute;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LDAPAttributeSet
{
	private final List<LDAPAttribute> attributes = new ArrayList<>();

	LDAPAttributeSet(Collection<Attribute> attrs)
	{
		for (Attribute a : attrs)
		{
			attributes.add(new LDAPAttribute(a));
		}
	}

	/** Iterates over LDAPAttribute objects. */
	public Iterator iterator()
	{
		return attributes.iterator();
	}
}
