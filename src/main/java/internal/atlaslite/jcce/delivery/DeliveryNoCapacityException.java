package internal.atlaslite.jcce.delivery;

/**
 * A bounded queue is full.
 */
public class DeliveryNoCapacityException extends DeliveryException {
  private static final long serialVersionUID = 1L;

  public DeliveryNoCapacityException(String message) { super(message); }
}
