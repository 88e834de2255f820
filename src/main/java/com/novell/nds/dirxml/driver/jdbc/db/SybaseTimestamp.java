package com.novell.nds.dirxml.driver.jdbc.db;

import com.novell.nds.dirxml.driver.jdbc.util.JDBCLib;

import java.sql.Timestamp;
import java.text.ParseException;

public class SybaseTimestamp extends DBTimestamp {

	private static final int LEN_SYBASE_TIMESTAMP = 26;

	/**
	 * Fixed positions in "Sep 15 2004 12:00:09:000AM": month 0-2, day 4-5, year 7-10, hour 12-13,
	 * minutes 15-16, seconds 18-19.
	 */
	private static final int INDEX_MONTH_WHITESPACE = 3;
	private static final int INDEX_DAY_WHITESPACE = INDEX_MONTH_WHITESPACE + 3;
	private static final int INDEX_YEAR_WHITESPACE = INDEX_DAY_WHITESPACE + 5;
	private static final int INDEX_HOUR_COLON = INDEX_YEAR_WHITESPACE + 3;
	private static final int INDEX_MINUTES_COLON = INDEX_HOUR_COLON + 3;
	private static final int INDEX_SECONDS_COLON = INDEX_MINUTES_COLON + 3;
	private static final int INDEX_MILLIS_COLON = INDEX_SECONDS_COLON + 3;

	//reused strings
	private static final String STR_WHITESPACE = " ";
	private static final String STR_COLON = ":";
	private static final String STR_HYPHEN = "-";
	private static final char CHAR_COLON = ':';
	private static final String STR_PERIOD = ".";

	private static final short STRING = 0;
	private static final short INT = 1;
	private static final String[][] months =
	{
		{"Jan", "01"},
		{"Feb", "02"},
		{"Mar", "03"},
		{"Apr", "04"},
		{"May", "05"},
		{"Jun", "06"},
		{"Jul", "07"},
		{"Aug", "08"},
		{"Sep", "09"},
		{"Oct", "10"},
		{"Nov", "11"},
		{"Dec", "12"}
	};

	/**
	 * Only one-character parts are padded, e.g. "5" becomes "05"; longer or empty parts are
	 * returned unchanged.
	 */
	private static String PrependZero(String tsPart) {
		//if length == 1 then we need to precede it with
		//a zero digit so that java timestamp parses the
		//string properly.
		if (tsPart.length() == 1) {
			return "0" + tsPart;
		}

		return tsPart;
	}

	/**
	 * Converts a PM hour: 1-11 become 13-23 and 12 stays 12. An hour above 12, or a non-numeric
	 * one, gives null.
	 */
	private static String GetMilitaryHour(String hour) {
		String military;
		try {
			int mHour = Integer.parseInt(hour);

			//hours are 01 thru 12

			if (mHour > 12) {
				military = null;

			} else {
				//12 PM is noon and stays 12
				if (mHour < 12) {
					mHour+=12;
				}

				military = String.valueOf(mHour);
			}


		} catch (NumberFormatException ex) {
			military = null;
		}

		return military;
	}

	/**
	 * Case-insensitive lookup; an unknown name gives null.
	 */
	private static String GetMonthAsInt(String month) {
		String converted = null;

		for (int i = 0, n = months.length; i < n; i++) {
			//compare strings case-insensitively
			if (months[i][STRING].equalsIgnoreCase(month)) {
				converted = months[i][INT];
				break;
			}
		}

		return converted;
	}

	public SybaseTimestamp(String dsTime)
	{
		super(dsTime);
	}


