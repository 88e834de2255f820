package com.novell.nds.events;

/**
 * This errrors identifies the Event data is malformed.
 */
public class InvalidDataFormat extends EventException {

    public InvalidDataFormat(String s) {
        // Both constructors use the same code, -731, so the error can be told apart by code
        // whichever constructor built it.
        super(-731, s);
    }

    public InvalidDataFormat(Throwable t) {
        // The cause's toString() becomes the message. A null t throws NullPointerException here.
        super(-731, t.toString());
        this.nestedException = t;
    }
}
