/*
 * Routes each element to the immediate delivery first, and to the fallback only when the immediate
 * one refuses it. Only the fallback is scheduled and run, while both are cleared and closed
 * together.
 */
package internal.atlaslite.jcce.delivery;

import java.util.concurrent.ScheduledFuture;

/**
 * Sends at once; elements that cannot be sent go to a background delivery.
 */
public class ImmediateWithFallback<E> implements RunnableHasDelivery<E> {
  private final HasDelivery<E> m_immediate;
  private final RunnableHasDelivery<E> m_fallback;

  public ImmediateWithFallback(HasDelivery<E> immediate, RunnableHasDelivery<E> fallback) {
    m_immediate = immediate;
    m_fallback = fallback;
  }

  @Override
  public boolean offer(E element) throws DeliveryException {
    // The fallback is tried only when the immediate offer returns false; an exception from the
    // immediate one propagates.
    return m_immediate.offer(element) || m_fallback.offer(element);
  }

  @Override
  public void accept(E element) throws DeliveryException {
    if (!m_immediate.offer(element)) m_fallback.accept(element);
  }

  @Override
  public void clear() throws DeliveryException {
    m_immediate.clear();
    m_fallback.clear();
  }

  @Override
  public void run() { m_fallback.run(); }

  @Override
  public void setScheduledFuture(ScheduledFuture<?> future) { m_fallback.setScheduledFuture(future); }

  @Override
  public boolean isOpen() { return m_immediate.isOpen() && m_fallback.isOpen(); }

  @Override
  public boolean close(long millis) throws DeliveryException {
    // The immediate delivery is closed first, and a is placed after the fallback call, so the
    // fallback is still closed when a is false.
    boolean a = m_immediate.close(millis);
    return m_fallback.close(millis) && a;
  }
}
