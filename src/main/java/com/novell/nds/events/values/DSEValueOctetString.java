/*
 * Octet string value of syntax 9, read by DSEValueUnknown using the length from the value header.
 */
package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

public class DSEValueOctetString extends DSEValueUnknown {
    DSEValueOctetString(DSEEventInputStream in, int length)
        throws InvalidDataFormat
    {
        super(9, in, length);
    }
};
