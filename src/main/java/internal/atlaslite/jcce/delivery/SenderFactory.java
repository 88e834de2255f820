/*
 * Creates senders for one destination and describes them: their class, their thread safety, and
 * whether another factory shares the destination.
 */
package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.exception.CoreCommunicationException;

import java.io.IOException;

/**
 * Makes senders for one destination.
 */
public interface SenderFactory<T> {
  Sender<T> newSender() throws CoreCommunicationException, IOException;

  boolean isSenderThreadSafe();

  boolean isSameDestination(SenderFactory<?> other);

  Class<? extends Sender<T>> getSenderClass();
}
