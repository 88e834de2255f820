package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

/**
 * DSEValue info. This includes the DSEValue object as well as meta
 * information about the value and who caused the change.
 */
public class DSEValueInfo {
    /**
     * Constructs a value from a byte array.
     *
     * @param bytes The byte array containing the event value.
     * @param classID The event class ID.
     * @param nativeFormat Whether the bytes are in native byte format.
     * @exception InvalidDataFormat The bytes does not represent a value.
     */
    public DSEValueInfo(byte[] bytes, long classID, boolean nativeFormat)
        throws InvalidDataFormat
    {
        // Uses the whole array. A null array throws NullPointerException from bytes.length before
        // any parsing starts.
        this(bytes, 0, bytes.length, classID, nativeFormat);
    }

    /**
     * Constructs a value from a byte array.
     *
     * @param bytes The byte array containing the event value.
     * @param offset The start offset in <i>bytes</i> of the value.
     * @param length The number of bytes that represent the value.
     * @param classID The event class ID.
     * @param nativeFormat Whether the bytes are in native byte format.
     * @exception InvalidDataFormat The bytes does not represent a value.
     */
    public DSEValueInfo(byte[] bytes, int offset, int length, long classID,
                        boolean nativeFormat)
        throws InvalidDataFormat
    {
        // The header fields are read in their fixed wire order. Reordering or dropping any read
        // shifts every later field. Any IOException from the stream surfaces as InvalidDataFormat.
        try {
            DSEEventInputStream in =
                new DSEEventInputStream(bytes, offset, length, nativeFormat);
            this.perpetratorID = in.readInt();
            this.verb = in.readInt();
            this.entryID = in.readID();
            this.attrID = in.readID();
            this.syntax = in.readInt();
            this.classID = in.readID();
            this.timeStamp = new DSEValueTimeStamp(in);
            // Every syntax reads valueLength, but only the fax number, octet string and unknown
            // decoders are given it. The others take their size from the stream or read a fixed
            // amount.
            int valueLength = in.readInt();
            // The syntax code picks the DSEValue subclass that decodes the rest of the stream,
            // starting right after valueLength.
            switch (syntax) {
            case 23:
                this.value = new DSEValueBackLink(in);
                break;

            case 7:
                this.value = new DSEValueBoolean(in);
                break;

            case 2:
                this.value = new DSEValueCEString(in);
                break;

            case 6:
                this.value = new DSEValueCIList(in);
                break;

            case 3:
                this.value = new DSEValueCIString(in);
                break;

            case 20:
                this.value = new DSEValueClassName(in);
                break;

            case 22:
                this.value = new DSEValueCounter(in);
                break;

            case 1:
                this.value = new DSEValueDistName(in);
                break;

            case 14:
                this.value = new DSEValueEmailAddress(in);
                break;

            case 11:
                // The fax number is sized by valueLength rather than by a length of its own.
                this.value = new DSEValueFaxNumber(in, valueLength);
                break;

            case 26:
                this.value = new DSEValueHold(in);
                break;

            case 8:
                this.value = new DSEValueInteger(in);
                break;

            case 27:
                this.value = new DSEValueInterval(in);
                break;

            case 12:
                this.value = new DSEValueNetAddress(in);
                break;


            case 5:
                this.value = new DSEValueNUString(in);
                break;

            case 17:
                this.value = new DSEValueObjectACL(in);
                break;

            case 13:
                this.value = new DSEValueOctetList(in);
                break;

            case 9:
                this.value = new DSEValueOctetString(in, valueLength);
                break;

            case 15:
                this.value = new DSEValuePath(in);
                break;

            case 18:
                this.value = new DSEValuePOAddress(in);
                break;

            case 4:
                this.value = new DSEValuePRString(in);
                break;

            case 16:
                this.value = new DSEValueReplicaPointer(in);
                break;

            case 21:
                this.value = new DSEValueStream(in);
                break;

            case 10:
                this.value = new DSEValueTelNumber(in);
                break;

            case 24:
                this.value = new DSEValueTime(in);
                break;

            case 19:
                this.value = new DSEValueTimeStamp(in);
                break;

            case 25:
                this.value = new DSEValueTypedName(in);
                break;

            // Codes 0 and 28 are both kept as raw bytes of valueLength, through DSEValueUnknown.
            case 0:
                this.value = new DSEValueUnknown(in, valueLength);
                break;

            case 28:
                this.value = new DSEValueUnknown(in, valueLength);
                break;

            // Any code outside 0 to 28 rejects the whole value. No partial object is returned.
            default:
                throw new InvalidDataFormat("Invalid syntax value "+syntax);
            }

        } catch (IOException ex) {
            throw new InvalidDataFormat(ex);
        }
    }

    /**
     * Returns the perpetrator ID.
     *
     * @return The perpetrator ID.
     */
    public int getPerpetratorID() { return perpetratorID; }

    /**
     * Returns the type of action.
     *
     * @return The type of action.
     */
    public int getVerb() { return verb; }

    /**
     * Returns the entry ID.
     *
     * @return The entry ID.
     */
    public long getEntryID() { return entryID; }

    /**
     * Returns the attribute ID.
     *
     * @return The attribute ID.
     */
    public long getAttrID() { return attrID; }

    /**
     * Returns the value's syntax.
     *
     * @return The value's syntax.
     */
    public int getSyntax() { return syntax; }

    /**
     * Returns the entry's class ID.
     *
     * @return The entry's class ID.
     */
    public long getClassID() { return classID; }

    /**
     * Returns the value's time stamp.
     *
     * @return The value's time stamp.
     */
    public DSEValueTimeStamp getTimeStamp() { return timeStamp; }

    /**
     * Returns the event's value.
     *
     * @return The event's value.
     */
    public DSEValue getValue() { return value; }

    /**
     * These fields are set only by the constructor and have no setters.
     */
    private int perpetratorID;
    private int verb;
    private long entryID;
    private long attrID;
    private int syntax;
    private long classID;
    private DSEValueTimeStamp timeStamp;
    private DSEValue value;
}
