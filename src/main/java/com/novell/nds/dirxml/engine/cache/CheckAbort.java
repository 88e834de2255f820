package com.novell.nds.dirxml.engine.cache;

/**
 * Asked while the cache is read whether the reader should give up (the driver or the request is stopping).
 */
public interface CheckAbort
{
    public boolean abort();
}
