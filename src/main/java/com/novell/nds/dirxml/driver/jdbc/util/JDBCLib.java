package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.util.CommonDocument;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Miscellaneous static helper methods used throughout the JDBC driver.
 */
public class JDBCLib {
    /**
     * This constant is not read anywhere in this class.
     */
    static final int SLASH_DN_NO_OF_ESCAPED_CHARS = 2;
    /**
     * SlashEscape puts this character before each character that needs escaping. SlashMustEscape
     * lists this character too, so an escape character in the input comes out doubled.
     */
    static final char SLASH_DN_CHAR_ESCAPE = '\'';
    /**
     * This text becomes the comment inside each password or old-password element that
     * SuppressContent writes.
     */
    static final String COMMENT_SUPPRESSED = "content suppressed";

    /**
     * Converts milliseconds to seconds truncating the fraction created by
     * dividing by 1000 - integer division.
     * 
     * @param millis Milliseconds
     * @return
     */
    public static long ToSeconds(final long millis) {
        // Integer division truncates toward zero: 1999 gives 1 and -1999 gives -1.
        return millis / 1000L;
    }
    /**
     * Returns whether the character must be escaped in a delimited (quoted)
     * LDAP value. Only '"' and '\' must be escaped there.
     * 
     * @param b character to check
     * 
     * @return
     */
    public static boolean LDAPMustEscapeDelimited(char b) {
        return (b == '"' || b == '\\');
    }

    /**
     * Returns true if the Timestamp object could lose precision when converted
     * to a long (milliseconds as computed by getTime).
     * 
     * @param ts Timestamp
     * 
     * @return
     */
    public static boolean PrecisionLoss(final Timestamp ts) {
        if (ts == null) {
            throw new IllegalArgumentException("Null param 'java.sql.Timestamp ts'.");
        }

        // This returns true for any fraction of a second, even a whole millisecond such as .500,
        // because getNanos holds the entire fraction. Only whole-second values return false.
        return ts.getNanos() != 0 || ts.getTime() % 1000L != 0;
    }

    /**
     * Compares two URNs. The number of components must match, the first two
     * components are compared case insensitively and the third one case
     * sensitively.
     * 
     * @param urn1 A URN
     * @param urn2 A URN
     *
     * @return
     */
    public static boolean AreEqualURNs(final String urn1, final String urn2) {
        // StringTokenizer skips empty tokens, so "a::b" has only two components. A null URN throws
        // NullPointerException here.
        final StringTokenizer st1 = new StringTokenizer(urn1, ":");
        final StringTokenizer st2 = new StringTokenizer(urn2, ":");
        if (st1.countTokens() != st2.countTokens()) {
            return false;
        }
        // Both URNs need at least three components, or nextToken throws NoSuchElementException.
        // Components after the third are counted but never compared.
        if (!st1.nextToken().equalsIgnoreCase(st2.nextToken())) {
            return false;
        }
        if (!st1.nextToken().equalsIgnoreCase(st2.nextToken())) {
            return false;
        }
        if (!st1.nextToken().equals(st2.nextToken())) {
            return false;
        }
        return true;
    }

    /**
     * Converts a boolean to a number, 1 for true, 0 for false.
     * 
     * @param bool
     * @return
     */
    public static short ToNumber(final boolean bool) {
        if (bool) {
            return 1;
        }
        return 0;
    }

    /**
     * Trims all whitespace from the string's edges only if there is whitespace
     * at the string's edges.  Eliminates the creation and return of identical
     * strings otherwise being created by String's trim().
     * 
     * @param str
     * 
     * @return
     */
    public static String TrimAsNeeded(final String str) {
        if (str == null) {
            return null;
        }

        final int len = str.length();

        // If the string is empty, then there's no need to: 
        //
        //   - trim it or 
        //   - return a new one.

        if (len == 0) {
            return str;
        }

        // Check the edges...

        if (!Character.isWhitespace(str.charAt(0)) && !Character.isWhitespace(str.charAt(len - 1))) {
            // First and last characters aren't whitespace.
            return str;
        }

        // The edges are tested with Character.isWhitespace, but String.trim strips only characters
        // up to U+0020. So a string whose edge is U+0000 is returned untouched, and one ending in
        // a Unicode space above U+0020 still keeps that space.
        return str.trim();
    }

