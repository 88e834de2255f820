/*
 * Before each test, starts a non-persistent ActiveMQ broker without JMX on a free loopback port.
 * The JMS driver shim is initialised against it through the ActiveMQ JNDI factory, and both are
 * stopped after the test. Quiet keeps trace lines in a shared list, cleared before each test, so a
 * test can search them. startPublisher initialises the publisher on sync.in with the test's extra
 * options and runs start on a daemon thread with the given command processor. It then waits until
 * the broker shows a consumer on sync.in. Tests then send or receive on named queues over a plain
 * client connection.
 */
package com.novell.nds.dirxml.driver.JMS;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.TraceInterface;
import com.novell.nds.dirxml.driver.XmlCommandProcessor;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.engine.XdsUtil;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.jms.Connection;
import javax.jms.MapMessage;
import javax.jms.Session;
import javax.jms.TopicConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The JMS driver with vendor JNDI on an embedded broker: a bad subscriber option, a failed topic subscription, an add's association (its round trip runs in HostedDriversTest), the publisher's audit, map messages and query request. */
class JMSDriverTest {

    /** Keeps the trace lines instead of printing them. */
    public static class Quiet implements TraceInterface {
        /**
         * Static, because only the class is handed to Trace.registerImpl, so the test has no
         * instance whose lines it could read.
         */
        static final List<String> LINES = new CopyOnWriteArrayList<>();
        public int getLevel() { return 1; }
        public void trace(int level, String message) { LINES.add(message); }
        public void trace(int level, XmlDocument doc) { }
    }

