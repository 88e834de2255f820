/*
 * Declares the settings every logging driver configuration must supply: time format, field and
 * stack filters, field format ids, field name format and output format. It adds a toString that
 * renders through buildString.
 */
package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.logging.driver.shared.impl.OutputFormat;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;

import java.util.Collection;

/**
 * The configuration of a logging driver: which fields it writes, and how.
 */
public abstract class ConfigLoggingDriver implements ConfigDriver {
  public abstract String getTimeFormat();

  public abstract FieldFilter getFieldFilter();

  public abstract StackFilter getStackFilter();

  public abstract Collection<? extends String> getFieldFormatIds();

  public abstract FieldNameFormat getFieldNameFormat();

  public abstract OutputFormat getOutputFormat();

  @Override
  public String toString() {
    // Starts from an empty builder at indent zero, so the text is exactly what the subclass's
    // buildString writes.
    return buildString(new StringBuilder(), 0).toString();
  }
}
