/*
 * Adds explicit byte-order reads to DataInput: HiLo methods read big-endian, LoHi methods
 * little-endian, whatever the stream's default.
 */
package com.novell.nds.io;

import java.io.DataInput;
import java.io.IOException;

public interface EndianInput
  extends DataInput
{
  short readHiLoShort()
     throws IOException;

  short readLoHiShort()
     throws IOException;

  char readHiLoChar()
     throws IOException;

  char readLoHiChar()
     throws IOException;

  int readHiLoInt()
     throws IOException;

  int readLoHiInt()
     throws IOException;

  long readHiLoLong()
     throws IOException;

  long readLoHiLong()
     throws IOException;
}
