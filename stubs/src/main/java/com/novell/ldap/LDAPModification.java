// Stand-in for the maker's LDAP client library: one change of a modify request.
package com.novell.ldap;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

public class LDAPModification
{
	public static final int ADD = 0;
	public static final int DELETE = 1;

	private final int op;
	private final LDAPAttribute attr;

	public LDAPModification(int op, LDAPAttribute attr)
	{
		this.op = op;
		this.attr = attr;
	}

	Modification toModification()
	{
		return new Modification(ModificationType.valueOf(op), attr.getName(), attr.getByteValueArray());
	}
}
