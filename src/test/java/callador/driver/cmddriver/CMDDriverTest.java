/*
 * Exercises the command driver shim directly, with no engine. Quiet silences tracing, and init
 * wraps options in an init document with a fixed src-dn. subscribe starts a driver and feeds its
 * subscriber one add carrying a command. publish then runs the same driver's publisher on a
 * thread, collects what it sends until a count is reached, and shuts the driver down. Each test
 * takes a fresh instance name from System.nanoTime, shared by subscriber and publisher. That name
 * is also part of the temporary file names, as the planted .atr file in the last test shows.
 */
package callador.driver.cmddriver;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.TraceInterface;
import com.novell.nds.dirxml.driver.XmlDocument;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;

/** The command driver refuses a command for an object it has no association for, and its publisher sends back what the commands wrote (the engine round trip runs in HostedDriversTest). */
class CMDDriverTest {

    /**
     * Reports level 0 and drops every message, so the driver prints nothing; it is registered by
     * class through Trace.registerImpl.
     */
    public static class Quiet implements TraceInterface {
        public int getLevel() { return 0; }
        public void trace(int level, String message) { }
        public void trace(int level, XmlDocument doc) { }
    }

    /**
     * The options are spliced in as raw text, so callers must pass well-formed XML.
     */
    static XmlDocument init(String options) {
        return new XmlDocument("<nds dtdversion=\"4.0\"><input><init-params src-dn=\"\\T\\o\\cmd\">" + options
            + "</init-params></input></nds>");
    }

    @Test
    void modifyWithoutAssociationIsAnError() {
        Trace.registerImpl(Quiet.class, -1.0);
        CMDDriverDriverShim driver = new CMDDriverDriverShim();
        // The driver's own init must report success before its subscription shim is used.
        assertTrue(driver.init(init("<driver-options/>")).getDocumentString().contains("level=\"success\""));
        SubscriptionShim sub = driver.getSubscriptionShim();
        sub.init(init("<subscriber-options><sub-instance>t" + System.nanoTime() + "</sub-instance></subscriber-options>"));
        // A modify for u2, which no earlier add in this driver has associated.
        String result = sub.execute(new XmlDocument("<nds><input>"
            + "<modify class-name=\"User\" src-dn=\"\\T\\o\\u2\" event-id=\"e2\"><modify-attr attr-name=\"command\"><add-value><value>echo no</value></add-value></modify-attr></modify>"
            + "</input></nds>"), null).getDocumentString();
        driver.shutdown(null);
        // The error status is tied to the refused event through its event-id, e2.
        assertTrue(result.contains("event-id=\"e2\" level=\"error\"") && result.contains(Errors.NO_ASSOC), result);
    }

    /** Runs the publisher until it has sent count documents (at most 10 s) and returns them. */
    static List<String> publish(CMDDriverDriverShim driver, String instance, int count) throws Exception {
        PublicationShim pub = driver.getPublicationShim();
        pub.init(init("<publisher-options><pub-instance>" + instance + "</pub-instance><pub-polling-interval>1</pub-polling-interval></publisher-options>"));
        // A copy-on-write list, because the publisher thread adds to it while the test thread
        // reads its size.
        List<String> sent = new CopyOnWriteArrayList<>();
        // The lambda stands in for the command processor: it records each document the publisher
        // sends and answers with a success status.
        Thread t = new Thread(() -> pub.start((doc, query) -> {
            sent.add(doc.getDocumentString());
            return new XmlDocument("<nds dtdversion=\"4.0\"><output><status level=\"success\" event-id=\"0\"/></output></nds>");
        }));
        t.start();
        // Up to 100 sleeps of 100 ms, so the wait ends after about 10 s even if fewer than count
        // documents arrive.
        for (int i = 0; i < 100 && sent.size() < count; i++)
            Thread.sleep(100);
        // The driver is shut down before the join, and the join waits at most 10 s, so a publisher
        // that does not stop cannot hang the test.
        driver.shutdown(null);
        t.join(10000);
        return sent;
    }

    static CMDDriverDriverShim subscribe(String instance, String command) {
        Trace.registerImpl(Quiet.class, -1.0);
        CMDDriverDriverShim driver = new CMDDriverDriverShim();
        driver.init(init("<driver-options/>"));
        SubscriptionShim sub = driver.getSubscriptionShim();
        sub.init(init("<subscriber-options><sub-instance>" + instance + "</sub-instance></subscriber-options>"));
        // An add for u1 with event e1 gives the driver an object and a command to run; its
        // returned status is not checked here.
        sub.execute(new XmlDocument("<nds><input><add class-name=\"User\" src-dn=\"\\T\\o\\u1\" event-id=\"e1\"><add-attr attr-name=\"command\"><value>"
            + command + "</value></add-attr></add></input></nds>"), null);
        return driver;
    }

    @Test
    void multiLineOutputKeepsItsLines() throws Exception {
        String instance = "t" + System.nanoTime();
        // The Java literal holds backslash-n pairs, which printf turns into newlines, so the
        // command prints a, a newline, b and a newline; the published value must be a, newline, b,
        // with the line break inside kept and the last one dropped.
        List<String> sent = publish(subscribe(instance, "printf a\\nb\\n"), instance, 1);
        assertTrue(sent.size() == 1 && sent.get(0).contains(">a\nb<"), sent.toString());
    }

    @Test
    void unreadableOutputIsReportedAndLaterOutputStillSent() throws Exception {
        String instance = "t" + System.nanoTime();
        // The name is built from this run's instance, so the publisher of this instance picks the
        // planted file up alongside the real command's output.
        String base = "callador-cmddriver-" + instance + "-0";
        Path atr = Path.of(System.getProperty("java.io.tmpdir"), base + ".atr");
        // the mistake: the .atr file names an output file that is not there
        Files.writeString(atr, "User\nu0\n\\T\\o\\u0\nadd\n0\necho\n" + base + ".out\n" + base + ".err\n");
        try {
            // Two documents are awaited: one reporting the planted file's missing output and one
            // carrying the echo's ok.
            List<String> sent = publish(subscribe(instance, "echo ok"), instance, 2);
            assertTrue(sent.stream().anyMatch(d -> d.contains("stdout-file not found")), sent.toString());
            assertTrue(sent.stream().anyMatch(d -> d.contains(">ok<")), sent.toString());
        }
        finally {
            // Deleted in finally, so a failed run does not leave the planted file in the shared
            // temporary directory.
            Files.delete(atr);
        }
    }
}
