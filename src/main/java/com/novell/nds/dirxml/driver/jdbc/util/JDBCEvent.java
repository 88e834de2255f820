package com.novell.nds.dirxml.driver.jdbc.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * One event built from consecutive log records. The records, key changes, perpetrators, ID range
 * and type are gathered here, and events are chained through next/previous.
 */
public class JDBCEvent {

    private static final int
        INITIAL_CAPACITY_PERPETRATORS = 10;

    private static final int
        INITIAL_CAPACITY_KEYS = 4;

    /**
     * StringTypes is indexed by these values, so the order here and the order of the string array
     * must stay in step.
     */
    public static final int
        TYPE_NOOP = 0,
        TYPE_ADD = 1,
        TYPE_MODIFY = 2,
        TYPE_DELETE = 3,
        TYPE_RENAME = 4,
        TYPE_ADD_QB = 5,
        TYPE_MOD_QB = 6;

    /**
     * The entry at index n names type n. A new type needs an entry at the matching position, or
     * TypeToCharacterString will print its number.
     */
    private static final String[] StringTypes = {
        "NOOP",
        "ADD",
        "MODIFY",
        "DELETE",
        "RENAME",
        "ADD (QUERY-BACK)",
        "MODIFY (QUERY-BACK)"
    };

    private static boolean IsQueryBack (int type) {

        return (type == TYPE_ADD_QB || type == TYPE_MOD_QB);
    }

    private static boolean IsAdd (int type) {

        return (type == TYPE_ADD || type == TYPE_ADD_QB);
    }

    private static boolean IsModify (int type) {

        return (type == TYPE_MODIFY || type == TYPE_MOD_QB);
    }

    // Two types are the same if they are equal, both adds or both modifies
    // (query-back or not).
    public static boolean AreSameTypes (int firstType,
                                 int secondType) {

        if (firstType == secondType) {
            return true;
        }

        if (IsAdd(firstType) && IsAdd(secondType)) {
            return true;
        }

        if (IsModify(firstType) && IsModify(secondType)) {
            return true;
        }

        return false;
    }

    // NOOP is not a valid event type.
    static boolean IsValidType (int type) {

        // The valid range is 1 to 6. Zero (NOOP), negative values and anything above TYPE_MOD_QB
        // are rejected.
        if (type < TYPE_ADD || type > TYPE_MOD_QB) {
            return false;
        }
        return true;
    }

    // Method does *not* check range of "type".
    static String TypeToCharacterString (int type) {

        try {
            // An out-of-range index returns the number as text, so 9 gives "9" and -1 gives "-1".
            return StringTypes [type];  // AIOOBE thrown if bad
        } catch (IndexOutOfBoundsException ignore) {
            return String.valueOf(type);
        }
    }

    // -------------------- Instance data --------------------

    private BigDecimal
        first = null,
        last = null;

    private LinkedList
        records = new LinkedList();

    private int
        type = 0;

    // Key changes of this event, by column name.  The last put wins.
    // Created only when a record changes a key.
    private HashMap
        keys;

    private JDBCEvent
        next = null,
        previous = null;

    // Perpetrators of the changes in this event, each mapped to itself.
    private HashMap
        perpetrators = null;

    // First record of this event that carries an association.
    private JDBCEventLogRecord
        identity = null;

    private JDBCTrace
        trace = null;

    private String
        id = null,      // The formatted single id or range of ids
        description;    // Optional additional description

    private int
        status;         // Status of parsing this event.

    // -------------------- Constructor --------------------------

    public JDBCEvent (JDBCTrace trace) {

        type = TYPE_NOOP;
        next = null;
        previous = null;
        perpetrators = null;
        identity = null;
        this.trace = trace;
        id = null;
        status = 4;
        // This starts empty and setDescription ignores null, so getDescription never returns null.
        description = "";
    }

    // -------------------- Public API --------------------------


