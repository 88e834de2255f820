package internal.atlaslite.jcce.delivery;

/**
 * An element could not be taken from a queue.
 */
public class DeliveryGetException extends DeliveryException {
  private static final long serialVersionUID = 1L;

  public DeliveryGetException(String message, Throwable cause) { super(message, cause); }
}
