package com.novell.nds.dirxml.engine;

import java.io.IOException;

/**
 *  Exception indicating that a stream attribute is empty.
 *
 */
class EmptyStreamAttributeException extends IOException
{
    /**
     * As an IOException, it can pass through code that declares only IOException.
     */
    EmptyStreamAttributeException()
    {
    }

    EmptyStreamAttributeException(String s)
    {
        super(s);
    }
}