    // Set the type of this event.
    public void setType (int type) {

        this.type = type;
    }

    // Retrieve the type of this event.
    public int getType () {

        return type;
    }

    // Guarenteed to not throw NPE.
    private void addPerpetrator (JDBCIdentifier perpetrator) {

        if (perpetrator != null) {
            if (perpetrators == null) {
                perpetrators = new HashMap(INITIAL_CAPACITY_PERPETRATORS);
            }
            // Each perpetrator is mapped to itself, so the map acts as a set and equal identifiers
            // collapse into one entry.
            perpetrators.put(perpetrator, perpetrator);
        }
    }

    // Retrieve the perpetrators of this event.  Each perpetrator is
    // mapped to itself.  Null if there are none.
    public HashMap getPerpetrators () {

        return perpetrators;
    }

    // Set the status of this event.
    public void setStatus (int status) {

        this.status = status;
    }

    // Retrieve the status of this event.  See setStatus().
    public int getStatus () {

        return status;
    }

    // Set the description/comment associated with this event's status.
    // Null is ignored.
    public void setDescription (String descr) {

        if (descr != null) {
            description = descr;
        }
    }

    // Retrieve the description/comment associated with this event,
    // if any.  Will not return null.
    public String getDescription () {

        return description;
    }

    // Retrieve the association of the identity record, or null if there
    // is none.
    public JDBCAssociation getAssociation () {

        return (identity == null ? null : identity.getAssociation());
    }

    // ID of the first record which is a part of this event.
    public BigDecimal getFirstID () {

        return first;
    }

    // ID of last record which is a part of this event.
    public BigDecimal getLastID () {

        return last;
    }

    // Tell the previous event (if any) from this one.
    public void setPreviousEvent (JDBCEvent previous) {

        this.previous = previous;
    }

    // Retrieve the event prior to this one.
    public JDBCEvent getPreviousEvent () {

        return previous;
    }

    // Tell the next event (if any) from this one.
    public void setNextEvent (JDBCEvent next) {

        this.next = next;
    }

    // Retrieve the event following this one.
    public JDBCEvent getNextEvent () {

        return next;
    }

    // -------------------- "Private friendly" functions --------------------

    // Set the identity record.  The identity record is the first record
    // added to this event that has an association.
    private void setIdentity (JDBCEventLogRecord identity) {

        // The record must not be null. Only the first record that carries an association is kept,
        // and later ones never replace it.
        if (this.identity == null && identity.getAssociation() != null) {
            this.identity = identity;
        }
    }

    // Adds a record to the records set.
    private void addRec (JDBCEventLogRecord rec) {

        // Only significant records reach this list. Key changes go to 'keys' instead, and
        // loopback, filtered and NOOP records are only traced.
        records.add(rec);
        addPerpetrator(rec.getPerpetrator());
    }

    // Mark this event as a NOOP.
    public void setNOOP() {

        type = JDBCEvent.TYPE_NOOP;
    }

