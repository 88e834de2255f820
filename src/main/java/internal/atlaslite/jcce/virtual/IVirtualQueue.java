package internal.atlaslite.jcce.virtual;

/**
 * A queue of byte arrays kept outside the heap.
 */
public interface IVirtualQueue {
  /** Adds at the tail; false when the queue is full. */
  boolean offer(byte[] element) throws Exception;

  /** Adds at the tail, or throws when the queue is full. */
  void put(byte[] element) throws Exception;

  /** Removes and returns the head, or null when empty. */
  byte[] get() throws Exception;

  /** Returns the head without removing it, or null when empty. */
  byte[] peek() throws Exception;

  long size();

  void clear() throws Exception;

  void destroy();

  IVirtualQueueStatistics getStatistics();

  void resetStatistics();
}