    BrokerService broker;
    String url;
    JMSDirXMLDriverShim driver;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        Trace.registerImpl(Quiet.class, -1.0);
        Quiet.LINES.clear();
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // No shutdown hook, because stop ends the broker explicitly after each test.
        broker.setUseShutdownHook(false);
        // Broker data goes into this test's temporary directory.
        broker.setDataDirectoryFile(dir.toFile());
        // Port 0 lets the system pick a free port; the real one is read back from the first
        // connector.
        broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        url = "tcp://127.0.0.1:" + broker.getTransportConnectors().get(0).getConnectUri().getPort();
        driver = new JMSDirXMLDriverShim();
        // If the driver cannot reach the broker, the test stops here instead of failing later for
        // an unclear reason.
        String status = driver.init(init("<authentication-info><user>sync</user><password>pw</password></authentication-info>"
            + "<driver-options><vendor>JNDI</vendor><JNDIFactory>org.apache.activemq.jndi.ActiveMQInitialContextFactory</JNDIFactory>"
            + "<purl>" + url + "</purl></driver-options>")).getDocumentString();
        assertTrue(status.contains("\"success\""), status);
    }

    @AfterEach
    void stop() throws Exception {
        driver.shutdown(null);
        broker.stop();
    }

    static XmlDocument init(String options) {
        return new XmlDocument("<nds dtdversion=\"4.0\"><input><init-params src-dn=\"\\T\\o\\jms\">" + options
            + "</init-params></input></nds>");
    }

    @Test
    void interruptEndsAWaitOnTheEmptyBuffer() throws Exception {
        // A Buffer is created with 1, then a daemon thread calls get with nothing put; the
        // interrupt must end that wait within the 2 s join, and as a daemon a stuck thread cannot
        // keep the JVM alive.
        new Buffer(1);
        Thread waiter = new Thread(Buffer::get);
        waiter.setDaemon(true);
        waiter.start();
        waiter.interrupt();
        waiter.join(2000);
        assertFalse(waiter.isAlive());
    }

    @Test
    void nonNumericPriorityIsFatal() {
        // The priority high is not a number, so subscriber init must answer fatal and name the
        // rejected value.
        String status = driver.getSubscriptionShim().init(init("<subscriber-options><qsend>sync.out</qsend><pri>high</pri></subscriber-options>")).getDocumentString();
        assertTrue(status.contains("\"fatal\"") && status.contains("high"), status);
    }

    @Test
    void addWithoutAssociationGetsAnEmptyOne() {
        driver.getSubscriptionShim().init(init("<subscriber-options><qsend>sync.out</qsend></subscriber-options>"));
        XmlDocument out = driver.getSubscriptionShim().execute(new XmlDocument("<nds dtdversion=\"4.0\"><input><add class-name=\"User\""
            + " src-dn=\"\\T\\u1\"><add-attr attr-name=\"Surname\"><value>Lee</value></add-attr></add></input></nds>"), null);
        // the engine stores the add-association's text as the user's association
        assertEquals("", XdsUtil.getChildText(out.getDocumentNS().getElementsByTagName("add-association").item(0)));
    }

    /**
     * A shared success reply for command processors that accept every document.
     */
    static final XmlDocument SUCCESS = new XmlDocument("<nds dtdversion=\"4.0\"><output><status level=\"success\"/></output></nds>");

    /** Starts the publisher on its own thread and returns once it listens on sync.in. */
    void startPublisher(String options, XmlCommandProcessor processor) throws Exception {
        driver.getPublicationShim().init(init("<publisher-options><qrec>sync.in</qrec>" + options + "</publisher-options>"));
        Thread publisher = new Thread(() -> driver.getPublicationShim().start(processor));
        publisher.setDaemon(true);
        publisher.start();
        // Up to 100 checks 100 ms apart; if no consumer appears, the method returns anyway and the
        // test's own receive or trace check fails.
        for (int i = 0; i < 100 && broker.getDestination(new ActiveMQQueue("sync.in")).getConsumers().isEmpty(); i++)
            Thread.sleep(100);
    }

    @Test
    void failedTopicSubscriptionIsTraced() throws Exception {
        // Closing the connection before handing it over makes the topic subscription on sync.topic
        // fail.
        Connection closed = new ActiveMQConnectionFactory(url).createTopicConnection();
        closed.close();
        ((JMSDirXMLPublicationShim) driver.getPublicationShim()).setTconn((TopicConnection) closed);
        startPublisher("<trec>sync.topic</trec>", (doc, query) -> SUCCESS);
        assertTrue(Quiet.LINES.stream().anyMatch(line -> line.contains("Fatal Jms  Exception")), "no trace of the failure");
    }

    @Test
    void successIsAuditedToTheAuditQueue() throws Exception {
        // With audit and tracking queues configured, one successful document must produce an audit
        // message and nothing on the tracking queue.
        startPublisher("<auditq>sync.audit</auditq><trackingq>sync.track</trackingq>", (doc, query) -> SUCCESS);
        Connection c = new ActiveMQConnectionFactory(url).createConnection();
        try {
            // The connection must be started for its consumers to receive; the map message test
            // only sends and skips this.
            c.start();
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            s.createProducer(s.createQueue("sync.in")).send(s.createTextMessage("<nds dtdversion=\"4.0\"><input/></nds>"));
            assertNotNull(s.createConsumer(s.createQueue("sync.audit")).receive(10000));
            // receiveNoWait checks at once, after the audit message has already arrived.
            assertNull(s.createConsumer(s.createQueue("sync.track")).receiveNoWait());
        } finally {
            c.close();
        }
    }

    @Test
    void mapMessageIsPublishedAsXml() throws Exception {
        BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        startPublisher("", (doc, query) -> {
            // The processor records the Surname element's text, or unparsable if the document did
            // not parse, so a map entry must become an element of the same name.
            seen.add(doc.getDocument() == null ? "unparsable" : XdsUtil.getChildText(doc.getDocument().getElementsByTagName("Surname").item(0)));
            return SUCCESS;
        });
        Connection c = new ActiveMQConnectionFactory(url).createConnection();
        try {
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MapMessage m = s.createMapMessage();
            m.setString("Surname", "Lee");
            s.createProducer(s.createQueue("sync.in")).send(m);
            // poll waits up to 10 s and gives null on timeout, which fails the comparison.
            assertEquals("Lee", seen.poll(10, TimeUnit.SECONDS));
        } finally {
            c.close();
        }
    }

    @Test
    void publisherQueryReachesTheQueryQueue() throws Exception {
        startPublisher("<queryq>sync.query</queryq>", (doc, query) -> SUCCESS);
        Connection c = new ActiveMQConnectionFactory(url).createConnection();
        try {
            c.start();
            ((JMSDirXMLPublicationShim) driver.getPublicationShim()).query(new XmlDocument("<nds dtdversion=\"4.0\"><input><query class-name=\"User\"/></input></nds>"));
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            assertNotNull(s.createConsumer(s.createQueue("sync.query")).receive(5000));
        } finally {
            c.close();
        }
    }
}
