package com.novell.nds.dirxml.driver.xmlpipe;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.TraceInterface;
import com.novell.nds.dirxml.driver.XmlDocument;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The XML pipe driven as the engine drives it: subscriber events become files, dropped files reach the publisher. */
class XMLPipeTest {

    public static class Quiet implements TraceInterface {
        public int getLevel() { return 0; }
        public void trace(int level, String message) { }
        public void trace(int level, XmlDocument doc) { }
    }

    static XmlDocument init(String options) {
        return new XmlDocument("<nds dtdversion=\"4.0\"><input><init-params src-dn=\"\\T\\o\\pipe\">" + options
            + "</init-params></input></nds>");
    }

    static XMLPipeDriver driver(Path out) {
        Trace.registerImpl(Quiet.class, -1.0);
        XMLPipeDriver driver = new XMLPipeDriver();
        driver.init(init("<driver-options/>"));
        assertTrue(driver.getSubscriptionShim().init(init("<subscriber-options><output-dir>" + out
            + "</output-dir><output-ext>.xml</output-ext></subscriber-options>")).getDocumentString().contains("\"success\""));
        return driver;
    }

    static String pubInit(XMLPipeDriver driver, Path in) {
        return driver.getPublicationShim().init(init("<publisher-options><input-dir>" + in
            + "</input-dir><input-ext>.xml</input-ext><input-poll-rate>1</input-poll-rate></publisher-options>")).getDocumentString();
    }

    @Test
    void eventBecomesFileAndDroppedFileReachesPublisher(@TempDir Path dir) throws Exception {
        Path in = Files.createDirectory(dir.resolve("in")), out = Files.createDirectory(dir.resolve("out"));
        XMLPipeDriver driver = driver(out);
        driver.getSubscriptionShim().execute(new XmlDocument("<nds><input><add class-name=\"User\" src-dn=\"\\T\\o\\u1\">"
            + "<add-attr attr-name=\"Surname\"><value>Smith</value></add-attr></add></input></nds>"), null);
        File[] written = out.toFile().listFiles();
        assertEquals(1, written.length);
        assertTrue(written[0].getName().endsWith(".xml"));
        assertTrue(Files.readString(written[0].toPath()).contains("<value>Smith</value>"));

        assertTrue(pubInit(driver, in).contains("\"success\""));
        Files.writeString(in.resolve("a.xml"), "<nds><input><add class-name=\"User\" src-dn=\"x\">"
            + "<add-attr attr-name=\"Surname\"><value>Jones</value></add-attr></add></input></nds>");
        BlockingQueue<String> sent = new LinkedBlockingQueue<>();
        PublicationShim pub = driver.getPublicationShim();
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
        assertFalse(Files.exists(in.resolve("a.xml")));
    }

    @Test
    void sameInputAndOutputDirectoryIsFatal(@TempDir Path dir) {
        XMLPipeDriver driver = driver(dir);
        String status = pubInit(driver, dir);
        assertTrue(status.contains("\"fatal\"") && status.contains("Input and output directories are the same!"), status);
        driver.shutdown(null);
    }
}
