package internal.atlaslite.jcce.virtual;

/**
 * Byte arrays stored outside the heap, addressed by position.
 */
public interface IVirtualMemory {
  /** Stores the bytes; returns their position. */
  long write(byte[] bytes) throws Exception;

  byte[] read(long position) throws Exception;

  void free(long position) throws Exception;

  void destroy();

  IVirtualMemoryStatistics getStatistics();

  void resetStatistics();
}
