package com.novell.nds.dirxml.driver.delimitedtext;

import java.io.File;

/**
 * This interface extends the basic extension interface for implementing an
 * input sorter.
 */
public interface InputSorter extends Extension {
  /**
   * This extension allows instances of this interface to sort the array of input files.
   * Implement this function, e.g. if you want to process input flies in a specific order.
   * @param inputFiles the array with all input files provided by the input source (none if no input source is implemented)
   * @return an array of input files in processing order
   * @exception StatusException carries the individual status (see STATUS_LEVEL
   * construstor parameter for for further information)
   * @exception Exception general driver error (will be reported to Designer
   * with status level ERROR)
   */
  public File[] sortInputFiles(File[] inputFiles)
    throws StatusException, Exception;
}
