package com.novell.nds.dirxml.driver.delimitedtext;

import java.io.File;

/**
 * This interface extends the basic extension interface for implementing an
 * input source.
 */
public interface InputSource extends Extension {
  /**
   * This extension must be implemented by any adapter implementing this
   * interface.<br><br>It must scan the input file directory or database for
   * files, filters them according to the implementation and returns the list
   * of files to process.<br><br>Note: Each call of the <code>getInputFiles</code>
   * function resultes in an additional polling interval!
   * @return an array of the input file handles (Java <code>File</code> instances)
   * @exception StatusException carries the individual status (see STATUS_LEVEL
   * construstor parameter for for further information)
   * @exception Exception general driver error (will be reported to Designer
   * with status level ERROR)
   */
  public File[] getInputFiles()
    throws StatusException, Exception;
}
