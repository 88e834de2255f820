/*
 * Checks the manual-task driver's helpers without a running server. It covers URL completion with
 * a protected-data value that later catches a changed item. It covers loading XML and stylesheets
 * from a rules directory and registering publishers by driver name. It also covers wrapping
 * queries and building status documents. A namespace-aware parser and a lookup of item elements by
 * name attribute support the checks.
 */
package com.novell.nds.dirxml.driver.manualtask;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.nds.dirxml.driver.XmlCommandProcessor;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.xsl.process.ResultTreeFragment;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ManualTaskTest {

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    /**
     * Returns the text of the first item element whose name attribute equals the given name, or
     * null when none does.
     */
    private static String item(Document doc, String name) {
        NodeList items = doc.getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++)
            if (((Element) items.item(i)).getAttribute("name").equals(name))
                return items.item(i).getTextContent();
        return null;
    }

    @Test
    void urlIsCompletedAndProtectedItemsAreChecked() throws Exception {
        Document doc = parse("<mail><replacement-data><url-data><item name='file'>approve.xsl</item>"
                + "<item name='port'>8180</item><url-query><item name='user' protect='yes'>ann lee</item>"
                + "<item name='task'>42</item></url-query></url-data></replacement-data></mail>");
        // The expected URL carries port 8180 from the document's port item, not the 0 given here.
        URLData url = new URLData("https", "127.0.0.1", 0, "secret");
        // Adds a url item built from the scheme, the host, the document's port and file items, and
        // the url-query items form-encoded (a space becomes +). The association and a
        // protected-data value are appended after them.
        url.complete(doc, "assoc1");
        assertTrue(item(doc, "url").startsWith("https://127.0.0.1:8180/approve.xsl?user=ann+lee&task=42&association=assoc1&protected-data="));
        // check passes while the items keep the values they had when complete ran.
        url.check(doc);

        Element user = (Element) doc.getElementsByTagName("item").item(0);
        // Changing an item's text after complete makes check throw ProtectedDataException, because
        // the protected-data value no longer matches.
        user.setTextContent("bob");
        assertThrows(ProtectedDataException.class, () -> url.check(doc));
    }

    @Test
    void documentsAndStylesheetsComeFromTheRulesDirectory(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("template.xml"), "<template><a>x</a></template>");
        Files.writeString(dir.resolve("process.xsl"), "<xsl:stylesheet version='1.0'"
                + " xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:template match='/'><out/></xsl:template></xsl:stylesheet>");
        // Names are resolved inside the given directory; a path that climbs out with .. is refused
        // with FileNotFoundException.
        StylesheetSource source = new StylesheetSource("rules", dir.toFile());
        assertEquals("template", source.getXmlDocument("template.xml").getDocumentElement().getTagName());
        assertNotNull(source.getStylesheet("process.xsl"));
        assertThrows(FileNotFoundException.class, () -> source.getXmlDocument("../outside.xml"));

        // A minimal PublisherData whose only non-null part is the document source.
        PublisherData data = new PublisherData() {
            public XmlCommandProcessor getCommandProcessor() { return null; }
            public StylesheetSource getDocumentSource() { return source; }
            public URLData getURLData() { return null; }
            public ThreadGroup getProxyThreadGroup() { return null; }
        };
        // Publishers are registered under a driver name; after unregistering, the lookup for that
        // name returns null.
        ServletRegistrar.registerPublisher("driver1", data);
        assertSame(source, ServletRegistrar.getPublisherData("driver1").getDocumentSource());
        ServletRegistrar.unregisterPublisher("driver1");
        assertNull(ServletRegistrar.getPublisherData("driver1"));
    }

    @Test
    void queriesAreWrappedAndStatusDocumentsBuilt() throws Exception {
        Document[] sent = new Document[1];
        // The processor passes each wrapped query to this function, which records its document and
        // returns the query unchanged as the reply.
        ManualTaskQueryProcessor qp = new ManualTaskQueryProcessor(q -> {
            sent[0] = q.getDocument();
            return q;
        });
        Document rtf = parse("<r><query class-name='User'/></r>");
        // The query element from the fragment arrives under an nds root, with one wrapper element
        // between them.
        qp.query(new ResultTreeFragment(rtf.getDocumentElement()));
        assertEquals("nds", sent[0].getDocumentElement().getTagName());
        assertEquals("query", sent[0].getDocumentElement().getFirstChild().getFirstChild().getNodeName());

        // STATUS_ERROR becomes level error, and the message becomes the text of the status
        // element.
        XmlDocument status = ManualTaskUtil.createStatusDocument(ManualTaskUtil.STATUS_ERROR, "no such task");
        Element e = (Element) status.getDocument().getElementsByTagName("status").item(0);
        assertEquals("error", e.getAttribute("level"));
        assertEquals("no such task", e.getTextContent());
    }
}
