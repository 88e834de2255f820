/*
 * Writes each accepted log entry to standard output as one formatted block. The base class checks
 * the level and counts entries, and it calls output only for entries that pass.
 */
package internal.atlaslite.jcce.logging.driver.console.impl;

import internal.atlaslite.jcce.logging.DriverContext;
import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigLoggingDriver;
import internal.atlaslite.jcce.logging.driver.shared.impl.ShareableLoggerBaseEx;

/**
 * Writes log entries to standard output.
 */
public class ConsoleLoggingDriver extends ShareableLoggerBaseEx<ConfigLoggingDriver> {
  public ConsoleLoggingDriver(ConfigLoggingDriver config, DriverContext context) {
    super(config, context);
  }

  @Override
  protected void output(LogEntry entry) {
    StringBuilder sb = new StringBuilder();
    fieldFormat(sb, entry, getCurrentConfiguration().getFieldNameFormat());
    // The newline goes after the formatted fields, so each entry ends with one more line break.
    System.out.print(sb.append('\n'));
  }

  @Override
  protected String getDestinationIdentifier() { return "console"; }
}
