/*
 * Write-side counterpart of EndianInput, adding shorts, ints, longs and char strings in explicit
 * big-endian (HiLo) or little-endian (LoHi) order.
 */
package com.novell.nds.io;

import java.io.DataOutput;
import java.io.IOException;

public interface EndianOutput
  extends DataOutput
{
  void writeHiLoShort(int v)
    throws IOException;

  void writeLoHiShort(int v)
    throws IOException;

  void writeHiLoInt(int v)
    throws IOException;

  void writeLoHiInt(int v)
    throws IOException;

  void writeHiLoLong(long v)
     throws IOException;

  void writeLoHiLong(long v)
     throws IOException;

  void writeHiLoChars(String str)
    throws IOException;

  void writeLoHiChars(String str)
    throws IOException;
}
