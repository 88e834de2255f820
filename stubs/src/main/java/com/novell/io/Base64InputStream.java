// Stand-in for the maker's I/O library: Base64 decoding, on java.util.Base64.
package com.novell.io;

import java.io.IOException;

public class Base64InputStream
{
	public static byte[] decode(String s) throws IOException
	{
		return com.novell.xml.util.Base64Codec.decode(s);
	}
}
