/*
 * Checks the metadata of the event log table and binds each role, such as record ID, key, type and
 * values, to the column at its fixed position. The constructor first requires at least ten
 * columns, then calls one setter per role. Each setter fetches its column by position and throws a
 * JDBCException at level 0 when the column has the wrong type. Lesser problems, such as low
 * precision, a nonzero scale, a time column that is not a timestamp or a column that may be
 * nullable, are only added to the CommonDocument as warnings. After construction, package-level
 * getters expose the bound columns and the length of the longest column name.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.util.CommonDocument;

import java.sql.Types;
import java.util.Iterator;

// Describes the state and definitions of the special event log table
public class JDBCEventLog {

    // --------------------- Log table constraints ---------------------------

    private static final int
        PRECISION = 10,         // Min size of record id column, in digits
        DESIRED_SCALE = 0,   // Recommended scale of record id
        NO_OF_COLUMNS = 10;     // Minimum columns log table must have

    /**
     * One-based column positions in the log table. JDBCEventGroup reads result set values with
     * RECORD_ID and TABLE_KEY, and most setters below use the same positions as literals.
     */
    static final int
        RECORD_ID = 1,
        TABLE_KEY = 2,
        STATUS = 3,
        EVENT_TYPE = 4,
        EVENT_TIME = 5,
        PERPETRATOR =  6,
        TABLE_NAME = 7,
        COLUMN_NAME = 8,
        OLD_VALUE = 9,
        NEW_VALUE = 10;

    // ------------------------ Instance data --------------------------------

    private JDBCIdentifier
        name;           // Table name under which metadata collected.

    /**
     * The whole table as passed in; the role columns below are taken from it by position.
     */
    private JDBCTable
        eventLogTable;  // Event log table

    private JDBCColumn
        id,             // Record ID
        time,           // Record time/date
        type,           // Record event type
        perpetrator,    // Perpetrator of record change
        table,          // table in JDBC database changed
        key,            // key value changed
        column,         // column changed
        oldValue,       // old value of changed  field
        newValue,       // new value of changed field
        status;         // Status of an event

    /**
     * Taken over every column of the table, including any beyond the tenth.
     */
    private int
        longest;        // length of longest column name

    // ----------------------------- Constructor -----------------------------

    // Mainly checks a couple constraints and proccesses metadata information
    // into internal variables.

    public JDBCEventLog (JDBCTable table,
                         CommonDocument doc)
        throws JDBCException
    {
        name = table.getName();

        eventLogTable = table;

        // Runs before any positional lookup, so positions 1 to 10 exist when the setters run. For
        // example, a nine-column table fails here.
        if (table.size() < NO_OF_COLUMNS) {
            throw new JDBCException(
                        "LOG table constraint violation."
                    +   "  JDBCTable '"
                    +   table.getName().toQualifiedString()
                    +   "' must have at least "
                    +   NO_OF_COLUMNS
                    +   " columns.", 0);
        }

        // The first setter that throws stops construction, so later columns are not checked.
        // Warnings already added to doc stay there.
        setID(doc);

        setStatus(doc);

        setType(doc);

        setTime(doc);

        setPerpetrator(doc);

        setTable(doc);

        setKey(doc);

        setColumn(doc);

        setOldValue(doc);

        setNewValue(doc);

        setLongestColumnNameLength();
    }

    // --------------------------- Private services --------------------------

    private void setLongestColumnNameLength() {

        // Starts at zero each time, so a table with no columns leaves 0.
        longest = 0;

        Iterator iter = eventLogTable.getColumns().listIterator();

        while (iter.hasNext()) {
            JDBCColumn column = (JDBCColumn) iter.next();

            int length = column.getName().length();

            if (length > longest) {
                longest = length;
            }
        }
    }

    // ----------------------------- Trivial accessors -----------------------

    int getLongestColumnNameLength() {

        return longest;
    }

    public JDBCIdentifier getName() {

        return name;
    }

    JDBCTable getTable() {

        return eventLogTable;
    }

    // ----------------------- Private column assignment work -----------------

    private void setID(CommonDocument doc)
        throws JDBCException
    {
        // A record ID that is not a large numeric type is a hard error, while low precision or a
        // nonzero scale only add warnings.
        id = eventLogTable.getColumnAtPosition(RECORD_ID);

        if (!SQLTypes.IsLargeNumberType(id.getSQLType())) {
            throw new JDBCException(
                        "Column '"
                    +   eventLogTable.getName()
                    +   "."
                    +   id.getName()
                    +   "' has illegal type '"
                    +   id.getSQLTypeAsString()
                    +   "'.  "
                    +   "Column MUST map to a large numeric type.", 0);
        }

        // Null IDs are refused here; JDBCEventGroup.setLastID also rejects a null ID read at
        // runtime.
        testNullable(id, doc);

        // Example: a precision of 8 digits is below 10 and gives a warning.
        if (id.getPrecision() < PRECISION) {
            doc.addStatusErrorInfo(
                        "Column '"
                    +   eventLogTable.getName()
                    +   "."
                    +   id.getName()
                    +   "' is too small.  "
                    +   "Recommended precision is "
                    +   PRECISION
                    +   " digits or greater.",
                    CommonDocument.SL_WARNING,
                    null);

        }

        // A scale above the desired one only gets a warning.
        int scale = id.getScale();

        // Example: scale 2 is above 0 and gives a warning, and the column is still accepted.
        if (scale > DESIRED_SCALE) {
            doc.addStatusErrorInfo(
                        "Column '"
                    +   eventLogTable.getName()
                    +   "."
                    +   id.getName()
                    +   "' has scale of "
                    +   scale
                    +   ".  "
                    +   "This column should map to whole numeric type.",
                        CommonDocument.SL_WARNING,
                        null);
        }
    }

    private void setTime(CommonDocument doc)
        throws JDBCException
    {
        // Position 5 is EVENT_TIME. Unlike the other roles, a wrong type here is only a warning,
        // added through the two-argument overload.
        time = eventLogTable.getColumnAtPosition(5);

        if (time.getSQLType() != Types.TIMESTAMP) {
            doc.addStatusErrorInfo(
                        "Column '"
                    +   eventLogTable.getName()
                    +   "."
                    +   time.getName()
                    +   "' is of type '"
                    +   time.getSQLTypeAsString()
                    +   "'.  "
                    +   "This column "
                    +   "should have type '"
                    +   SQLTypes.ToString(Types.TIMESTAMP)
                    +   "'.", CommonDocument.SL_WARNING);
        }

        testNullable(time, doc);
    }

    private void setType(CommonDocument doc)
        throws JDBCException
    {
        // Position 4 is EVENT_TYPE, and any numeric SQL type is accepted.
        type = eventLogTable.getColumnAtPosition(4);

        if (!SQLTypes.IsSomeNumericType(type.getSQLType())) {
            throw new JDBCException(
                        "Column '"
                    +   eventLogTable.getName()
                    +   "."
                    +   type.getName()
                    +   "' has illegal type '"
                    +   type.getSQLTypeAsString()
                    +   "'.  "
                    +   "Column must have some numeric type.", 0);
        }

        testNullable(type, doc);
    }

    private void setPerpetrator(CommonDocument doc)
        throws JDBCException
    {
        // Position 6 is PERPETRATOR. Only the type is checked, so nullability is not tested for
        // this column.
        perpetrator = eventLogTable.getColumnAtPosition(6);

        if (!SQLTypes.IsJavaString(perpetrator.getSQLType())) {
            throw new JDBCException(
                        "Column '"
                    +   eventLogTable.getName()
                    +   "."
                    +   perpetrator.getName()
                    +   "' has illegal type '"
                    +   perpetrator.getSQLTypeAsString()
                    +   "'.  "
                    +   "Column must have some string type.", 0);
        }
    }

    private void setTable(CommonDocument doc)
        throws JDBCException
    {
        // Position 7 is TABLE_NAME. It must have a string type and must not be nullable.
        table = eventLogTable.getColumnAtPosition(7);

        if (!SQLTypes.IsJavaString(table.getSQLType())) {
            throw new JDBCException(
                        "Column '"
                    +   eventLogTable.getName()
                    +   "."
                    +   table.getName()
                    +   "' has illegal type '"
                    +   table.getSQLTypeAsString()
                    +   "'.  Column "
                    +   "must have some string type.", 0);
        }

        testNullable(table, doc);
    }

    private void setKey(CommonDocument doc)
        throws JDBCException
    {
        // Position 2 is TABLE_KEY. JDBCEventGroup.setKey relies on it being non-null and rejects a
        // null value at runtime.
        key = eventLogTable.getColumnAtPosition(2);

        if (!SQLTypes.IsJavaString(key.getSQLType())) {
            throw new JDBCException(
                        "Column '"
                    +   eventLogTable.getName()
                    +   "."
                    +   key.getName()
                    +   "' has illegal type '"
                    +   key.getSQLTypeAsString()
                    +   "'.  Column "
                    +   "must have some string type.", 0);
        }

        testNullable(key, doc);
    }

    private void setColumn(CommonDocument doc)
        throws JDBCException
    {
        // Position 8 is COLUMN_NAME. Its type is checked but its nullability is not.
        column = eventLogTable.getColumnAtPosition(8);

        if (!SQLTypes.IsJavaString(column.getSQLType())) {
            throw new JDBCException(
                        "Column '"
                    +   eventLogTable.getName()
                    +   "."
                    +   column.getName()
                    +   "' has illegal type '"
                    +   column.getSQLTypeAsString()
                    +   "'.  Column "
                    +   "type must map to some string type.", 0);
        }
    }

    private void setOldValue(CommonDocument doc)
        throws JDBCException
    {
        // Position 9 is OLD_VALUE. Its type is checked but its nullability is not.
        oldValue = eventLogTable.getColumnAtPosition(9);

        if (!SQLTypes.IsJavaString(oldValue.getSQLType())) {

            throw new JDBCException(
                        "Column '"
                    +   eventLogTable.getName()
                    +   "."
                    +   oldValue.getName()
                    +   "' has illegal type '"
                    +   oldValue.getSQLTypeAsString()
                    +   "'.  "
                    +   "Column type must map to some string type.", 0);
        }
    }

    private void setNewValue(CommonDocument doc)
        throws JDBCException
    {
        // Position 10 is NEW_VALUE. Its type is checked but its nullability is not.
        newValue = eventLogTable.getColumnAtPosition(10);

        if (!SQLTypes.IsJavaString(newValue.getSQLType())) {
            throw new JDBCException(
                        "Column '"
                    +   eventLogTable.getName()
                    +   "."
                    +   newValue.getName()
                    +   "' has illegal type '"
                    +   newValue.getSQLTypeAsString()
                    +   "'.  Column "
                    +   "type must map to some string type.", 0);
        }
    }

    private void setStatus(CommonDocument doc)
        throws JDBCException
    {
        // Position 3 is STATUS. It needs a string type, not a numeric one, and its nullability is
        // not tested.
        status = eventLogTable.getColumnAtPosition(3);

        if (!SQLTypes.IsJavaString(status.getSQLType())) {
            throw new JDBCException(
                        "Column '"
                    +   eventLogTable.getName()
                    +   "."
                    +   status.getName()
                    +   "' has illegal type '"
                    +   status.getSQLTypeAsString()
                    +   "'.  Column "
                    +   "type must map to some string type.", 0);
        }
    }

    // -------------------- For column assignment work ---------------------

    private void testNullable(JDBCColumn column, CommonDocument doc)
        throws JDBCException
    {
        // A column declared nullable is a hard error and one that may be nullable gives a warning.
        // Any other nullability value passes with no message.
        if (column.getNullable() == JDBCAbstractColumn.NULLABLE) {
             throw new JDBCException(
                        "Column '"
                    +   eventLogTable.getName()
                    +   "."
                    +   column.getName()
                    +   "' must not be nullable.'", 0);
        } else if (column.getNullable() == JDBCAbstractColumn.NULLABLE_MAYBE) {
            doc.addStatusErrorInfo(
                        "Column '"
                    +   eventLogTable.getName()
                    +   "."
                    +   column.getName()
                    +   "' may be nullable.",
                    CommonDocument.SL_WARNING,
                    null);
        }
    }

    // ------------------------ Trivial get*() methods -----------------------

    JDBCColumn getIDColumn() {

        return id;
    }

    JDBCColumn getTimeColumn() {

        return time;
    }

    JDBCColumn getTypeColumn() {

        return type;
    }

    JDBCColumn getStatusColumn() {

        return status;
    }

    JDBCColumn getPerpetratorColumn() {

        return perpetrator;
    }

    JDBCColumn getTableColumn() {

        return table;
    }

    JDBCColumn getKeyColumn() {

        return key;
    }

    JDBCColumn getColumnColumn() {

        return column;
    }

    JDBCColumn getOldValueColumn() {

        return oldValue;
    }

    JDBCColumn getNewValueColumn() {

        return newValue;
    }

    static Class classJDBCTable;

    static Class classCommonDocument;

    /**
     * A missing class becomes a NoClassDefFoundError that keeps the message of the original
     * exception.
     */
    static Class loadClass(final String theClass) {

        try {
            return Class.forName(theClass);
        } catch (ClassNotFoundException fatal) {
            throw new NoClassDefFoundError(fatal.getMessage());
        }
    }
}
