package com.novell.nds.dirxml.engine.gcv;

/**
 * Thrown when a Global Config Value is given an illegal argument, such as a bad name, type or
 * display name.
 */
public class GCVArgumentException extends GCVException
{
    public GCVArgumentException(int code)
    {
        super(code);
    }

    public GCVArgumentException(int code, GCValue value)
    {
        super(code, value);
    }
}
