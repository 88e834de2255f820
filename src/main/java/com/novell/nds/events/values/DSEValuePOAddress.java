/*
 * Postal address value with syntax 18, decoded and compared as the inherited DSEValueCIList.
 */
package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

public class DSEValuePOAddress extends DSEValueCIList {
    DSEValuePOAddress(DSEEventInputStream in) throws InvalidDataFormat {
        super(18, in);
    }
};
