/*
 * Prefixes each line with the local time, to the millisecond, at which its first byte was written.
 * The array write sends every byte through write(int), so atLineStart is the only state and the
 * stamping happens in one place.
 */
package com.novell.nds.dirxml.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes each line to the underlying stream with the time it was begun in front of it.
 */
public class TimestampedOutputStream extends FilterOutputStream
{
    /**
     * One SimpleDateFormat is shared, and the synchronized write methods guard it.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS] ");
    private boolean atLineStart = true;

    public TimestampedOutputStream(OutputStream out)
    {
        super(out);
    }

    public synchronized void write(int b) throws IOException
    {
        if (atLineStart)
        {
            // The stamp is encoded with the platform default charset.
            out.write(format.format(new Date()).getBytes());
            atLineStart = false;
        }
        out.write(b);
        if (b == '\n')
        {
            atLineStart = true;
        }
    }

    public synchronized void write(byte[] b, int off, int len) throws IOException
    {
        for (int i = 0; i < len; i++)
        {
            write(b[off + i]);
        }
    }
}
