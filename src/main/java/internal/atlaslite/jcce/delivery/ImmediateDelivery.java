/*
 * offer reports failure through its result, while accept throws DeliveryException both when the
 * delivery is closed and when the sender fails, with the sender's exception as the cause.
 */
package internal.atlaslite.jcce.delivery;

/**
 * Sends each element at once through one thread-safe sender.
 */
public class ImmediateDelivery<E> extends SingleSenderDelivery<E> {
  public ImmediateDelivery(Sender<E> sender) {
    super(sender);
  }

  @Override
  public boolean offer(E element) {
    // Short-circuit: a closed delivery never calls send.
    return isOpen() && send(element);
  }

  @Override
  public void accept(E element) throws DeliveryException {
    if (!isOpen()) throw new DeliveryException("Delivery is closed");
    try {
      getSender().send(element);
    } catch (Exception e) {
      throw new DeliveryException("Immediate delivery failed", e);
    }
  }

  @Override
  public void clear() {
  }
}
