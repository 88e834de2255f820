package com.novell.nds.events;

import com.novell.nds.dhutil.DSErr;

/**
 * This errrors identifies the Event data is malformed.
 */
public class InvalidDataFormat extends EventException {

    public InvalidDataFormat(String s) {
        // Both constructors use the same code, -731, so the error can be told apart by code
        // whichever constructor built it.
        super(DSErr.ERR_VALUE_DATA, s);
    }

    public InvalidDataFormat(Throwable t) {
        // The cause's toString() becomes the message. A null t throws NullPointerException here.
        super(DSErr.ERR_VALUE_DATA, t.toString());
        this.nestedException = t;
    }
}
