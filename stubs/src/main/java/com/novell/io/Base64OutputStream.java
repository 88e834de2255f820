// Stand-in for the maker's I/O library: a byte stream written as Base64 text to a Writer, and Base64 encoding.
package com.novell.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Base64;

public class Base64OutputStream extends OutputStream
{
	private final Writer out;
	private final byte[] group = new byte[3];
	private int pending = 0;

	public Base64OutputStream(Writer out)
	{
		this.out = out;
	}

	public static char[] encode(byte[] bytes)
	{
		return com.novell.xml.util.Base64Codec.encode(bytes);
	}

	public void write(int b) throws IOException
	{
		group[pending++] = (byte) b;
		if (pending == 3)
			emit();
	}

	/** Writes everything the stream holds. */
	public void write(InputStream in) throws IOException
	{
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			write(buf, 0, n);
	}

	private void emit() throws IOException
	{
		if (pending > 0)
			out.write(Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(group, pending)));
		pending = 0;
	}

	/** Writes the bytes held back (padded), then flushes the writer. */
	public void flush() throws IOException
	{
		emit();
		out.flush();
	}

	public void close() throws IOException
	{
		flush();
		out.close();
	}
}
