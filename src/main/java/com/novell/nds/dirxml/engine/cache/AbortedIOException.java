package com.novell.nds.dirxml.engine.cache;

import java.io.IOException;

/**
 * Subclass of <code>IOException</code> that indicates that the I/O was
 * aborted due to a request from the caller.
 */
public class AbortedIOException
    extends IOException
{
    /**
     * Constructor.
     */
    AbortedIOException(
        String reasonForWait)
    {
        // The reason becomes the exception's detail message.
        super(reasonForWait);
    }
}
