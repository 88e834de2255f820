package com.novell.nds.dirxml.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Copies everything written to it to two streams: an original print stream (such as the
 * console) and a second output stream (such as a trace file).
 */
public class SplitterOutputStream extends OutputStream
{
    private PrintStream original;
    private OutputStream copy;

    public SplitterOutputStream(PrintStream original, OutputStream copy)
    {
        this.original = original;
        this.copy = copy;
    }

    public void write(int b) throws IOException
    {
        original.write(b);
        copy.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        original.write(b, off, len);
        copy.write(b, off, len);
    }

    public void flush() throws IOException
    {
        original.flush();
        copy.flush();
    }

    /**
     * Closes the second stream; the original stream stays open.
     */
    public void close() throws IOException
    {
        original.flush();
        copy.close();
    }
}
