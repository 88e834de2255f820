/*
 * Sends each element synchronously: accept borrows a sender from the pool, waiting at most the
 * configured limit, sends through it, then returns it to the pool on success. offer wraps accept
 * and turns any DeliveryException into false. close clears a volatile open flag before closing the
 * pool, so any later accept or offer fails at once.
 */
package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.pool.object.ObjectPool;

/**
 * Sends each element at once through a sender borrowed from a pool, waiting up to a limit for one.
 */
public class PooledImmediateDelivery<E> implements HasDelivery<E> {
  private final ObjectPool<Sender<E>> m_pool;
  private final long m_maxWait;
  private volatile boolean m_open = true;

  public PooledImmediateDelivery(ObjectPool<Sender<E>> pool, long maxWaitMillis) {
    m_pool = pool;
    m_maxWait = maxWaitMillis;
  }

  @Override
  public boolean offer(E element) {
    try {
      accept(element);
      return true;
    } catch (DeliveryException e) {
      return false;
    }
  }

  @Override
  public void accept(E element) throws DeliveryException {
    if (!m_open) throw new DeliveryException("Delivery is closed");
    Sender<E> sender;
    try {
      // Any exception from the borrow, a timed-out wait included, becomes a DeliveryException, and
      // nothing is sent.
      sender = m_pool.borrowObject(m_maxWait);
    } catch (Exception e) {
      throw new DeliveryException("No sender available", e);
    }
    try {
      sender.send(element);
      m_pool.returnObject(sender);
    } catch (Exception e) {
      // After a failure the sender is invalidated instead of being returned to the pool.
      m_pool.invalidateObject(sender);
      throw new DeliveryException("Immediate delivery failed", e);
    }
  }

  @Override
  public void clear() {
  }

  @Override
  public boolean isOpen() { return m_open; }

  @Override
  public boolean close(long millis) {
    m_open = false;
    m_pool.close();
    return true;
  }
}