	/**
	 * Sets dsTime and precision value for specified String
	 * if the String's length is at least 26.
	 *
	 * <p>Precondition:  Sybase timestamps are at least 26
	 * characters in length.  They are in the following format:</p>
	 * <pre>Sep 15 2004 12:00:09:000AM</pre>
	 *
	 *
	 * <p>Postcondition:  If specified String is in Sybase timestamp
	 * format, it is munged into JDBC format and then parsed.
	 * If parsing succeeds, then dsTime and precision value
	 * are set.  Otherwise a ParseException or
	 * IllegalArgumentException is thrown.  Milliseconds only flag precision loss.</p>
	 *
	 *
	 * @param dsTime string to set dsTime and precision length for
	 */
	protected void setDSTime(String dsTime)
		throws ParseException, IllegalArgumentException {

		int length = dsTime.length();

		// Longer strings are still read at these fixed positions from the start, while AM/PM is
		// taken from the last two characters.
		if (length < LEN_SYBASE_TIMESTAMP) {
			throw new ParseException("Wrong length.  Expected length " + LEN_SYBASE_TIMESTAMP
				+ ".  Actual length " + length, 0);
		}

		//do some basic format checking.
		boolean military = true;

		// military means "add 12 hours" and is true for PM. Every path below either reassigns it
		// or throws.
		int endTimestamp = length - 2;
		String last2Chars = dsTime.substring(endTimestamp, length);

		if (last2Chars.equalsIgnoreCase("PM")) {
			military = true;

		} else if ( last2Chars.equalsIgnoreCase("AM") ) {
			military = false;

		} else {
			throw new ParseException("Missing AM or PM designator @ position "
				+ endTimestamp
				+ ".", 0);
		}

		String temp = null;
		// Capacity 19 fits yyyy-mm-dd hh:mm:ss.
		StringBuffer buffer = new StringBuffer(19);

		//get the year and append a '-'
		temp = dsTime.substring(INDEX_DAY_WHITESPACE + 1, INDEX_YEAR_WHITESPACE);
		temp = temp.trim();
		buffer.append(temp + STR_HYPHEN);

		//get month and check for valid range
		temp = dsTime.substring(0, INDEX_MONTH_WHITESPACE);
		String month = temp.trim();
		temp = GetMonthAsInt(month);

		if (temp == null) {
			throw new ParseException("Bad month '" + month + "'.", 0);
		}

		//append month and separator
		buffer.append(temp + STR_HYPHEN);

		//get day
		String day = dsTime.substring(INDEX_MONTH_WHITESPACE + 1, INDEX_DAY_WHITESPACE);
		// The day may be space-padded, as in "Sep  5", so it is trimmed and then padded to "05".
		day = day.trim();
		day = PrependZero(day);
		buffer.append(day + STR_WHITESPACE);

		//get hour
		temp = dsTime.substring(INDEX_YEAR_WHITESPACE + 1, INDEX_HOUR_COLON);
		temp = temp.trim();

		// PM hours go through GetMilitaryHour. For AM, 12 becomes 00 and other hours are only
		// zero-padded.
		if (military) {
			//convert to military time, and check range
			String mHour = GetMilitaryHour(temp);

			if (mHour == null) {
				throw new ParseException("Bad hour '" + temp + "'.", 0);
			}
			buffer.append(mHour);
		} else if ("12".equals(temp)) {
			//12 AM is midnight
			buffer.append("00");
		} else {
			//append with a leading 0 if needed
			buffer.append(PrependZero(temp));
		}

		//get minutes and append
		temp = dsTime.substring(INDEX_HOUR_COLON + 1, INDEX_MINUTES_COLON);
		temp = temp.trim();
		temp = PrependZero(temp);
		buffer.append(STR_COLON + temp);

		//get seconds and append
		temp = dsTime.substring(INDEX_MINUTES_COLON + 1, INDEX_SECONDS_COLON);
		temp = temp.trim();
		temp = PrependZero(temp);
		buffer.append(STR_COLON + temp);

		//get milliseconds and append
		temp = dsTime.substring(INDEX_SECONDS_COLON + 1, INDEX_MILLIS_COLON + 1);
		temp = temp.trim();
		buffer.append(STR_PERIOD + temp);

		// The built string keeps the milliseconds, e.g. 2004-09-15 00:00:09.000 for 12:00:09:000AM.
		// Timestamp.valueOf throws IllegalArgumentException on a bad field.
		Timestamp ts = Timestamp.valueOf(buffer.toString());

		//set dsTime and flag dsTimestamps that lose precision
		super.dsTime = String.valueOf(JDBCLib.ToSeconds(ts.getTime()));

		if (JDBCLib.PrecisionLoss(ts)) {
			super.precisionLost = true;
		}

		return;
	}

}
