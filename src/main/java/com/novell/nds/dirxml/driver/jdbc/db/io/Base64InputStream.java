package com.novell.nds.dirxml.driver.jdbc.db.io;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamCorruptedException;
import java.io.StringReader;

/**
 * Decodes Base64 text into bytes, one four-character group at a time, after WSStripReader has
 * removed whitespace.
 */
public class Base64InputStream extends InputStream {
  // Maps each character to its 6-bit value; -1 marks invalid characters,
  // -2 marks whitespace
  private static byte[] codes = new byte[256];
  static {
    for (int i=0; i<256; i++) codes[i] = -1;
    for (int i='A'; i<='Z'; i++) codes[i] = (byte)(i-'A');
    for (int i='a'; i<='z'; i++) codes[i] = (byte)(26+i-'a');
    for (int i='0'; i<='9'; i++) codes[i] = (byte)(52+i-'0');
    codes['+'] = 62;
    codes['/'] = 63;
    codes['\t'] = -2; // whitespace; ignored when decoding
    codes['\f'] = -2;
    codes['\n'] = -2;
    codes['\r'] = -2;
    codes[' '] = -2;
  }

  public
  Base64InputStream(InputStream inStream) {
    super();
    // The buffered reader sits above the stripper, so whitespace is already gone when fill_buffer
    // reads.
    inRdr = new BufferedReader(new WSStripReader(this, new InputStreamReader(inStream)));
  }

  public
  Base64InputStream(String inStr)
  {
    super();
    inRdr = new WSStripReader(this, new StringReader(inStr));
  }

  public	synchronized int
  read() throws IOException
  {
    try {
      int	b = -1;

      if (buffered == 0) {
	// At end of input fill_buffer throws EOFException, which is returned as -1.
	fill_buffer();
      }

      // Bytes come out front to back: with iBufferSize 3 and buffered counting 3, 2, 1, the index
      // runs 0, 1, 2.
      b = (int) buf[this.iBufferSize - this.buffered --]&0xff;

      return(b);
    } catch (EOFException e) {
      return (-1);
    }
  }

  public	synchronized int
  peek()
     throws IOException
  {
    try {
      int	j = -1;
      int	bufUsed = buffered;

      if (bufUsed == 0) {

	fill_buffer();
	bufUsed = buffered;
      }

      // Same index as read, but it counts down a local copy, so buffered is left unchanged.
      j = (int)buf[this.iBufferSize - bufUsed --] & 0xff;

      return(j);
    } catch (EOFException e) {
      return (-1);
    }
  }

  public	int
  read(byte []b, int off, int len)
    throws IOException
  {
    int	i;

    // Stops early at end of input and returns the bytes copied so far, or -1 if none were copied.
    for (i = off; i < off +len; i++) {
      int	g = read();

      if (g == -1) {
        if (i - off > 0) {

	  return (i - off);
        }
	return (-1);
      }

      b[i] = (byte)g;
    }

    return(len);
  }

  public	long
  skip(long n) throws IOException
  {
    int	i;

    // Skips one byte per read and returns how many were skipped before end of input.
    for (i = 1; i <= n; i++) {

      if(read() == -1) {

	return(i -1);
      }
    }

    return(n);
  }

  protected	void
  fill_buffer() throws IOException
  {
    int	chars;

    if (buffered != 0) {

      return;
    }

    // fill the buffer from the input stream
    chars = inRdr.read(ebuf, 0, ebuf.length);
    // Each fill reads up to four characters (one group), and a group decodes to at most three
    // bytes.
    if (chars == -1) throw new EOFException();

    // decode the data
    buf = decode(ebuf, 0, chars);
    buffered = buf.length;
    // A padded group decodes to 1 or 2 bytes, so the read index must use this length, not 3.
    this.iBufferSize = buffered;
  }

  /**
   * Drops the same five whitespace characters that codes marks -2, so each four-character read
   * holds only Base64 characters and '='.
   */
  private static class WSStripReader extends FilterReader {
    private final Base64InputStream inputStream;

    public
    WSStripReader(Base64InputStream is, Reader in) {
      super(in);
      inputStream = is;
    }

    public int read() throws IOException {
      int d = -1;

      do {
        d = in.read();
      } while ((d == ' ') ||
	       (d == '\t') ||
	       (d == '\r') ||
	       (d == '\n') ||
	       (d == '\f'));

      return(d);
    }

