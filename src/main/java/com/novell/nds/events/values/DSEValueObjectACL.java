package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

/**
 * An access entry made of entry ID, attribute ID and privileges, read in that order. The
 * privileges print in hex.
 */
public class DSEValueObjectACL extends DSEValue {
    DSEValueObjectACL(DSEEventInputStream in) throws InvalidDataFormat {
        super(17);
        try {
            this.entryID = in.readID();
            this.attrID = in.readID();
            this.privileges = in.readInt();
        } catch (IOException ex) {
            throw new InvalidDataFormat(ex);
        }
    }

    public long getEntryID() { return entryID; }
    public long getAttrID() { return attrID; }
    public int getPrivileges() { return privileges; }

    public String toString() {
        StringBuffer s = new StringBuffer(128);
        s.append("entry ID:\t");
        s.append(getEntryID());
        s.append("\tattr ID:\t");
        s.append(getAttrID());
        s.append("\tprivileges:\t0x");
        s.append(Integer.toHexString(getPrivileges()));
        return s.toString();
    }

    /**
     * Returns true if this value equals another value without taking
     * the syntax into account. Both values must be the same syntax.
     * @param other The other value to compare with.
     */
    public boolean equals(DSEValue other) {
        if (super.equals(other)) {
            // Equal only when all three fields match.
            return getEntryID() == ((DSEValueObjectACL)other).getEntryID() &&
                getAttrID() == ((DSEValueObjectACL)other).getAttrID() &&
                getPrivileges() == ((DSEValueObjectACL)other).getPrivileges();
        } else {
            return false;
        }
    }

    public int compareTo(Object o) {
        // Ordered by entry ID, then attribute ID, then privileges. The difference is kept as a
        // long and reduced to its sign on return.
        long c = super.compareTo(o);
        if (c == 0) {
            c = this.getEntryID() - ((DSEValueObjectACL)o).getEntryID();
        }
        if (c == 0) {
            c = this.getAttrID() - ((DSEValueObjectACL)o).getAttrID();
        }
        if (c == 0) {
            c = (long)this.getPrivileges() - ((DSEValueObjectACL)o).getPrivileges();
        }
        return c < 0 ? -1 : (c > 0 ? 1 : 0);
    }

    private long entryID;
    private long attrID;
    private int privileges;
};
