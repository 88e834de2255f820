package internal.atlaslite.jcce.logging.driver.javautil.impl;

import internal.atlaslite.jcce.io.file.FilePathBuilder;
import internal.atlaslite.jcce.logging.driver.javautil.configuration.JavaUtilLoggingDriverConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/* 
Task to perform several periodic actions in java.util logging support classes, all
in the interest of keeping the logs neat and clean.

*/

public class JavaUtilDeleteLogFilesTask implements Runnable {
  /* 
     FIELDS
  */
  private int m_iMaxFilesAllowed;
  private long m_lMaxByteSizeAllowed;
  private File m_logFilePath;
  private String m_strLogFilePrefix;
  private String m_strCurrentLogFile;

  /* 
     CONSTRUCTOR
  */
  public JavaUtilDeleteLogFilesTask(File logFilePath, String logFilePrefix, String currentLogFile,
      int maxFilesAllowed, long lMaxByteSizeAllowed) {
    m_logFilePath = logFilePath;
    m_iMaxFilesAllowed = maxFilesAllowed;
    m_lMaxByteSizeAllowed = lMaxByteSizeAllowed;
    m_strLogFilePrefix = logFilePrefix;
    m_strCurrentLogFile = currentLogFile;
  }

  /* 
     METHODS
  */
  @Override
  public void run() {
    // The steps run in order, so newly renamed .archive files already count toward the count and
    // size limits. Any exception skips the remaining steps and is swallowed.
    try {
      archiveOldLogFiles(m_logFilePath, m_strLogFilePrefix, m_strCurrentLogFile);
      deleteArchiveFilesToMaxCount(m_logFilePath, m_strLogFilePrefix, m_iMaxFilesAllowed);
      deleteArchiveFilesToMaxSize(m_logFilePath, m_strLogFilePrefix, m_lMaxByteSizeAllowed);
      // This keeps only the most recently modified lock file for this prefix.
      deleteOldLockFiles(m_logFilePath, m_strLogFilePrefix, 1);
    }
    catch (Exception ignored) {
    }
  }// end run method

  /**
   * Both uncompressed .archive files and compressed files count toward the limit. The oldest are
   * removed first.
   */
  public static void deleteArchiveFilesToMaxCount(File logFilePath, String logFilePrefix, int maxFilesAllowed) {
    if (JavaUtilLoggingDriverConstants.MAX_ARCHIVE_FILES_ALLOWED_UNLIMITED == maxFilesAllowed) { return; }

    // GET THE EXTENSION IF NEEDED, DETERMINED BY RUNTIME OS
    boolean bWindows = (System.getProperty("os.name", "").toLowerCase().indexOf("windows") >= 0);
    String strExtension =
        (bWindows) ? JavaUtilLoggingDriverConstants.WIN_ZIPPED_ARCHIVEFILE_EXTENSION
            : JavaUtilLoggingDriverConstants.ZIPPED_ARCHIVEFILE_EXTENSION;

    // GET OBJECT REFERENCES TO FILES IN THE CURRENT DIRECTORY THAT MATCH THE
    // ARCHIVE FILE EXTENSION FOR THIS PARTICULAR LOGGER'S OUTPUT FILE
    File[] archiveFiles =
        logFilePath.listFiles(
            new JavaUtilFilenameFilter(logFilePath, logFilePrefix, new String[] {
                JavaUtilLoggingDriverConstants.ARCHIVEFILE_EXTENSION, strExtension }, new String[] {}));

    // RETURN PREMATURELY IF NO FILES ARE FOUND TO BE DELETED
    if (null == archiveFiles) { return; }

    // SET UP ARRAYS TO TRACK INFORMATION ABOUT THE ARCHIVE FILES AND
    // THEIR DELETION STATUS
    boolean[] arMarkedForDeletion = new boolean[archiveFiles.length];
    long[] arFileByteSize = new long[archiveFiles.length];

    // FIRST SORT THE RETURNED ARRAY OF ARCHIVE FILES BY THEIR FILE MODIFIED
    // TIME (LEAST RECENT TO MOST RECENT)
    Arrays.sort(archiveFiles, new JavaUtilModifiedTimeComparator());

    for (int i = 0; i < archiveFiles.length; i++) {
      arFileByteSize[i] = archiveFiles[i].length();
    }

    // THEN REMOVE FILES FROM THE LEAST RECENTLY MODIFIED TO THE MOST RECENTLY
    // MODIFIED UNTIL WE HAVE REMOVED THE CORRECT NUMBER TO HONOR THE MAX
    // FILE COUNT
    if (maxFilesAllowed < archiveFiles.length) {
      // With 13 archives and a limit of 10, the 3 oldest are removed.
      int iRemaining = archiveFiles.length - maxFilesAllowed;
      for (int i = 0; i < archiveFiles.length; i++) {
        if (0 == iRemaining) {
          break;
        }
        // A failed delete does not lower the remaining count, so the loop moves on and may remove
        // newer files instead.
        if (archiveFiles[i].delete()) {
          arMarkedForDeletion[i] = true;
          iRemaining--;
        }
        else {
          System.out.println("Error: Unable to remove log archive file: " + archiveFiles[i]);
        }
      }// end for loop
    }// end if max files allowed exceeded
  }// end method

