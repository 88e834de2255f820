// Stand-in for the maker's LDAP client library: an attribute name with its raw values.
package com.novell.ldap;

import com.unboundid.ldap.sdk.Attribute;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

public class LDAPAttribute
{
	private final String name;
	private final byte[][] values;

	public LDAPAttribute(String name, String value)
	{
		this.name = name;
		this.values = new byte[][] { value.getBytes(StandardCharsets.UTF_8) };
	}

	LDAPAttribute(Attribute a)
	{
		name = a.getName();
		values = a.getValueByteArrays();
	}

	public String getName()
	{
		return name;
	}

	/** The first value, or null when there is none. */
	public String getStringValue()
	{
		return values.length == 0 ? null : new String(values[0], StandardCharsets.UTF_8);
	}

	/** Each raw value decoded as UTF-8. */
	public Enumeration getStringValues()
	{
		Vector<String> v = new Vector<>();
		for (byte[] b : values)
		{
			v.add(new String(b, StandardCharsets.UTF_8));
		}
		return v.elements();
	}

	public byte[][] getByteValueArray()
	{
		return values.clone();
	}
}
