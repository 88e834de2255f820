package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.util.CommonDocument;

import java.sql.Types;
import java.util.Iterator;

/**
 * This class represents some metadata about a LOG-like database table.  A table
 * may be created of stored by some local or remote user application.  In any case,
 * the LOG table is invisible to the JDBC Metadirectory. JDBCEventLog indicates to the
 * JDBC driver that there are records in the LOG table that must be consumed and
 * applied to directory as if ADD,MODIFY,DELETE commands had been sent.  JDBCEventLog
 * adds nothing new.  On the contrary it defines how to extract information from
 * a LOG table.  The JDBCEventLog creator insures that it is a table of some
 * type and that is contains information in an expected way.
 *
 */

public class JDBCEventLog {

	/**
	 * Reasonable precision for a LOG record's ID field (or RecordID).
	 */
	private final static int PRECISION = 10;

	/**
	 * Desired scale value for number columns.
	 */
	private final static int DESIRED_SCALE = 0;

	/**
	 * Required number of columns in Event LOG table.
	 */
	private final static int NO_OF_COLUMNS = 10;

	/**
	 * One-based column positions passed to getColumnAtPosition. The LOG table must keep this
	 * order: record ID first through new value tenth. NO_OF_COLUMNS equals the highest position,
	 * so the size check covers every lookup.
	 */
	static final int RECORD_ID  = 1;
	static final int TABLE_KEY  = 2;
	static final int STATUS     = 3;
	static final int EVENT_TYPE = 4;
	static final int EVENT_TIME = 5;
	static final int PERPETRATOR= 6;
	static final int TABLE_NAME = 7;
	static final int COLUMN_NAME= 8;
	static final int OLD_VALUE  = 9;
	static final int NEW_VALUE  = 10;

	/*
	 * Name of LOG like table.
	 */
	private JDBCIdentifier name;

	/**
	 * Table that represent a table which holds "events" that characterize
	 * change to some other table.
	 */
	private JDBCTable eventLogTable;

	/**
	 * Pointer to definition of LOG table's the ID fiel.
	 */
	private JDBCColumn id;                    // DESIGN: whole numeric type

	/**
	 * Pointer to definition of LOG table's the TIME field.
	 */
	private JDBCColumn time;                  // DESIGN: some timestamp type

	/**
	 * Pointer to definition of LOG table's the TYPE field.
	 */
	private JDBCColumn type;                  // DESIGN: some numeric type

	/**
	 * Pointer to definition of LOG table's the perpetrator field.
	 * For our purposes this can be interpreted as "source" extended
	 * attribute.
	 */
	private JDBCColumn perpetrator;           // DESIGN: some string type

	/**
	 * Pointer to definition of LOG table's the table name field.
	 */
	private JDBCColumn table;                 // DESIGN: some string type

	/**
	 * Pointer to definition of LOG table's the KEY field.
	 */
	private JDBCColumn key;                   // DESIGN: some string type

	/**
	 * Pointer to definition of LOG table's the COLUMN field.
	 */
	private JDBCColumn column;                // DESIGN: some string type

	/**
	 * Pointer to definition of LOG table's the OLD value field.
	 */
	private JDBCColumn oldValue;              // DESIGN: some string type

	/**
	 * Pointer to definition of LOG table's the NEW value field.
	 */
	private JDBCColumn newValue;              // DESIGN: some string type

	/**
	 * Pointer to definition of LOG table's the STATUS field.
	 */
	private JDBCColumn status;

	/**
	 * The longest column name in the Event Log table.
	 */
	private int longest;


	/**
	 * Initialize the LOG like table, which must be characterized to make sure the
	 * table "looks" correct.  Once the table is validated the EventLog
	 * will provide interface for the JDBC driver to consume events
	 * stored in the portion of the LOG related to a JDBCTable and set
	 * of JDBCAttributes.  Note, the LOG must have atleast as many fields as
	 * required.  Excess columns will be ignored.
	 *
	 * @param logTable non-null table described as representing a LOG table.
	 * @param status to provide status info about LOG.
	 */
	public JDBCEventLog(JDBCTable logTable, CommonDocument status)
		throws JDBCException {

		name = logTable.getName();
		eventLogTable = logTable;

		/* size check
		 */
		if (logTable.size() < NO_OF_COLUMNS) {
			// Checked before any setter runs, so no position up to 10 is looked up in a shorter
			// table. More than 10 columns is allowed; the extra columns are ignored.
			throw new JDBCException("LOG table constraint violation.  JDBCTable '"
									+ logTable.getName().toQualifiedString()
									+ "' must have at least "
									+ NO_OF_COLUMNS
									+ " columns.", 0 );
		}
		// Each setter throws on the first bad column, so later columns go unchecked and only the
		// first failure is reported. Non-null columns (ID, type, time, table, key) fail outright
		// when nullable and only warn when nullability is unknown.
		setID(status);
		setStatus(status);
		setType(status);
		setTime(status);
		setPerpetrator(status);
		setTable(status);
		setKey(status);
		setColumn(status);
		setOldValue(status);
		setNewValue(status);

		// Runs after validation and scans all columns, including excess ones beyond position 10.
		setLongestColumnNameLength();
	}

