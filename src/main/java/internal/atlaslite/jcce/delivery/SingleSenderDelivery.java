/*
 * Base for deliveries that push every element through one sender held for the object's whole life.
 * send turns a failure into false after passing it to reportFailure, which by default logs at FINE
 * and which subclasses may override. close clears the volatile open flag first, then cleans up the
 * sender and wraps any cleanup failure in a DeliveryException.
 */
package internal.atlaslite.jcce.delivery;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A delivery through one sender.
 */
public abstract class SingleSenderDelivery<E> implements HasDelivery<E> {
  private static final Logger LOG = Logger.getLogger(SingleSenderDelivery.class.getName());

  private final Sender<E> m_sender;
  private volatile boolean m_open = true;

  protected SingleSenderDelivery(Sender<E> sender) {
    m_sender = sender;
  }

  protected Sender<E> getSender() { return m_sender; }

  @Override
  public boolean isOpen() { return m_open; }

  /** Sends the element; false (after reporting) when the send failed. */
  protected boolean send(E element) {
    try {
      m_sender.send(element);
      return true;
    } catch (Exception e) {
      reportFailure(element, e);
      return false;
    }
  }

  protected void reportFailure(E element, Throwable t) {
    LOG.log(Level.FINE, "Delivery failed, element kept for a later attempt", t);
  }

  @Override
  public boolean close(long millis) throws DeliveryException {
    m_open = false;
    try {
      m_sender.cleanup();
    } catch (Exception e) {
      throw new DeliveryException("Error closing sender", e);
    }
    return true;
  }
}
