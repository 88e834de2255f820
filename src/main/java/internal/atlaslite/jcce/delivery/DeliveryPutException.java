package internal.atlaslite.jcce.delivery;

/**
 * An element could not be put into a queue.
 */
public class DeliveryPutException extends DeliveryException {
  private static final long serialVersionUID = 1L;

  public DeliveryPutException(String message, Throwable cause) { super(message, cause); }
}
