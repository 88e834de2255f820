package com.novell.nds.wire;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that counts the bytes written to a verb reply, so that the
 * wire codec can align fields and callers can watch the reply size.
 */
public class PositionOutputStream extends FilterOutputStream
{
	private int offset;

	public PositionOutputStream( OutputStream out )
	{
		super( out );
	}

	/** Returns the number of bytes written so far. */
	public int getOffset()
	{
		return offset;
	}

	public void write( int b ) throws IOException
	{
		out.write( b );
		offset++;
	}

	public void write( byte[] b, int off, int len ) throws IOException
	{
		out.write( b, off, len );
		offset += len;
	}
}
