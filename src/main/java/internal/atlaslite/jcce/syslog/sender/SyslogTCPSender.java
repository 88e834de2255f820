/*
 * Sends messages over one connection, opened on the first send and kept until cleanup. The
 * connection uses TLS when the protocol is TLS and plain TCP otherwise. Octet-counting framing
 * puts the byte length and a space before each message; the terminator framings put their bytes
 * after it.
 */
package internal.atlaslite.jcce.syslog.sender;

import internal.atlaslite.jcce.delivery.OctetStringElement;
import internal.atlaslite.jcce.delivery.Sender;
import internal.atlaslite.jcce.logging.DriverContext;
import internal.atlaslite.jcce.syslog.SyslogMessageFraming;
import internal.atlaslite.jcce.syslog.SyslogProtocol;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends messages over one TCP or TLS connection, framed by octet counting (RFC 6587) or a
 * terminator.
 */
public class SyslogTCPSender implements Sender<OctetStringElement> {
  private final String m_host;
  private final int m_port;
  private final SyslogMessageFraming m_framing;
  private final SyslogProtocol m_protocol;
  private final DriverContext m_context;
  private Socket m_socket;
  private OutputStream m_out;

  public SyslogTCPSender(String host, int port, SyslogMessageFraming framing, SyslogProtocol protocol, DriverContext context) {
    m_host = host;
    m_port = port;
    // A null framing falls back to octet counting.
    m_framing = framing != null ? framing : SyslogMessageFraming.OCTETCOUNTING;
    m_protocol = protocol;
    m_context = context;
  }

  /**
   * Returns null for every framing that is not a terminator, including OCTETCOUNTING, and send
   * takes null to mean octet counting.
   */
  private static byte[] terminator(SyslogMessageFraming f) {
    switch (f) {
      case TERMINATE_NULL: return new byte[] {0};
      case TERMINATE_LF: return new byte[] {'\n'};
      case TERMINATE_CRLF: return new byte[] {'\r', '\n'};
      case TERMINATE_CR: return new byte[] {'\r'};
      case TERMINATE_LFCR: return new byte[] {'\n', '\r'};
      default: return null;
    }
  }

  @Override
  public synchronized void send(OctetStringElement element) throws IOException {
    if (m_socket == null) {
      if (m_protocol == SyslogProtocol.TLS) {
        // Prefers the context's socket factory and falls back to the JVM default.
        SSLSocketFactory f = m_context != null && m_context.getSSLSocketFactory() != null ? m_context.getSSLSocketFactory()
            : (SSLSocketFactory) SSLSocketFactory.getDefault();
        SSLSocket ss = (SSLSocket) f.createSocket(m_host, m_port);
        SSLParameters p = ss.getSSLParameters();
        // HTTPS endpoint identification makes the TLS handshake check that the server certificate
        // names the host that was connected to.
        p.setEndpointIdentificationAlgorithm("HTTPS");
        ss.setSSLParameters(p);
        m_socket = ss;
      } else {
        m_socket = new Socket(m_host, m_port);
      }
      m_out = m_socket.getOutputStream();
    }
    byte[] msg = element.toOctetString();
    byte[] end = terminator(m_framing);
    // The prefix counts bytes, not characters. Example: the 5-byte message "hello" goes out as "5
    // hello".
    if (end == null) m_out.write((msg.length + " ").getBytes(StandardCharsets.US_ASCII));
    m_out.write(msg);
    if (end != null) m_out.write(end);
    // If a write fails, the socket stays set, so only cleanup makes the next send reconnect.
    m_out.flush();
  }

  @Override
  public synchronized void cleanup() throws IOException {
    Socket s = m_socket;
    // The fields are cleared before close, so the next send reconnects even if close throws.
    m_socket = null;
    m_out = null;
    if (s != null) s.close();
  }

  @Override
  public boolean isThreadSafe() { return false; }
}
