/*
 * Turns a database timestamp string into the seconds value held in dsTime, once, in the
 * constructor. A string that already parses as a long is kept unchanged; any other non-null string
 * goes to the subclass's setDSTime, which must set dsTime and precisionLost. Parse failures are
 * not thrown but recorded in error and errorMessage, which callers read through parseError and
 * getErrorMessage after construction.
 */
package com.novell.nds.dirxml.driver.jdbc.db;

import java.text.ParseException;

public abstract class DBTimestamp {

	protected static final int LENGTH_ODBC_TIMESTAMP = 19;

	protected String  dsTime;
	protected String errorMessage;
	protected boolean error;
	protected boolean precisionLost;

	protected abstract void setDSTime(String dsTime)
		throws ParseException, IllegalArgumentException;

	private DBTimestamp() {
	}

	protected DBTimestamp(String timestamp) {

		dsTime = timestamp;
		precisionLost = false;
		error = false;
		errorMessage = "";

		if (dsTime == null) {
			error = true;
			errorMessage = "Null timestamp.";
		} else {

			//see if already in native (seconds) format
			try {
				//should be parseable
				Long.parseLong(dsTime);

				// set function will not need to be called.

			} catch (NumberFormatException ex) {
				//do timestamp conversion

				try {
					// This runs before the subclass constructor body; if it throws, dsTime keeps
					// the raw input string.
					setDSTime(timestamp);

				} catch (ParseException ex2) {
					error = true;
					errorMessage = "Malformed timestamp '" + timestamp + "'.  "
						+ ex2.getMessage();

				} catch (IllegalArgumentException ex2) {
					error = true;
					errorMessage = "Invalid timestamp '" + timestamp + "'.  "
						+ ex2.getMessage();
				}
			}
		}
	}

	public boolean precisionLost() {
		return precisionLost;
	}

	public String getDSTime() {
		return dsTime;
	}

	public boolean parseError() {
		return error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

}
