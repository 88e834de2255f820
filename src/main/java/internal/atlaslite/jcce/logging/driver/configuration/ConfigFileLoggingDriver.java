package internal.atlaslite.jcce.logging.driver.configuration;

import java.io.File;

/**
 * The configuration of a logging driver that writes files; the default path is filled in by the
 * driver set when the configuration names none.
 */
public abstract class ConfigFileLoggingDriver extends ConfigLoggingDriver {
  private File m_defaultLogFilePath;

  public File getDefaultLogFilePath() { return m_defaultLogFilePath; }

  public void setDefaultLogFilePath(File path) { m_defaultLogFilePath = path; }
}
