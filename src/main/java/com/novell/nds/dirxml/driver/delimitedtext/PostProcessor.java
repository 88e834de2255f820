package com.novell.nds.dirxml.driver.delimitedtext;

import java.io.File;

/**
 * This interface extends the basic extension interface for implementing a
 * post-processor.
 */
public interface PostProcessor extends Extension {
  /**
   * This extension can be implemented by any adapter implementing this interface.<br>
   * The <code>nextOutputFile</code> function is called for each generated output file.
   * This is useful for example for zipping/packing of output files or for implementing
   * e.g. upload functions.
   * @param outputFile handle for the output file to process
   */
  public void nextOutputFile(File outputFile);
}
