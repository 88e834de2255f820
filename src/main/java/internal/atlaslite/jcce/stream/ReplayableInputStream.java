/*
 * Reads the whole source stream into a byte array when constructed, then serves every read from
 * that array through a position cursor. newInstance gives a new stream over the same array with
 * its cursor at zero, so the data can be replayed as often as needed, and reset rewinds this
 * stream's own cursor. getBytes hands out a copy of the data.
 */
package internal.atlaslite.jcce.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A replayable input stream. Buffers the data from the stream and provides a new instance of a new instance to the stream that can
 * be re-played from the start of the data stream.
 */
public class ReplayableInputStream extends InputStream {

    /**
     * Holds every byte read from the source; an instance and those made by newInstance share it by
     * reference.
     */
    private byte[]  m_arPayload;

    /**
     * Index of the next byte to return, from 0 up to the payload length.
     */
    private int     m_iBufferPos;

    public ReplayableInputStream(final InputStream sourceStream) throws IOException {

        // reads the whole source stream into memory
        ByteArrayOutputStream   out = new ByteArrayOutputStream();       
        final byte[] buf = new byte[1024];
        

        int     iRead;
        iRead = sourceStream.read(buf);

        // Stops only when the source returns -1, so a source that blocks keeps the constructor
        // blocked; the source is not closed here.
        while ( -1 != iRead ) {
            out.write(buf, 0, iRead); 
            iRead = sourceStream.read(buf);                               
         }
        m_arPayload = out.toByteArray();

        m_iBufferPos = 0;

    }

    private ReplayableInputStream(ReplayableInputStream aParent) {
        m_arPayload = aParent.m_arPayload;            
        m_iBufferPos = 0;
    }

    public ReplayableInputStream newInstance() {
        return new ReplayableInputStream(this);
    }
    
    public byte[] getBytes() {
    	// Returns a copy, so callers changing it leave the shared payload untouched.
    	byte[] ar = new byte[m_arPayload.length];
    	for (int i = 0; i < m_arPayload.length; i++) {
			ar[i] = m_arPayload[i];
			
		}
    	return ar;
    }
    
    @Override
    public int available() {
        return m_arPayload.length - m_iBufferPos;
    }


    @Override
    public boolean markSupported() {
        return false;
    }


    @Override
    public void reset() throws IOException {
        m_iBufferPos = 0;
    }


    @Override
    public int read() throws IOException {

        if ( m_arPayload.length > m_iBufferPos ) {
            // The mask maps a signed byte to 0-255, so byte 0xFF reads as 255 and not as -1, which
            // means end of stream.
            return m_arPayload[m_iBufferPos++] & 0xFF;
        }

        return -1;
    }

    @Override
    public int read(final byte[] b) {
        
        if ( null == b ) {
            throw new NullPointerException("Byte array reference cannot be null.");
        }
        if ( 0 == b.length ) {
            return 0;
        }
        if ( m_iBufferPos >= m_arPayload.length ) {
            return -1;
        }
        
        int iWrote  = 0;
        
        int iAvailable  = available();
        
        // Copies the smaller of what remains and b.length; with 10 bytes left and a 4-byte array
        // it returns 4 and advances the position by 4.
        int iToRead = (iAvailable <= b.length) ? iAvailable : b.length; 
        
        for ( int i = 0; i < iToRead; i++ ) {
            b[i] = m_arPayload[m_iBufferPos + i];
        }
        
        iWrote = iToRead;
        
        m_iBufferPos += iToRead;
            
        return iWrote;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {

        if ( off < 0 ) {
            throw new IndexOutOfBoundsException("The offset parameter cannot be negative.");
        }

        if ( len < 0 ) {
            throw new IndexOutOfBoundsException("The length parameter cannot be negative.");
        }

        // Reads up to len bytes into a scratch array, then copies them into b from off; len 0
        // returns 0 even at end of stream.
        byte[] b2 = new byte[len];

        int iRead = read(b2);

        if ( -1 == iRead ) {
            return -1;
        }

        int iWrote = 0;

        if ( len > b.length - off ) {
            throw new IndexOutOfBoundsException("The requested length " + len + " if starting at offset " + off 
                    + " would overrun the end of the provided buffer of length " + b.length);
        }

        while (iWrote < iRead) {

            b[off + iWrote] = b2[iWrote];
            iWrote++;
        }

        return iWrote;
    }

    @Override
    public long skip(final long n) throws IOException {

        if ( n > 0 ) {

            int iAvailable = available();

            // Skipping to or past the end puts the position at the end and reports only the bytes
            // left, e.g. 5 left and skip(8) returns 5.
            if ( iAvailable <= n ) {
                //spec says can't work past end of stream
                m_iBufferPos = m_arPayload.length;
                return iAvailable;
            }

            m_iBufferPos += n;

            return n;

        }

        return 0;
    }


    @Override
    public void close() throws IOException {
        // Replaces only this instance's array, so its later reads return -1 while instances from
        // newInstance keep the data.
        m_arPayload     = new byte[0];
        m_iBufferPos    = 0;
    }


}
