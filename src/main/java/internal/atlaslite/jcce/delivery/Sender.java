package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.exception.CoreCommunicationException;

import java.io.IOException;

/**
 * Sends elements to their destination.
 */
public interface Sender<T> {
  void send(T element) throws CoreCommunicationException, IOException;

  /** Releases connections; the sender may be used again afterwards. */
  void cleanup() throws CoreCommunicationException, IOException;

  boolean isThreadSafe();
}
