package com.novell.nds.dirxml.engine.gcv;

/**
 * Thrown when the text given for a Global Config Value cannot be parsed as a value of its type.
 * The message arguments are the value's name and, where known, the index of the first bad
 * character.
 */
public class GCValueParseException extends GCVException
{
    public GCValueParseException(int code)
    {
        super(code);
    }

    public GCValueParseException(int code, int index)
    {
        super(code, new Object[] { "", Integer.toString(index) });
    }

    public GCValueParseException(int code, GCValue value)
    {
        super(code, value);
    }

    public GCValueParseException(int code, int index, GCValue value)
    {
        super(code, new Object[] { value.getName(), Integer.toString(index) });
    }
}
