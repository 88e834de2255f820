package com.novell.nds.wire;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The directory's wire codec for verb requests and replies: little-endian
 * integers, strings as a 32-bit byte count followed by UTF-16LE characters and a
 * terminating NUL, data as a 32-bit byte count followed by the bytes, and
 * explicit padding to 32-bit boundaries.
 */
public class DSWire
{
	private DSWire()
	{
	}

	private static int readByte( InputStream is ) throws IOException
	{
		int b = is.read();
		if( b < 0 )
			throw new EOFException();
		return b;
	}

	private static byte[] readBytes( InputStream is, int count ) throws IOException
	{
		if( count < 0 )
			throw new IOException( "negative length " + count );
		ByteArrayOutputStream data = new ByteArrayOutputStream( Math.min( count, 8192 ) );
		byte[] chunk = new byte[ Math.min( count, 8192 ) ];
		int done = 0;
		while( done < count )
		{
			int n = is.read( chunk, 0, Math.min( chunk.length, count - done ) );
			if( n < 0 )
				throw new EOFException();
			data.write( chunk, 0, n );
			done += n;
		}
		return data.toByteArray();
	}

	/** Reads a 16-bit value. */
	public static char WGetInt16( InputStream is ) throws IOException
	{
		int lo = readByte( is );
		return (char) ( lo | ( readByte( is ) << 8 ) );
	}

	/** Reads a 32-bit value. */
	public static int WGetInt32( InputStream is ) throws IOException
	{
		int v = 0;
		for( int i = 0; i < 32; i += 8 )
			v |= readByte( is ) << i;
		return v;
	}

	/** Reads a counted string; the terminating NUL is dropped. */
	public static String WGetString( InputStream is ) throws IOException
	{
		byte[] data = readBytes( is, WGetInt32( is ) );
		int len = data.length & ~1;
		while( len >= 2 && data[ len - 2 ] == 0 && data[ len - 1 ] == 0 )
			len -= 2;
		return new String( data, 0, len, "UTF-16LE" );
	}

	/** Reads counted data. */
	public static byte[] WGetData( InputStream is ) throws IOException
	{
		return readBytes( is, WGetInt32( is ) );
	}

	/** Skips to the next 32-bit boundary of the request. */
	public static void WGetAlign32( PositionInputStream is ) throws IOException
	{
		for( int pad = ( 4 - ( is.getOffset() & 3 ) ) & 3; pad > 0; pad-- )
			readByte( is );
	}

	/** Writes a 32-bit value. */
	public static void WPutInt32( OutputStream os, int value ) throws IOException
	{
		for( int i = 0; i < 32; i += 8 )
			os.write( value >>> i );
	}

	/** Writes a counted string with its terminating NUL. */
	public static void WPutString( OutputStream os, String value ) throws IOException
	{
		byte[] data = ( value + '\0' ).getBytes( "UTF-16LE" );
		WPutInt32( os, data.length );
		os.write( data );
	}

	/** Writes counted data. */
	public static void WPutData( OutputStream os, byte[] data ) throws IOException
	{
		WPutInt32( os, data.length );
		os.write( data );
	}

	/** Pads the reply to the next 32-bit boundary. */
	public static void WPutAlign32( PositionOutputStream os ) throws IOException
	{
		for( int pad = ( 4 - ( os.getOffset() & 3 ) ) & 3; pad > 0; pad-- )
			os.write( 0 );
	}
}