    /**
     * Accepts a string and length. If the string isn't null and is of a
     * length lower than the lower limit, returns the string padded to the
     * limit with spaces. If the string is null or is greater than, or equal
     * to, the length it is returned unchanged.
     * 
     * @param str - A string.
     * @param len - The length to pad to.
     * 
     * @return
     */
    public static String RPAD(final String str, final int len) {
        if (str == null) {
            return str;
        }
        // A len of zero or less returns the string unchanged. For example, RPAD("ab", 4) gives "ab
        // ".
        if (str.length() >= len) {
            return str;
        }
        final StringBuffer sb = new StringBuffer(len);
        sb.append(str);
        while (sb.length() < len) {
            sb.append(" ");
        }
        return sb.toString();
    }
    
    /**
     *  Returns a version of the string without trailing whitespace. If the
     *  original string is already trimmed, then the original instance is 
     *  returned. If the string is empty it is just returned. If the string
     *  consists entirely of whitespace, an empty string is returned. If there
     *  is trailing whitespace, then an instance of trimmed string is returned. 
     *  
     * @param str
     * @return
     */
    public static String RTRIM(final String str) {
        if (str == null) {
            return null;
        }

        if (str.length() == 0) {
            return str;
        }
        
        String answer = str;

        int end = answer.length() - 1;
        
        // Only the last character decides whether any trimming happens. Leading whitespace is
        // never removed.
        if (!Character.isWhitespace(answer.charAt(end))) {
            // Already trimmed
            return answer;
        }

        // Single whitespace character?
        if (end < 1) { 
            // A one-character string that is whitespace becomes "".
            answer = "";
        } else {

            // Get at the individual characters.
            final char[] ca = answer.toCharArray();
            
            // The scan starts one before end, since end is already known to be whitespace. For "ab
            // " the cursor stops at 1 and the result is "ab". An all-whitespace string drives the
            // cursor to -1 and gives "".
            int cursor = end - 1;
            // Scan backwards.
            while (cursor > -1 && Character.isWhitespace(ca[cursor])) {
                cursor--;
            }
            // What we've found is the last non-whitespace character (or -1 if
            // there is none). So the end of the string is after the character.
            answer = answer.substring(0, cursor+1);
        }
        
        return answer;
    }

    /**
     * Returns a string only if it contains a value, otherwise null. A null or
     * empty string has no value.
     * 
     * @param str
     * @return
     */
    public static String ToValue(final String str) {
        if (IsValue(str)) {
            return str;
        }
        return null;
    }

