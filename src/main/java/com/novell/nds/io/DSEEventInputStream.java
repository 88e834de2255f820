/*
 * Reads directory event data from a byte array slice or any InputStream by delegating every call
 * to a wrapped EndianInputStream. The loHi flag, fixed at construction, chooses LoHi or HiLo byte
 * order for readChar, readInt, readLong and readChars, and picks between readShort and
 * readHiLoShort. The explicit HiLo and LoHi methods ignore the flag. Value classes build
 * themselves from this stream by reading their fields in wire order: a timestamp, for example,
 * reads an int of seconds and then two unsigned shorts.
 */
package com.novell.nds.io;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;

public class DSEEventInputStream
  extends InputStream
  implements DataInput, EndianInput
{
	/**
	 * Chosen once per stream; true selects the LoHi path in the methods that test it, false the
	 * HiLo path, so the same bytes decode differently under each setting.
	 */
	private boolean loHi;
	private EndianInputStream eis;

  /**
   * Covers the whole array; a null array fails at buff.length before any wrapped stream is built.
   */
  public DSEEventInputStream(byte[] buff, boolean loHi)
  {
    this(buff, 0, buff.length, loHi);
  }

  /**
   * Only the length bytes starting at offset are visible to reads; the rest of buff is never
   * touched.
   */
  public DSEEventInputStream(byte[] buff, int offset, int length, boolean loHi)
  {
    this.loHi = loHi;
    eis = new EndianInputStream( buff, offset, length);
  }

  /**
   * Uses the same byte-order rules as the array constructors, but the data comes from the given
   * stream.
   */
  public DSEEventInputStream(InputStream in, boolean loHi)
  {
    this.loHi = loHi;
    eis = new EndianInputStream( in );
  }

  public int read() throws IOException
  {
    return eis.read();
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    return eis.read(b, off, len);
  }

  public long skip(long n) throws IOException
  {
    return eis.skip(n);
  }

  public int available() throws IOException
  {
    return eis.available();
  }

  public boolean markSupported()
  {
    return eis.markSupported();
  }

  public void mark(int readlimit)
  {
    eis.mark(readlimit);
  }

  public void reset() throws IOException
  {
    eis.reset();
  }

  public final void readFully(byte[] b) throws IOException
  {
    eis.readFully( b );
  }

  public final void readFully(byte[] b, int off, int len) throws IOException
  {
    eis.readFully( b, off, len );
  }

  public final int skipBytes(int n) throws IOException
  {
    return eis.skipBytes( n );
  }

  public final boolean readBoolean() throws IOException
  {
    return eis.readBoolean();
  }

  public final byte readByte() throws IOException
  {
    return eis.readByte();
  }

  public final int readUnsignedByte() throws IOException
  {
    return eis.readUnsignedByte();
  }

  public final short readShort() throws IOException
  {
    if(loHi)
      return eis.readShort();
    else
      return eis.readHiLoShort();
  }

  public final int readUnsignedShort() throws IOException
  {
    return eis.readChar();
  }

  public final char readChar() throws IOException
  {
    if(loHi)
      return eis.readLoHiChar();
    else
      return eis.readHiLoChar();
  }

  public final int readInt() throws IOException
  {
    if(loHi)
      return eis.readLoHiInt();
    else
      return eis.readHiLoInt();
  }

	/**
	 * Treats the 32-bit value as unsigned: the mask turns a raw -1 into 4294967295 rather than a
	 * negative long, so IDs above 2147483647 keep their value.
	 */
	public final long readID() throws IOException
	{
		return ((long)readInt())&0xFFFFFFFFL;
	}

  public final long readLong() throws IOException
  {
    if(loHi)
      return eis.readLoHiLong();
    else
      return eis.readHiLoLong();
  }

  public final float readFloat() throws IOException
  {
    return eis.readFloat();
  }

  public final double readDouble() throws IOException
  {
    return eis.readDouble();
  }

  public String readLine() throws IOException
  {
    return eis.readLine();
  }

  public String readUTF() throws IOException
  {
    return eis.readUTF();
  }

  public String readChars() throws IOException
  {
    if(loHi)
      return eis.readLoHiChars();
    else
      return eis.readHiLoChars();
  }

  /**
   * The wrapped stream tracks the position and does the alignment, so this class keeps no offset
   * of its own.
   */
  public final void align32() throws IOException
  {
		eis.align32();
  }

  /** Reads in a short, in "HiLo" (big endian) order.*/
  public short readHiLoShort() throws IOException
  {
    return eis.readHiLoShort();
  }

  /** Reads in a short, in "LoHi" (little endian) order.*/
  public short readLoHiShort() throws IOException
  {
    return eis.readLoHiShort();
  }

  /** Reads in a char, in "HiLo" (big endian) order.*/
  public char readHiLoChar() throws IOException
  {
    return eis.readHiLoChar();
  }

  /** Reads in a char, in "LoHi" (little endian) order.*/
  public char readLoHiChar() throws IOException
  {
    return eis.readLoHiChar();
  }

  /** Reads in an int, in "HiLo" (big endian) order.*/
  public int readHiLoInt() throws IOException
  {
    return eis.readHiLoInt();
  }

  /** Reads in an int, in "LoHi" (little endian) order.*/
  public int readLoHiInt() throws IOException
  {
    return eis.readLoHiInt();
  }

  /** Reads in a long, in "HiLo" (big endian) order.*/
  public long readHiLoLong() throws IOException
  {
    return eis.readHiLoLong();
  }

  /** Reads in a long, in "LoHi" (little endian) order.*/
  public long readLoHiLong() throws IOException
  {
    return eis.readLoHiLong();
  }
}
