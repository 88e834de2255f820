package com.novell.nds.dirxml.driver.JMS;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.TraceInterface;
import com.novell.nds.dirxml.driver.XmlDocument;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The JMS driver with vendor JNDI on an embedded broker, driven as the engine drives it. */
class JMSDriverTest {

    public static class Quiet implements TraceInterface {
        public int getLevel() { return 0; }
        public void trace(int level, String message) { }
        public void trace(int level, XmlDocument doc) { }
    }

    BrokerService broker;
    String url;
    JMSDirXMLDriverShim driver;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        Trace.registerImpl(Quiet.class, -1.0);
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setUseShutdownHook(false);
        broker.setDataDirectoryFile(dir.toFile());
        broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        url = "tcp://127.0.0.1:" + broker.getTransportConnectors().get(0).getConnectUri().getPort();
        driver = new JMSDirXMLDriverShim();
        String status = driver.init(init("<authentication-info><user>idm</user><password>pw</password></authentication-info>"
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
    void addBecomesMessageAndMessageReachesPublisher() throws Exception {
        driver.getSubscriptionShim().init(init("<subscriber-options><qsend>idm.out</qsend></subscriber-options>"));
        String result = driver.getSubscriptionShim().execute(new XmlDocument("<nds><input><add class-name=\"User\" src-dn=\"\\T\\o\\u1\" event-id=\"e1\">"
            + "<association>u1</association><add-attr attr-name=\"Surname\"><value>Smith</value></add-attr></add></input></nds>"), null).getDocumentString();
        assertTrue(result.contains("<add-association dest-dn=\"\\T\\o\\u1\" event-id=\"e1\">u1</add-association>"), result);

        Connection c = new ActiveMQConnectionFactory(url).createConnection();
        c.start();
        Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
        TextMessage out = (TextMessage) s.createConsumer(s.createQueue("idm.out")).receive(5000);
        assertTrue(out != null && out.getText().contains("<value>Smith</value>"));
        // waiting on the input queue before the publisher starts
        s.createProducer(s.createQueue("idm.in")).send(s.createTextMessage("<nds><input><add class-name=\"User\" src-dn=\"x\">"
            + "<add-attr attr-name=\"Surname\"><value>Jones</value></add-attr></add></input></nds>"));
        c.close();

        PublicationShim pub = driver.getPublicationShim();
        pub.init(init("<publisher-options><qrec>idm.in</qrec></publisher-options>"));
        BlockingQueue<String> sent = new LinkedBlockingQueue<>();
        Thread t = new Thread(() -> pub.start((doc, q) -> {
            sent.add(doc.getDocumentString());
            return new XmlDocument("<nds><output><status level=\"success\"/></output></nds>");
        }));
        t.start();
        String doc = sent.poll(10, TimeUnit.SECONDS);
        driver.shutdown(null);
        t.join(5000);
        assertFalse(t.isAlive());
        assertTrue(doc != null && doc.contains("<value>Jones</value>"), doc);
    }

    @Test
    void nonNumericPriorityIsFatal() {
        String status = driver.getSubscriptionShim().init(init("<subscriber-options><qsend>idm.out</qsend><pri>high</pri></subscriber-options>")).getDocumentString();
        assertTrue(status.contains("\"fatal\"") && status.contains("high"), status);
    }
}
