package internal.atlaslite.jcce.util;

/**
 * Allocates a value on first use and keeps it.
 */
public class LazyAllocator<T> {
  /** Makes the value on first use. */
  public static abstract class HasAllocate<T> {
    public abstract T allocate();
  }

  private final HasAllocate<? extends T> m_allocator;
  private volatile T m_value;

  public LazyAllocator(HasAllocate<? extends T> allocator) {
    m_allocator = allocator;
  }

  public T get() {
    T ret = m_value;
    if (ret == null) {
      synchronized (this) {
        if (m_value == null) {
          m_value = m_allocator.allocate();
        }
        ret = m_value;
      }
    }
    return ret;
  }
}
