/*
 * Interned namespace prefix: get maps null or empty to DEFAULT and any other string to one cached
 * instance, so equal prefixes share an object.
 */
package internal.atlaslite.jcce.xml.w3c;

/**
 * An interned namespace prefix; DEFAULT is the empty prefix.
 */
public final class NamespacePrefix implements Comparable<NamespacePrefix> {
  /**
   * Builds one instance per distinct non-empty prefix on first request; DEFAULT is kept outside
   * the cache.
   */
  private static final NamespaceCache<String, NamespacePrefix> CACHE = new NamespaceCache<String, NamespacePrefix>() {
    @Override
    protected NamespacePrefix construct(String key) { return new NamespacePrefix(key); }
  };
  public static final NamespacePrefix DEFAULT = new NamespacePrefix("");

  private final String m_value;

  private NamespacePrefix(String value) { m_value = value; }

  public static NamespacePrefix get(String prefix) {
    return prefix == null || prefix.isEmpty() ? DEFAULT : CACHE.get(prefix);
  }

  public String getValue() { return m_value; }

  /**
   * Plain string order, so the empty value of DEFAULT sorts before every other prefix.
   */
  @Override
  public int compareTo(NamespacePrefix o) { return m_value.compareTo(o.m_value); }

  @Override
  public boolean equals(Object o) { return o instanceof NamespacePrefix && m_value.equals(((NamespacePrefix) o).m_value); }

  @Override
  public int hashCode() { return m_value.hashCode(); }

  @Override
  public String toString() { return m_value; }
}
