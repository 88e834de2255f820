package callador.driver.cmddriver;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.TraceInterface;
import com.novell.nds.dirxml.driver.XmlDocument;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** The command driver driven as the engine drives it: a command added on the subscriber comes back on the publisher. */
class CMDDriverTest {

    public static class Quiet implements TraceInterface {
        public int getLevel() { return 0; }
        public void trace(int level, String message) { }
        public void trace(int level, XmlDocument doc) { }
    }

    static XmlDocument init(String options) {
        return new XmlDocument("<nds dtdversion=\"4.0\"><input><init-params src-dn=\"\\T\\o\\cmd\">" + options
            + "</init-params></input></nds>");
    }

    @Test
    void addedCommandRunsAndComesBackAsModify() throws Exception {
        Trace.registerImpl(Quiet.class, -1.0);
        String instance = "t" + System.nanoTime();
        CMDDriverDriverShim driver = new CMDDriverDriverShim();
        assertTrue(driver.init(init("<driver-options/>")).getDocumentString().contains("level=\"success\""));
        SubscriptionShim sub = driver.getSubscriptionShim();
        sub.init(init("<subscriber-options><sub-instance>" + instance + "</sub-instance></subscriber-options>"));
        String result = sub.execute(new XmlDocument("<nds><input>"
            + "<add class-name=\"User\" src-dn=\"\\T\\o\\u1\" event-id=\"e1\"><add-attr attr-name=\"command\"><value>echo hello</value></add-attr></add>"
            + "<modify class-name=\"User\" src-dn=\"\\T\\o\\u2\" event-id=\"e2\"><modify-attr attr-name=\"command\"><add-value><value>echo no</value></add-value></modify-attr></modify>"
            + "</input></nds>"), null).getDocumentString();
        assertTrue(result.contains("event-id=\"e1\">\\T\\o\\u1</add-association>"), result);
        assertTrue(result.contains("event-id=\"e2\" level=\"error\"") && result.contains(Errors.NO_ASSOC), result);

        PublicationShim pub = driver.getPublicationShim();
        pub.init(init("<publisher-options><pub-instance>" + instance + "</pub-instance><pub-polling-interval>1</pub-polling-interval></publisher-options>"));
        BlockingQueue<String> sent = new LinkedBlockingQueue<>();
        Thread t = new Thread(() -> pub.start((doc, q) -> {
            sent.add(doc.getDocumentString());
            return new XmlDocument("<nds><output><status level=\"success\"/></output></nds>");
        }));
        t.start();
        String modify = sent.poll(10, TimeUnit.SECONDS);
        driver.shutdown(null);
        t.join(5000);
        assertFalse(t.isAlive());
        assertNotNull(modify);
        assertTrue(modify.contains("<modify class-name=\"User\" src-dn=\"\\T\\o\\u1\"><association>\\T\\o\\u1</association>"), modify);
        assertTrue(modify.contains("attr-name=\"command-exitcode\"><add-value><value>0</value>")
            && modify.contains("attr-name=\"stdout\"><add-value><value>hello</value>"), modify);
        assertNull(sent.poll(), "the modify without association ran nothing");
    }
}
