package com.novell.nds.dirxml.driver.delimitedtext;

import java.io.File;

/**
 * This interface extends the basic extension interface for implementing a
 * pre-processor.
 */
public interface PreProcessor extends Extension {
  /**
   * This extension can be implemented by any adapter implementing this interface.<br>
   * The <code>nextInputFile</code> function is called for each for Delimited Text
   * supported input file.<br>Implement this function, e.g. for uncompressing of files,
   * conversion from non Delimited Text supported formats (like XML), or for downloading files.
   * @param inputFile the input file to process
   * @exception SkipFileException if this exception is thrown by the interface implementation,
   * the input file will not be processed by Delimited Text
   * @exception WaitException if this exception is thrown by the interface implementation,
   * Delimited Text will stop file processing for the current polling cycle (and continue in the next polling interval)
   * @exception StatusException carries the individual status (see STATUS_LEVEL
   * construstor parameter for for further information)
   * @exception Exception general driver error (will be reported to Designer
   * with status level ERROR)
   */
  public void nextInputFile(File inputFile)
    throws SkipFileException, WaitException, StatusException, Exception;
}
