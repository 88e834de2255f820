package internal.atlaslite.jcce.logging.driver.javautil.impl;

import internal.atlaslite.jcce.io.file.FilePathBuilder;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.ConsoleCommonLogger;
import internal.atlaslite.jcce.logging.driver.javautil.configuration.JavaUtilLoggingDriverConstants;
import internal.atlaslite.jcce.util.StackUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/* 
   CLASS:       JavaUtilGZipOnRollTask
 
   IMPLEMENTS:  Runnable
   EXTENDS:     None
  
   ENCAPSULATES THE ACTIONS NECESSARY TO PERIODICALLY COMPRESS THE 
   LOG FILES OF A JAVA UTILITY LOGGING DRIVER
*/
public class JavaUtilGZipOnRollTask implements Runnable {
  /* 
     FIELDS
  */
  private File m_logFilePath;
  private String m_strLogFilePrefix;

  /* 
     CONSTRUCTOR
  */
  public JavaUtilGZipOnRollTask(File logFilePath, String logFilePrefix) {
    m_logFilePath = logFilePath;
    m_strLogFilePrefix = logFilePrefix;
  }

  /* 
     METHODS
  */
  protected static CommonLogger getLogger()
  {
    // A new console logger at INFO is created on every call.
    return new ConsoleCommonLogger(Level.INFO);
  }
  @Override
  public void run() {
    try {
      zipArchiveFiles(m_logFilePath, m_strLogFilePrefix);
    }
    catch (Throwable t) {
      StackUtil.logThrowable("Unexpected error attempting to archive log files", 
    		  t, getLogger());
    }
  }// end run method

  /**
   * Every .archive file for the prefix is compressed next to itself, and the original is then
   * deleted. An existing destination file is overwritten.
   */
  public static void zipArchiveFiles(File logFilePath, String logFilePrefix) {
    // get object references to archive files in the current directory
    File[] archiveFiles =
        logFilePath.listFiles(new JavaUtilFilenameFilter(logFilePath, logFilePrefix, new String[] { ".archive" },
            new String[] {}));

    // return prematurely if no files are found to be compressed
    if (null == archiveFiles) { return; }

    // get the extension for the zip file depending on os
    boolean bWindows = (System.getProperty("os.name", "").toLowerCase().indexOf("windows") >= 0);
    String zipFileExtension = 
    	((bWindows) ? JavaUtilLoggingDriverConstants.WIN_ZIPPED_ARCHIVEFILE_EXTENSION : 
    		JavaUtilLoggingDriverConstants.ZIPPED_ARCHIVEFILE_EXTENSION);

    // iterate over the list of matching archive files and compress them. on linux
    // files are gzipped, in windows each file is written to its own zip file
    // as a single entry
    for (int i = 0; i < archiveFiles.length; i++) {
      try {
        try (InputStream fileInputStream = 
      			  new BufferedInputStream(new FileInputStream(archiveFiles[i])))
        {
            // make the compressed output file
        	  String strLogFileName = archiveFiles[i].getName();
            // For example, x.archive becomes x.archive.gz. The result still starts with the
            // prefix, so the delete task's count and size limits apply to it.
            String strDestFileName = strLogFileName + zipFileExtension;
            File destinationFileObj = 
          		  new FilePathBuilder(logFilePath).append(strDestFileName).toFile();
            
            // create the stream that writes to the file
            try(OutputStream destStream = 
          		  new BufferedOutputStream(new FileOutputStream(destinationFileObj));
          	  // create the compressed output stream
              DeflaterOutputStream compressedStream = 
                (bWindows) ? new ZipOutputStream(destStream) : new GZIPOutputStream(destStream))
            {

              // create the zip entry if we are in windows
              if (bWindows) { 
                // On Windows each zip holds exactly one entry, named after the archive file.
                ZipEntry zipEntry = new ZipEntry(archiveFiles[i].getName());
                ((ZipOutputStream)compressedStream).putNextEntry(zipEntry);
              }

              // a byte array to make the bytes transferrable
              byte[] byteArray = new byte[10240];// 10K buffer
              
              // loop over the file stream until it's empty and write out the file bytes
              int bytesRead;
              
              try
              {
              	// read returns -1 at end of stream. It cannot return 0 here because the buffer is
              	// never empty.
              	while ((bytesRead = fileInputStream.read(byteArray)) > 0) {
  	              compressedStream.write(byteArray, 0, bytesRead);
  	            }
              }
              finally
              {
  		        // close the entry for the file in the zip if we are in windows
  		        if (bWindows) { 
  		          ((ZipOutputStream)compressedStream).closeEntry();
  		        }
              }
          	
              // finish writes the compression trailer. Closing destStream afterwards flushes the
              // buffered bytes to disk.
              compressedStream.finish();
            }
          }
              
        // if the file was successfully compressed, then the originals can be removed
        // *********WARNING REMOVED FILES CANNOT BE RECOVERED*********
        if (!archiveFiles[i].delete()) {
        	// This line is reached only when compression completed without an exception. Otherwise
        	// the original is kept.
        	getLogger().logWarning(
        			"Unable to remove original log file after archiving: " + archiveFiles[i]);
        }
      }// end try block
      catch (Exception e) {
    	  // A failure on one file is logged and the loop continues with the next one.
    	  StackUtil.logThrowable("Error zipping log file", e, getLogger());
      }
    }// end for loop that goes over the files to zip
  }// end method
}// end class
