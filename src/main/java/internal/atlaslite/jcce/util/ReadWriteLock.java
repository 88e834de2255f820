package internal.atlaslite.jcce.util;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A read/write lock whose lock states are released by try-with-resources.
 */
public class ReadWriteLock {
  /** A held lock; closing it releases the lock. */
  public interface LockState extends AutoCloseable {
    @Override
    void close();
  }

  private final ReentrantReadWriteLock m_lock = new ReentrantReadWriteLock();

  private static LockState lock(Lock lock) {
    lock.lock();
    return lock::unlock;
  }

  public LockState lockForRead() {
    return lock(m_lock.readLock());
  }

  public LockState lockForWrite() {
    return lock(m_lock.writeLock());
  }
}
