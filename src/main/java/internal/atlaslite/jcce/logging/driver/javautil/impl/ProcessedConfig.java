/*
 * Freezes one snapshot of a driver's level, output format and field name format. A level change
 * builds a new instance instead of changing this one, so a reader holding it always sees one
 * consistent set of values.
 */
package internal.atlaslite.jcce.logging.driver.javautil.impl;

import internal.atlaslite.jcce.logging.driver.configuration.ConfigLoggingDriver;
import internal.atlaslite.jcce.logging.driver.shared.impl.OutputFormat;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;

import java.util.logging.Level;

/**
 * The settings a logging driver works with, taken from its configuration (level may change).
 */
public class ProcessedConfig {
  private final Level m_level;
  private final OutputFormat m_outputFormat;
  private final FieldNameFormat m_fieldNameFormat;

  public ProcessedConfig(ConfigLoggingDriver config, Level level) {
    m_level = level;
    // A configuration that answers null gets READABLE output and DEFAULT_NAME_FORMAT names, so the
    // two format getters never return null.
    m_outputFormat = config.getOutputFormat() != null ? config.getOutputFormat() : OutputFormat.READABLE;
    m_fieldNameFormat = config.getFieldNameFormat() != null ? config.getFieldNameFormat() : FieldNameFormat.DEFAULT_NAME_FORMAT;
  }

  public Level getLevel() { return m_level; }

  /**
   * Returns this same object; the formatting views are the snapshot itself.
   */
  public ProcessedConfig getOutputFormatting() { return this; }

  public OutputFormat getOutputFormat() { return m_outputFormat; }

  public ProcessedConfig getFieldNameFormatting() { return this; }

  public FieldNameFormat getFieldNameFormat() { return m_fieldNameFormat; }
}
