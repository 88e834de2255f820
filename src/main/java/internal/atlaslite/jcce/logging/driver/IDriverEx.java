package internal.atlaslite.jcce.logging.driver;

import internal.atlaslite.jcce.exception.CoreException;

/**
 * A driver the driver set loads by class name.
 */
public interface IDriverEx extends HasMonitorData {
  void close() throws CoreException;
}
