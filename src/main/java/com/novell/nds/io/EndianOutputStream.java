package com.novell.nds.io;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that writes numbers in either byte order: the DataOutput methods write
 * high byte first, the writeLoHi methods low byte first.
 */
public class EndianOutputStream
  extends FilterOutputStream
  implements EndianOutput
{
  public EndianOutputStream(OutputStream out)
  {
    super(out);
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    out.write(b, off, len);
  }

  public void writeBoolean(boolean v) throws IOException
  {
    write(v ? 1 : 0);
  }

  public void writeByte(int v) throws IOException
  {
    write(v);
  }

  public void writeShort(int v) throws IOException
  {
    writeHiLoShort(v);
  }

  public void writeChar(int v) throws IOException
  {
    writeHiLoShort(v);
  }

  public void writeInt(int v) throws IOException
  {
    writeHiLoInt(v);
  }

  public void writeLong(long v) throws IOException
  {
    writeHiLoLong(v);
  }

  public void writeFloat(float v) throws IOException
  {
    writeHiLoInt(Float.floatToIntBits(v));
  }

  public void writeDouble(double v) throws IOException
  {
    writeHiLoLong(Double.doubleToLongBits(v));
  }

  /**
   * The low 8 bits of each character.
   */
  public void writeBytes(String s) throws IOException
  {
    for (int i = 0; i < s.length(); i++)
      write(s.charAt(i));
  }

  /**
   * Each character high byte first, without a terminator (as DataOutput).
   */
  public void writeChars(String s) throws IOException
  {
    for (int i = 0; i < s.length(); i++)
      writeHiLoShort(s.charAt(i));
  }

  public void writeUTF(String s) throws IOException
  {
    DataOutputStream data = new DataOutputStream(out);
    data.writeUTF(s);
    data.flush();
  }

  public void writeHiLoShort(int v) throws IOException
  {
    write(v >>> 8);
    write(v);
  }

  public void writeLoHiShort(int v) throws IOException
  {
    write(v);
    write(v >>> 8);
  }

  public void writeHiLoInt(int v) throws IOException
  {
    writeHiLoShort(v >>> 16);
    writeHiLoShort(v);
  }

  public void writeLoHiInt(int v) throws IOException
  {
    writeLoHiShort(v);
    writeLoHiShort(v >>> 16);
  }

  public void writeHiLoLong(long v) throws IOException
  {
    writeHiLoInt((int) (v >>> 32));
    writeHiLoInt((int) v);
  }

  public void writeLoHiLong(long v) throws IOException
  {
    writeLoHiInt((int) v);
    writeLoHiInt((int) (v >>> 32));
  }

  /**
   * A UTF-16 string, high byte first, ended by a 0 character (as readHiLoChars reads it).
   */
  public void writeHiLoChars(String str) throws IOException
  {
    writeChars(str);
    writeHiLoShort(0);
  }

  /**
   * A UTF-16 string, low byte first, ended by a 0 character (as readLoHiChars reads it).
   */
  public void writeLoHiChars(String str) throws IOException
  {
    for (int i = 0; i < str.length(); i++)
      writeLoHiShort(str.charAt(i));
    writeLoHiShort(0);
  }
}
