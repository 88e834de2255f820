package com.novell.service.security.net.nssl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketImpl;

/**
 * Output stream that writes through the SecureSocketImpl's native implementation. No data is
 * buffered here. The FileOutputStream base only holds the socket's descriptor.
 */
class SASSocketOutputStream extends FileOutputStream {
    private SocketImpl impl;

    /**
     * One-byte scratch buffer reused by write(int).
     */
    private byte temp[] = new byte[1];

    /*
     * Replaces the inherited finalizer with a no-op; closing is left to the socket implementation.
     */
    protected void finalize() {}

    SASSocketOutputStream(SocketImpl impl) throws IOException {
        // Associate the socket's file descriptor with this stream.
        
        super( ((SecureSocketImpl)impl).getFileDescriptor() );
        this.impl = impl;
    }

    private void socketWrite(byte b[], int off, int len) throws IOException
    {
    	// A null native implementation means the socket is closed, and the write fails with
    	// SocketException.
    	SASSocketImpl sasImpl = ((SecureSocketImpl)this.impl).getImpl();
    	if(sasImpl == null)
    		throw new SocketException("Socket closed");
			
        sasImpl.socketWrite(b, off, len);
    }

    /**
     * Writes the specified byte to this output stream.
     * @param   b   the <code>byte</code>.
     * @exception IOException  if an I/O error occurs.
     */
    public void write(int b) throws IOException {
        // Only the low 8 bits of b are sent.
        temp[0] = (byte)b;
        socketWrite(temp, 0, 1);
    }

    /**
     * Writes the specified bytes to this output stream.
     * @param   b   the data.
     * @exception IOException  if an I/O error occurs.
     */
    public void write(byte b[]) throws IOException {
        socketWrite(b, 0, b.length);
    }

    /**
     * Writes len bytes from the specified array starting at offset off to this output stream.
     * @param   b   the data.
     * @param   off the start offset in the data.
     * @param   len the number of bytes to write.
     * @exception IOException  if an I/O error occurs.
     */
    public void write(byte b[], int off, int len) throws IOException {
        socketWrite(b, off, len);
    }

    /**
     * Closes the stream.
     */
    public void close() throws IOException {
        ((SecureSocketImpl)impl).close();
    }

}
