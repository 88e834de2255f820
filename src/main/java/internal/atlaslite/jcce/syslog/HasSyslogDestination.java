package internal.atlaslite.jcce.syslog;

import java.io.File;

/**
 * Where syslog messages go: a host and port over UDP, TCP or TLS, or a file.
 */
public interface HasSyslogDestination {
  SyslogProtocol getSyslogProtocol();

  String getHost();

  int getPort();

  /** How messages are separated on a TCP or TLS stream. */
  SyslogMessageFraming getSyslogMessageFraming();

  /** The file for the FILE protocol, relative paths taken against the default directory. */
  File getDestinationFile(File defaultDir);
}
