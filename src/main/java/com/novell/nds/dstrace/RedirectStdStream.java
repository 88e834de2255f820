/*
 * Routes System.out and System.err to the directory services trace screen: initialize swaps both
 * for PrintStreams over this class, which collects bytes into lines and sends each line through
 * DDSTrace on the DSE_DB_DIRXML_DRIVERS flag, red for the error stream and cyan for standard
 * output. Calls are reference counted; the first initialize saves the original streams and the
 * matching final cleanup restores them.
 */
package com.novell.nds.dstrace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class RedirectStdStream extends OutputStream  {
  protected static int initCount = 0;
  protected static PrintStream origOut;
  protected static PrintStream origErr;

  public static void initialize() {
    if (++initCount == 1) {
      origErr = System.err;
      origOut = System.out;

      System.setErr(new PrintStream(new RedirectStdStream(true)));
      System.setOut(new PrintStream(new RedirectStdStream(false)));
    }
  }

  public static void cleanup() {
    if (--initCount == 0) {
      System.setOut(origOut);
      System.setErr(origErr);
    }
    if (initCount < 0) initCount = 0;
  }

  private ByteArrayOutputStream buffer = new ByteArrayOutputStream(RedirectStdStream.BUFFER_SIZE);
  private boolean fIsErrorStream = false;
  private static final int BUFFER_SIZE = 2048;

  public RedirectStdStream(boolean fIsErrorStream) {
    this.fIsErrorStream = fIsErrorStream;
  }

  public void write(int b) throws IOException {
    // A newline ends the traced line and is not itself sent; a full 2048-byte buffer is flushed
    // before the next byte.
    if (b == '\n') {
      flush();
      return;
    }
    if (buffer.size() == BUFFER_SIZE) {
      flush();
    }
    buffer.write(b);
  }

  public void write(byte out[], int off, int len) throws IOException {
    while (len > 0) {
      // A chunk that would fill the buffer first flushes what is already there, so a long line can
      // be split across trace calls.
      if (buffer.size() + len >= BUFFER_SIZE) {
        flush();
      }
      int str_len;
      if (len > BUFFER_SIZE) {
        str_len = BUFFER_SIZE;
      } else {
        str_len = len;
      }
      boolean crlf = false;
      int crlf_len = 0;
      // For example, "ab\r\ncd" writes and flushes "ab", skips both break bytes, and leaves "cd"
      // buffered until the next break or flush.
      for (int i = 0; i < str_len; i++) {
        if (out[off + i] == '\r' || out[off + i] == '\n') {
          str_len = i;
          crlf = true;
          crlf_len = 1;
          // a CR followed by LF is consumed as one line break
          if ((out[off + i] == '\r') && i + 1 < len && out[off + i + 1] == '\n') {
            crlf_len = 2;
          }
          break;
        }
      }
      if (str_len > 0) {
        buffer.write(out, off, str_len);
        off += str_len;
        len -= str_len;
      }
      if (crlf) {
        flush();
        off += crlf_len;
        len -= crlf_len;
      }
    }
  }

  public void flush() throws IOException {
    byte[] byteData = buffer.toByteArray();
    buffer.reset();
    DDSTrace.trace(DDSTrace.DSE_DB_DIRXML_DRIVERS,fIsErrorStream ? DDSTrace.BRRED : DDSTrace.CYAN,new String(byteData));
  }

  public void close() throws IOException {
    flush();
  }

}
