package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

/**
 * A single 32-bit integer value. Subclasses reuse this decoding under their own syntax code.
 */
public class DSEValueInteger extends DSEValue {
    DSEValueInteger(DSEEventInputStream in) throws InvalidDataFormat {
        this(8, in);
    }

    /**
     * Lets subclasses such as DSEValueInterval share the integer read while reporting a different
     * syntax.
     */
    protected DSEValueInteger(int syn, DSEEventInputStream in)
        throws InvalidDataFormat
    {
        super(syn);
        try {
            this.value = in.readInt();
        } catch (IOException ex) {
            throw new InvalidDataFormat(ex);
        }
    }

    public int getValue() { return value; }

    public String toString() { return Integer.toString(getValue()); }

    /**
     * Returns true if this value equals another value without taking
     * the syntax into account. Both values must be the same syntax.
     * @param other The other value to compare with.
     */
    public boolean equals(DSEValue other) {
        // The cast assumes other is a DSEValueInteger once super.equals has matched.
        if (super.equals(other)) {
            return this.getValue() == ((DSEValueInteger)other).getValue();
        } else {
            return false;
        }
    }

    public int compareTo(Object o) {
        int c = super.compareTo(o);
        if (c == 0) {
            int other = ((DSEValueInteger)o).getValue();
            c = (this.getValue() < other) ? -1 : ((this.getValue() == other) ? 0 : 1);
        }
        return c;
    }

    protected int value;
};
