package internal.atlaslite.jcce.logging;

import java.io.File;

import javax.net.ssl.SSLSocketFactory;

/**
 * What the host gives a logging driver: TLS sockets and a default log directory.
 */
public interface DriverContext {
  SSLSocketFactory getSSLSocketFactory();

  default File getDefaultLogDir() { return null; }
}
