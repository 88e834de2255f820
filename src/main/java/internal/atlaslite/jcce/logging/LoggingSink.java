/*
 * Declares a level check, a method taking log entries, and a debug flag.
 */
package internal.atlaslite.jcce.logging;

import java.util.logging.Level;

/**
 * Takes log entries.
 */
public interface LoggingSink {
  boolean isLoggable(Level level);

  void log(LogEntry entry);

  boolean isDebugMode();
}
