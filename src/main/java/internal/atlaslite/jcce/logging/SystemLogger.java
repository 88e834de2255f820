/*
 * Adapts one java.util.logging logger named internal.atlaslite.jcce to CommonLogger, passing every
 * check and message straight through.
 */
package internal.atlaslite.jcce.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The library's own logger, written through java.util.logging.
 */
public final class SystemLogger implements CommonLogger {
  /**
   * Created once, eagerly; the private constructor keeps getLogger returning this same instance.
   */
  private static final SystemLogger INSTANCE = new SystemLogger();
  private final Logger m_logger = Logger.getLogger("internal.atlaslite.jcce");

  private SystemLogger() {}

  public static SystemLogger getLogger() { return INSTANCE; }

  @Override
  public boolean isLoggable(Level level) { return m_logger.isLoggable(level); }

  @Override
  public void log(Level level, String message) { m_logger.log(level, message); }

  @Override
  public void log(Level level, String message, Throwable t) { m_logger.log(level, message, t); }
}
