/*
 * Runs the JDBC driver utilities end to end against a real database. A helper opens a traced
 * connection. One test creates a schema, reads its metadata, inserts a row through the
 * subscription side, then reads and marks an event-log row through the publication side. The other
 * tests check the connection testers, a failed open and the mapping policy that trims a
 * multi-valued add. The static block points the embedded database's log into target and registers
 * a silent trace implementation before any Trace is built. In the first test, setMetaData and init
 * come before getSchema, and the metadata object is reused for the event-log table.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.TraceInterface;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.jdbc.db.MySQLConnectionTester;
import com.novell.nds.dirxml.driver.util.OutputDocument;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.xpath.NodeSet;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Connection, schema, subscription, event-log publication and connection testers of the JDBC
 * library. Embedded Derby by default; -Djdbc.test.url=jdbc:postgresql://127.0.0.1:5432/idm (with
 * jdbc.test.user and jdbc.test.password) runs it against PostgreSQL.
 */
class JDBCJobsTest {
    /**
     * Each setting can be overridden with a system property. The default URL makes an in-memory
     * Derby database on first use, so its data lives only as long as the JVM.
     */
    private static final String URL = System.getProperty("jdbc.test.url", "jdbc:derby:memory:jdbcjobs;create=true");
    private static final String USER = System.getProperty("jdbc.test.user", "idm");
    private static final String PASSWORD = System.getProperty("jdbc.test.password", "idm");

    /**
     * Reports level 0 and drops every message, so traced driver calls print nothing during the
     * tests.
     */
    public static class QuietTrace implements TraceInterface {
        public int getLevel() { return 0; }
        public void trace(int level, String message) { }
        public void trace(int level, XmlDocument document) { }
    }

    static {
        System.setProperty("derby.stream.error.file", "target/derby.log");
        // Class initialisation runs this before any test method, so every Trace built later,
        // including the one in connect, writes through the silent implementation.
        Trace.registerImpl(QuietTrace.class, -1.0);
    }

    /**
     * The tester and the trace are attached before open, so the opening itself is traced and
     * checked. For a database that does not exist, the bad-URL test shows this throwing a
     * JDBCException of type app-connection.
     */
    private static JDBCConnection connect(String url) throws JDBCException {
        JDBCConnectionProperties props = new JDBCConnectionProperties(url, USER, PASSWORD);
        props.setConnectionTester(new JDBCConnectionTester());
        JDBCConnection conn = JDBCConnectionFactory.NewConnection(props);
        conn.setTrace(new JDBCTrace(new Trace("jdbc")));
        conn.open();
        return conn;
    }

