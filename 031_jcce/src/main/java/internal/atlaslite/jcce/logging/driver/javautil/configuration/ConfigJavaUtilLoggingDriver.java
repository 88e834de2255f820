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
 * Configuration of the java.util.logging file driver. Sizes are in bytes; the wrap time is one of
 * the INT_FILEWRAP_* codes or a period in minutes.
 */
public class ConfigJavaUtilLoggingDriver extends ConfigFileLoggingDriver implements JavaUtilLoggingDriverConstants {
  private final String m_id;
  private Level m_level = Level.INFO;
  private String m_applicationName, m_instanceName, m_loggerName, m_logFilePath;
  private long m_logFileCheckPeriod = LOG_FILE_SIZE_CHECK_PERIOD_DEFAULT;
  private int m_logFileWrapTime = INT_FILEWRAP_DAY;
  private int m_maxArchiveFiles = MAX_ARCHIVE_FILES_ALLOWED_DEFAULT;
  private long m_maxArchiveBytes = MAX_ARCHIVE_BYTE_SIZE_ALLOWED_DEFAULT;
  private long m_maxLogFileBytes = MAX_LOGFILE_BYTE_SIZE_ALLOWED_DEFAULT;
  private boolean m_zipOnArchive = LOG_FILES_ZIPONROLL_DEFAULT;
  private OutputFormat m_outputFormat = OutputFormat.READABLE;
  private FieldNameFormat m_fieldNameFormat = FieldNameFormat.DEFAULT_NAME_FORMAT;

  public ConfigJavaUtilLoggingDriver(String id) { m_id = id; }

  @Override
  public String getId() { return m_id; }

  @Override
  public String getDisplayName() { return m_id; }

  @Override
  public Level getLevel() { return m_level; }

  public void setLevel(Level level) { m_level = level; }

  @Override
  public boolean isAllowSharing() { return true; }

  /** Equal when the id and the log file are the same. */
  @Override
  public boolean configEquals(ConfigDriver c) {
    return c instanceof ConfigJavaUtilLoggingDriver && Objects.equals(m_id, c.getId())
        && Objects.equals(m_logFilePath, ((ConfigJavaUtilLoggingDriver) c).m_logFilePath);
  }

  @Override
  public void populateMonitorData(Map<String, Object> data) {
    if (m_applicationName != null) data.put(MONITORABLE_LOGDATATAG_JAVAUTIL_APPLICATION_NAME, m_applicationName);
  }

  @Override
  public String getTimeFormat() { return null; }

  @Override
  public FieldFilter getFieldFilter() { return null; }

  @Override
  public StackFilter getStackFilter() { return null; }

  @Override
  public Collection<? extends String> getFieldFormatIds() { return Collections.emptyList(); }

  @Override
  public FieldNameFormat getFieldNameFormat() { return m_fieldNameFormat; }

  public void setFieldNameFormat(FieldNameFormat f) { m_fieldNameFormat = f; }

  @Override
  public OutputFormat getOutputFormat() { return m_outputFormat; }

  public void setOutputFormat(OutputFormat f) { m_outputFormat = f; }

  public String getApplicationName() { return m_applicationName; }

  public void setApplicationName(String s) { m_applicationName = s; }

  public String getInstanceName() { return m_instanceName; }

  public void setInstanceName(String s) { m_instanceName = s; }

  public String getLoggerName() { return m_loggerName; }

  public void setLoggerName(String s) { m_loggerName = s; }

  public String getLogFilePath() { return m_logFilePath; }

  public void setLogFilePath(String s) { m_logFilePath = s; }

  public long getLogFileCheckPeriod() { return m_logFileCheckPeriod; }

  public void setLogFileCheckPeriod(long ms) { m_logFileCheckPeriod = Math.max(ms, LOG_FILE_SIZE_CHECK_PERIOD_MINIMUM); }

  public int getLogFileWrapTime() { return m_logFileWrapTime; }

  public void setLogFileWrapTime(int t) { m_logFileWrapTime = t; }

  public int getMaxArchiveFilesAllowed() { return m_maxArchiveFiles; }

  public void setMaxArchiveFilesAllowed(int n) { m_maxArchiveFiles = n; }

  public long getMaxArchiveByteSizeAllowed() { return m_maxArchiveBytes; }

  public void setMaxArchiveByteSizeAllowed(long n) { m_maxArchiveBytes = n; }

  public long getMaxLogFileByteSizeAllowed() { return m_maxLogFileBytes; }

  public void setMaxLogFileByteSizeAllowed(long n) { m_maxLogFileBytes = n; }

  public boolean isZipOnArchive() { return m_zipOnArchive; }

  public void setZipOnArchive(boolean b) { m_zipOnArchive = b; }

  @Override
  public StringBuilder buildString(StringBuilder sb, int indent) {
    StringUtil.toStringSimpleClass(sb, this, indent);
    StringUtil.toString(sb, "Id", m_id, indent + 1);
    StringUtil.toString(sb, "Level", m_level, indent + 1);
    StringUtil.toString(sb, "Log file path", m_logFilePath, indent + 1);
    return sb;
  }
}
