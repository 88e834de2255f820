/*
 * Interval value with syntax 27, stored, compared and printed as the integer it extends.
 */
package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

public class DSEValueInterval extends DSEValueInteger {
    DSEValueInterval(DSEEventInputStream in) throws InvalidDataFormat {
        super(27, in);
    }
};