	/*
	 * Records the length of the longest column name in the LOG table.
	 */
	private void setLongestColumnNameLength() {

		// Reset so the result depends only on the current column names. With at least 10 columns,
		// this stays 0 only if every name is empty.
		longest = 0;
		for (Iterator items = eventLogTable.getColumns().listIterator();
			 items.hasNext(); ) {
			final String name = ((JDBCColumn)items.next()).getName();
			if (name.length() > longest) longest = name.length();
		}
	}

	/**
	 * Fixed at construction; later changes to the table's columns are not reflected.
	 */
	int getLongestColumnNameLength() {
		return longest;
	}

	/**
	  * Name of LOG like table (potentially fully qualified.
	  */
	public JDBCIdentifier getName() {
		return name;
	}

	/**
	 * Expose the JDBCTable rep as the LOG like table.
	 */
	JDBCTable getTable() {
		return eventLogTable;
	}


	private void setID(CommonDocument status) throws JDBCException {

		id = eventLogTable.getColumnAtPosition(RECORD_ID);
		// ID must be a large numeric type; anything else stops construction.
		if (SQLTypes.IsLargeNumberType(id.getSQLType()) == false) {
			throw new JDBCException("Column '"
									+ eventLogTable.getName() + "." + id.getName()
									+"' has illegal type '"
									+id.getSQLTypeAsString()
									+ "'.  "
									+ "Column MUST map to a large numeric type.", 0 );
		}
		/* Must not be nullable
		 */
		testNullable(id, status);

		/* Advise users when their ID column is not "big" enough.
		 */
		if (id.getPrecision() < PRECISION) {
			// Only a warning at level 3, not a failure: precision 9 warns, 10 or more passes
			// silently.
			status.addStatusErrorInfo("Column '"
									  + eventLogTable.getName() + "." + id.getName()
									  +"' is too small.  "
									  + "Recommended precision is "
									  + PRECISION
									  + " digits or greater.", 3, null);
		}

		/* Should be "whole numeric" (or scale == 0).
		 */
		final int scale = id.getScale();
		// Also only a warning. A column declared with scale 2 warns; scale 0 passes.
		if (scale > 0) {
			status.addStatusErrorInfo("Column '"
									  + eventLogTable.getName() + "." + id.getName()
									  + "' has scale of " + scale
									  + ".  This column should map to whole numeric type.", 3, null);
		}
	}


	private void setTime(CommonDocument status) throws JDBCException {

		time = eventLogTable.getColumnAtPosition(EVENT_TIME);
		// Only an exact TIMESTAMP is accepted; DATE or TIME columns throw even though they hold
		// time data.
		if ( time.getSQLType() != Types.TIMESTAMP ) {
			throw new JDBCException("Column '"
									+ eventLogTable.getName() + "." + time.getName()
									+"' has illegal type '"
									+time.getSQLTypeAsString()
									+ "'.  Column "
									+ "must have type '"
									+ SQLTypes.ToString(Types.TIMESTAMP)
									+ "'.", 0 );
		}
		/* Must have a time stamp
		 */
		testNullable(time, status);
	}



	private void setType(CommonDocument status) throws JDBCException {

		type = eventLogTable.getColumnAtPosition(EVENT_TYPE);
		// Any numeric type passes here, unlike the ID column, which needs a large numeric type.
		if (SQLTypes.IsSomeNumericType(type.getSQLType()) == false) {
			throw new JDBCException("Column '"
									+ eventLogTable.getName() + "." + type.getName()
									+"' has illegal type '"
									+type.getSQLTypeAsString()
									+ "'.  "
									+ "Column must have some numeric type.", 0 );
		}

		/* Must not be nullable
		 */
		testNullable(type, status);

	}


	private void setPerpetrator(CommonDocument status) throws JDBCException {

		// Not checked for nullability, so this column may hold nulls; the same holds for column,
		// old value, new value and status.
		perpetrator = eventLogTable.getColumnAtPosition(PERPETRATOR);
		if (SQLTypes.IsJavaString(perpetrator.getSQLType()) == false) {
			throw new JDBCException("Column '"
									+ eventLogTable.getName()
									+ "."
									+ perpetrator.getName()
									+"' has illegal type '"
									+ perpetrator.getSQLTypeAsString()
									+ "'.  "
									+ "Column must have some string type.", 0 );
		}
	}



