/*
 * Builds CEF lines with CEFProcessor, sends them through CEFSyslogAppender and CEFFileAppender,
 * and checks what reaches a loopback TCP listener or the log file and its gzipped backups. A
 * separate JVM runs CEFEventSimulator against the same listener. FileCacheManager is driven by a
 * stub publisher that fails during a resend. startEvent supplies the line the output tests expect;
 * they look for its header prefix, whose signature field is the event id in hex. The remaining
 * tests cover role-request lines, a status code that has no entry in the status table, and
 * appenders that refuse incomplete settings.
 */
package com.raltarex.idm.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.raltarex.idm.auditing.CEFProcessor;
import com.raltarex.idm.logging.cache.CacheProperties;
import com.raltarex.idm.logging.cache.FileCacheManager;
import com.raltarex.idm.logging.cache.IEventPublisher;

/** CEF lines built by CEFProcessor and written through the appenders the way the remote loader's CEFLogger does. */
class CEFLoggingTest {

    /**
     * Event id whose hex digits, without leading zeros, appear as the signature field 30BB8 in the
     * asserted header.
     */
    private static final long EV_RL_START = 0x00030BB8;

    private static String startEvent() {
        CEFProcessor processor = new CEFProcessor("0", "Vendor", "Sync", "1.0");
        // Only the application name, event id, level 4 and the "loader" argument are set; the rest
        // are zero or null, and the assertions still expect an event name and a msg field from
        // these.
        return processor.process("Remote Loader", EV_RL_START, 4, "loader", 0, null, 0, null,
                null, null, null, 0, 0, 0, null, null);
    }

