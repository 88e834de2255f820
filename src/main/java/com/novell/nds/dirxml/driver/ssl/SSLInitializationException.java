package com.novell.nds.dirxml.driver.ssl;

/**
 * Checked exception for any failure while setting up a factory, its KeyStore or its SSLContext.
 * The two-argument form keeps the underlying cause.
 */
public class SSLInitializationException extends Exception {

  /**
   * Create a new instance of SSLInitializationException.
   * @param message The associated message.
   */
  public SSLInitializationException(String message) {
    super(message);
  }

  /**
   * Create a new instance of SSLInitializationException.
   * @param message The associated message.
   * @param exception The exception that encapsulates the exceptional condition.
   */
  public SSLInitializationException(String message, Throwable exception) {
    super(message, exception);
  }
}
