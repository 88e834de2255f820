package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import novell.jclient.JCContext;
import novell.jclient.JCException;

/**
 * The DSEValueStream class represents the <B>SYN_STREAM</B> syntax value.
 */
public class DSEValueStream extends DSEValue {
    /**
     * Constructs a stream from an input stream.
     *
     * @param in The input stream.
     * @exception InvalidDataFormat The value does not represent a stream.
     */
    DSEValueStream(DSEEventInputStream in) throws InvalidDataFormat {
        // No bytes are consumed from the stream for this syntax. The value carries nothing but its
        // syntax code.
        super(21);
    }

    /**
     * Stream data is not read from the directory.
     *
     * @param context The JCContext to access the
     *                Directory.
     * @return Always null.
     * @exception JCException The data cannot be read.
     */
    public byte[] readData(JCContext context) throws JCException {
        return null;
    }

    /**
     * Always the fixed "[stream]" marker, since no stream data is held.
     */
    public String toString() { return STREAM_STRING; }

    private static final String STREAM_STRING = "[stream]";
};
