package com.novell.nds.dirxml.driver.delimitedtext;

/**
 * Interface for tracing a message.
 */
public interface Tracer {
  /**
   * Wrapper method for the tracing method provided by Designer Driver Interface.
   * @param message the message to trace
   */  
  public void traceMessage(String message);
}
