package internal.atlaslite.jcce.pool.object;

import internal.atlaslite.jcce.pool.thread.HasScheduledExecutor;

import java.time.Duration;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * A pool of objects, kept by commons-pool2.
 */
public class ObjectPool<T> {
  private final GenericObjectPool<T> m_pool;

  /** The executor is accepted for the callers' sake; commons-pool2 runs its own evictor. */
  public ObjectPool(final PooledObjectFactory<T> factory, HasObjectPoolConfiguration config, HasScheduledExecutor executor) {
    GenericObjectPoolConfig<T> c = new GenericObjectPoolConfig<>();
    c.setMaxTotal(config.getMaxTotal());
    c.setMaxIdle(config.getMaxIdle());
    c.setMinIdle(config.getMinIdle());
    c.setJmxEnabled(false);
    m_pool = new GenericObjectPool<>(new BasePooledObjectFactory<T>() {
      @Override
      public T create() {
        return factory.newObject();
      }

      @Override
      public PooledObject<T> wrap(T obj) {
        return new DefaultPooledObject<>(obj);
      }
    }, c);
  }

  /** Takes an object, waiting up to maxWaitMillis for one to be free. */
  public T borrowObject(long maxWaitMillis) throws Exception {
    return m_pool.borrowObject(Duration.ofMillis(maxWaitMillis));
  }

  public void returnObject(T obj) {
    m_pool.returnObject(obj);
  }

  /** Drops an object that failed. */
  public void invalidateObject(T obj) {
    try {
      m_pool.invalidateObject(obj);
    } catch (Exception e) {
      // already gone
    }
  }

  public void close() {
    m_pool.close();
  }
}
