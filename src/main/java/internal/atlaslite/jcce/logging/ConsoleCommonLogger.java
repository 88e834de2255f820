/*
 * Prints a message prefixed by its level name, with any stack trace, when the level reaches a
 * threshold.
 */
package internal.atlaslite.jcce.logging;

import java.io.PrintStream;
import java.util.logging.Level;

/**
 * Logs to standard error (warnings and worse) or standard output, from a given level up.
 */
public class ConsoleCommonLogger implements CommonLogger {
  private final Level m_level;

  public ConsoleCommonLogger(Level level) {
    // No level means INFO. At INFO, FINE messages are dropped, and OFF disables everything.
    m_level = level != null ? level : Level.INFO;
  }

  @Override
  public boolean isLoggable(Level level) {
    return m_level != Level.OFF && level.intValue() >= m_level.intValue();
  }

  @Override
  public void log(Level level, String message) { log(level, message, null); }

  @Override
  public void log(Level level, String message, Throwable t) {
    if (!isLoggable(level)) return;
    // WARNING and above go to System.err; lower levels go to System.out.
    PrintStream out = level.intValue() >= Level.WARNING.intValue() ? System.err : System.out;
    out.println(level.getName() + ": " + message);
    if (t != null) t.printStackTrace(out);
  }
}
