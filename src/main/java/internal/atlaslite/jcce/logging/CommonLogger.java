package internal.atlaslite.jcce.logging;

import java.util.logging.Level;

/**
 * A plain logger: level checks and messages with an optional exception.
 */
public interface CommonLogger {
  boolean isLoggable(Level level);

  void log(Level level, String message);

  void log(Level level, String message, Throwable t);

  default boolean isLoggableWarning() { return isLoggable(Level.WARNING); }

  default void logWarning(String message) { log(Level.WARNING, message); }

  default void logWarning(String message, Throwable t) { log(Level.WARNING, message, t); }
}
