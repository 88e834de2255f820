package internal.atlaslite.jcce.delivery;

/**
 * Rebuilds queued elements from their bytes.
 */
public interface ElementFactory<E> {
  E newElement(byte[] octets);

  Class<? extends E> getElementClass();
}
