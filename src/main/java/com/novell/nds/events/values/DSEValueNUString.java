package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

/**
 * The DSEValueNUString class represents the <B>SYN_NU_STRING</B> syntax value.
 */
public class DSEValueNUString extends DSEValueCEString {
    /**
     * Constructs a string from an input stream.
     *
     * @param in The input stream.
     * @exception InvalidDataFormat The value does not represent a string.
     */
    DSEValueNUString(DSEEventInputStream in) throws InvalidDataFormat {
        // Decoded as a DSEValueCEString. Only the syntax code, 5, differs.
        super(5, in);
    }
};
