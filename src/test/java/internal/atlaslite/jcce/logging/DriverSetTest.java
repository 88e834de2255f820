/*
 * Exercises DriverSet in two setups: with a registered java.util.logging driver that writes under
 * a temporary directory, and with its built-in fallback that prints to System.out when nothing is
 * registered. Also checks that a CoreException chain written to XML reads back with its messages,
 * cause and metadata intact.
 */
package internal.atlaslite.jcce.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.logging.driver.javautil.configuration.ConfigJavaUtilLoggingDriver;
import internal.atlaslite.jcce.logging.driver.javautil.impl.JavaUtilLoggingDriver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DriverSetTest {
  @Test
  void logsThroughJavaUtilLoggingDriver(@TempDir Path dir) throws Exception {
    DriverSet set = new DriverSet(dir.toString());
    ConfigJavaUtilLoggingDriver config = new ConfigJavaUtilLoggingDriver("test");
    config.setApplicationName("jcce");
    config.setInstanceName("t1");
    config.setLoggerName("jcce.test.driverset");
    // With the threshold at FINE, INFO entries pass the isLoggable check below.
    config.setLevel(Level.FINE);
    DriverHandle handle = set.register(JavaUtilLoggingDriver.class.getName(), config);
    assertNotNull(handle);
    assertTrue(set.isLoggable(Level.INFO));
    set.log(LogEntry.getInstance().level(Level.INFO).eventDescription("hello from the driver set"));
    // The files are read only after deregistering, which ends the driver's use of them.
    set.deRegister();
    String text;
    try (Stream<Path> files = Files.list(dir)) {
      // Only files whose names start with jcce are read, and an unreadable one counts as empty
      // text.
      text = files.filter(p -> p.getFileName().toString().startsWith("jcce")).map(p -> {
        try {
          return Files.readString(p);
        } catch (Exception e) {
          return "";
        }
      }).reduce("", String::concat);
    }
    // The failure message adds how many files the directory holds.
    assertTrue(text.contains("hello from the driver set"), text + " in " + new File(dir.toString()).list().length + " files");
  }

  @Test
  void bootstrapDriverLogsWhenNoneIsRegistered(@TempDir Path dir) {
    // System.out is swapped for a buffer and restored in finally, even if logging throws.
    PrintStream out = System.out;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    System.setOut(new PrintStream(console, true));
    try {
      // No driver is registered on this set, so the entry must reach the captured console.
      DriverSet set = new DriverSet(dir.toString());
      assertTrue(set.isLoggable(Level.INFO));
      set.log(LogEntry.getInstance().level(Level.INFO).eventDescription("hello from the bootstrap driver"));
    } finally {
      System.setOut(out);
    }
    assertTrue(console.toString().contains("hello from the bootstrap driver"), console.toString());
  }

  @Test
  void coreExceptionReadBackFromItsXmlKeepsCauseAndPeers() throws Exception {
    CoreException cause = new CoreException(new LoggableMessage("cause", Level.WARNING));
    cause.addMetadata("k", "v");
    CoreException top = new CoreException(new LoggableMessage("top", Level.SEVERE), cause);
    top.addPeer(new CoreException(new LoggableMessage("peer 1", Level.INFO)));
    top.addPeer(new CoreException(new LoggableMessage("peer 2", Level.INFO)));
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element root = (Element) doc.appendChild(doc.createElementNS(null, "root"));
    // toXML appends the exception under root, and its first child is parsed back with null as the
    // second argument.
    CoreException read = new CoreException((Element) top.toXML(root).getFirstChild(), null);
    // Messages come back top first, then the cause, then the peers in the order they were added.
    assertEquals(List.of("top", "cause", "peer 1", "peer 2"), read.getLoggableMessages(null).stream()
        .map(LoggableMessage::getUnformattedMessage).collect(Collectors.toList()));
    // The metadata survives on the innermost cause.
    assertEquals("v", ((CoreException) read.getUltimateCause()).getMetadata("k"));
  }
}
