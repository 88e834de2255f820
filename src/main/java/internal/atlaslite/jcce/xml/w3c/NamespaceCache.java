package internal.atlaslite.jcce.xml.w3c;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one instance per key, built on first use.
 */
public abstract class NamespaceCache<K, V> {
  private final ConcurrentHashMap<K, V> m_map = new ConcurrentHashMap<>();

  public V get(K key) {
    return m_map.computeIfAbsent(key, this::construct);
  }

  protected abstract V construct(K key);
}
