package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

/**
 * The DSEValuePRString class represents the <B>SYN_PR_STRING</B>
 * syntax value.
 */
public class DSEValuePRString extends DSEValueCEString {
    /**
     * Constructs a string from an input stream.
     *
     * @param in The input stream.
     * @exception InvalidDataFormat The value does not represent a string.
     */
    DSEValuePRString(DSEEventInputStream in) throws InvalidDataFormat {
        // Decoded as a DSEValueCEString. Only the syntax code, 4, differs.
        super(4, in);
    }
};
