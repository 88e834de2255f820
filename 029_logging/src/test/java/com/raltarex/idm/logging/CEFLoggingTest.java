package com.raltarex.idm.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.raltarex.idm.auditing.CEFProcessor;

/** CEF lines built by CEFProcessor and written through the appenders the way the remote loader's CEFLogger does. */
class CEFLoggingTest {

    private static final long EV_RL_START = 0x00030BB8;

    private static String startEvent() {
        CEFProcessor processor = new CEFProcessor("0", "Vendor", "Sync", "1.0");
        return processor.process("Remote Loader", EV_RL_START, 4, "loader", 0, null, 0, null,
                null, null, null, 0, 0, 0, null, null);
    }

    @Test
    void syslogAppenderAndSimulatorSendOverTcp(@TempDir Path cache) throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread listener = new Thread(() -> {
                try {
                    while (true) {
                        Socket peer = server.accept();
                        new Thread(() -> {
                            try (BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8))) {
                                for (String l; (l = in.readLine()) != null;) lines.add(l);
                            } catch (Exception ignored) { }
                        }).start();
                    }
                } catch (Exception closed) { }
            });
            listener.setDaemon(true);
            listener.start();
            System.setProperty("cef.syslog.host", "127.0.0.1");
            System.setProperty("cef.syslog.port", Integer.toString(server.getLocalPort()));
            CEFEventSimulator.main(new String[0]);

            CEFSyslogAppender appender = new CEFSyslogAppender();
            appender.setName("JavaRL");
            appender.setApplicationName("JavaRL");
            appender.setSyslogHost("127.0.0.1");
            appender.setSyslogPort(Integer.toString(server.getLocalPort()));
            appender.setSyslogProtocol("tcp");
            appender.setCacheDir(cache.toString());
            appender.activateOptions();
            appender.append(startEvent());

            // the health check may open a second connection, so the two lines can arrive in either order
            List<String> got = List.of(lines.poll(10, TimeUnit.SECONDS), lines.poll(10, TimeUnit.SECONDS));
            assertTrue(got.contains("logMessage"), got.toString());
            String line = got.get(got.get(0).equals("logMessage") ? 1 : 0);
            assertTrue(line.startsWith("CEF:0|Vendor|Sync|1.0|30BB8|Remote Loader Start|"), line);
            assertTrue(line.contains("msg=Remote loader started"), line);
            appender.stop();
        }
    }

    @Test
    void fileAppenderWritesTheLine(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("cef.log");
        CEFFileAppender appender = new CEFFileAppender();
        appender.setApplicationName("JavaRL");
        appender.setName("JavaRL");
        appender.setFile(file.toString());
        appender.setMaxRollOverSize(10L * 1024 * 1024);
        appender.activateOptions();
        appender.append(startEvent(), Level.INFO);
        appender.stop();
        String written = Files.readString(file);
        assertTrue(written.contains("|30BB8|Remote Loader Start|"), written);
    }

    @Test
    void appendersRefuseMissingSettings() {
        CEFSyslogAppender syslog = new CEFSyslogAppender();
        syslog.setSyslogHost("127.0.0.1");
        LogConfigurationException e = assertThrows(LogConfigurationException.class, syslog::activateOptions);
        assertTrue(e.getMessage().contains("Application name"));

        CEFFileAppender file = new CEFFileAppender();
        file.setApplicationName("JavaRL");
        assertThrows(LogConfigurationException.class, file::activateOptions);
    }
}
