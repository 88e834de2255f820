/*
 * Holds the settings of a java.util.logging file driver. The id, level and optional application,
 * instance and logger names can be set. The time format, filters, field ids, name and output
 * formats, and all file and archive limits are fixed answers. Sharing equality rests on the class
 * and id alone, and monitor data gains only the application name.
 */
package internal.atlaslite.jcce.logging.driver.javautil.configuration;

import internal.atlaslite.jcce.logging.driver.configuration.ConfigDriver;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigFileLoggingDriver;
import internal.atlaslite.jcce.logging.driver.configuration.FieldFilter;
import internal.atlaslite.jcce.logging.driver.configuration.StackFilter;
import internal.atlaslite.jcce.logging.driver.shared.impl.OutputFormat;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

/**
 * Configuration of the java.util.logging file driver: daily files in the default log directory,
 * readable output, the archive limits of {@link JavaUtilLoggingDriverConstants}.
 */
public class ConfigJavaUtilLoggingDriver extends ConfigFileLoggingDriver implements JavaUtilLoggingDriverConstants {
  private final String m_id;
  /**
   * Starts at INFO until setLevel changes it.
   */
  private Level m_level = Level.INFO;
  private String m_applicationName, m_instanceName, m_loggerName;

  public ConfigJavaUtilLoggingDriver(String id) { m_id = id; }

  @Override
  public String getId() { return m_id; }

  @Override
  public String getDisplayName() { return m_id; }

  @Override
  public Level getLevel() { return m_level; }

  /**
   * A null level is stored as given; ShareableLoggerBaseEx falls back to INFO when it builds or
   * reverts its level from such a configuration.
   */
  public void setLevel(Level level) { m_level = level; }

  @Override
  public boolean isAllowSharing() { return true; }

  @Override
  public boolean configEquals(ConfigDriver c) {
    // Compares only class and id. Two configurations with id "main" but levels INFO and FINE count
    // as equal, so a driver built for one can be shared for the other.
    return c instanceof ConfigJavaUtilLoggingDriver && Objects.equals(m_id, c.getId());
  }

  @Override
  public void populateMonitorData(Map<String, Object> data) {
    // Only the application name is reported, and only when set; instance and logger names are not
    // added.
    if (m_applicationName != null) data.put(MONITORABLE_LOGDATATAG_JAVAUTIL_APPLICATION_NAME, m_applicationName);
  }

  /**
   * ProcessedConfig reads only the name and output formats, so these null or empty answers leave
   * it with READABLE output and the default name format.
   */
  @Override
  public String getTimeFormat() { return null; }

  @Override
  public FieldFilter getFieldFilter() { return null; }

  @Override
  public StackFilter getStackFilter() { return null; }

  @Override
  public Collection<? extends String> getFieldFormatIds() { return Collections.emptyList(); }

  @Override
  public FieldNameFormat getFieldNameFormat() { return FieldNameFormat.DEFAULT_NAME_FORMAT; }

  @Override
  public OutputFormat getOutputFormat() { return OutputFormat.READABLE; }

  public String getApplicationName() { return m_applicationName; }

  public void setApplicationName(String s) { m_applicationName = s; }

  public String getInstanceName() { return m_instanceName; }

  public void setInstanceName(String s) { m_instanceName = s; }

  public String getLoggerName() { return m_loggerName; }

  public void setLoggerName(String s) { m_loggerName = s; }

  /** Null: files go to the default log file path. */
  public String getLogFilePath() { return null; }

  /**
   * The file and archive limits below are fixed to the defaults in JavaUtilLoggingDriverConstants
   * and have no setters.
   */
  public long getLogFileCheckPeriod() { return LOG_FILE_SIZE_CHECK_PERIOD_DEFAULT; }

  public int getLogFileWrapTime() { return INT_FILEWRAP_DAY; }

  public int getMaxArchiveFilesAllowed() { return MAX_ARCHIVE_FILES_ALLOWED_DEFAULT; }

  public long getMaxArchiveByteSizeAllowed() { return MAX_ARCHIVE_BYTE_SIZE_ALLOWED_DEFAULT; }

  public long getMaxLogFileByteSizeAllowed() { return MAX_LOGFILE_BYTE_SIZE_ALLOWED_DEFAULT; }

  public boolean isZipOnArchive() { return LOG_FILES_ZIPONROLL_DEFAULT; }

  @Override
  public StringBuilder buildString(StringBuilder sb, int indent) {
    // Writes the class line, then id and level one indent deeper; no other setting appears.
    StringUtil.toStringSimpleClass(sb, this, indent);
    StringUtil.toString(sb, "Id", m_id, indent + 1);
    StringUtil.toString(sb, "Level", m_level, indent + 1);
    return sb;
  }
}
