/*
 * Registers static Java methods of the DB2 and Sybase classes as Derby functions and one procedure
 * in an in-memory database, then calls them through SQL. The functions produce Base64 of bytes,
 * reformat timestamps and pad passwords; the procedure fills an INOUT number from a table. Derby
 * loads each method by the class name in its EXTERNAL NAME, so those classes must be on the test
 * class path.
 */
package com.novell.nds.dirxml.driver.jdbc.db;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** The in-database routines of db.DB2 and db.Sybase, registered in an embedded Derby database. */
class InDatabaseRoutinesTest {
    /**
     * Ends with a dot, so appending a method name gives class.method as EXTERNAL NAME expects.
     */
    private static final String DB2 = "com.novell.nds.dirxml.driver.jdbc.db.DB2.";

    @Test
    void routinesRunInsideDerby() throws Exception {
        // Sends Derby's log under target instead of the working directory.
        System.setProperty("derby.stream.error.file", "target/derby.log");
        // A memory database lives only in this JVM; create=true makes it on first connect.
        try (Connection c = DriverManager.getConnection("jdbc:derby:memory:routines;create=true");
                Statement s = c.createStatement()) {
            // FOR BIT DATA makes the parameter reach the Java method as bytes, not text.
            s.execute("CREATE FUNCTION TOBASE64(B VARCHAR(64) FOR BIT DATA) RETURNS VARCHAR(128)"
                    + " PARAMETER STYLE JAVA NO SQL LANGUAGE JAVA EXTERNAL NAME '" + DB2 + "TOBASE64'");
            s.execute("CREATE FUNCTION TO_ODBC_TIMESTAMP(T VARCHAR(32)) RETURNS VARCHAR(32)"
                    + " PARAMETER STYLE JAVA NO SQL LANGUAGE JAVA EXTERNAL NAME '" + DB2 + "TO_ODBC_TIMESTAMP'");
            s.execute("CREATE FUNCTION PAD_PASSWORD(P VARCHAR(32), C VARCHAR(4)) RETURNS VARCHAR(32)"
                    + " PARAMETER STYLE JAVA NO SQL LANGUAGE JAVA EXTERNAL NAME"
                    + " 'com.novell.nds.dirxml.driver.jdbc.db.Sybase.PadPassword'");
            // READS SQL DATA lets the procedure query over the default connection; Derby passes
            // the INOUT parameter as a one-element array.
            s.execute("CREATE PROCEDURE SP_EMPNO_AFTER(INOUT EMPNO DECIMAL(10,0), IN PERFNO VARCHAR(10))"
                    + " PARAMETER STYLE JAVA READS SQL DATA LANGUAGE JAVA EXTERNAL NAME '" + DB2 + "SP_EMPNO_AFTER'");
            s.execute("CREATE TABLE EMPNO (EMPNO DECIMAL(10,0))");
            // The single row, whose 42 the procedure is expected to hand back.
            s.execute("INSERT INTO EMPNO VALUES (42)");

            byte[] data = "directory".getBytes(StandardCharsets.US_ASCII);
            try (PreparedStatement p = c.prepareStatement(
                    "VALUES (TOBASE64(?), TO_ODBC_TIMESTAMP(?), TO_ODBC_TIMESTAMP(?), PAD_PASSWORD(?, ?))")) {
                p.setBytes(1, data);
                // The date part is kept and the time's dash and dots become a space and colons,
                // giving 03:04:05 with the fraction unchanged.
                p.setString(2, "2026-12-17-03.04.05.123456");
                p.setString(3, "2026-12-17");
                p.setString(4, "abc");
                // With pad character x, abc becomes abcxxx, six characters.
                p.setString(5, "x");
                try (ResultSet rs = p.executeQuery()) {
                    assertTrue(rs.next());
                    assertEquals(Base64.getEncoder().encodeToString(data), rs.getString(1));
                    assertEquals("2026-12-17 03:04:05.123456", rs.getString(2));
                    assertEquals("2026-12-17", rs.getString(3), "a malformed timestamp is left as it is");
                    assertEquals("abcxxx", rs.getString(4));
                }
            }

            try (CallableStatement call = c.prepareCall("CALL SP_EMPNO_AFTER(?, ?)")) {
                // The input is null, so the value read back can only come from the table.
                call.setNull(1, Types.DECIMAL);
                call.registerOutParameter(1, Types.DECIMAL);
                call.setString(2, "1");
                call.execute();
                assertEquals(new BigDecimal(42), call.getBigDecimal(1));
            }
        }
    }
}
