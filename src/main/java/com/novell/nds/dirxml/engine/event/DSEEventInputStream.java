package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.io.EndianInputStream;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;

/**
 * The <code>DSEEventInputStream</code> class extends 
 * <code>InputStream</code> to read encoded event components 
 * from a memory buffer.
 * <p>
 * Multi-byte values are read least significant byte first or most
 * significant byte first, depending on the byte ordering given at
 * construction.
 */
public class DSEEventInputStream extends InputStream implements DataInput
{ 
	/*
	** The endian data input stream. 
	*/	
	private EndianInputStream eis;

	/*
	** Indicates whether byte ordering is big endian or little endian.
	** Controls the ordering of bytes for multi-byte data reads.
	*/
	private boolean loHi;

    /**
     * Constructs a DSEEventInputStream from the byte buffer specified, from
	 * the offset specified, for the number of bytes specified.
     * @param buf The byte buffer to be input from.
	 * @param offset The offset of the start of the bytes to be input.
	 * @param len The number of bytes to be input.
	 * @param loHi Indicates whether byte ordering is least significant to most 
 	 * significant.
     */
    public DSEEventInputStream( byte[] buf, int offset, int len, 
								boolean loHi )
	{
		// The byte order is fixed here for the life of the stream. Only readChar, readChars,
		// readInt, readLong and readShort consult it.
		this.loHi = loHi;
		eis = new EndianInputStream( buf, offset, len );
	}

    /**
     * Constructs a DSEEventInputStream from the byte buffer specified, from
	 * byte zero to the length of the buffer.
     * @param buf The byte buffer to be input from.
	 * @param loHi Indicates whether byte ordering is least significant to 
	 * most significant.
     */
    public DSEEventInputStream( byte[] buf, boolean loHi )
	{
		// Reads the whole buffer, from offset 0 for buf.length bytes.
		this( buf, 0, buf.length, loHi );
	}

    /**
     * Adjust the current offset to be aligned on a 32 bit boundary.
	 * @exception IOException I/O error occurred 
	 */
	public final void align32()
		throws IOException
	{
		// Skips forward to the next 4-byte boundary. Callers use it after variable-length data,
		// such as a zero-terminated string, so that the next value starts aligned.
		eis.align32();
	}

    /**
     * Returns the number of bytes that can be read from this buffer input 
	 * stream without blocking by the next caller. 
	 * @return The number of bytes that can be read from this buffer 
	 * input stream without blocking by the next caller. 
     */
    public synchronized int available()
	{
		return eis.available();
	}

    /**
     * Set a mark position in this buffer input stream. 
	 * @param readLimit the maximum limit of bytes that can be read before the 
	 * mark position becomes invalid. 
     */
    public void mark( int readLimit )
	{
		eis.mark( readLimit );
	}

    /**
     * Tests if this buffer input stream supports mark/reset(). 
	 * @return <code>true</code> if the mark/reset methods are supported; 
	 * <code>false</code> if not supported. 
     */
    public boolean markSupported()
	{
		return eis.markSupported();
	}

    /**
     * Read the next byte of data from the buffer input stream. 
	 * @return The next byte of data or <code>-1</code> if the end of the 
	 * stream is reached. 
     */
    public synchronized int read()
	{
		// Returns -1 at the end of the stream instead of throwing.
		return eis.read();
	}

