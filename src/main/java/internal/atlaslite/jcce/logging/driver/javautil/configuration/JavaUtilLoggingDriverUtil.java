/*
 * Answers three questions about the limits of a java.util.logging configuration by comparing its
 * getters with the marker constants.
 */
package internal.atlaslite.jcce.logging.driver.javautil.configuration;

/**
 * Reads the limit settings of a java.util.logging driver configuration.
 */
public final class JavaUtilLoggingDriverUtil implements JavaUtilLoggingDriverConstants {
  private JavaUtilLoggingDriverUtil() {}

  public static boolean isMaxArchiveFilesAllowedNone(ConfigJavaUtilLoggingDriver c) {
    return c.getMaxArchiveFilesAllowed() == MAX_ARCHIVE_FILES_ALLOWED_NONE;
  }

  public static boolean isMaxArchiveFilesAllowedUnlimited(ConfigJavaUtilLoggingDriver c) {
    return c.getMaxArchiveFilesAllowed() == MAX_ARCHIVE_FILES_ALLOWED_UNLIMITED;
  }

  public static boolean isMaxLogFileByteSizeAllowedUnlimited(ConfigJavaUtilLoggingDriver c) {
    // Uses <= rather than ==, so any size at or below the unlimited marker counts as unlimited.
    return c.getMaxLogFileByteSizeAllowed() <= MAX_LOGFILE_BYTE_SIZE_ALLOWED_UNLIMITED;
  }
}
