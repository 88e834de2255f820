package com.novell.nds.dirxml.driver.jdbc.db.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.io.Writer;

/**
 * Encodes written bytes as Base64 onto a Writer, three bytes per four-character group, and ends a
 * line every 18 groups.
 */
public class Base64OutputStream extends OutputStream {
  // For encoding, a 24-bit (3-byte) input buffer is required
  private final int iBufferSize = 3;	// size of the
  //buffer (3 bytes at a time)
  byte []buf;			// holds data to be encoded
  int    buffered;		// how many bytes are in the buffer?

  int    chunksdone;		// how many chunks have we output on the
  //current line?

  boolean finished;		// flag to indicate operations finished,
  // to signify problem conditions

  {
    buf = new byte[iBufferSize];	// make a buffer capable of holding
    //24 bits
    buffered = 0;			// nothing in the buffer yet
    chunksdone = 0;			// none done
    finished = false;		// not done yet
  }

  Writer out;	// receives the encoded characters

  public
  Base64OutputStream(Writer outStream) {
    super();
    out = outStream;
  }

  public	synchronized void
  write(int b)
    throws IOException
  {
    // add the byte to the buffer
    buf[buffered ++] = (byte)b;

    // if it is full, empty it
    if (buffered == buf.length) {
      // Only a full three-byte group is encoded here; a shorter remainder waits for flush.
      empty_buffer();
    }
  }

  public	void
  write(byte[] b, int off, int len)
    throws IOException
  {
    int	k;

    for (k = 0; k < len; k++) {
      write(b[off + k]);
    }
  }

  /***************************************************************************
   * complete batch writing method for static encoding
   **************************************************************************/
  public	void
  write(InputStream inStream) throws IOException
  {
    int chars;

    // First fills a partly used buffer one byte at a time. If input ends here, the bytes stay
    // pending for flush.
    if(buffered != 0 ) {

      while(buffered != buf.length){
        int	tempi = inStream.read();
        if(tempi != -1 ) {
	  write(tempi);
        }
        else {

	  return;
	}
      }
    }

    // Reads directly into buf and encodes each full three-byte group.
    while((chars = inStream.read(buf, buffered, buf.length - buffered)) != -1) {
      buffered += chars;
      if (buffered == buf.length) {
        empty_buffer();
      }
    }
  }

  public	void
  flush() throws IOException
  {
    // Encodes any pending one or two bytes with '=' padding, so padding appears wherever flush is
    // called.
    empty_buffer();
    out.flush();
  }

  public	synchronized void
  close() throws IOException
  {
    // Flushes first so that pending bytes are encoded before the writer closes.
    flush();
    out.close();
    super.close();
  }

  protected	void
  empty_buffer()
     throws IOException
  {
    if (buffered == 0) {
      return;
    }

    // Once finished is set, any further pending data raises StreamCorruptedException.
    if(finished) {
      throw(new StreamCorruptedException());
    }
    else {
      char []	eb = encode(buf, 0, buffered);
      out.write(eb);
      chunksdone ++;
      buffered = 0;
    }

    if (chunksdone / 3 >= 6 || finished) {
      out.write('\n');  // RFC2045 says lines are a max of 76 characters long.
      //Each line holds 18 chunks, i.e. 72 characters.

      chunksdone = 0;		// and none have been done yet
    }
  }

  /**
   * Index 64 is '=', the padding character that encode uses.
   */
  private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();

  public static char[]
  encode(byte[] inBytes)
  {
    // A null array is encoded as an empty char array, because len 0 skips the loop.
    return encode(inBytes, 0, inBytes == null ? 0 : inBytes.length);
  }

  public static char[]
  encode(
    byte	inBytes[],
    int	off,
    int	len
  )
  {
    //        3 bytes will be represented by 4 chars
    //        It is padded if its length is not an even 3.
    //        +2 is for rounding.
    char[]	chrs = new char[4 * ((len - off + 2) / 3)];
    // Here len is an exclusive end index, not a count, so len - off bytes are encoded: off 0 and
    // len 4 give 4 * ((4 + 2) / 3) = 8 characters.
    int         index = off;
    int	out = 0;

    while (index < len) {
      byte	temp;
      int	i;
      int	padded = 0;	// how many input bytes were not
      //available?

      // make one 24-bit (3-byte) container for storing any number from
      // 1-3 bytes
      // The data will always be bit shifted right so that its lowest 6 bits
      // represent a lookup into the table.
      // In order to properly encode at the desired byte boundaries,
      // we have to pad the ends with 0s.
      i = 0;

      // shift the byte into place
      temp = inBytes[index++];
      // need AND becuz of sign issues:
      i |= 0xff & temp;
      i = i << 8;

      // shift over one more time for the next data byte, if there is one
      if (index < len){
        // need AND becuz of sign issues:
        temp = inBytes[index++];
        i |= 	0xff & temp;
      }
      else {
        padded++;		// otherwise, no data is there
      }
      i = i << 8;

      // shift over one more time for the next data byte, if there is one
      if (index < len) {
        temp = inBytes[index++];
        i |= 0xff & temp;	// Need AND as above.
      }
      else {
        padded++;		// otherwise, no data is there
      }

      // 6 bits to one byte index.
      // The count starts from right to left

      // fourth character
      chrs[out + 3] = alphabet[(padded == 0) ? i & 0x3f : 64]; // the final 6 bits
      // shift 6 right to get next 6
      i = i >> 6;
      // third character
      chrs[out + 2] = alphabet[(padded <= 1) ? i & 0x3f : 64]; // the next 6 bits
      // shift 6 right to get next 6
      i = i >> 6;
      // second character
      chrs[out + 1] = alphabet[i & 0x3f]; // the next 6 bits
      // shift 6 right to get next 6
      i = i >> 6;
      // first character
      chrs[out + 0] = alphabet[i & 0x3f]; // the first 6 bits

      // increment array location where the characters
      // last stored by the 4
      out += 4;
    } // endwhile

    return(chrs);
  }
}
