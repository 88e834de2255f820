package com.novell.nds.wire;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that counts the bytes read from the start of a verb request,
 * so that the wire codec can align fields to 32-bit boundaries.
 */
public class PositionInputStream extends FilterInputStream
{
	private int offset;

	public PositionInputStream( InputStream in )
	{
		super( in );
	}

	/** Returns the number of bytes read or skipped so far. */
	public int getOffset()
	{
		return offset;
	}

	public int read() throws IOException
	{
		int b = in.read();
		if( b >= 0 )
			offset++;
		return b;
	}

	public int read( byte[] b, int off, int len ) throws IOException
	{
		int n = in.read( b, off, len );
		if( n > 0 )
			offset += n;
		return n;
	}

	public long skip( long n ) throws IOException
	{
		long s = in.skip( n );
		if( s > 0 )
			offset += (int) s;
		return s;
	}

	public boolean markSupported()
	{
		return false;
	}
}
