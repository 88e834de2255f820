/*
 * Turns the checked IOException of the superclass's read, skip, available and reset into
 * UncheckedIOException, keeping the original as the cause. Callers reading from memory then need
 * no try/catch. Each override calls super and changes nothing else.
 */
package com.novell.nds.dirxml.io;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * com.novell.nds.io.EndianInputStream over a byte array, whose plain stream methods
 * (like those of ByteArrayInputStream) cannot fail and so declare no IOException.
 */
public class EndianInputStream extends com.novell.nds.io.EndianInputStream
{
    public EndianInputStream(byte[] buf)
    {
        super(buf);
    }

    public EndianInputStream(byte[] buf, int offset, int len)
    {
        super(buf, offset, len);
    }

    public int read()
    {
        try
        {
            return super.read();
        }
        catch (IOException e)
        {
            // Any IOException that still arises is raised as an unchecked error wrapping the
            // original; it is not swallowed or turned into -1.
            throw new UncheckedIOException(e);
        }
    }

    public int read(byte[] b, int off, int len)
    {
        try
        {
            return super.read(b, off, len);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public long skip(long n)
    {
        try
        {
            return super.skip(n);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public int available()
    {
        try
        {
            return super.available();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Declared synchronized here, so reset locks on this stream while the other overrides do not.
     */
    public synchronized void reset()
    {
        try
        {
            super.reset();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
