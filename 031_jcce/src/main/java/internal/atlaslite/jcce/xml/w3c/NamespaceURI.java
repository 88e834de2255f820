package internal.atlaslite.jcce.xml.w3c;

/**
 * An interned namespace URI; NULL is no namespace, ANY matches every namespace.
 */
public final class NamespaceURI implements Comparable<NamespaceURI> {
  private static final NamespaceCache<String, NamespaceURI> CACHE = new NamespaceCache<String, NamespaceURI>() {
    @Override
    protected NamespaceURI construct(String key) { return new NamespaceURI(key); }
  };
  public static final NamespaceURI NULL = new NamespaceURI("");
  public static final NamespaceURI ANY = new NamespaceURI("*");

  private final String m_value;

  private NamespaceURI(String value) { m_value = value; }

  public static NamespaceURI get(String uri) {
    return uri == null || uri.isEmpty() ? NULL : CACHE.get(uri);
  }

  public String getValue() { return m_value; }

  @Override
  public int compareTo(NamespaceURI o) { return m_value.compareTo(o.m_value); }

  @Override
  public boolean equals(Object o) { return o instanceof NamespaceURI && m_value.equals(((NamespaceURI) o).m_value) && (this == ANY) == (o == ANY); }

  @Override
  public int hashCode() { return m_value.hashCode(); }

  @Override
  public String toString() { return m_value; }
}
