/*
 * Exposes an NTLSSocket as an OutputStream; every write, single bytes included, goes to the
 * socket's SSL write, and closing the stream closes the socket.
 */
package com.novell.nds.ntls;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream for ntls.NTLSSocket.
 */
class NTLSSocketOutputStream extends OutputStream
{
   private NTLSSocket socket; //Allow null.

   NTLSSocketOutputStream(NTLSSocket socket)
   {
      this.socket = socket;
   }
    
   public void write(int b) throws IOException
   {
      // The cast keeps the low 8 bits, so 0x1FF is sent as 0xFF.
      write(new byte[] { (byte)b }, 0, 1);
   }
    
   public void write(byte [] b, int off, int len) throws IOException
   {
      socket.write(b, off, len);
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
}
