// Stand-in for the maker's I/O library: a writer in a given encoding that refuses characters the encoding cannot represent.
package com.novell.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class EncodingStreamWriter
{
	private final OutputStreamWriter out;
	private final CharsetEncoder encoder;
	private char high = 0;

	public EncodingStreamWriter(OutputStream os, String encoding) throws IOException
	{
		Charset cs;
		try
		{
			cs = Charset.forName(encoding);
		}
		catch (IllegalArgumentException e)
		{
			throw new java.io.UnsupportedEncodingException(encoding);
		}
		out = new OutputStreamWriter(os, cs);
		encoder = cs.newEncoder();
	}

	/**
	 * Writes the character; throws CharEncodingException (nothing written) if the encoding
	 * cannot represent it. A high surrogate waits for its low surrogate, and the pair is checked.
	 */
	public void write(char c) throws IOException
	{
		if (Character.isHighSurrogate(c))
		{
			high = c;
			return;
		}
		if (high != 0 && Character.isLowSurrogate(c))
		{
			String pair = new String(new char[] { high, c });
			high = 0;
			if (!encoder.canEncode(pair))
				throw new CharEncodingException(pair.codePointAt(0));
			out.write(pair);
			return;
		}
		high = 0;
		if (!encoder.canEncode(c))
			throw new CharEncodingException(c);
		out.write(c);
	}

	public void write(int c) throws IOException
	{
		write((char) c);
	}

	public void write(String s) throws IOException
	{
		for (int i = 0; i < s.length(); i++)
			write(s.charAt(i));
	}

	public void close() throws IOException
	{
		out.close();
	}
}
