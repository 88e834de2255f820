package com.novell.nds.dirxml.engine.cache;

import java.io.IOException;

/**
 * Subclass of {@link IOException} that indicates corruption in the cache.
 */
public class CorruptCacheException
    extends IOException
{
    /**
     * Construct an instance.
     */
    public CorruptCacheException(
        String msg)
    {
        // The message is passed through unchanged as the IOException detail.
        super(msg);
    }
}
