package com.novell.nds.dirxml.driver.jdbc.db;

import com.novell.nds.dirxml.driver.jdbc.db.io.Base64Codec;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Static helpers. The SP_ method reads from the database's default connection, so it works only
 * when run inside the database.
 */
public abstract class DB2 {
	private static final BigDecimal NEGATIVE_ONE = new BigDecimal(-1.0D);

	private static final int TIMESTAMP_LENGTH = 26;
	private static final int INDEX_WHITESPACE = 10;
	private static final int INDEX_HOUR_COLON = INDEX_WHITESPACE + 3;
	private static final int INDEX_MINUTE_COLON = INDEX_HOUR_COLON + 3;

	//reuseable strings.
	private static final String WHITE_SPACE = " ";
	private static final String COLON = ":";

	/**
	 * Converts specified byte array to a base64-encoded
	 * String.
	 * @param byteArray byte array to convert
	 * @return the base64-encoded String
	 */
	public static String TOBASE64(byte[] byteArray)
		throws SQLException
	{
		String base64String = null;

		//do not convert null byte[]
		if (byteArray != null) {
			// A null array gives null, not an empty string, so a SQL NULL stays NULL.
			base64String = String.valueOf(Base64Codec.encode(byteArray));
		}

		return base64String;
	}

	public static String TO_ODBC_TIMESTAMP(String timestamp) {
		//if timestamp is in JDBC format, convert it to a ODBC format
		//as expected by the driver shim.
		//JDBC format -->  2003-04-13-09.01.21.775000
		//ODBC format -->  2003-04-13 09:01:21.775000

		if (timestamp != null && timestamp.length() == TIMESTAMP_LENGTH) {
			// Only the characters at 10, 13 and 16 are replaced, without checking what they are.
			// Any other length, or null, is returned unchanged. Example:
			// 2003-04-13-09.01.21.775000 becomes 2003-04-13 09:01:21.775000, still 26 characters.
			StringBuffer buffer = new StringBuffer(TIMESTAMP_LENGTH);
			buffer.append(timestamp.substring(0, INDEX_WHITESPACE));
			buffer.append(WHITE_SPACE);
			buffer.append(timestamp.substring(INDEX_WHITESPACE + 1, INDEX_HOUR_COLON));
			buffer.append(COLON);
			buffer.append(timestamp.substring(INDEX_HOUR_COLON + 1, INDEX_MINUTE_COLON));
			buffer.append(COLON);
			buffer.append(timestamp.substring(INDEX_MINUTE_COLON + 1, TIMESTAMP_LENGTH));

			timestamp = buffer.toString();
		}

		return timestamp;
	}

	/**
	 * If no employee number is set yet, reads it from the EMPNO table
	 * over the default connection; a value of -1 means none.
	 * @param empno single-element holder for the employee number
	 * @param perfno unused
	 * @throws SQLException
	 */
	public static void SP_EMPNO_AFTER(
		BigDecimal[] empno,
		String perfno)
	throws SQLException
	{

		if (empno != null) {
			// Only an unset value is filled; an existing employee number is never overwritten.
			if (empno[0] == null) {
				ResultSet rs = null;
				Statement stmt = null;
				Connection conn = null;

				try {
					conn = DriverManager.getConnection("jdbc:default:connection");
					stmt = conn.createStatement();
					rs = stmt.executeQuery("SELECT EMPNO FROM EMPNO");

					if (rs.next()) {
						BigDecimal result = rs.getBigDecimal(1, 0);

						// BigDecimal.equals also compares scale. Both values here have scale 0, so
						// -1 read from the table matches.
						if (result.equals(NEGATIVE_ONE)) {
							empno[0] = null;
						} else {
							empno[0] = result;
						}
					}

				} finally {
					// Closed in reverse order of opening. Close failures are ignored so they
					// cannot hide an exception from the query.
					DBLib.Close(rs);
					DBLib.Close(stmt);
					DBLib.Close(conn);
				}
			}
		}
	}
}
