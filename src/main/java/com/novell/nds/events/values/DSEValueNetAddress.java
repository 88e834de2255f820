package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;
import java.util.Arrays;

/**
 * The DSEValueNetAddress class represents the <B>SYN_NET_ADDRESS</B>
 * syntax value.
 */
public class DSEValueNetAddress extends DSEValue {
    /**
     * Constructs a net address from an input stream.
     *
     * @param in The input stream.
     * @exception InvalidDataFormat The value does not represent a net
     * address.
     */
    DSEValueNetAddress(DSEEventInputStream in) throws InvalidDataFormat {
        super(12);
        try {
            this.type = in.readInt();
            int length = in.readInt();
            // The length is checked against the bytes left before allocating. A negative or
            // oversized length fails as InvalidDataFormat, with no array created.
            if (length < 0 || length > in.available()) {
                throw new IOException("Invalid net address length " + length);
            }
            this.data = new byte[length];
            in.read(this.data);
        } catch (IOException ex) {
            throw new InvalidDataFormat(ex);
        }
    }

    /**
     * Returns the type of network address.
     *
     * @return The type of network address.  One of <B>NT_*</B>.
     */
    public int getType() { return type; }

    /**
     * Returns the network address.
     *
     * @return The network address.
     */
    public byte[] getData() { return data; }

    public String toString() {
        StringBuffer s = new StringBuffer(128);
        s.append("type:\t");
        // Type codes 0 to 13 index NT_STRINGS, and any other code prints as the bare number.
        // DSEValueReplicaPointer.Referral uses the same table, so reordering it changes both
        // outputs.
        if (getType() >= 0 && getType() < NT_STRINGS.length) {
            s.append(NT_STRINGS[type]);
            s.append(" (");
            s.append(getType());
            s.append(')');
        } else {
            s.append(getType());
        }
        s.append("\tdata:\t");
        s.append(DSEValue.getDisplayString(getData()));
        return s.toString();
    }


    /**
     * Returns true if this value equals another value without taking
     * the syntax into account. Both values must be the same syntax.
     * @param other The other value to compare with.
     */
    public boolean equals(DSEValue other) {
        if (super.equals(other)) {
            // Equal only when the type matches and the data arrays hold the same bytes in the same
            // order.
            return this.getType() == ((DSEValueNetAddress)other).getType() &&
                Arrays.equals(this.getData(),
                              ((DSEValueNetAddress)other).getData());
        } else {
            return false;
        }
    }

    public int compareTo(Object o) {
        int c = super.compareTo(o);
        if (c == 0) {
            // The type orders first, and the data bytes break ties.
            c = this.getType() - ((DSEValueNetAddress)o).getType();
            if (c == 0) {
                c = compareBytes(this.getData(),
                                 ((DSEValueNetAddress)o).getData());
            }
        }
        return c;
    }

    private int type;
    private byte[] data;

    /**
     * The list of network address type strings.
     */
    static final String[] NT_STRINGS = {
        "IPX", "IP", "SDLC", "TOKENRING_ETHERNET", "OSI", "APPLETALK",
        "NETBEUI", "SOCKADDR", "UDP", "TCP", "UDP6", "TCP6", "INTERNAL", "URL"
    };
};
