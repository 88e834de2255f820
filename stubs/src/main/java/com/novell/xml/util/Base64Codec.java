// Stand-in for the maker's XML library: Base64 encoding and decoding, on java.util.Base64.
package com.novell.xml.util;

import java.io.IOException;
import java.util.Base64;

public class Base64Codec
{
	public static byte[] decode(String s) throws IOException
	{
		try
		{
			return Base64.getMimeDecoder().decode(s);
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException(e.getMessage());
		}
	}

	public static byte[] decode(char[] c) throws IOException
	{
		return decode(new String(c));
	}

	public static char[] encode(byte[] b)
	{
		return encode(b, false);
	}

	/** With lineBreaks, lines of 76 characters as in MIME. */
	public static char[] encode(byte[] b, boolean lineBreaks)
	{
		return (lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder()).encodeToString(b).toCharArray();
	}
}