  /**
   * The byte limit is compared against the summed lengths of .archive and compressed files
   * together. Example: with archives of 4, 3 and 3 MB and a limit of 8 MB, only the oldest (4 MB)
   * is removed, leaving 6 MB.
   */
  public static void deleteArchiveFilesToMaxSize(File logFilePath, String logFilePrefix, long lMaxByteSizeAllowed) {
    if (JavaUtilLoggingDriverConstants.MAX_ARCHIVE_BYTE_SIZE_ALLOWED_UNLIMITED == lMaxByteSizeAllowed) { return; }

    // GET THE EXTENSION IF NEEDED, DETERMINED BY RUNTIME OS
    boolean bWindows = (System.getProperty("os.name", "").toLowerCase().indexOf("windows") >= 0);
    String strExtension =
        (bWindows) ? JavaUtilLoggingDriverConstants.WIN_ZIPPED_ARCHIVEFILE_EXTENSION
            : JavaUtilLoggingDriverConstants.ZIPPED_ARCHIVEFILE_EXTENSION;

    // GET OBJECT REFERENCES TO FILES IN THE CURRENT DIRECTORY THAT MATCH THE
    // ARCHIVE FILE EXTENSION FOR THIS PARTICULAR LOGGER'S OUTPUT FILE
    File[] archiveFiles =
        logFilePath.listFiles(
            new JavaUtilFilenameFilter(logFilePath, logFilePrefix, new String[] {
                JavaUtilLoggingDriverConstants.ARCHIVEFILE_EXTENSION, strExtension }, new String[] {}));

    // RETURN PREMATURELY IF NO FILES ARE FOUND TO BE DELETED
    if (null == archiveFiles) { return; }

    // SET UP ARRAYS TO TRACK INFORMATION ABOUT THE ARCHIVE FILES AND
    // THEIR DELETION STATUS
    boolean[] arMarkedForDeletion = new boolean[archiveFiles.length];
    long[] arFileByteSize = new long[archiveFiles.length];

    // FIRST SORT THE RETURNED ARRAY OF ARCHIVE FILES BY THEIR FILE MODIFIED
    // TIME (LEAST RECENT TO MOST RECENT)
    Arrays.sort(archiveFiles, new JavaUtilModifiedTimeComparator());

    // THEN LOOP THROUGH FILES AND REMOVE ANY THAT PUT US OVER THE BYTESIZE LIMIT
    // FROM LEAST RECENTLY MODIFIED TO MOST RECENTLY MODIFIED
    for (int i = 0; i < archiveFiles.length; i++) {
      // Sizes are read once, before any deletion. The total is then recomputed from this array on
      // each pass.
      arFileByteSize[i] = archiveFiles[i].length();
    }
    boolean bDone = false;
    while (!bDone) {
      // CREATE TOTAL BYTESIZE FOR ALL FILES
      long lTotalBytes = 0;
      for (int i = 0; i < archiveFiles.length; i++) {
        if (!arMarkedForDeletion[i]) {
          lTotalBytes += arFileByteSize[i];
        }
      }

      // IF FILE TOTAL FOR CONSIDERED FILES IS LARGER THAN ALLOWED THEN DELETE THE
      // FIRST FILE FROM THE LIST
      if (lTotalBytes > lMaxByteSizeAllowed) {
        boolean bDeleted = false;
        // Each pass deletes only the oldest file that can be deleted, then re-totals. A file that
        // fails to delete stays unmarked, still counts in the total, and is retried (and reported
        // again) on every later pass.
        for (int i = 0; i < archiveFiles.length; i++) {
          if (!arMarkedForDeletion[i]) {
            if (archiveFiles[i].delete()) {
              arMarkedForDeletion[i] = true;
              bDeleted = true;
              // DO NOT LOOP ANYMORE. GET OUT AND RECALCULATE THE LEFT OVER SIZE.
              break;
            }
            else {
              System.out.println("Error: Unable to remove log archive file: " + archiveFiles[i]);
            }// end if
          }// end if not marked for deletion yet
        }// end for each archive file
        // STOP IF NO FILE COULD BE REMOVED, OTHERWISE THE LOOP NEVER ENDS
        if (!bDeleted) {
          bDone = true;
        }
      }// end if we exceeded allowed size
      else {
        bDone = true;
      }// end else we did not exceed the byte size
    }// end while not done
  }// end method

