/*
 * Wraps a byte array or another stream and decodes fixed-size numbers and strings in either byte
 * order. Every byte passes through read() or read(byte[],int,int), so pos stays the count of bytes
 * consumed. mark/reset and readLine's pushback keep pos in step with the wrapped stream, because
 * align32 measures alignment from that count. Multi-byte values are built from checked single-byte
 * reads that throw EOFException on a short stream, while readChars and skipBytes stop quietly at
 * the end.
 */
package com.novell.nds.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * An input stream that reads numbers in either byte order: the DataInput methods read
 * high byte first, the readLoHi methods low byte first. It counts the bytes read so that
 * align32 can skip to the next 4-byte boundary from the start of the stream.
 */
public class EndianInputStream
  extends InputStream
  implements EndianInput
{
  private InputStream in;
  /**
   * Bytes consumed since construction; end-of-stream results do not count.
   */
  private long pos = 0;
  /**
   * The value of pos saved by mark, so reset can rewind the count along with the stream.
   */
  private long markPos = 0;

  public EndianInputStream(byte[] buff)
  {
    this(buff, 0, buff.length);
  }

  /**
   * Only length bytes from offset are visible, and pos counts from offset rather than from the
   * array start, so alignment is relative to the slice.
   */
  public EndianInputStream(byte[] buff, int offset, int length)
  {
    in = new ByteArrayInputStream(buff, offset, length);
  }

  public EndianInputStream(InputStream in)
  {
    this.in = in;
  }

  public int read() throws IOException
  {
    int b = in.read();
    // A -1 at the end of the stream must not advance the count.
    if (b >= 0)
      pos++;
    return b;
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    int n = in.read(b, off, len);
    // Zero or -1 leaves the count unchanged.
    if (n > 0)
      pos += n;
    return n;
  }

  public long skip(long n) throws IOException
  {
    long skipped = in.skip(n);
    pos += skipped;
    return skipped;
  }

  public int available() throws IOException
  {
    return in.available();
  }

  public boolean markSupported()
  {
    return in.markSupported();
  }

  public synchronized void mark(int readlimit)
  {
    in.mark(readlimit);
    markPos = pos;
  }

  public synchronized void reset() throws IOException
  {
    in.reset();
    // Restoring pos keeps align32 correct after a rewind.
    pos = markPos;
  }

  public void close() throws IOException
  {
    in.close();
  }

  /**
   * Skip to the next multiple of 4 bytes from the start of the stream.
   */
  public void align32() throws IOException
  {
    // The pad is 0 to 3 bytes: at pos 5 it is (4 - 1) & 3 = 3, reaching 8; at pos 8 it is (4 - 0)
    // & 3 = 0.
    skipBytes((int) ((4 - (pos & 3)) & 3));
  }

  /**
   * Used by the fixed-size readers, so a short stream throws instead of feeding -1 into the bit
   * arithmetic.
   */
  private int readByteChecked() throws IOException
  {
    int b = read();
    if (b < 0)
      throw new EOFException();
    return b;
  }

  public void readFully(byte[] b) throws IOException
  {
    readFully(b, 0, b.length);
  }

  public void readFully(byte[] b, int off, int len) throws IOException
  {
    while (len > 0)
    {
      // read may return fewer than len bytes, hence the loop.
      int n = read(b, off, len);
      if (n < 0)
        throw new EOFException();
      off += n;
      len -= n;
    }
  }

  public int skipBytes(int n) throws IOException
  {
    int done = 0;
    // Reads byte by byte so that pos advances, and stops early at the end of the stream, returning
    // the count actually skipped.
    while (done < n && read() >= 0)
      done++;
    return done;
  }

  public boolean readBoolean() throws IOException
  {
    return readByteChecked() != 0;
  }

  public byte readByte() throws IOException
  {
    return (byte) readByteChecked();
  }

  public int readUnsignedByte() throws IOException
  {
    return readByteChecked();
  }

  public short readShort() throws IOException
  {
    return readHiLoShort();
  }

  public int readUnsignedShort() throws IOException
  {
    return readHiLoChar();
  }

  public char readChar() throws IOException
  {
    return readHiLoChar();
  }

  public int readInt() throws IOException
  {
    return readHiLoInt();
  }

  public long readLong() throws IOException
  {
    return readHiLoLong();
  }

  public float readFloat() throws IOException
  {
    return Float.intBitsToFloat(readHiLoInt());
  }

  public double readDouble() throws IOException
  {
    return Double.longBitsToDouble(readHiLoLong());
  }

  /**
   * A line of 8-bit characters ended by \n, \r or \r\n; null at the end of the stream.
   */
  public String readLine() throws IOException
  {
    StringBuffer line = new StringBuffer();
    int c = read();
    if (c < 0)
      return null;
    while (c >= 0 && c != '\n' && c != '\r')
    {
      line.append((char) c);
      c = read();
    }
    // After \r, a following \n belongs to the same line ending; when the stream supports it,
    // mark/reset peeks at that byte.
    if (c == '\r' && markSupported())
    {
      mark(1);
      if (read() != '\n')
        reset();
    }
    else if (c == '\r')
    {
      // Otherwise the wrapped stream is replaced by a pushback wrapper, once, so that a peeked
      // byte that is not \n can be returned to it.
      if (!(in instanceof PushbackInputStream))
        in = new PushbackInputStream(in);
      int next = read();
      if (next >= 0 && next != '\n')
      {
        ((PushbackInputStream) in).unread(next);
        // read counted the peeked byte, so unreading it must undo that count.
        pos--;
      }
    }
    return line.toString();
  }

  public String readUTF() throws IOException
  {
    // Passing this stream rather than the wrapped one keeps pos counting the UTF bytes.
    return DataInputStream.readUTF(this);
  }

  public short readHiLoShort() throws IOException
  {
    return (short) readHiLoChar();
  }

  public short readLoHiShort() throws IOException
  {
    return (short) readLoHiChar();
  }

  public char readHiLoChar() throws IOException
  {
    int hi = readByteChecked();
    return (char) ((hi << 8) | readByteChecked());
  }

  public char readLoHiChar() throws IOException
  {
    int lo = readByteChecked();
    // Example: bytes 0x34 then 0x12 give 0x1234.
    return (char) ((readByteChecked() << 8) | lo);
  }

  public int readHiLoInt() throws IOException
  {
    int hi = readHiLoChar();
    return (hi << 16) | readHiLoChar();
  }

  public int readLoHiInt() throws IOException
  {
    int lo = readLoHiChar();
    return (readLoHiChar() << 16) | lo;
  }

  public long readHiLoLong() throws IOException
  {
    long hi = readHiLoInt();
    // Masking stops the low half's sign from filling the high 32 bits; the sign extension of hi is
    // shifted out.
    return (hi << 32) | (readHiLoInt() & 0xFFFFFFFFL);
  }

  public long readLoHiLong() throws IOException
  {
    // Masked for the same reason: a negative low half would otherwise set all the high bits.
    long lo = readLoHiInt() & 0xFFFFFFFFL;
    return ((long) readLoHiInt() << 32) | lo;
  }

  /**
   * A UTF-16 string, high byte first, ended by a 0 character (or the end of the stream).
   */
  public String readHiLoChars() throws IOException
  {
    return readChars(false);
  }

  /**
   * A UTF-16 string, low byte first, ended by a 0 character (or the end of the stream).
   */
  public String readLoHiChars() throws IOException
  {
    return readChars(true);
  }

  private String readChars(boolean loHi) throws IOException
  {
    StringBuffer result = new StringBuffer();
    for (;;)
    {
      int b1 = read();
      int b2 = read();
      // Ends when the second byte of a pair is missing, so an odd trailing byte is dropped.
      if (b2 < 0)
        break;
      // Example: with loHi, bytes 0x41 then 0x00 give 'A'.
      char c = (char) (loHi ? (b2 << 8) | b1 : (b1 << 8) | b2);
      if (c == 0)
        break;
      result.append(c);
    }
    return result.toString();
  }
}
