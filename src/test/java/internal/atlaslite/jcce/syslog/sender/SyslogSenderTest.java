package internal.atlaslite.jcce.syslog.sender;

import static org.junit.jupiter.api.Assertions.assertEquals;

import internal.atlaslite.jcce.delivery.OctetStringElement;
import internal.atlaslite.jcce.syslog.HasSyslogDestination;
import internal.atlaslite.jcce.syslog.SyslogMessageFraming;
import internal.atlaslite.jcce.syslog.SyslogProtocol;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SyslogSenderTest {
  static final String MSG = "<14>1 2026-01-01T00:00:00Z host app - - - test message";

  static HasSyslogDestination dest(SyslogProtocol p, int port, SyslogMessageFraming framing) {
    return new HasSyslogDestination() {
      @Override public SyslogProtocol getSyslogProtocol() { return p; }
      @Override public String getHost() { return "127.0.0.1"; }
      @Override public int getPort() { return port; }
      @Override public SyslogMessageFraming getSyslogMessageFraming() { return framing; }
      // No file destination is used here, so this returns null.
      @Override public File getDestinationFile(File dir) { return null; }
    };
  }

  @Test
  void udp() throws Exception {
    try (DatagramSocket listener = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
      // A 5000 ms timeout makes receive throw SocketTimeoutException instead of hanging when
      // nothing arrives.
      listener.setSoTimeout(5000);
      // Framing is null because each datagram holds exactly one message.
      SyslogSender s = new SyslogSender(dest(SyslogProtocol.UDP, listener.getLocalPort(), null), null, null);
      s.send(new OctetStringElement(MSG.getBytes(StandardCharsets.UTF_8)));
      DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
      listener.receive(p);
      assertEquals(MSG, new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
      s.cleanup();
    }
  }

  @Test
  void tcpLineFramed() throws Exception {
    // Backlog 1 is enough for the single connection the sender opens.
    try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      listener.setSoTimeout(5000);
      SyslogSender s = new SyslogSender(dest(SyslogProtocol.TCP, listener.getLocalPort(), SyslogMessageFraming.TERMINATE_LF), null, null);
      s.send(new OctetStringElement(MSG.getBytes(StandardCharsets.UTF_8)));
      // Accept follows send: the kernel queues the connection in the backlog and buffers its data,
      // so send can finish before accept.
      try (Socket in = listener.accept()) {
        BufferedReader r = new BufferedReader(new InputStreamReader(in.getInputStream(), StandardCharsets.UTF_8));
        // readLine drops the LF terminator, so the line equals MSG only if the sender added LF
        // after the exact message bytes.
        assertEquals(MSG, r.readLine());
      }
      s.cleanup();
    }
  }
}