    /**
     * Read into an array of bytes the next <code>len</code>bytes of data from 
	 * the buffer input stream starting at offset <code>off</code>. 
	 * @param buf the buffer into which the data is read.
	 * @param offset the start offset of the data.
	 * @param len the maximum number of bytes to read.
	 * @return the total number of bytes read into the buffer, or <code>-1</code> if there 
	 * is no more data because the end of the stream has been reached. 
     */
    public synchronized int read( byte[] buf, int offset, int len )
	{
		return eis.read( buf, offset, len );
	}
    /**
     * Read a boolean.
	 * @return A boolean 
     */
	public final boolean readBoolean()
		throws IOException
	{
		return eis.readBoolean();
	}
    /**
     * Read a byte.
	 * @return A byte value.
     */
	public final byte readByte()
		throws IOException
	{
		return eis.readByte();
	}
    /**
     * Read a character value.
	 * @return A character value.
     */
	public final char readChar()
		throws IOException
	{
		// The same two bytes give different characters depending on loHi, so the byte order must
		// match how the buffer was written.
		if ( loHi )
		{
			return( eis.readLoHiChar() );
		}
		return( eis.readHiLoChar() );
	}
    /**
     * Reads a zero delimited array of unicode characters as a String.
	 * @return A string of characters, not including the terminating zero 
	 * character in the array.
     */
	public String readChars()
		throws IOException
	{
		// Reads two-byte characters up to a zero character in the chosen byte order. The
		// terminator is consumed and not returned.
		if ( loHi )
		{
			return( eis.readLoHiChars() );
		}
		return( eis.readHiLoChars() );
	}
    /**
     * Read a double.
	 * @return A double value.
     */
	public final double readDouble()
		throws IOException
	{
		return eis.readDouble();
	}
    /**
     * Read a float.
	 * @return A float value.
     */
	public final float readFloat()
		throws IOException
	{
		return eis.readFloat();
	}
    /**
     * Read a set of bytes.
	 * @param bytes The byte array used to buffer the read
     */
	public final void readFully( byte[] bytes )
		throws IOException
	{
		eis.readFully( bytes );
	}
    /**
     * Read a set of bytes.
	 * @param bytes The byte array used to buffer the read
	 * @param off The offset into the byte array for the start of the read
	 * @param len The number of bytes to read
     */
	public final void readFully( byte[] bytes, int off, int len )
		throws IOException
	{
		eis.readFully( bytes, off, len );
	}
    /**
     * Read an integer.
	 * @return An integer value.
     */
	public final int readInt()
		throws IOException
	{
		// Every caller that decodes fixed layouts, such as the replica pointer constructor, relies
		// on this reading exactly four bytes.
		if ( loHi )
		{
			return( eis.readLoHiInt() );
		}
		return( eis.readHiLoInt() );
	}
	/**
	 * Read a line of text.
	 * @return The line read.
	 */
	public String readLine()
		throws IOException
	{
		return eis.readLine();
	}
    /**
     * Read a long.
	 * @return A long value.
     */
	public final long readLong()
		throws IOException
	{
		if ( loHi )
		{
			// The first int read supplies the lower 32 bits and is masked so its sign does
			// not spread into the upper half. For example, a first int of -1 adds 0xFFFFFFFF
			// rather than subtracting 1. The second int read supplies the upper 32 bits.
			return( ( eis.readLoHiInt() & 0xFFFFFFFFL ) + ( (long)eis.readLoHiInt() << 32 ) );
		}
		else
		{
			// In big endian order, eight bytes are read as one value.
			return( eis.readHiLoLong() );
		}
	}
    /**
     * Read an array of bytes as a String (UTF-8 encoding).
	 * @return The String
     */
	public String readUTF()
		throws IOException
	{
		return eis.readUTF();
	}
    /**
     * Read a short.
	 * @return A short value.
     */
	public final short readShort()
		throws IOException
	{
		if ( loHi )
		{
			return( eis.readShort() );
		}
		return( eis.readHiLoShort() );
	}
	/**
	 * Read and mask excess bits of a byte to yield an integer.
	 * @return The integer that is the byte with the excess bits removed (0x000000FF).
	 */
	public final int readUnsignedByte()
		throws IOException
	{
		return eis.readUnsignedByte();
	}
	/**
	 * Read and mask excess bits of the short to yield an integer.
	 * @return The integer that is the short with the excess bits removed (0x0000FFFF).
	 */
	public final int readUnsignedShort()
		throws IOException
	{
		return eis.readChar();
	}
    /**
     * Resets the buffer to the marked position. 
     */
    public synchronized void reset()
	{
		eis.reset();
	}
	/**
	 * Skips <code>n</code>bytes of input. 
	 * @param n the number of bytes to be skipped. 
	 * @return the actual number of bytes skipped. 
	 */
	public synchronized long skip( long n )
	{
		return eis.skip( n );
	}
	/**
	 * Skips <code>n</code>bytes of input. Made to be compliant with <code>DataInput</code>.
	 * @param n the number of bytes to be skipped. 
	 * @return the number of bytes to be skipped. 
	 */
	public final int skipBytes( int n )
		throws IOException
	{
		// Returns whatever the endian stream reports as skipped.
		return eis.skipBytes( n );
	}
}
