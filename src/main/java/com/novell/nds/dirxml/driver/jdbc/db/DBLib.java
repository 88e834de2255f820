package com.novell.nds.dirxml.driver.jdbc.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class DBLib {

	private static final int LDAP_DN_NO_OF_DELIMITERS = 2;
	private static final int LDAP_DN_NO_OF_ESCAPED_CHARS = 2;
	private static final char LDAP_DN_DELIMITER = '"';
	private static final char LDAP_DN_CHAR_ESCAPE = '\\';

	/**
	 * A null connection is a no-op, and rollback failures are swallowed.
	 */
	public static void RollBack(Connection conn) {
		try {
			if (conn != null) {
				conn.rollback();
			}
		} catch (SQLException ex) {
			//ignore
		}
	}


	/**
	 * Closes a ResultSet, Statement, and Connection sequentially.
	 * Any SQLExceptions that may occur during close operations will
	 * be ignored.
	 *
	 * @param rs ResultSet to close; may be null
	 * @param stmt Statement to close; may be null
	 * @param conn Connection to close; may be null
	 */
	public static void Close(ResultSet rs, Statement stmt, Connection conn) {
		// Dependent objects are closed before the ones that created them. Each close swallows its
		// own failure, so one failure never stops the rest.
		Close(rs);
		Close(stmt);
		Close(conn);
	}

	/**
	 * Closes the specified Connection.  If the Connection
	 * is null, no operation is performed.
	 * @param conn Connection to close
	 */
	public static void Close(Connection conn) {
		try {
			//close Connection if not null
			if (conn != null) {
				conn.close();
			}

		} catch (SQLException ex) {
			//always ignore this exception
		}
	}

	/**
	 * Closes the specified Statement.  If the Statement is
	 * null, no operation is performed.
	 * @param stmt Statement to close
	 */
	public static void Close(Statement stmt) {
		try {
			//close Statement if not null
			if (stmt != null) {
				stmt.close();
			}

		} catch (SQLException ex) {
			//always ignore this exception
		}
	}

	/**
	 * Closes the specified ResultSet.  If the ResultSet
	 * is null, no operation is performed.
	 * @param rs ResultSet to close
	 */
	public static void Close(ResultSet rs) {
		try {
			//close ResultSet if not null
			if (rs != null) {
				rs.close();
			}

		} catch (SQLException ex) {
			//always ignore this exception
		}
	}

	/**
	 * Determines whether the specified character should
	 * be escaped when used in a delimited DN value.
	 * @param ch the character to check
	 * @return <code>true</code> if the character
	 * should be escaped; <code>false</code> otherwise.
	 * @see #DELIMIT(String)
	 */
	public static boolean LDAPMustEscapeDelimited(char ch) {
		// 'must' when dealing with a DN Key
		return ((ch == LDAP_DN_DELIMITER) || (ch == LDAP_DN_CHAR_ESCAPE));
	}

	/**
	 * Encloses the String argument in delimiters for use
	 * in a DN, escaping any characters that require it.
	 * Escaped characters are included in the returned
	 * value.
	 * @param target the target String to scan
	 * @return a delimited, escaped String
	 * @see #LDAPMustEscapeDelimited(char)
	 */
	public static String DELIMIT(String target) {
		// Null gives null; an empty string gives just the two quotes.
		if (target == null) {
			return null;
		}

		int len = target.length();
		// Capacity covers the two quotes plus two escapes, and the buffer grows if more are
		// needed. Example: a"b\c becomes "a\"b\\c".
		StringBuffer buff = new StringBuffer(len + LDAP_DN_NO_OF_DELIMITERS + LDAP_DN_NO_OF_ESCAPED_CHARS);
		buff.append(LDAP_DN_DELIMITER);

		for (int i = 0; i < len; i++) {
			char ch = target.charAt(i);

			if (LDAPMustEscapeDelimited(ch)) {
				buff.append(LDAP_DN_CHAR_ESCAPE);
			}

			buff.append(ch);
		}

		buff.append(LDAP_DN_DELIMITER);
		return buff.toString();
	}

}
