// Stand-in for the maker's LDAP client library: the LDIF safe-string test (RFC 2849) and Base64 encoding.
package com.novell.ldap.util;

import java.nio.charset.StandardCharsets;

public class Base64
{
	/** True when the text may stand in LDIF as written: SAFE-STRING of RFC 2849. */
	public static boolean isLDIFSafe(String str)
	{
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			if (c == 0 || c == '\n' || c == '\r' || c > 0x7f
				|| (i == 0 && (c == ' ' || c == ':' || c == '<')))
			{
				return false;
			}
		}
		return true;
	}

	/** The text's UTF-8 bytes in Base64. */
	public static String encode(String str)
	{
		return java.util.Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}
}
