/*
 * Static entry points for Base64 work that keep no state: each decode overload forwards to
 * Base64InputStream's static decoder, and each encode overload forwards to Base64OutputStream's
 * static encoder.
 */
package com.novell.nds.dirxml.driver.jdbc.db.io;

import java.io.IOException;

public class
Base64Codec
{
    public	static byte []
    decode(String inStr) throws IOException
    {
	return(Base64InputStream.decode(inStr));
    }

    public	static byte []
    decode(char []inChars) throws IOException
    {
	return(Base64InputStream.decode(inChars));
    }

    public	static byte []
    decode(
	char	inChars[],
	int	off,
	int	len
    )
    throws IOException
    {
	// Decoding errors surface as IOException, such as a StreamCorruptedException when the decoded
	// length doesn't match the expected one.
	return(Base64InputStream.decode(inChars, off, len));
    }

    public	static char []
    encode(byte []inBytes)
    {
	return(Base64OutputStream.encode(inBytes));
    }

    public	static char []
    encode(byte []inBytes, int off, int len)
    {
	return(Base64OutputStream.encode(inBytes, off, len));
    }
}