	private void setTable(CommonDocument status) throws JDBCException {

		table = eventLogTable.getColumnAtPosition(TABLE_NAME);
		if (SQLTypes.IsJavaString(table.getSQLType()) == false) {
			throw new JDBCException("Column '"
									+ eventLogTable.getName() + "." + table.getName()
									+"' has illegal type '"
									+table.getSQLTypeAsString()
									+ "'.  Column "
									+ "must have some string type.", 0 );
		}
		/* May not be nullable
		 */
		testNullable(table, status);
	}


	private void setKey(CommonDocument status) throws JDBCException {

		key = eventLogTable.getColumnAtPosition(TABLE_KEY);
		if (SQLTypes.IsJavaString(key.getSQLType()) == false) {
			throw new JDBCException("Column '"
									+ eventLogTable.getName() + "." + key.getName()
									+"' has illegal type '"
									+key.getSQLTypeAsString()
									+ "'.  Column "
									+ "must have some string type.", 0 );
		}
		/* May not be nullable
		 */
		testNullable(key, status);
	}


	private void setColumn(CommonDocument status) throws JDBCException {

		// Column, old and new value may be null, since a row need not name a single column or
		// carry both values.
		column = eventLogTable.getColumnAtPosition(COLUMN_NAME);
		if (SQLTypes.IsJavaString(column.getSQLType()) == false) {
			throw new JDBCException("Column '"
									+ eventLogTable.getName() + "." + column.getName()
									+"' has illegal type '"
									+column.getSQLTypeAsString()
									+ "'.  Column "
									+ "type must map to some string type.", 0 );
		}
	}


	private void setOldValue(CommonDocument status) throws JDBCException {

		oldValue = eventLogTable.getColumnAtPosition(OLD_VALUE);
		if (SQLTypes.IsJavaString(oldValue.getSQLType()) == false) {
			throw new JDBCException("Column '"
									+ eventLogTable.getName() + "." + oldValue.getName()
									+"' has illegal type '"
									+oldValue.getSQLTypeAsString()
									+ "'.  "
									+ "Column type must map to some string type.", 0 );
		}
	}

	private void setNewValue(CommonDocument status) throws JDBCException {

		newValue = eventLogTable.getColumnAtPosition(NEW_VALUE);
		if (SQLTypes.IsJavaString(newValue.getSQLType()) == false) {
			throw new JDBCException("Column '"
									+ eventLogTable.getName() + "." + newValue.getName()
									+"' has illegal type '"
									+newValue.getSQLTypeAsString()
									+ "'.  Column "
									+ "type must map to some string type.", 0 );
		}
	}

	/**
	 * Record status usually when writing back to LOG
	 */
	private void setStatus(CommonDocument status) throws JDBCException {

		// The field must be qualified because the parameter of the same name hides it.
		this.status = eventLogTable.getColumnAtPosition(STATUS);
		if (SQLTypes.IsJavaString(this.status.getSQLType()) == false) {
			throw new JDBCException("Column '"
									+ eventLogTable.getName() + "." + this.status.getName()
									+"' has illegal type '"
									+this.status.getSQLTypeAsString()
									+ "'.  Column "
									+ "type must map to some string type.", 0 );
		}
	}

	/**
	 * Handles what to do when a column is nullable.  See nullable definitions
	 * in JDBCAbstractColumn.
	 *
	 * @param status used to record a warning when nullable is MAYBE.
	 */
	private void testNullable(JDBCColumn column, CommonDocument status)
		throws JDBCException {
		// A definite NULLABLE stops construction.
		if (column.getNullable() == JDBCAbstractColumn.NULLABLE ) {
			throw new JDBCException("Column '"
									+ eventLogTable.getName() + "." + column.getName()
									+"' must not be nullable.'", 0 );
		}
		// An unknown nullability only warns; any other nullable value passes without a message.
		if (column.getNullable() == JDBCAbstractColumn.NULLABLE_MAYBE) {
			status.addStatusErrorInfo("Column '"
									  + eventLogTable.getName() + "." + column.getName()
									  + "' may be nullable.", 3, null);
		}
	}


	/**
	 * Represents the RecordID.
	 * Expose the JDBCColumn field representing the record's ID in the LOG
	 * table. Breach of encapsulation, though useful and private to the JDBC
	 * driver.
	 *
	 * @return Column that is the RecordId
	 */
	JDBCColumn getIDColumn() {
		// Returns the same column object held here, not a copy; every getter below does the same.
		return id;
	}


	JDBCColumn getTypeColumn() {
		return type;
	}

	JDBCColumn getStatusColumn() {
		return status;
	}


	JDBCColumn getTimeColumn() {
		return time;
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

}