  /*
     METHOD TO MOVE INACTIVE LOG FILES TO ARCHIVE STATUS 
  */
  public static void archiveOldLogFiles(File logFilePath, String logFilePrefix, String currentLogFile) {
    // GET OBJECT REFERENCES TO FILES IN THE CURRENT DIRECTORY THAT MATCH THE
    // LOG FILE EXTENSION FOR THIS PARTICULAR LOGGER'S OUTPUT FILE
    File[] oldFiles =
        logFilePath.listFiles(new JavaUtilFilenameFilter(logFilePath, logFilePrefix,
            new String[] { JavaUtilLoggingDriverConstants.LOGFILE_EXTENSION }, new String[] { currentLogFile }));

    // RETURN PREMATURELY IF NO FILES ARE FOUND TO BE ARCHIVED
    if (null == oldFiles) { return; }

    // MAKE A DATE FORMAT OBJECT
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMddHHmmss");

    // ITERATE OVER THE ARRAY OF OLD FILES AND RENAME THEM
    for (int i = 0; i < oldFiles.length; i++) {
      // The timestamp is taken per file at one-second resolution. For example, app.log becomes
      // app.log.yyMMddHHmmss.archive. The live file is skipped only when its name exactly equals
      // currentLogFile.
      String dateString = dateFormatter.format(new Date());
      String newName = oldFiles[i].getName() + '.' + dateString + JavaUtilLoggingDriverConstants.ARCHIVEFILE_EXTENSION;
      File newFileName = new FilePathBuilder(logFilePath).append(newName).toFile();
      try {
        // renameTo reports most failures by returning false. That result is ignored, so the file
        // stays .log and is tried again on the next run.
        oldFiles[i].renameTo(newFileName);
      }
      catch (Throwable t) {
      }
    }
  }// end method

  /* 
     METHOD TO CLEAR OLD LOCK FILES 
  
     NOTE: One possible improvement may be to attempt to aquire a lock on the LOCK files before
           trying to remove them, instead of just relying on a simple rules.
  */
  public static void deleteOldLockFiles(File logFilePath, String logFilePrefix, int iMaxFilesAllowed) {
    // GET OBJECT REFERENCES TO FILES IN THE CURRENT DIRECTORY THAT MATCH THE
    // LOCK FILE EXTENSION FOR THIS PARTICULAR LOGGER
    File[] oldLockFiles =
        logFilePath.listFiles(new JavaUtilFilenameFilter(logFilePath, logFilePrefix,
            new String[] { JavaUtilLoggingDriverConstants.LOCKFILE_EXTENSION }, new String[] {}));

    // RETURN PREMATURELY IF NO FILES ARE FOUND TO BE DELETED
    if (null == oldLockFiles) { return; }

    // RETURN PREMATURELY IF THE FILES NUMBER IS LESS THAN OR EQUAL TO THE MAX ALLOWED
    if (iMaxFilesAllowed >= oldLockFiles.length) { return; }

    // *********************************************
    // IF WE GET THIS FAR THEN FILES WILL BE REMOVED
    // *********************************************

    // FIRST SORT THE RETURNED ARRAY OF LOCK FILES BY THEIR FILE MODIFIED
    // TIME (LEAST RECENT TO MOST RECENT)
    Arrays.sort(oldLockFiles, new JavaUtilModifiedTimeComparator());

    // THEN DELETE THE LEAST RECENT LOCK FILES, KEEPING THE MAX ALLOWED
    int filesToDelete = oldLockFiles.length - iMaxFilesAllowed;
    // With 4 lock files and a maximum of 1, the 3 oldest are deleted.
    for (int i = 0; i < filesToDelete; i++) {
      try {
        oldLockFiles[i].delete();
      }
      catch (Throwable t) {
      }
    }
  }// end method
}// end JavaUtilDeleteLogFilesTask class
