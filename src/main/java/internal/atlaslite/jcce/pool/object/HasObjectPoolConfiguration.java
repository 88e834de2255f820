package internal.atlaslite.jcce.pool.object;

/**
 * Sizes of an object pool.
 */
public interface HasObjectPoolConfiguration {
  default int getMaxTotal() { return 8; }

  default int getMaxIdle() { return 8; }

  default int getMinIdle() { return 0; }
}
