package com.novell.nds.dirxml.driver.jdbc.db;

import com.novell.nds.dirxml.driver.jdbc.util.JDBCLib;

import java.sql.Timestamp;
import java.text.ParseException;

public class DB2Timestamp extends DBTimestamp {

	private static final int TIMESTAMP_LENGTH = 26;
	private static final int INDEX_WHITESPACE = 10;
	private static final int INDEX_HOUR_COLON = INDEX_WHITESPACE + 3;
	private static final int INDEX_MINUTE_COLON = INDEX_HOUR_COLON + 3;

	//strings reused;
	private static final String WHITE_SPACE = " ";
	private static final String COLON = ":";

	public DB2Timestamp(String dsTime) {
		super(dsTime);

	}

	/**
	 * Sets dsTime and precision value for specified String
	 * if the String's length is 26.
	 *
	 * <p>Precondition:  DB2 timestamps are 26 characters in
	 * length.  They use different separators than JDBC timestamps.
	 * Following is an example of a DB2 timestamp:</p>
	 * <pre>2004-09-15-00.00.00.000000</pre>
	 *
	 * <p>Postcondition:  If specified String has a length of 26,
	 * it is munged to correct the separators and then parsed.
	 * If parsing succeeds, then dsTime and precision value
	 * are set.</p>
	 *
	 * @param dsTime string to set dsTime and precision length for
	 */

	protected void setDSTime(String dsTime)
		throws ParseException, IllegalArgumentException {

		// dsTime is never null here, because the base constructor handles null before calling
		// this.
		if (dsTime.length() != TIMESTAMP_LENGTH) {
			throw new ParseException("Wrong length.  Expected length " + TIMESTAMP_LENGTH
				+ ".  Actual length " + dsTime.length(), 0);
		}

		// Same separator swap as DB2.TO_ODBC_TIMESTAMP: 2004-09-15-00.00.00.000000 becomes
		// 2004-09-15 00:00:00.000000. Timestamp.valueOf throws IllegalArgumentException on a bad
		// value.
		StringBuffer buffer = new StringBuffer(TIMESTAMP_LENGTH);
		buffer.append(dsTime.substring(0, INDEX_WHITESPACE));
		buffer.append(WHITE_SPACE);
		buffer.append(dsTime.substring(INDEX_WHITESPACE + 1, INDEX_HOUR_COLON));
		buffer.append(COLON);
		buffer.append(dsTime.substring(INDEX_HOUR_COLON + 1, INDEX_MINUTE_COLON));
		buffer.append(COLON);
		buffer.append(dsTime.substring(INDEX_MINUTE_COLON + 1, TIMESTAMP_LENGTH));

		Timestamp ts = Timestamp.valueOf(buffer.toString());

		super.dsTime = String.valueOf(JDBCLib.ToSeconds(ts.getTime()));

		// precisionLost is only ever set here, never cleared.
		if (JDBCLib.PrecisionLoss(ts)) {
			super.precisionLost = true;
		}

		return;
	}

}
