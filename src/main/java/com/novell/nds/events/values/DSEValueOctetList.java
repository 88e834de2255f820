/*
 * Decodes a list of byte strings: a count, then each string as a length followed by its bytes,
 * padded to a 32-bit boundary. equals matches on any shared string, while compareTo orders by list
 * size and then string by string.
 */
package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;
import java.util.Arrays;

public class DSEValueOctetList extends DSEValue {
    DSEValueOctetList(DSEEventInputStream in) throws InvalidDataFormat {
        super(13);
        try {
            int n = in.readLoHiInt();
            // A count above the remaining bytes is rejected before the array is allocated, since
            // the stream cannot hold that many strings.
            if (n < 0 || n > in.available()) {
                throw new IOException("Invalid octet list count " + n);
            }
            strings = new byte[n][];
            for (int i = 0 ; i < n ; i++) {
                int l = in.readLoHiInt();
                if (l < 0 || l > in.available()) {
                    throw new IOException("Invalid octet string length " + l);
                }
                strings[i] = new byte[l];
                in.read(strings[i]);
                // Skips padding so the next length starts on a 32-bit boundary.
                in.align32();
            }
        } catch (IOException ex) {
            throw new InvalidDataFormat(ex);
        }
    }

    public byte[][] getStrings() { return strings; }

    public String toString() {
        StringBuffer s = new StringBuffer(256);
        for (int i = 0 ; i < getStrings().length ; i++) {
            s.append('\n');
            s.append(i);
            s.append('\t');
            s.append(DSEValue.getDisplayString(getStrings()[i]));
        }
        return s.toString();
    }

    public boolean equals(DSEValue other) {
        if (super.equals(other)) {
            byte[][] thatstrings = ((DSEValueOctetList) other).getStrings();
            // Returns true as soon as any string in this list equals any string in the other; a
            // list with no strings matches nothing.
            for (int i=0; i<getStrings().length; i++) {
                for (int j=0; j<thatstrings.length; j++) {
                    if (Arrays.equals(getStrings()[i], thatstrings[j])) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public int compareTo(Object o) {
        int c = super.compareTo(o);
        if (c == 0) {
            byte[][] thatstrings = ((DSEValueOctetList) o).getStrings();
            // The list with more strings sorts later; for example 2 strings against 3 gives -1
            // before any bytes are compared.
            c = this.getStrings().length-thatstrings.length;
            int i=0;
            while ((c==0) && (i<getStrings().length)) {
                c = DSEValue.compareBytes(getStrings()[i],thatstrings[i]);
                i++;
            }
        }
        return c;
    }

    byte[][] strings;
};
