/*
 * Runs the host inside this JVM against the seed tree and an embedded ActiveMQ broker, then checks
 * the command, JMS and XML pipe drivers end to end. Before the host starts, rewrite edits each
 * driver's shim configuration in the tree so the JMS driver uses the broker's chosen port, the
 * pipe uses the temporary folder and the command driver a name taken from it. Each driver except
 * the auto-start loopback is set to state 1, and every one must report state 2. A user created in
 * the tree must then appear on the JMS queue, in a finished pipe file and as a command result in
 * its Description; after that, documents sent on the JMS input queue and dropped in the pipe's
 * input folder must create users. The finally block stops host and broker and deletes the files
 * drivers leave behind.
 */
package com.novell.nds.dirxml.engine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;
import novell.jclient.JCContext;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.dir.Directory;
import stubs.dir.Entry;
import stubs.dir.Schema;
import stubs.dir.Tree;
import stubs.dir.Value;
import stubs.host.Host;

/** The command, JMS and XML pipe drivers of the seed, started through the driver-state verb from the host's start. */
class HostedDriversTest {

    /**
     * Both paths end in a separator, so appending a name gives a full DN; USERS minus its last
     * character names the container itself.
     */
    static final String SET = "\\IDSYNC-TREE\\system\\driverset\\", USERS = "\\IDSYNC-TREE\\data\\users\\";
    /**
     * Shared with rewrite, so it must be set before the first rewrite call.
     */
    Tree t;

    @Test
    void addsReachSubscribersAndPublisherInputChangesTheDirectory(@TempDir Path dir) throws Exception {
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setUseShutdownHook(false);
        broker.setDataDirectoryFile(dir.toFile());
        // Port 0 lets the broker pick a free port; the URL below is built from the port it chose.
        broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        Connection c = null;
        try {
            String url = "tcp://127.0.0.1:" + broker.getTransportConnectors().get(0).getConnectUri().getPort();
            Path in = Files.createDirectories(dir.resolve("in")), out = Files.createDirectories(dir.resolve("out"));
            // The same settings HostStartTest passes as -D options, set as properties here because
            // the host runs in this JVM.
            System.setProperty("stubs.cache.dir", dir.resolve("dxcache").toString());
            System.setProperty("stubs.host.port", "0");
            System.setProperty("stubs.trace.file", dir.resolve("trace.txt").toString());
            t = Directory.tree();
            rewrite("jms", "tcp://127.0.0.1:61616", url);
            rewrite("xmlpipe", "xmlpipe/", dir + File.separator);
            rewrite("cmddriver", ">idsync<", ">" + dir.getFileName() + "<");
            Host.start();
            c = new ActiveMQConnectionFactory(url).createConnection();
            c.start();
            JCContext context = MiscDS.createLocalContext();
            // the engine is up once the seed's auto-start driver runs
            for (String d : new String[] { "loopback", "cmddriver", "jms", "xmlpipe" }) {
                // The loopback driver starts on its own, so it is only waited for, not set to
                // state 1.
                long id = t.find(SET + d).id;
                if (!d.equals("loopback"))
                    MiscDS.setDriverState(context, id, 1);
                await(() -> MiscDS.getDriverState(context, id) == 2 ? d : null);
            }
            Schema.AttrDef sn = t.attr("Surname"), oc = t.attr("Object Class"), desc = t.attr("Description");
            // The value numbers are passed as they stand; u1 is created straight in the tree so
            // the subscribers see an add.
            t.create(t.find(USERS.substring(0, USERS.length() - 1)), "u1", Map.of(oc, List.of(new Value(20, "User")),
                sn, List.of(new Value(3, "Smith"))));

            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // Waits up to 30 seconds for the JMS subscriber's message; a null means it never came.
            TextMessage sent = (TextMessage) s.createConsumer(s.createQueue("idsync.out")).receive(30000);
            assertTrue(sent != null && sent.getText().contains(">Smith</value>"), "JMS subscriber");
            await(() -> {
                // the pipe writes a .tmp file and renames it when done: read only finished files
                for (File f : out.toFile().listFiles((d, n) -> n.endsWith(".xml")))
                    if (Files.readString(f.toPath()).contains(">Smith</value>"))
                        return f;
                return null;
            });
            Entry u1 = t.find(USERS + "u1");
            // The command driver's result lands in u1's Description, so the first value is awaited
            // and must read "ran Smith".
            assertEquals("ran Smith", await(() -> u1.values(desc).isEmpty() ? null : u1.values(desc).get(0).data), "command result");

            s.createProducer(s.createQueue("idsync.in")).send(s.createTextMessage(add("q1", "Queue")));
            Files.writeString(in.resolve("p1.xml.tmp"), add("p1", "Pipe"));
            // Written under a .tmp name and moved into place, so the pipe publisher never reads a
            // half-written file.
            Files.move(in.resolve("p1.xml.tmp"), in.resolve("p1.xml"));
            assertEquals("Queue", await(() -> t.find(USERS + "q1")).values(sn).get(0).data);
            assertEquals("Pipe", await(() -> t.find(USERS + "p1")).values(sn).get(0).data);
        } finally {
            if (c != null)
                c.close();
            Host.stop();
            broker.stop();
            // Removes the dx<id>.db and .lg files drivers create in the working directory, one
            // pair per driver in the driver set.
            for (Entry d : Directory.driverSet().children)
                for (String ext : new String[] { ".db", ".lg" })
                    new File("dx" + d.id + ext).delete();
            // Temporary files the command driver made carry this run's folder name after the
            // prefix.
            for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("callador-cmddriver-" + dir.getFileName())))
                f.delete();
        }
    }

    /**
     * Builds a publisher add whose association equals its src-dn name, so add("q1", "Queue")
     * creates user q1 with surname Queue.
     */
    static String add(String name, String surname) {
        return "<nds dtdversion=\"2.0\"><input><add class-name=\"User\" src-dn=\"" + name + "\"><association>" + name
            + "</association><add-attr attr-name=\"Surname\"><value>" + surname + "</value></add-attr></add></input></nds>";
    }

    /** Points a seed driver's shim parameter at this run's broker or directories. */
    void rewrite(String driver, String from, String to) throws Exception {
        // Reads the first DirXML-ShimConfigInfo value as UTF-8, replaces every occurrence of from,
        // and writes the bytes back; if from is absent the configuration is stored unchanged.
        Entry e = t.find(SET + driver);
        Schema.AttrDef a = t.attr("DirXML-ShimConfigInfo");
        String config = new String((byte[]) e.values(a).get(0).data, StandardCharsets.UTF_8);
        t.setStream(e, a, config.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    static <T> T await(Callable<T> check) throws Exception {
        // Polls up to 300 times, 100 ms apart (about 30 seconds plus check time), and returns the
        // first non-null value.
        for (int i = 0; i < 300; i++) {
            T v = check.call();
            if (v != null)
                return v;
            Thread.sleep(100);
        }
        // fail always throws, so this return only satisfies the compiler's typing.
        return fail("timed out");
    }
}
