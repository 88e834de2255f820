package internal.atlaslite.jcce.delivery;

import java.io.File;

/**
 * A persistent delivery whose queue is a file in a directory, named by an identifier.
 */
public interface FilePersistentDeliveryConfiguration<E> extends PersistentDeliveryConfiguration<E> {
  File getPath();

  String getIdentifier();
}
