/*
 * Forwards the three CommonLogger methods to a held logger, so the interface's warning defaults
 * also reach it; subclasses override only what they change.
 */
package internal.atlaslite.jcce.logging;

import java.util.logging.Level;

/**
 * Passes everything on to another logger; subclasses change what they need.
 */
public abstract class CommonLoggerWrapper implements CommonLogger {
  private final CommonLogger m_logger;

  protected CommonLoggerWrapper(CommonLogger logger) {
    // A null logger becomes the do-nothing logger, so forwarding never meets null.
    m_logger = logger != null ? logger : NullCommonLogger.INSTANCE;
  }

  @Override
  public boolean isLoggable(Level level) { return m_logger.isLoggable(level); }

  @Override
  public void log(Level level, String message) { m_logger.log(level, message); }

  @Override
  public void log(Level level, String message, Throwable t) { m_logger.log(level, message, t); }
}
