package internal.atlaslite.jcce.pool.object;

/**
 * Makes the objects of a pool.
 */
public interface PooledObjectFactory<T> {
  T newObject();

  Class<? extends T> getPooledObjectClass();
}
