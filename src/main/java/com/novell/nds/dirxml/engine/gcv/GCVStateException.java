package com.novell.nds.dirxml.engine.gcv;

/**
 * Thrown when a Global Config Value or definition set is not in a state that allows the
 * requested operation, for example when it is written out incomplete.
 */
public class GCVStateException extends GCVException
{
    public GCVStateException(int code)
    {
        super(code);
    }
}
