/*
 * Serves URLs whose file part names a local file, returning its bytes through a rolling XOR
 * decoder. connect opens the file once and wraps it in HahaInputStream, and getInputStream returns
 * that same stream on every call, so all callers share one read position. Each byte's mask comes
 * from the previous decoded byte and its position, so reads, skips and mark/reset all keep mask
 * and pos in step.
 */
package com.novell.nds.dirxml.engine.url.vnd.nds.haha;

import com.novell.nds.dirxml.engine.url.NDSURLConnection;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HahaURLConnection
    extends NDSURLConnection
{
    private InputStream inputStream = null;

    public HahaURLConnection(URL u)
    {
        super(u);
    }

    public InputStream getInputStream()
        throws IOException
    {
        connect();
        return inputStream;
    }

    public String getContentType()
    {
        return "application/octet-stream";
    }

    public int getContentLength()
    {
        return -1;
    }

    public void connect()
        throws IOException
    {
        if (!connected)
        {
            // The URL's file part is opened directly as a local path; a missing file surfaces as
            // the FileNotFoundException from FileInputStream.
            String fileName = url.getFile();
            inputStream = new HahaInputStream(new FileInputStream(fileName));
            connected = true;
        }
    }

    private static class HahaInputStream
        extends InputStream
    {
        private InputStream is;
        private int pos = 0;
        private int mask = 222;
        private int saveMask;
        private int savePos;

        HahaInputStream(InputStream is)
        {
            this.is = is;
        }

        public int read()
            throws IOException
        {
            int b = is.read();
            if (b != -1)
            {
                // The next mask is the decoded byte XOR the low byte of pos when its high bit is
                // set, otherwise XOR 255 minus that low byte; for example decoded 0x90 at pos 2
                // gives 0x92, and decoded 0x41 at pos 0 gives 0xBE.
                b ^= mask;
                // Next mask derives from the decoded byte and the position
                mask = b ^
                    ((b & 0x80) != 0
                     ? pos & 0xff
                     : -(pos & 0xff) + 255);
                pos++;
            }
            return b;
        }

        public int read(byte b[], int off, int len)
            throws IOException
        {
            len = is.read(b, off, len);
            if (len > 0)
            {
                for (int i = 0, ofs = off; i < len; i++)
                {
                    b[ofs] ^= mask;
                    // c is sign-extended from the byte, but the 0x80 test and the low 8 bits of
                    // the mask come out the same as in read().
                    int c = b[ofs];
                    // Next mask derives from the decoded byte and the position
                    mask = c ^
                        ((c & 0x80) != 0
                         ? pos & 0xff
                         : -(pos & 0xff) + 255);
                    pos++;
                    ofs++;
                }
            }
            return len;
        }

        public int read(byte b[])
            throws IOException
        {
            return read(b, 0, b.length);
        }

        public int available()
            throws IOException
        {
            return is.available();
        }

        public boolean markSupported()
        {
            return is.markSupported();
        }

        public synchronized void mark(int readlimit)
        {
            // Saving mask and pos lets reset resume decoding exactly where the mark was taken.
            saveMask = mask;
            savePos = pos;
            is.mark(readlimit);
        }

        public synchronized void reset()
            throws IOException
        {
            is.reset();
            mask = saveMask;
            pos = savePos;
        }

        public long skip(long n)
            throws IOException
        {
            // Skipped bytes are still read and decoded so the mask chain stays in step; reads go
            // in chunks of at most 2048 bytes and stop early only at end of stream.
            long bytesRemaining = n;
            byte b[] = new byte[(int) (n < 2048 ? n : 2048)];
            int bytesRead;

            while (bytesRemaining > 0 && (bytesRead = read(b, 0, (int) (bytesRemaining < b.length ? bytesRemaining : b.length))) != -1)
            {
                bytesRemaining -= bytesRead;
            }
            return n - bytesRemaining;
        }

        public void close()
            throws IOException
        {
            is.close();
        }
    }
}
