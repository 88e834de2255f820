package internal.atlaslite.jcce.logging.driver.javautil.impl;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes the record's message as it is; the driver has formatted it already.
 */
public class JavaUtilFlowThruFormatter extends Formatter {
  @Override
  public String format(LogRecord record) {
    return record.getMessage();
  }
}
