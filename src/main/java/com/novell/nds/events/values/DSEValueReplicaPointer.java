/*
 * Decodes a replica pointer value: server ID, a type word, replica number and replica root ID,
 * then a count of referrals, each a type and a length-prefixed byte block aligned to 32 bits.
 * Referral objects are built by the outer constructor and printed by its toString. Equality and
 * ordering use only the server ID, so pointers that differ in other fields still compare as equal.
 */
package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

public class DSEValueReplicaPointer extends DSEValue {
    DSEValueReplicaPointer(DSEEventInputStream in) throws InvalidDataFormat {
        super(16);
        try {
            this.serverID = in.readID();
            this.type = in.readInt();
            this.number = in.readInt();
            this.replicaRootID = in.readID();
            // The referral count and each referral's fields are read with readLoHiInt, unlike the
            // header fields above.
            int n = in.readLoHiInt();
            // Rejects a count that exceeds the remaining bytes before allocating the referral
            // array.
            if (n < 0 || n > in.available()) {
                throw new IOException("Invalid referral count " + n);
            }
            this.referrals = new Referral[n];
            for (int i = 0 ; i < n ; i++) {
                // Each referral starts on a 32-bit boundary, so padding left after the previous
                // referral's data is skipped first.
                in.align32();
                referrals[i] = new Referral(in);
            }
        } catch (IOException ex) {
            throw new InvalidDataFormat(ex);
        }
    }

    public long getServerID() { return serverID; }
    public int getType() { return type; }
    public int getNumber() { return number; }
    public long getReplicaRootID() { return replicaRootID; }
    public Referral[] getReferrals() { return referrals; }

    public String toString() {
        StringBuffer s = new StringBuffer(256);
        s.append("server ID:\t");
        s.append(getServerID());
        s.append("\ttype:\t");
        // low 16 bits hold the replica type, high 16 bits the state
        int type = getType() & 0xffff;
        // For example, a type word of 0x00010002 prints READONLY (2) with state NEW_REPLICA (1);
        // an index past the end of a name table prints only the number.
        int state = (getType() >> 16) & 0xffff;
        if (type >= 0 && type < TYPE_STRINGS.length) {
            s.append(TYPE_STRINGS[type]);
            s.append(" (");
            s.append(type);
            s.append(')');
        } else {
            s.append(type);
        }
        s.append("\tstate:\t");
        if (state >= 0 && state < STATE_STRINGS.length) {
            s.append(STATE_STRINGS[state]);
            s.append(" (");
            s.append(state);
            s.append(')');
        } else {
            s.append(state);
        }
        s.append("\tnumber:\t");
        s.append(getNumber());
        s.append("\treplica root ID:\t");
        s.append(getReplicaRootID());
        s.append("\treferrals");
        // Each referral goes on its own tab-indented line.
        for (int i = 0 ; i < referrals.length ; i++) {
            s.append("\n\t");
            s.append(referrals[i].toString());
        }
        return s.toString();
    }


    /**
     * Returns true if this value equals another value without taking
     * the syntax into account. Both values must be the same syntax.
     * @param other The other value to compare with.
     */
    public boolean equals(DSEValue other) {
        if (super.equals(other)) {
            return this.getServerID() ==
                ((DSEValueReplicaPointer)other).getServerID();
        } else {
            return false;
        }
    }

    public int compareTo(Object o) {
        long c = super.compareTo(o);
        if (c == 0) {
            long other = ((DSEValueReplicaPointer)o).getServerID();
            // The IDs are compared rather than subtracted, so two long IDs far apart cannot
            // overflow into the wrong sign; the result is -1, 0 or 1 before the narrowing cast.
            c = this.getServerID() < other ? -1 : (this.getServerID() > other ? 1 : 0);
        }
        return (int)c;
    }

    /**
     * One referral address: a network address type, named with the same table as
     * DSEValueNetAddress, and its raw bytes.
     */
    public static class Referral {
        Referral(DSEEventInputStream in) throws IOException {
            this.type = in.readLoHiInt();
            int length = in.readLoHiInt();
            // A length past the remaining bytes is rejected, so the data array is never larger
            // than what the stream still holds.
            if (length < 0 || length > in.available()) {
                throw new IOException("Invalid referral length " + length);
            }
            this.data = new byte[length];
            in.read(this.data);
        }

        public int getType() { return type; }
        public byte[] getData() { return data; }

        public String toString() {
            StringBuffer s = new StringBuffer(128);
            s.append("type:\t");
            if (getType() >= 0 && getType() < DSEValueNetAddress.NT_STRINGS.length) {
                s.append(DSEValueNetAddress.NT_STRINGS[type]);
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

        public boolean equals(Referral other) {
            // Referrals are equal when their types match and compareBytes finds no difference in
            // the data.
            return this.getType() == other.getType() &&
                DSEValue.compareBytes(this.getData(), other.getData()) == 0;
        }

        public int compareTo(Referral other) {
            // Orders by type first, then by the data bytes.
            int c = this.getType() - other.getType();
            if (c == 0) {
                c = DSEValue.compareBytes(this.getData(), other.getData());
            }
            return c;
        }

        private int type;
        private byte[] data;
    };

    private long serverID;
    private int type;
    private int number;
    private long replicaRootID;
    private Referral[] referrals;

    /**
     * Names indexed by the low 16 bits of the type word.
     */
    private static final String[] TYPE_STRINGS = {
        "MASTER", "SECONDARY", "READONLY",
        "SUBREF", "SPARSE_WRITE", "SPARSE_READ"
    };
    /**
     * Names indexed by the high 16 bits of the type word.
     */
    private static final String[] STATE_STRINGS = {
        "ON", "NEW_REPLICA", "DYING_REPLICA", "LOCKED",
        "CRT_0", "CRT_1", "TRANSITION_ON", "DEAD_REPLICA",
        "BEGIN_ADD", "MASTER_START", "MASTER_DONE", "FEDERATED",
        "SS_0", "SS_1", "JS_0", "JS_1", "JS_2", "MS_0", "MS_1",
    };
};