    /**
     * Returns a boolean indicating if the string is a value: it must be
     * non-null and not empty.
     * 
     * @param str
     * @return
     */
    public static boolean IsValue(final String str) {
        // Comparing to "" ignoring case is the same as testing emptiness. A whitespace-only string
        // still counts as a value.
        if (str != null && !"".equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    /**
     * Converts seconds to milliseconds.
     * 
     * @param secs
     * @return
     */
    public static long ToMillis(final long secs) {
        // There is no overflow check. Inputs above Long.MAX_VALUE / 1000 wrap around silently.
        return secs * 1000L;
    }


    /**
     * Adds slash escaping to a string so the / character can be part of a
     * value semantically. Accepts a string and returns the string with the
     * following escape procedure applied:
     * 
     * For each character  c in existingString do
     *
     *          if ( c = . and
     *               first character is a dot)
     *               or
     *               MustEscape(c) then
     *               output '
     *       output c
     *
     * MustEscape(c) returns true if c = ' or \ or = or +
     * 
     * @param str - the string to escape.
     * 
     * @return
     */
    public static String SlashEscape(final String str) {
        if (str == null) {
            return null;
        }
        final int len = str.length();

        // If the string is empty, then there's no need to: 
        //
        //   - escape it or 
        //   - suppress interring it.

        if (len == 0) {
            return str;
        }
        char c;
        // This will accommodate the string without reallocation if a slash is
        // escaped.
        final StringBuffer sb = new StringBuffer(len + 2);
        for (int i = 0; i < len; i++) {
            c = str.charAt(i);
            // && binds tighter than ||, so a dot is escaped only at index 0. For example, ".a=b"
            // becomes "'.a'=b".
            if (i == 0 && c == '.' || SlashMustEscape(c)) {
                sb.append(SLASH_DN_CHAR_ESCAPE);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returns whether or not the character requires escaping in .NDS or /NDS
     * form.
     * 
     * @param c - The character in question.
     * 
     * @return
     */
    public static boolean SlashMustEscape(final char c) {
        return c == SLASH_DN_CHAR_ESCAPE || c == '\\' || 
                c == '=' || c == '+';
    }

    /**
     * These are the characters escaped inside an unquoted LDAP DN value. A leading '#' and edge
     * whitespace are handled separately by LDAPEscape.
     */
    public static boolean LDAPMustEscapeUndelimited(char b) {
        return (b == '"' || b == '\\' || b == ',' || b == '+' ||
                b == '=' || b == '<'  || b == '>' || b == ';');
    }

    /**
     * Escapes a string for use as an LDAP DN value. Leading whitespace, a
     * leading '#' and trailing whitespace are backslash escaped; in between,
     * every character for which LDAPMustEscapeUndelimited returns true is
     * preceded by a backslash.
     *           
     * @param str
     * @return
     */
    public static String LDAPEscape(final String str) {
        if (str == null) {
            return null;
        }
        final int len = str.length();

        // If the string is empty, then there's no need to: 
        //
        //   - escape it or 
        //   - suppress interring it.

        if (len == 0) {
            return str;
        }
        char b;
        // This will accommodate the string without reallocation if the character
        // isn't escaped.
        final StringBuffer sb = new StringBuffer(len + 2);
        // Get the last character that of the string that can be a part of the
        // final payload to look for trailing whitespace so it can be escaped.
        int last = len - 1;
        // After this loop, last is the index of the final non-whitespace character. It stops at 0,
        // so an all-whitespace string leaves last at 0.
        b = str.charAt(last);
        // Find end of trailing whitespace.
        while (Character.isWhitespace(b) && last > 0) {
            last--;
            b = str.charAt(last);
        }
        // Process leading whitespace.
        int curr = 0;
        while (curr < len) {
            b = str.charAt(curr);
            // Escaping continues while the character is whitespace, or is a '#' at index 0. So "#
            // a" escapes all three leading characters.
            if (!(curr == 0 && b == '#') && !Character.isWhitespace(b)) {
                break;
            }
            // For an all-whitespace input this loop escapes every character, and curr reaches len.
            // The two loops below then do nothing.
            sb.append("\\" + b);
            curr++;
        }
        // Process non-trailing, non-whitespace string.
        for (; curr < last+1; curr++) {
            b = str.charAt(curr);
            if (LDAPMustEscapeUndelimited(b)) {
                sb.append('\\');
            }
            sb.append(b);
        }
        // Process trailing whitespace.
        for (; curr < len; curr++) {
            b = str.charAt(curr);
            sb.append("\\" + b);
        }
        return sb.toString();
    }

    /**
     * Removes backslash escaping from a string: each backslash is dropped and
     * the character following it is kept as is.
     * 
     * @param str
     * @return
     */
    public static String LDAPUnEscape(final String str) {
        if (str == null) {
            return null;
        }
        final int len = str.length();
        
        // We need at least 2 characters to perform an unescape.
        
        if (len < 2) {
            // A single-character string is returned as is, even when it is a lone backslash.
            return str;
        }

        char c;
        final StringBuffer sb = new StringBuffer(len);

        for (int i = 0; i < len; i++) {
            c = str.charAt(i);
            // Each backslash drops out and the next character is kept literally, so "\," gives ","
            // and "\\" gives "\". A backslash in the last position is kept. Hex pairs are not
            // decoded: "\2C" gives "2C".
            if (c == '\\' && i < len-1) {
                c = str.charAt(++i);
            }
            sb.append(c);
        }

        return sb.toString();
    }


    /**
     * Returns the stack trace from an Exception object as a string. Handles
     * nulls in a way where the returned string isn't null.
     * 
     * @param e - The exception to get the trace from.
     * 
     * @return
     */
    public static String GetStackTrace(final Exception e) {
        // Shortcut out if the input exception is null.
        if (e == null) {
            return "";
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final PrintWriter pw = new PrintWriter(baos);
        e.printStackTrace(pw);
        // The flush moves the writer's buffered characters into baos before it is read.
        // PrintWriter and ByteArrayOutputStream.toString both use the platform default charset, so
        // the text round-trips.
        pw.flush();
        pw.close();
        return baos.toString();
    }

    /**
     * Return a formatted null variable exception text.
     * 
     * @param name - Local variable name in which the null condition was discovered.
     * 
     * @return
     */
    public static String NullVar(final Class type, final String name) {
        // For example, NullVar(String.class, "x") gives "Null variable 'java.lang.String x'." A
        // null type throws NullPointerException.
        return "Null variable '" + type.getName() + " " + name + "'.";
    }

    /**
     * Throws an IllegalArgumentException if a parameter has a null value.
     * 
     * @param obj - Variable holding the parameter.
     * @param name - The name of the parameter.
     */
    public static void CheckParam(final Object obj, final String name, final Class type) {
        if (obj == null) {
            // The type is only dereferenced when obj is null, so a null type goes unnoticed for
            // non-null parameters.
            throw new IllegalArgumentException(NullParam(type, name));
        }
    }

    /**
     * Return a formatted null parameter exception text.
     * 
     * @param name - Name of the parameter that was null.
     * 
     * @return
     */
    private static String NullParam(final Class type, final String name) {
        return "Null param '" + type.getName() + " " + name + "'.";
    }

    /**
     * Append an exception to the Status element of the returned document.
     * SQLException chains are appended with their SQL state and error code.
     * 
     * @param doc    - The document
     * @param ex     - An exception.
     * @param print
     */
    public static void AppendException(final CommonDocument doc, final Exception ex, final boolean print) {
        // SQLExceptions go the separate route so that each link of their chain is recorded with
        // its SQL state and error code.
        if (ex instanceof SQLException) {
            AppendSQLException(doc, (SQLException)ex, print);
        } else {
            AppendThrowable(doc, ex, print);
        }
    }

    /**
     * Appends an exception to the document.
     * 
     * @param doc     - Document object.
     * @param t       - Throwable object.
     * @param print   - Print stacktrace.
     */
    public static void AppendThrowable(
        final CommonDocument doc,
        final Exception t,
        final boolean print) {

        final org.w3c.dom.Document document = doc.getDOMDocument();
        final Element status = doc.getStatusElement();

        // Create an exception element under the status node.
        final Element excpele = document.createElement("jdbc:exception");
        // Each call adds a new jdbc:exception element, with the message child first and the
        // stack-trace child second.
        status.appendChild(excpele);
        excpele.setAttribute("jdbc:class", t.getClass().getName());


        // Append message attribute if any.
        final String message = t.getMessage();
        if (message != null) {
            // Append the exception's message element.
            final Element tex = document.createElement("jdbc:message");
            excpele.appendChild(tex);

            // Append the message.
            tex.appendChild(document.createTextNode(message));
        }

        if (print) {
            // Append a stack trace element to the exception element.
            final Element ste = document.createElement("jdbc:stack-trace");
            excpele.appendChild(ste);

            // Append the stack trace as text.
            ste.appendChild(document.createTextNode(JDBCLib.GetStackTrace(t)));
        }
    }

    public static void AppendDocument(CommonDocument commonDoc, final XmlDocument doc) {

        if (doc == null) {
            return;
        }
        
        final Document document = commonDoc.getDOMDocument();
        final Element status = commonDoc.getStatusElement();

        final Element docele = document.createElement("jdbc:document");
        status.appendChild(docele);
        // SuppressContent rewrites the caller's DOM in place before the copy is taken. Password
        // content is therefore already replaced both in the copy and in the source document.
        docele.appendChild(CloneSubtree(document, SuppressContent(doc).getDocument().getDocumentElement()));
    }

    /**
     * Replaces password and old-password nodes with nodes holding only a
     * comment. The underlying DOM document is modified in place and wrapped
     * in a new XmlDocument.
     * 
     * @param doc - A document
     * 
     * @return
     */
    private static XmlDocument SuppressContent(final XmlDocument doc) {
        final Document d = doc.getDocument();
        // Matching is by exact tag name, so only elements named "password" or "old-password" are
        // affected.
        final NodeList pwdNodes = d.getElementsByTagName("password");
        final Node newpwd = d.createElement("password");
        newpwd.appendChild(d.createComment(JDBCLib.COMMENT_SUPPRESSED));
        for (int n = 0; n < pwdNodes.getLength(); n++) {
            final Node tpwd = pwdNodes.item(n);
            final Node parent = tpwd.getParentNode();
            if (parent != null) {
                parent.replaceChild(newpwd.cloneNode(true), tpwd);
            }
        }
        final NodeList opwdNodes = d.getElementsByTagName("old-password");
        final Node newopwd = d.createElement("old-password");
        newopwd.appendChild(d.createComment(JDBCLib.COMMENT_SUPPRESSED));
        for (int n = 0; n < opwdNodes.getLength(); n++) {
            final Node topwd = opwdNodes.item(n);
            final Node parent = topwd.getParentNode();
            if (parent != null) {
                parent.replaceChild(newopwd.cloneNode(true), topwd);
            }
        }
        // The wrapper holds the same Document object d, so the changes are visible to everyone
        // holding doc.
        return new XmlDocument(d);
    }

    // Appends the exception wrapped by a JDBCException, if any, printing its
    // stack trace if the JDBCException asks for it.
    public static void AppendException(final CommonDocument doc, final JDBCException jex) {
        // A JDBCException that wraps no exception adds nothing to the document.
        final Exception ex = jex.getException();
        if (ex != null) {
            AppendException(doc, ex, jex.getPrintStackTrace());
        }
    }
    /**
     * Appends a SQLException chain into the output document.
     * 
     * @param doc   - The Document object.
     * @param sqlex - An exception.
     * @param print
     */
    public static void AppendSQLException(final CommonDocument doc, SQLException sqlex, final boolean print) {
        final org.w3c.dom.Document document = doc.getDOMDocument();
        final Element status = doc.getStatusElement();
        // Each exception in the getNextException chain becomes its own sibling element, in chain
        // order.
        while (sqlex != null) {
            // Create an exception element under the status node.
            final Element excpele = document.createElement("jdbc:exception");
            status.appendChild(excpele);
            excpele.setAttribute("jdbc:class", sqlex.getClass().getName());
            final String sqlstate = sqlex.getSQLState();
            if (sqlstate != null) {
                // The SQL state is written only when present. The error code below is always
                // written, even when it is 0.
                excpele.setAttribute("jdbc:sql-state", sqlstate);
            }
            excpele.setAttribute("jdbc:error-code", String.valueOf(sqlex.getErrorCode()));

            final String message = sqlex.getMessage();
            if (message != null) {
                // Append the exception's message element.
                final Element tex = document.createElement("jdbc:message");
                excpele.appendChild(tex);

                // Append the message.
                tex.appendChild(document.createTextNode(message));
            }

            if (print) {
                // Append a stack trace element to the exception element.
                final Element ste = document.createElement("jdbc:stack-trace");
                excpele.appendChild(ste);

                // Append the stack trace as text.
                ste.appendChild(document.createTextNode(JDBCLib.GetStackTrace(sqlex)));
            }
            sqlex = sqlex.getNextException();
        }
    }

    /**
     * Clears a PreparedStatement's parameters and catches any SQLException
     * that may be thrown tracing it without further propagation. If called
     * with a null PreparedStatement object reference, the method immediately
     * returns. Clearing parameters on this object isn't essential so any
     * exception caught is simply traced and not propagated.
     * 
     * @param stmt - A PreparedStatement object to clear.
     * @param trace - A JDBCTrace object.
     */
    public static void ClearParams(final PreparedStatement stmt, final JDBCTrace trace) {
        if (stmt != null) {
            try {
                // When stmt is non-null, trace must also be non-null. Any SQLException is traced
                // and swallowed.
                trace.trace("CALLING " +
                "PreparedStatement.clearParameters()", 5);
                stmt.clearParameters();
                trace.trace("CALLED", 5);
            } catch (final SQLException sqlex) {
                trace.traceException(sqlex);
            }
        }
    }
    /**
     * Clears a PreparedStatement's warnings and catches any SQLException
     * that may be thrown tracing it without further propagation. If called
     * with a null PreparedStatement object reference, the method immediately
     * returns. Clearing warnings on this object isn't essential so any
     * exception caught is simply traced and not propagated.
     * 
     * @param stmt - A PreparedStatement object to clear.
     * @param trace - A JDBCTrace object.
     */
    public static void ClearWarnings(final PreparedStatement stmt, final JDBCTrace trace) {
        if (stmt != null) {
            try {
                trace.trace("CALLING " +
                "Statement.clearWarnings()", 5);
                stmt.clearWarnings();
                trace.trace("CALLED", 5);
            } catch (final SQLException sqlex) {
                trace.traceException(sqlex);
            }
        }
    }
    /**
     * Closes a Connection object and catches any SQLException that may be thrown 
     * without further propagation. If called with a null Connection object 
     * reference, the method immediately returns. Always returns a null object
     * for terse assignment.
     * 
     * @param conn - A Connection object to close.
     * @return A null object reference.
     */
    public static Connection Close(final Connection conn) {
        // Callers can write conn = Close(conn) to release the handle and null the variable in one
        // step. A failure to close is discarded without any trace.
        if (conn != null) {
            try {
                conn.close();
            } catch (final SQLException sqlex) {}
        }
        return null;
    }
    /**
     * Closes a Connection object and catches any SQLException that may be thrown 
     * tracing it without further propagation. If called with a null Connection 
     * object reference, the method immediately returns. Always returns a null 
     * object for terse assignment.
     * 
     * @param conn - A Connection object to close.
     * @param trace - The Trace object.
     * @return A null object reference.
     */
    public static Connection Close(final Connection conn, final JDBCTrace trace) {
        if (conn != null) {
            try {
                trace.trace("CALLING " +
                        "Connection.close()", 5);
                conn.close();
                trace.trace("CALLED", 5);
            } catch (final SQLException sqlex) {
                trace.traceException(sqlex);
            }
        }
        return null;
    }
    /**
     * Rolls back a JDBCConnection transaction. This is a wrapper call.
     * 
     * @param jconn - JDBCConnection reference.
     * 
     */
    public static void RollBack(final JDBCConnection jconn) {
        if (jconn != null) {
            // The null check is the only thing added here; what rollBack does with failures is up
            // to JDBCConnection.
            jconn.rollBack();
        }
    }
    /**
     * Closes a JDBCConnection object. This is a wrapper call.  Always returns
     * a null object for terse assignment.
     * 
     * @param jconn - JDBCConnection reference.
     * @return A null object reference.
     */
    public static JDBCConnection Close(final JDBCConnection jconn) {
        if (jconn != null) {
            jconn.close();
        }
        return null;
    }
    /**
     * Closes a Statement object and catches any SQLException that
     * may be thrown without further propagation. If called with a null 
     * Statement object reference, the method immediately returns. Always 
     * returns a null object for terse assignment.
     * 
     * @param stmt - A Statement object to close.
     * @return A null object reference.
     */
    public static Statement Close(final Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (final SQLException sqlex) {}
        }
        return null;
    }
    /**
     * Closes a Statement object and catches any SQLException that
     * may be thrown tracing it without further propagation. If called with a
     * null Statement object reference, the method immediately returns. Always 
     * returns a null object for terse assignment.
     * 
     * @param stmt - A Statement object to close.
     * @param trace - A JDBCTrace object.
     * @return A null object reference.
     */
    public static Statement Close(final Statement stmt, final JDBCTrace trace) {
        if (stmt != null) {
            try {
                trace.trace("CALLING " +
                        "Statement.close()", 5);
                stmt.close();
                trace.trace("CALLED", 5);
            } catch (final SQLException sqlex) {
                trace.traceException(sqlex);
            }
        }
        return null;
    }
    /**
     * Closes a JDBCResultSet object. This is a wrapper call.  Always returns
     * a null object reference for terse assignment.
     * 
     * @param jrs - A JDBCResultSet object reference.
     * @return A null object reference.
     */
    public static JDBCResultSet Close(final JDBCResultSet jrs) {
        if (jrs != null) {
            jrs.close();
        }
        return null;
    }
    /**
     * Closes a ResultSet object and catches any SQLException that may be thrown 
     * without further propagation. If called with a null ResultSet object 
     * reference, the method immediately returns. Always returns a null 
     * ResultSet object reference.
     * 
     * @param rs - ResultSet reference.
     * @return A null object reference.
     */
    public static ResultSet Close(final ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (final SQLException sqlex) {}
        }
        return null;
    }
    /**
     * Closes a ResultSet object and catches any SQLException that may be thrown 
     * tracing it without further propagation. If called with a null ResultSet 
     * object reference, the method immediately returns. Always returns a null 
     * ResultSet object reference.
     * 
     * @param rs - ResultSet reference.
     * @param trace - A JDBCTrace object.
     * @return A null object reference.
     */
    public static ResultSet Close(final ResultSet rs, final JDBCTrace trace) {
        if (rs != null) {
            try {
                trace.trace("CALLING " +
                        "ResultSet.close()", 5);
                rs.close();
                trace.trace("CALLED", 5);
            } catch (final SQLException sqlex) {
                trace.traceException(sqlex);
            }
        }
        return null;
    }

    /**
     * Takes an exception and a message and embeds the exception in an
     * instance of JDBCException whose message is the given text followed by
     * the original exception's string form. An exception that already is a
     * JDBCException is returned as is.
     * 
     * @param ex - Normally a general Exception...not a JDBCException.
     * @param text - A message.
     * @return A JDBCException embedding the original exception.
     */
    public static JDBCException RepackageException(final Exception ex, final String text) {

        // This is an exact class check, so a subclass of JDBCException is wrapped again rather
        // than returned. A null ex throws NullPointerException.
        if (ex.getClass() == JDBCException.class) {
            // Return if it's already a JDBCException.
            return (JDBCException)ex;
        } else {
            // Repackage it.
            final JDBCException newex =
                new JDBCException(text + "  " + ex.toString(), 2);
            newex.setException(ex);
            // Because of this flag, AppendException(doc, jex) also writes the wrapped exception's
            // stack trace.
            newex.setPrintStackTrace(true);
            return newex;
        }
    }

    /**
     * Creates a copy of the DOM tree rooted at <b>node</b> using document
     * <b>doc</b> and returns the root handle to the copy.
     * 
     * @param doc The document that creates the returned copy.
     * @param node The handle to the source tree's root.
     * 
     * @return Root node of the copy, or null if it can't be copied.
     */
    public static Node CloneSubtree(final Document doc, final Node node) {
        // A null node throws NullPointerException. Node types not listed below, such as DOCUMENT
        // or DOCUMENT_TYPE, fall through and return null.
        final short nodeType = node.getNodeType();
        int i;
        Node newNode = null;
        Element elem, oldElem;
        Attr attr, oldAttr;
        NamedNodeMap nnm;
        NodeList nl;
        
        try {
            
            switch (nodeType) {
                case Node.ATTRIBUTE_NODE:
                    attr = doc.createAttribute(((Attr)node).getName());
                    attr.setValue(((Attr)node).getValue());
                    newNode = attr;
                    break;
                case Node.CDATA_SECTION_NODE:
                    final CDATASection cdata = (CDATASection)node;
                    newNode = doc.createCDATASection(cdata.getData());
                    break;
                case Node.COMMENT_NODE:
                    newNode = doc.createComment(node.getNodeValue());
                    break;
                case Node.DOCUMENT_FRAGMENT_NODE:
                    newNode = doc.createDocumentFragment();
                    nl = node.getChildNodes();
                    for (i = 0; i < nl.getLength(); i++) {
                        newNode.appendChild(CloneSubtree(doc, nl.item(i)));
                    }
                    break;
                case Node.ELEMENT_NODE :
                    // Create the element.
                    oldElem = (Element)node;
                    // Only the qualified name is copied, not the namespace URI. Attributes are
                    // also set by qualified name, so namespace information is not carried over.
                    newNode = elem = doc.createElement(oldElem.getNodeName());
                    // Copy over the attributes.
                    nnm = oldElem.getAttributes();
                    for (i = 0; i < nnm.getLength(); i++) {
                        oldAttr = (Attr)nnm.item(i);
                        elem.setAttribute(oldAttr.getName(), oldAttr.getValue());
                    }
                    // Copy over the child nodes.
                    nl = node.getChildNodes();
                    for (i = 0; i < nl.getLength(); i++) {
                        // Each child is copied recursively. A child that cannot be copied comes
                        // back as null.
                        newNode.appendChild(CloneSubtree(doc, nl.item(i)));
                    }
                    break;
                case Node.ENTITY_REFERENCE_NODE:
                    // Only the reference name is copied. Its expansion depends on the entities
                    // defined in doc.
                    newNode = doc.createEntityReference(node.getNodeName());
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE :
                    newNode = doc.createProcessingInstruction(
                        node.getNodeName(), node.getNodeValue());
                    break;
                case Node.TEXT_NODE:
                    newNode = doc.createTextNode(((Text)node).getData());
                    break;
            }
        } catch (final DOMException ex) {
            // A DOMException raised while building this node, or while attaching one of its
            // children, discards the whole node and returns null.
            newNode = null;
        }
        return newNode;
    }
}
