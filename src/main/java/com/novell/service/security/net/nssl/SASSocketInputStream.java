package com.novell.service.security.net.nssl;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketImpl;

/**
 * Input stream for a SecureSocketImpl. Reads, available() and close() all go through the socket
 * implementation. The FileInputStream base only holds the socket's descriptor.
 */
class SASSocketInputStream extends FileInputStream {
    private SocketImpl impl;

    /**
     * One-byte scratch buffer that read() reuses on every call, so no array is allocated per byte.
     */
    private byte temp[] = new byte[1];

    /*
     * Replaces the inherited finalizer with a no-op; closing is left to the socket implementation.
     */
    protected void finalize() {}

    SASSocketInputStream(SocketImpl impl) throws IOException {
         // Associate the socket's file descriptor with this stream.
        super(((SecureSocketImpl)impl).getFileDescriptor());
        this.impl = impl;
    }

    /* socket is closed */
    private boolean eof;

    /**
     * The native implementation is fetched on every call. A null result means the socket was
     * closed and is reported as SocketException. Each read uses the socket's current timeout
     * value.
     */
    private int socketRead(byte b[], int off, int len) throws IOException
    {
    	SASSocketImpl sasImpl = ((SecureSocketImpl)impl).getImpl();
    	
    	if(sasImpl == null)
    	    throw new SocketException("Socket closed");
    	
        return sasImpl.socketRead(((SecureSocketImpl)impl).timeout, b, off, len);
    }

    /**
     * Reads into an array of bytes using the received socket primitive.
     * @param b the buffer into which the data is read
     * @exception IOException If an I/O error has occurred.
     */
    public int read(byte b[]) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Reads into an array of bytes at the specified offset using
     * the received socket primitive.
     * @param b the buffer into which the data is read
     * @param off the start offset of data
     * @param len the maximum number of bytes read
     * @exception IOException If an I/O error has occurred.
     */
    public int read(byte b[], int off, int len) throws IOException {
        // Once end of stream has been seen, every later read returns -1 without touching the
        // socket.
        if (eof) {
            return -1;
        }
        int n = socketRead(b, off, len);
        // A zero-byte result also counts as end of stream and sets eof for all later reads.
        if (n <= 0) {
            eof = true;
            return -1;
        }
        return n;
    }

    /**
     * Reads a single byte from the socket.
     */
    public int read() throws IOException {
        if (eof) {
            return -1;
        }
        int n = read(temp, 0, 1);
        if (n <= 0) {
            return -1;
        }
        // The mask yields 0..255, so a data byte of 0xFF comes back as 255, not as the -1 end
        // marker.
        return temp[0] & 0xff;
    }

    /**
     * Skips n bytes of input.
     * @param numbytes the number of bytes to skip
     * @return  the actual number of bytes skipped.
     * @exception IOException If an I/O error has occurred.
     */
    public long skip(long numbytes) throws IOException {
        if (numbytes <= 0) {
          return 0;
        }
        long n = numbytes;
        // The scratch buffer is capped at 1024 bytes. For example, skip(5000) reads four 1024-byte
        // chunks and then 904 bytes.
        int buflen = (int) Math.min(1024, n);
        byte data[] = new byte[buflen];
        while (n > 0) {
            int r = read(data, 0, (int) Math.min(buflen, n));
            // Stops at end of stream, so the result can be smaller than numbytes.
            if (r < 0) {
                break;
            }
            n -= r;
        }
        return numbytes - n;
    }

    /**
     * Returns the number of bytes available on this stream.
     * <p>
     * This method is subject to the same warnings as
     * {@link InputStream#available()} InputStream.available}.
     * @return the number of bytes available on this stream
     * @exception IOException if an I/O error occurs.
     */
    public int available() throws IOException {
        return ((SecureSocketImpl)impl).available();
    }

    /**
     * Closes the stream.
     */
    public void close() throws IOException {
        ((SecureSocketImpl)impl).close();
    }
}
