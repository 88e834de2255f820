/*
 * Holds the shared settings for the java.util logging driver's file tasks: archive count and size
 * limits, wrap periods, log size checks, file extensions and monitorable tag names. The delete
 * task skips a limit when it equals its unlimited value. The archive, zip and delete tasks find
 * files by the suffixes here, so a log becomes ".archive" and then ".gz" or ".zip".
 */
package internal.atlaslite.jcce.logging.driver.javautil.configuration;

public interface JavaUtilLoggingDriverConstants {
  // LOG FILE ZIP ON ROLL CONSTANTS
  public static final boolean LOG_FILES_ZIPONROLL_DEFAULT = true;

  // MAX ARCHIVE FILE CONSTANTS
  public static final int MAX_ARCHIVE_FILES_ALLOWED_UNLIMITED = -1;
  /**
   * Only -1 is treated as unlimited, so 0 makes the count cleanup delete every matching archive
   * file it can.
   */
  public static final int MAX_ARCHIVE_FILES_ALLOWED_NONE = 0;
  /**
   * The count cleanup sorts archives from oldest to newest by modified time and deletes the
   * oldest, so with 10 and 13 files it deletes the first 3.
   */
  public static final int MAX_ARCHIVE_FILES_ALLOWED_DEFAULT = 10;

  // MAX ARCHIVE BYTE SIZE CONSTANTS
  public static final long MAX_ARCHIVE_BYTE_SIZE_ALLOWED_UNLIMITED = 0 * 1000000;
  /**
   * Both this and the unlimited value are 0, so with the default the size cleanup returns before
   * listing any files.
   */
  public static final long MAX_ARCHIVE_BYTE_SIZE_ALLOWED_DEFAULT = 0 * 1000000;
  /**
   * This uses decimal megabytes, so 5 becomes 5,000,000 bytes, not 5 × 1,048,576.
   */
  public static final long MAX_ARCHIVE_BYTE_SIZE_MULTIPLIER = 1000000; // multiplier to make megabytes from the value

  // LOG FILE WRAP CONSTANTS
  public static final String FILEWRAP_MONTH = "month";
  public static final String FILEWRAP_WEEK = "week";
  public static final String FILEWRAP_DAY = "day";
  public static final String FILEWRAP_HOUR = "hour";
  public static final String FILEWRAP_DEFAULT = FILEWRAP_DAY;

  // These values cannot be shared
  public static final int INT_FILEWRAP_MINUTE_UPPER_BOUNDRY = 0;
  /**
   * Month through hour are -1 to -4, strictly between the lower boundary of -5 and the upper
   * boundary of 0.
   */
  public static final int INT_FILEWRAP_MONTH = INT_FILEWRAP_MINUTE_UPPER_BOUNDRY - 1;
  public static final int INT_FILEWRAP_WEEK = INT_FILEWRAP_MINUTE_UPPER_BOUNDRY - 2;
  public static final int INT_FILEWRAP_DAY = INT_FILEWRAP_MINUTE_UPPER_BOUNDRY - 3;
  public static final int INT_FILEWRAP_HOUR = INT_FILEWRAP_MINUTE_UPPER_BOUNDRY - 4;
  public static final int INT_FILEWRAP_MINUTE_LOWER_BOUNDRY = INT_FILEWRAP_MINUTE_UPPER_BOUNDRY - 5;
  /**
   * 0 + 5 gives 5.
   */
  public static final int FILE_WRAP_MIN_ALLOWED = INT_FILEWRAP_MINUTE_UPPER_BOUNDRY + 5;

  // LOG FILE WRAP BYTESIZE CONSTANTS
  public static final int MAX_LOGFILE_BYTE_SIZE_ALLOWED_UNLIMITED = 0;
  public static final int MAX_LOGFILE_BYTE_SIZE_ALLOWED_DEFAULT = 0;
  /**
   * As an int, the product fits only for values up to 2147, since 2147 × 1,000,000 is below
   * 2,147,483,647.
   */
  public static final int MAX_LOGFILE_BYTE_SIZE_MULTIPLIER = 1000000; // multiplier to make megabytes from the value
  /**
   * This is 300,000 milliseconds, and the minimum below is 120,000.
   */
  public static final long LOG_FILE_SIZE_CHECK_PERIOD_DEFAULT = 5 * 60 * 1000; // 5 minutes
  public static final long LOG_FILE_SIZE_CHECK_PERIOD_MINIMUM = 2 * 60 * 1000; // 2 minutes

  // LOG FILE EXTENSION CONSTANTS
  public static final String LOGFILE_EXTENSION = ".log";
  /**
   * Inactive logs are renamed to name.yyMMddHHmmss plus this suffix.
   */
  public static final String ARCHIVEFILE_EXTENSION = ".archive";
  public static final String ZIPPED_ARCHIVEFILE_EXTENSION = ".gz";
  /**
   * This suffix is chosen when os.name contains "windows" and is appended after ".archive".
   */
  public static final String WIN_ZIPPED_ARCHIVEFILE_EXTENSION = ".zip";
  /**
   * The delete task passes a limit of 1, which keeps only the most recently modified lock file.
   */
  public static final String LOCKFILE_EXTENSION = ".lck";

  // MONITORABLE PROPERTY TAGS FOR JAVA UTIL LOGGING DRIVER
  public static final String MONITORABLE_LOGDATATAG_JAVAUTIL_APPLICATION_NAME = "DriverSpecific:ApplicationName";
  public static final String MONITORABLE_LOGDATATAG_JAVAUTIL_INSTANCE_NAME = "DriverSpecific:InstanceName";
  public static final String MONITORABLE_LOGDATATAG_JAVAUTIL_LOGGER_NAME = "DriverSpecific:LoggerName";
  public static final String MONITORABLE_LOGDATATAG_JAVAUTIL_LOG_FILE_PATH = "DriverSpecific:LogFilePath";
  public static final String MONITORABLE_LOGDATATAG_JAVAUTIL_ZIPONARCHIVE = "DriverSpecific:ZipOnArchive";
  public static final String MONITORABLE_LOGDATATAG_JAVAUTIL_MAX_ARCHIVE_FILE_COUNT = "DriverSpecific:MaximumArchiveFileCount";
  public static final String MONITORABLE_LOGDATATAG_JAVAUTIL_MAX_ARCHIVE_FILE_BYTESIZE = "DriverSpecific:MaximumArchiveFileByteSize";
  public static final String MONITORABLE_LOGDATATAG_JAVAUTIL_LOG_FILE_WRAP_PERIOD = "DriverSpecific:LogFileWrapTimePeriod";
  public static final String MONITORABLE_LOGDATATAG_JAVAUTIL_MAX_LOG_FILE_WRAP_BYTE_SIZE = "DriverSpecific:MaximumLogFileWrapByteSize";
  public static final String MONITORABLE_LOGDATATAG_JAVAUTIL_LOG_FILE_WRAP_BYTE_SIZE_CHECK_PERIOD = "DriverSpecific:LogFileWrapByteSizeCheckPeriod";
}
