/*
 * A single-constant enum whose level check is false for every level and whose log methods do
 * nothing.
 */
package internal.atlaslite.jcce.logging;

import java.util.logging.Level;

/**
 * Logs nothing.
 */
public enum NullCommonLogger implements CommonLogger {
  INSTANCE;

  @Override
  public boolean isLoggable(Level level) { return false; }

  @Override
  public void log(Level level, String message) {}

  @Override
  public void log(Level level, String message, Throwable t) {}
}
