/*
 * Checked base of the delivery failures, optionally carrying the cause of the failed operation.
 */
package internal.atlaslite.jcce.delivery;

/**
 * Delivery of an element failed.
 */
public class DeliveryException extends Exception {
  private static final long serialVersionUID = 1L;

  public DeliveryException(String message) { super(message); }

  public DeliveryException(String message, Throwable cause) { super(message, cause); }
}
