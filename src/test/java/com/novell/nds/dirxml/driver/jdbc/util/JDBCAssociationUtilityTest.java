/*
 * Creates a Derby table idm.usr and an in-memory LDAP server on a loopback port. The server holds
 * one user whose association names that table in lower case. JDBCAssociationUtility.main then runs
 * three times with one properties file: with the file's operation, with -o 5 to normalize, and
 * with an operation it refuses. run captures standard output and feeds an empty standard input.
 * After normalizing, the association's column, table and schema names match the database's
 * upper-case names, and the undo LDIF holds the old value.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import static org.junit.jupiter.api.Assertions.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tool against UnboundID's in-memory directory on loopback and an embedded Derby database. */
class JDBCAssociationUtilityTest {
    private static final String ASSOC = "DirXML-Associations";

    /**
     * Swaps System.out and System.in only for the call and restores both in finally.
     */
    private static String run(String... args) {
        PrintStream old = System.out;
        InputStream oldIn = System.in;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setIn(new ByteArrayInputStream(new byte[0])); // parameters not in the file are left empty
        try {
            JDBCAssociationUtility.main(args);
        } finally {
            System.setOut(old);
            System.setIn(oldIn);
        }
        return out.toString();
    }

    @Test
    void normalizesAssociations(@TempDir Path dir) throws Exception {
        System.setProperty("derby.stream.error.file", "target/derby.log");
        String url = "jdbc:derby:memory:assoc;create=true";
        try (Connection c = DriverManager.getConnection(url, "idm", "idm"); Statement s = c.createStatement()) {
            // Unquoted identifiers are stored in upper case, so the real names are IDU, USR and
            // IDM.
            s.execute("CREATE TABLE idm.usr (idu INTEGER PRIMARY KEY, lname VARCHAR(64))");
        }
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("o=idm");
        // A null schema turns off schema checking, so the DirXML-Associations attribute can be
        // stored without a definition.
        cfg.setSchema(null);
        cfg.addAdditionalBindCredentials("cn=admin,o=idm", "secret");
        // Port 0 takes a free port, read back with getListenPort.
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer ds = new InMemoryDirectoryServer(cfg);
        ds.add("dn: o=idm", "objectClass: organization", "o: idm");
        ds.add("dn: cn=ann,o=idm", "objectClass: person", "cn: ann", "sn: Lee",
                ASSOC + ": cn=jdbc,o=idm#1#idu=1,table=usr,schema=idm");
        ds.startListening();
        // The properties file names only the host; the port travels in the ldap.port system
        // property, cleared in finally.
        System.setProperty("ldap.port", String.valueOf(ds.getListenPort()));
        try {
            Path props = dir.resolve("assoc.properties");
            Path undo = dir.resolve("undo.ldif");
            Files.writeString(props, "driver-dn=cn=jdbc,o=idm\nldap-host-address=127.0.0.1\n"
                    + "ldap-bind-id=cn=admin,o=idm\nldap-bind-password=secret\nldap-search-base=o=idm\n"
                    + "jdbc-classname=org.apache.derby.iapi.jdbc.AutoloadedDriver\njdbc-url=" + url + "\n"
                    + "jdbc-username=idm\njdbc-password=idm\njdbc-schema-name=idm\n"
                    + "ldif-file-path=" + undo.toString().replace("\\", "/") + "\noperation=4\n");

            assertTrue(run("-p", props.toString()).contains("need to be normalized = 1"), "operation from the file");
            String out = run("-o", "5", "-p", props.toString());
            assertTrue(out.contains("Number of associations normalized = 1"), out);
            // Only the names change: the driver DN, the 1, the row value and the table and schema
            // keys stay as they were.
            assertEquals("cn=jdbc,o=idm#1#IDU=1,table=USR,schema=IDM",
                    ds.getEntry("cn=ann,o=idm").getAttributeValue(ASSOC));
            // The undo file keeps the lower-case key, so the change can be reversed.
            assertTrue(Files.readString(undo).contains("idu=1,table=usr,schema=idm"));

            assertTrue(run("-o", "9", "-p", props.toString()).contains("Invalid operation"));
        } finally {
            System.clearProperty("ldap.port");
            // true also closes open client connections.
            ds.shutDown(true);
        }
    }
}