    // Test (without mutation) if the event is a NOOP.
    // This method checks both that the type is set to NOOP as well as
    // (in the case of non-rename events) whether there is at
    // least one signficant record associated with the event.
    public boolean isNOOP () {

        if (type == JDBCEvent.TYPE_NOOP) {
            return true;
        }

        // With no significant records, a rename is still an event, an add is one only if an
        // identity record exists, and every other type counts as a NOOP.
        if (records.isEmpty()) {
            // If type not reset (logically), preserve it for renames

            if (type == JDBCEvent.TYPE_RENAME) {
                return false;
            } else if (type == JDBCEvent.TYPE_ADD) {
                // Not a NOOP if we have an identity record
                if (identity != null) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            // Records exist, so this is not a NOOP event
            return false;
        }
    }

    // Tests whether this event represents a delete action.
    public boolean isDelete() {

        return (type == JDBCEvent.TYPE_DELETE);
    }

    // Tests whether this event represents a modify action (query-back
    // or not).
    public boolean isModify() {

        return IsModify(type);
    }

    // Tests whether this event represents an add action (query-back
    // or not).
    public boolean isAdd() {

        return IsAdd(type);
    }

    // Tests whether this event represents a rename action.
    public boolean isRename() {

        return (type == JDBCEvent.TYPE_RENAME);
    }

    private void updateFirstLast (JDBCEventLogRecord detail) {

        // The first record sets both ends of the range. After that 'last' is simply the most
        // recent ID, so records are expected in ascending ID order.
        if (first == null) {
            first = detail.getID();
            last = first;
        } else {
            last = detail.getID();
        }
    }

    private void updateType (JDBCEventLogRecord detail) {

        int recType = detail.getEventType();

        // A query-back type always wins; otherwise the first type is kept.
        if (IsQueryBack(recType) || type == JDBCEvent.TYPE_NOOP) {
            type = recType;
        }
    }

    /**
     * Identity, range and type are updated for every record, including loopback, filtered and NOOP
     * ones, before the record is classified. The updates run first so 'last' already holds this
     * record's ID for the trace messages below.
     */
    public void addRecord (JDBCEventLogRecord detail) throws JDBCException {

        // First, check for identity record.
        setIdentity(detail);

        // update the first and last fields
        updateFirstLast(detail);

        // this may update current type if applicable
        updateType(detail);

        // The checks run in priority order: loopback, then filtered, then NOOP, then key change,
        // then a real change.
        if (detail.isLoopBack()) {
            trace.trace("Loopback record " + last.toString() + ".",
                        3);
        } else if (detail.isFiltered()) {

            // A filtered record that changes a key is still recorded, so the event keeps the new
            // key value.
            if (detail.keyModified()) {
                addKey(detail);
            }
            trace.trace("Filtered record " + last.toString() + ".",
                        3);
        } else if (detail.isNOOP()) {
            trace.trace("NOOP record " + last.toString() + ".",
                        3);
        // Not a filtered or NOOP record.  Only remaining cases are key change
        // or an actual modification.
        } else if (detail.keyModified()) {
            addKey(detail);
        } else {
            addRec(detail);
        }
    }

    private void addKey (JDBCEventLogRecord detail) throws JDBCException {

        if (keys == null) {
            keys = new HashMap(INITIAL_CAPACITY_KEYS);
        }

        JDBCField field = detail.getNewField();

        // Only key changes are in this map.  Others are present in the
        // 'records' list.
        keys.put(field.getName(), field);

        // Perpetrators of key changes count as well, even when the record was filtered.
        addPerpetrator(detail.getPerpetrator());
    }

    public List getRecords() {

        return records;
    }

    // Get the record that represents the identity.  Null if no record
    // carried an association.
    public JDBCEventLogRecord getIdentityRecord() {

        return identity;
    }

    // Tell what the log records that make up this event.
    public String getID () {

        // Single id... Only done once per event.
        if (id == null) {
        	// This is a reference comparison. It holds after a single record, because 'last' was
        	// then assigned from 'first'. For example, 17 and 21 give "17-21". At least one record
        	// must have been added.
        	if (first == last) {
        		id = first.toString();
        	} else {
		        id = new StringBuffer()
		            .append(first.toString())
		            .append("-")
		            .append(last.toString())
		            .toString();
        	}
        }
        return id;
    }

    public String getTypeAsCharacterString() {

        return TypeToCharacterString(type);
    }

    public String getTypeAsNumericString() {

        return String.valueOf(type);
    }

    public HashMap getKeys () {

        return keys;
    }

    static Class classJDBCTrace;

    /**
     * A missing class becomes an unchecked NoClassDefFoundError carrying the same message.
     */
    static Class loadClass(final String theClass) {

        try {
            return Class.forName(theClass);
        } catch (ClassNotFoundException fatal) {
            throw new NoClassDefFoundError(fatal.getMessage());
        }
    }
}