    @Test
    void connectReadSchemaSubscribeAndPublish() throws Exception {
        // A schema name unique to the run: a clock reading of 1700000123456 ms gives jobs123456.
        // This keeps reruns against a persistent PostgreSQL server from colliding; the suffix
        // wraps every million milliseconds.
        String s = "jobs" + System.currentTimeMillis() % 1000000;
        JDBCConnection conn = connect(URL);
        JDBCMetaData md = new JDBCMetaData(conn);
        conn.setMetaData(md);
        conn.init();
        // The same text fills both entries of the array executeUpdate takes. The eml column
        // references usr, which makes eml a child table of usr below, and the inserted event_log
        // row gets the default status N.
        for (String sql : new String[] {
                "CREATE SCHEMA " + s,
                "CREATE TABLE " + s + ".usr (idu INTEGER PRIMARY KEY, fname VARCHAR(64), lname VARCHAR(64) NOT NULL)",
                "CREATE TABLE " + s + ".grp (idg INTEGER PRIMARY KEY)",
                "CREATE TABLE " + s + ".eml (idu INTEGER NOT NULL REFERENCES " + s + ".usr (idu), addr VARCHAR(64))",
                "CREATE TABLE " + s + ".event_log (record_id BIGINT PRIMARY KEY, table_key VARCHAR(64) NOT NULL,"
                        + " status CHAR(1) DEFAULT 'N' NOT NULL, event_type INTEGER NOT NULL,"
                        + " event_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, perpetrator VARCHAR(32),"
                        + " table_name VARCHAR(64) NOT NULL, column_name VARCHAR(32), old_value VARCHAR(64),"
                        + " new_value VARCHAR(64))",
                "INSERT INTO " + s + ".event_log (record_id, table_key, event_type, table_name)"
                        + " VALUES (1, 'idu=1', 1, 'usr')" })
            conn.executeUpdate(new String[] { sql, sql });

        // Loads the tables of the new schema into md; the parent tables are then searched by
        // unqualified name, ignoring case.
        md.getSchema(conn, s, false, false);
        JDBCParentTable usr = null;
        for (Object t : md.getParentTables())
            if (((JDBCParentTable) t).getUnqualifiedName().toString().equalsIgnoreCase("usr"))
                usr = (JDBCParentTable) t;
        assertNotNull(usr, "schema holds the usr table");
        JDBCParentTable grp = null;
        for (Object t : md.getParentTables())
            if (((JDBCParentTable) t).getUnqualifiedName().toString().equalsIgnoreCase("grp"))
                grp = (JDBCParentTable) t;
        // lookups for a column or key that is not there find nothing
        JDBCChildTable eml = (JDBCChildTable) usr.getChildren().get(0);
        // eml has a single foreign key, the one to usr. So the first key and the lookup by usr's
        // primary key are the same object, while grp's key matches nothing.
        assertSame(eml.getFirstForeignKey(), eml.getForeignKey(usr.getPrimaryKey()));
        assertNull(eml.getForeignKey(grp.getPrimaryKey()));
        LinkedList<JDBCField> key = new LinkedList<JDBCField>();
        // Column positions count from 1 in CREATE TABLE order, so position 1 is idu and position 3
        // is lname.
        key.add(new JDBCField(usr.getColumnAtPosition(1), "1"));
        JDBCAssociation association = new JDBCAssociation(usr, key);
        assertSame(key.get(0), association.getKey(usr.getColumnAtPosition(1).getName()));
        assertNull(association.getKey(usr.getColumnAtPosition(3).getName()));

        List<JDBCField> row = new ArrayList<JDBCField>();
        row.add(new JDBCField(usr.getColumnAtPosition(1), "1"));
        // fname is left out because it is nullable, while lname is NOT NULL and must be given.
        row.add(new JDBCField(usr.getColumnAtPosition(3), "Lee"));
        // The same connection object also serves as the subscription connection; insertInto
        // returns the number of rows written, 1 here.
        assertEquals(1, ((JDBCSubscriptionConnection) conn).insertInto(usr.getName(), row));

        // Wraps the event_log table, found by its schema-qualified name, as the log that the
        // publication side reads.
        JDBCEventLog log = new JDBCEventLog(md.getUnconstrainedTable(conn, s + ".event_log"), new OutputDocument());
        JDBCPublicationConnection pub = (JDBCPublicationConnection) conn;
        pub.setLogTable(log);
        // With the log table set, the query returns the one row inserted above, whose key column
        // holds idu=1.
        JDBCResultSet rs = pub.queryEventLog(null, md);
        assertTrue(rs.next());
        assertEquals("idu=1", rs.getString(log.getKeyColumn()));
        rs.close();
        // Marks the event with table key idu=1 and record id 1 as processed, so the next query of
        // the log skips it.
        pub.setProcessed("idu=1", new BigDecimal(1));
        rs = pub.queryEventLog(null, md);
        assertFalse(rs.next(), "a processed event is not read again");
        rs.close();
        conn.close();
    }

    @Test
    void testersAndABadURL() throws Exception {
        // Opens a plain JDBC connection without the wrapper, because the testers take a
        // java.sql.Connection directly.
        Connection raw = DriverManager.getConnection(URL, USER, PASSWORD);
        raw.setAutoCommit(false);
        assertFalse(new JDBCConnectionTester().isBad(raw, null));
        raw.close();
        // Once the connection is closed, both the generic tester and the MySQL one report it as
        // bad.
        assertTrue(new JDBCConnectionTester().isBad(raw, null));
        assertTrue(new MySQLConnectionTester().isBad(raw, null));

        // Without create=true, Derby refuses an in-memory database that was never made; the
        // wrapper turns that failure into a JDBCException of type app-connection.
        JDBCException e = assertThrows(JDBCException.class, () -> connect("jdbc:derby:memory:missing"));
        assertEquals("app-connection", e.getType());
    }

    @Test
    void lastPerReplicaKeepsTheLastValueOfAnAdd() {
        // Builds an add holding one add-attr with three values, a, b and c, in document order.
        Document doc = DocumentFactory.newDocument();
        Element add = doc.createElement("add");
        doc.appendChild(add);
        Element attr = doc.createElement("add-attr");
        add.appendChild(attr);
        for (String v : new String[] { "a", "b", "c" }) {
            Element value = doc.createElement("value");
            value.appendChild(doc.createTextNode(v));
            attr.appendChild(value);
        }
        NodeSet parent = new NodeSet();
        parent.add(add);
        NodeSet prv = new NodeSet();
        prv.add(attr);
        // The add is the parent set and the add-attr is the set to trim; afterwards only the last
        // value, c, remains.
        MappingPolicy.LastPerReplica(parent, prv, null);
        assertEquals(1, attr.getElementsByTagName("value").getLength());
        assertEquals("c", attr.getTextContent());
    }
}
