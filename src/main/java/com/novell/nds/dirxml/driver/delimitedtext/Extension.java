package com.novell.nds.dirxml.driver.delimitedtext;

/**
 * This is the base interface all custom extensions can implement.
 * It defines the fundamental methods for all extensions.
 */
public interface Extension {
  /**
   * <p>This method is responsible for initialization of the adapter and
   * for returning the adapters initialization state.</p><p>All extension
   * are initialized at driver start-up. Only, if initialization of all
   * extensions was successful the driver starts.</p>
   * @param param  the parameter string from the Designer driver configuration
   * @param tracer the object used for tracing in the Designer driver status log
   * @exception StatusException carries the individual status (see STATUS_LEVEL
   * construstor parameter for for further information)
   * @exception Exception general driver error (will be reported to Designer
   * with status level ERROR)
   */
  public void init(String param, Tracer tracer)
    throws StatusException, Exception;
}
