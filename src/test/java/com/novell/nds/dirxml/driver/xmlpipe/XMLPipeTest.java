/*
 * Checks the XML pipe driver's shims one at a time, each test building a fresh driver after
 * registering a trace that reports level 0 and drops every message. The init helper wraps option
 * elements in an init-params document, and that one wrapper feeds the driver, subscriber and
 * publisher init calls. The subscriber writes one file per transaction into its output folder, and
 * the publisher reads files from its input folder and passes each to the callback given to start.
 * One test points both folders at the same place and expects a fatal status, one counts the files
 * after 200 quick writes, and one stops the publisher from inside its callback.
 */
package com.novell.nds.dirxml.driver.xmlpipe;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.TraceInterface;
import com.novell.nds.dirxml.driver.XmlDocument;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The XML pipe: a bad directory setting, output file names, a stop while publishing (its round trip runs in HostedDriversTest). */
class XMLPipeTest {

    /**
     * Trace implementation with no output, registered at the start of each test before the driver
     * is built.
     */
    public static class Quiet implements TraceInterface {
        public int getLevel() { return 0; }
        public void trace(int level, String message) { }
        public void trace(int level, XmlDocument doc) { }
    }

    /**
     * The src-dn is fixed; only the option elements inside init-params change from call to call.
     */
    static XmlDocument init(String options) {
        return new XmlDocument("<nds dtdversion=\"4.0\"><input><init-params src-dn=\"\\T\\o\\pipe\">" + options
            + "</init-params></input></nds>");
    }

    @Test
    void sameInputAndOutputDirectoryIsFatal(@TempDir Path dir) {
        Trace.registerImpl(Quiet.class, -1.0);
        XMLPipeDriver driver = new XMLPipeDriver();
        driver.init(init("<driver-options/>"));
        // The subscriber takes the temporary folder as its output-dir first, so the publisher's
        // input-dir below names that same folder.
        assertTrue(driver.getSubscriptionShim().init(init("<subscriber-options><output-dir>" + dir
            + "</output-dir><output-ext>.xml</output-ext></subscriber-options>")).getDocumentString().contains("\"success\""));
        String status = driver.getPublicationShim().init(init("<publisher-options><input-dir>" + dir
            + "</input-dir><input-ext>.xml</input-ext><input-poll-rate>1</input-poll-rate></publisher-options>")).getDocumentString();
        assertTrue(status.contains("\"fatal\"") && status.contains("Input and output directories are the same!"), status);
        driver.shutdown(null);
    }

    @Test
    void transactionsWrittenInOneMillisecondKeepTheirOwnFiles(@TempDir Path dir) {
        Trace.registerImpl(Quiet.class, -1.0);
        XMLPipeDriver driver = new XMLPipeDriver();
        driver.init(init("<driver-options/>"));
        driver.getSubscriptionShim().init(init("<subscriber-options><output-dir>" + dir
            + "</output-dir><output-ext>.xml</output-ext></subscriber-options>"));
        // The adds are written back to back, so several can fall in the same millisecond; exactly
        // 200 files means no write replaced another.
        for (int i = 0; i < 200; i++)
            driver.getSubscriptionShim().execute(new XmlDocument("<nds><input><add class-name=\"User\"/></input></nds>"), null);
        assertEquals(200, dir.toFile().list().length);
    }

    @Test
    void stopWhileOneFileIsSubmittedKeepsTheNext(@TempDir Path dir) throws Exception {
        Trace.registerImpl(Quiet.class, -1.0);
        XMLPipeDriver driver = new XMLPipeDriver();
        driver.init(init("<driver-options/>"));
        // Cast so that start and stop can be called directly on this thread.
        XMLPipePublisher pub = (XMLPipePublisher) driver.getPublicationShim();
        pub.init(init("<publisher-options><input-dir>" + dir + "</input-dir><input-ext>.xml</input-ext></publisher-options>"));
        Files.writeString(dir.resolve("a.xml"), "<nds><input/></nds>");
        Files.writeString(dir.resolve("b.xml"), "<nds><input/></nds>");
        List<XmlDocument> sent = new ArrayList<>();
        // Documents carrying publisher-state are skipped, so only file contents are counted and
        // only the first file triggers the stop.
        pub.start((doc, query) -> {
            if (doc.getDocument().getElementsByTagName("publisher-state").getLength() == 0) {
                sent.add(doc);
                pub.stop(); // the driver is stopped while this file is submitted
            }
            // A success status tells the publisher the submitted file was handled.
            return new XmlDocument(driver.createStatusDocument("success", null));
        });
        // Clears any interrupt flag the stop left on this thread, which ran start itself.
        Thread.interrupted();
        // Only one of a.xml and b.xml, whichever came first, may reach the callback.
        assertEquals(1, sent.size());
        assertEquals(1, dir.toFile().list().length, "the file not yet submitted stays");
    }
}