    public int read(char cbuf[], int off, int len) throws IOException {
      int i;

      for (i = off; i < off + len; i++){
        int d = read();
        if (d == -1){
          // Returns -1 only when nothing was read, otherwise the partial count.
          if(i == off) return(-1);
          else return(i - off);
        }
        cbuf[i] = (char) d;
      }

      return(len);
    }
  }

  public static byte[]
  decode(String inStr)
    throws IOException
  {
    int	l = inStr.length();
    char inChrs[] = new char[l];

    inStr.getChars(0, l, inChrs, 0);
    return decode(inChrs);
  }

  public static byte[]
  decode(char[] inChars) throws IOException
  {
    return decode(inChars, 0, inChars.length);
  }

  public static byte[]
  decode(char []inChars,
         int off,
         int len)
    throws IOException
  {
    // Upper bound before padding: 8 characters give 6 bytes, 10 give 9.
    int	alignedLength = ((len + 3) / 4) * 3; // Can only decode by 3's!
    int	finessing = 0;
    int space = 0;

    // Each trailing '=' removes one byte: "QQ==" gives 3 - 2 = 1.
    if(len > 0 && inChars[off + len -1] == '=') finessing++;
    if(len > 1 && inChars[off + len -2] == '=') finessing++;

    byte[] out = new byte[alignedLength - finessing];
    {
      int	i = off;
      int	b = 0;
      int	bitCount = 0;
      int	index = 0;

      for(;i < off + len;i++) {

        // Characters above 255 are looked up by their low byte.
        byte byte_code = codes[(int)inChars[i] & 0xff];

        // '=' maps to -1, so it is skipped like any invalid character.
        if (byte_code >= 0) { // a valid code
          b <<= 6; // Make room on the bottom of the buffer for incoming bits.
          bitCount += 6; // We've added 6 bits worth of info to our buffer.
          b |= byte_code; // Update the bottom of the buffer.
          // Bits gather in b, and each full byte is taken from the top, leaving 4, 2 and then 0
          // spare bits over one group.
          if(bitCount >= 8){ // There are enough bits for a byte.
	    bitCount -= 8; // Leave the remaining ones for next time.
	    out[index++] = (byte)((b >> bitCount) & 0xff);
          } // endif
        } // endif
        else if(byte_code == -2){ // The code indicating whitespace; effectively ignored
          space ++;
        } // endelseif
      } // endfor

      // A mismatch is accepted only when whitespace was seen, because whitespace after the '='
      // padding hides it from the check above.
      if(index != out.length){
        byte	temp[] = null;

        if(space != 0){
          // Recounts without whitespace, then takes off one byte for each trailing '=' found while
          // stepping back over whitespace, at most two.
          finessing = len - space;
          alignedLength = (finessing + 3) / 4 * 3;
          int trim = 0;
          i = off + len -1;

          loop:
          while(i >= off){
            char C = inChars[i];

	    switch (C) {
	    case ' ':
	    case '\t':
	    case '\r':
	    case '\n':
	    case '\f':
	      i--;
	      continue;
	    case '=':
	      alignedLength --;
	      trim ++;

	      if(trim == 2) break loop;

	      i--;
	      continue;
	    default:
	      break loop;
	    }
          } // endwhile

          if(index != alignedLength){
	    throw(new StreamCorruptedException("Miscalculated data length!"
	                                       + " index = "
	                                       + index
	                                       + ", out.length = "
	                                       + out.length));
	  }
          else {
	    temp = new byte[alignedLength];
	    System.arraycopy(out, 0, temp, 0, alignedLength);
	    return(temp);
	  }
        }
        else {
	  // With no whitespace, a mismatch means the length and padding of the input disagree.
	  throw(new StreamCorruptedException("Miscalculated data length!"
	                                     + " index = "
	                                     + index
	                                     + ", out.length = "
	                                     + out.length));
	}
      }
      else {
        return(out);
      }
    }
  }

  // Character source with whitespace stripped out
  Reader            inRdr;

  // For decoding purposes, a 24-bit (3-byte) input buffer is required
  int               iBufferSize = 3;	// size of the buffer (default 3 bytes);
  byte []           buf;		// buffer holding the decoded bytes
  int               buffered;	// how many bytes are waiting to be handed over?

  char	ebuf[];		// used to store characters read until they can be
  {					// decoded

    // Instance initializers run in declaration order, so iBufferSize is already 3 here: buf gets 3
    // bytes and ebuf gets 4 characters.
    buf = new byte[iBufferSize];
    buffered = 0;
    ebuf = new char[4 * iBufferSize / 3];	// 4 characters for every three bytes
  }
}
