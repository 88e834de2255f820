/*
 * Sends each message's octets as one datagram, with no framing, to a host that is resolved on the
 * first send. cleanup closes the socket, and the next send resolves the host and opens a socket
 * again.
 */
package internal.atlaslite.jcce.syslog.sender;

import internal.atlaslite.jcce.delivery.OctetStringElement;
import internal.atlaslite.jcce.delivery.Sender;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends each message as one UDP datagram.
 */
public class SyslogUDPSender implements Sender<OctetStringElement> {
  private final String m_host;
  private final int m_port;
  private DatagramSocket m_socket;
  private InetAddress m_address;

  public SyslogUDPSender(String host, int port) {
    m_host = host;
    m_port = port;
  }

  @Override
  public synchronized void send(OctetStringElement element) throws IOException {
    if (m_socket == null) {
      // The host is resolved once per opened socket, so a change in its address is picked up only
      // after cleanup.
      m_address = InetAddress.getByName(m_host);
      m_socket = new DatagramSocket();
    }
    byte[] b = element.toOctetString();
    // One message maps to exactly one packet; no terminator or length prefix is added.
    m_socket.send(new DatagramPacket(b, b.length, m_address, m_port));
  }

  @Override
  public synchronized void cleanup() {
    if (m_socket != null) m_socket.close();
    // Clearing the field makes the next send resolve the host again and open a new socket.
    m_socket = null;
  }

  @Override
  public boolean isThreadSafe() { return true; }
}
