package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

/**
 * The DSEValuePath class represents the <B>SYN_PATH</B> syntax value.
 */
public class DSEValuePath extends DSEValue {
    /**
     * Constructs a path from an input stream.
     *
     * @param in The input stream.
     * @exception InvalidDataFormat The value does not represent a path.
     */
    DSEValuePath(DSEEventInputStream in) throws InvalidDataFormat {
        // The read order is namespace type, then volume entry ID, then the path through
        // readWireString.
        super(15);
        try {
            this.nameSpaceType = in.readInt();
            this.volumeEntryID = in.readID();
            this.string = DSEValue.readWireString(in);
        } catch (IOException ex) {
            throw new InvalidDataFormat(ex);
        }
    }

    /**
     * Returns the path's namespace type.
     *
     * @return The path's namespace type.
     */
    public int getNameSpaceType() { return nameSpaceType; }

    /**
     * Returns the path's volume's entry ID.
     *
     * @return The path's volume's entry ID.
     */
    public long getVolumeEntryID() { return volumeEntryID; }

    /**
     * Returns the path.
     *
     * @return The path.
     */
    public String getString() { return string; }

    public String toString() {
        StringBuffer s = new StringBuffer(128);
        s.append("namespace type:\t");
        // Codes 0 to 4 print their NAMESPACE_STRINGS name with the number, and other codes print
        // only the number.
        if (getNameSpaceType() >= 0 &&
            getNameSpaceType() < NAMESPACE_STRINGS.length)
        {
            s.append(NAMESPACE_STRINGS[getNameSpaceType()]);
            s.append(" (");
            s.append(getNameSpaceType());
            s.append(')');
        } else {
            s.append(getNameSpaceType());
        }
        s.append("\tvolume entry ID:\t");
        s.append(getVolumeEntryID());
        s.append("\tpath:\t");
        s.append(getString());
        return s.toString();
    }



    /**
     * Returns true if this value equals another value without taking
     * the syntax into account. Both values must be the same syntax.
     * @param other The other value to compare with.
     */
    public boolean equals(DSEValue other) {
        if (super.equals(other)) {
            // Equality looks only at the path string, using the case-exact rule where whitespace
            // runs match regardless of length. Namespace type and volume entry ID are ignored.
            return DSEValueString.dsCompareCaseExact(this.getString(),
                               ((DSEValuePath)other).getString()) == 0;
        } else {
            return false;
        }
    }

    public int compareTo(Object o) {
        // Ordered by path string, then namespace type, then volume entry ID. Two paths that are
        // equal can therefore still compare nonzero.
        long c = super.compareTo(o);
        if (c == 0) {
            c = DSEValueString.dsCompareCaseExact(this.getString(),
                                   ((DSEValuePath)o).getString());
            if (c == 0) {
                c = getNameSpaceType() - ((DSEValuePath)o).getNameSpaceType();
            }
            if (c == 0) {
                long other = ((DSEValuePath)o).getVolumeEntryID();
                c = getVolumeEntryID() < other ? -1 : (getVolumeEntryID() > other ? 1 : 0);
            }
        }
        return (int)c;
    }


    private int nameSpaceType;
    private long volumeEntryID;
    private String string;

    /**
     * The list of namespace type strings.
     */
    public static final String[] NAMESPACE_STRINGS = {
        "DOS", "MACINTOSH", "UNIX", "FTAM", "OS2"
    };
};
