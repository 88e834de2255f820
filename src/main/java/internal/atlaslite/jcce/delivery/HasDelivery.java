package internal.atlaslite.jcce.delivery;

/**
 * Takes elements for delivery.
 */
public interface HasDelivery<E> {
  /** Delivers or queues the element; false when it could not be taken. */
  boolean offer(E element) throws DeliveryException;

  /** Delivers or queues the element, or throws. */
  void accept(E element) throws DeliveryException;

  /** Drops elements not yet delivered. */
  void clear() throws DeliveryException;

  boolean isOpen();

  /**
   * Stops delivery, waiting up to millis (0 for no limit, negative for none) for work in
   * progress; true when it has stopped.
   */
  boolean close(long millis) throws DeliveryException;
}