    @Test
    void syslogAppenderAndSimulatorSendOverTcp(@TempDir Path cache) throws Exception {
        // Every connection's reader thread adds to this queue while the test thread polls it, so
        // it must be a thread-safe queue.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port; closing the socket at the end of the try ends
        // the listener, because accept then throws.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread listener = new Thread(() -> {
                try {
                    while (true) {
                        Socket peer = server.accept();
                        // One reader per connection, since the simulator and the appender each
                        // open their own; a single reader would block on the first connection
                        // until it closed.
                        new Thread(() -> {
                            try (BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8))) {
                                for (String l; (l = in.readLine()) != null;) lines.add(l);
                            } catch (Exception ignored) { }
                        }).start();
                    }
                } catch (Exception closed) { }
            });
            // A daemon thread cannot keep the test JVM alive if the accept loop never ends.
            listener.setDaemon(true);
            listener.start();
            // run as its README line runs it: it must end by itself once the line is sent
            Process sim = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                    System.getProperty("java.class.path"), "-Dcef.syslog.host=127.0.0.1",
                    "-Dcef.syslog.port=" + server.getLocalPort(), CEFEventSimulator.class.getName()).inheritIO().start();
            // The simulator gets 30 seconds. It is killed either way so that a hung process does
            // not outlive the test, and the assertion comes after the kill.
            boolean ended = sim.waitFor(30, TimeUnit.SECONDS);
            sim.destroyForcibly();
            assertTrue(ended, "the simulator did not end");

            CEFSyslogAppender appender = new CEFSyslogAppender();
            appender.setName("JavaRL");
            appender.setApplicationName("JavaRL");
            appender.setSyslogHost("127.0.0.1");
            appender.setSyslogPort(Integer.toString(server.getLocalPort()));
            appender.setSyslogProtocol("tcp");
            appender.setCacheDir(cache.toString());
            // Settings take effect here; appendersRefuseMissingSettings shows that this is the
            // call that rejects missing ones.
            appender.activateOptions();
            appender.append(startEvent());

            // the simulator and the appender each send over their own connection, so the two lines can arrive in either order
            List<String> got = List.of(lines.poll(10, TimeUnit.SECONDS), lines.poll(10, TimeUnit.SECONDS));
            // If either poll had timed out, List.of would already have thrown on the null. Here
            // the simulator's fixed text must be one of the two lines.
            assertTrue(got.contains("logMessage"), got.toString());
            // Whichever line is not the simulator's belongs to the appender.
            String line = got.get(got.get(0).equals("logMessage") ? 1 : 0);
            // 0x30BB8 shows up as 30BB8: hex, upper case, no leading zeros.
            assertTrue(line.startsWith("CEF:0|Vendor|Sync|1.0|30BB8|Remote Loader Start|"), line);
            assertTrue(line.contains("msg=Remote loader started"), line);
            appender.stop();
        }
    }

    @Test
    void cachedEventThatFailsToSendStaysCached(@TempDir Path cache) throws Exception {
        // A cache file named after the application name passed below, holding two events in order.
        Files.writeString(cache.resolve("JavaRL1.txt"), "first\nsecond\n");
        // An array, so the anonymous publisher can change the flag it also reads.
        boolean[] up = {true};
        // the server goes down while the first cached line is sent
        IEventPublisher publisher = new IEventPublisher() {
            public boolean isAuditServerUp() { return up[0]; }
            // Each send fails and flips the server to down, which is the state the manager sees on
            // its next isAuditServerUp call.
            public boolean publishEvent(String event, boolean fromCache) { up[0] = false; return false; }
        };
        Properties properties = new Properties();
        properties.setProperty(CacheProperties.LOG_DIR.getKey(), cache.toString());
        // Only the constructor runs. Afterwards the file must still hold both lines in their
        // order, the failed first one included.
        new FileCacheManager(properties, publisher, "JavaRL");
        assertEquals(List.of("first", "second"), Files.readAllLines(cache.resolve("JavaRL1.txt")));
    }

    @Test
    void fileAppenderWritesTheLineAndKeepsRolledOnes(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("cef.log");
        CEFFileAppender appender = new CEFFileAppender();
        appender.setApplicationName("JavaRL");
        appender.setName("JavaRL");
        appender.setFile(file.toString());
        // A limit small enough for nine event lines to outgrow it; the count below passes whether
        // the lines sit in the live file or in backups.
        appender.setMaxRollOverSize(400);
        // Level, a space, the message and a line break, which gives the asserted "INFO CEF:"
        // prefix.
        appender.setLayout(PatternLayout.newBuilder().withPattern("%p %m%n").build());
        appender.activateOptions();
        assertEquals(400, appender.getMaxRollOverSize());
        for (int i = 0; i < 9; i++) appender.append(startEvent(), Level.INFO);
        appender.stop();
        String written = Files.readString(file);
        // the line is written with the layout that was set
        assertTrue(written.contains("INFO CEF:0|Vendor|Sync|1.0|30BB8|Remote Loader Start|"), written);
        // the rolled backups stand numbered beside the log and hold every other event
        StringBuilder all = new StringBuilder(written);
        // Backups match cef.log.*.gz. Each one is gunzipped as UTF-8 and appended, so the events
        // of all files are counted together.
        try (DirectoryStream<Path> backups = Files.newDirectoryStream(dir, "cef.log.*.gz")) {
            for (Path gz : backups) all.append(new String(new GZIPInputStream(Files.newInputStream(gz)).readAllBytes(), StandardCharsets.UTF_8));
        }
        // Splitting with limit -1 keeps trailing empty strings, so the part count is one more than
        // the number of |30BB8| hits; for example, two hits give three parts. Exactly nine hits
        // must be found across the files.
        assertEquals(9, all.toString().split("\\|30BB8\\|", -1).length - 1, all.toString());
    }

    @Test
    void roleRequestEventsAndCommonLogger() {
        CEFProcessor processor = new CEFProcessor("0", "Vendor", "Sync", "1.0");
        // A role request event with both a subject and a target DN; the line must carry the custom
        // string label for the category.
        String line = processor.process("UA", 0x31600, 4, "admin", 0, "cn=jdoe", 0, "cn=role", null, null, null, 0, 0, 0, null, null);
        assertTrue(line.contains("cs1Label=Provisioning Category"), line);
        // a request status code with no entry in the status table still gives a line
        line = processor.process("UA", 0x31600, 4, "admin", 0, "cn=jdoe", 0, "cn=role", null, null, null, 9, 0, 0, null, null);
        // The twelfth argument, 9 here, is the status code from the preceding comment; the header
        // must still start as usual.
        assertTrue(line.startsWith("CEF:0|Vendor|Sync|1.0|31600|"), line);
        // The cast picks the overload that takes a Throwable. A null wrapped logger and a null
        // cause must both pass without an exception.
        assertDoesNotThrow(() -> new CEFCommonLogger(null).debug("common logger", (Throwable) null));
    }

    @Test
    void appendersRefuseMissingSettings() {
        CEFSyslogAppender syslog = new CEFSyslogAppender();
        syslog.setSyslogHost("127.0.0.1");
        // No application name was set, and the exception message names that setting.
        LogConfigurationException e = assertThrows(LogConfigurationException.class, syslog::activateOptions);
        assertTrue(e.getMessage().contains("Application name"));

        CEFFileAppender file = new CEFFileAppender();
        file.setApplicationName("JavaRL");
        // Only the application name is set here, so the file to write is missing.
        assertThrows(LogConfigurationException.class, file::activateOptions);
        // a start that cannot activate leaves the appender not started, and not stopped either
        file.start();
        // After the failed start, the appender is in neither lifecycle state.
        assertFalse(file.isStarted());
        assertFalse(file.isStopped());
    }
}
