/*
 * Writes each message's octets, followed by a newline, to a file. The append stream opens on the
 * first send and closes in cleanup, and the next send reopens it.
 */
package internal.atlaslite.jcce.syslog.sender;

import internal.atlaslite.jcce.delivery.OctetStringElement;
import internal.atlaslite.jcce.delivery.Sender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Appends each message, one per line, to a file.
 */
public class SyslogFileSender implements Sender<OctetStringElement> {
  private final File m_file;
  private OutputStream m_out;

  public SyslogFileSender(File file) {
    m_file = file;
  }

  @Override
  public synchronized void send(OctetStringElement element) throws IOException {
    if (m_out == null) {
      // Creates missing parent directories; if that fails, the FileOutputStream constructor
      // throws.
      if (m_file.getParentFile() != null) m_file.getParentFile().mkdirs();
      m_out = new FileOutputStream(m_file, true);
    }
    m_out.write(element.toOctetString());
    m_out.write('\n');
    // Flushes after each message, so every line is on disk before send returns.
    m_out.flush();
  }

  @Override
  public synchronized void cleanup() throws IOException {
    OutputStream o = m_out;
    // The field is cleared before close, so the next send opens a fresh stream even if close
    // throws.
    m_out = null;
    if (o != null) o.close();
  }

  @Override
  public boolean isThreadSafe() { return true; }
}
