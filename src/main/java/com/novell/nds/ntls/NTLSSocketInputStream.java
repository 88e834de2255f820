/*
 * Exposes an NTLSSocket's decrypted data as an InputStream; every read goes through the socket's
 * SSL read, and closing the stream closes the socket.
 */
package com.novell.nds.ntls;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream for ntls.NTLSSocket.
 */
class NTLSSocketInputStream extends InputStream
{
   private NTLSSocket socket; //Allow null.

   NTLSSocketInputStream(NTLSSocket socket)
   {
      this.socket = socket;
   }
    
   public int read() throws IOException
   {
      byte [] b = new byte[1];
      int result = read(b, 0, 1);
      // A short or failed read, including 0, is reported as end of stream.
      if (result != 1) {
         return -1;
      }
      return b[0] & 255;
   }
    
   public int read(byte [] b, int off, int len) throws IOException
   {
      return socket.read(b, off, len);
   }

   private boolean closing = false;
   public void close() throws IOException
   {
      if (!closing) {
         closing = true;
         if (socket != null  &&  !socket.isClosed()) {
            socket.close();
         }
         closing = false;
      }
   }

   public int available() throws IOException
   {
      // Signals only whether raw bytes wait underneath, not how many decrypted bytes they yield.
      return (socket.rawAvailable() > 0) ? 1 : 0;
   }
}
