/*
 * Interned namespace URI: get maps null or empty to NULL and any other string to one cached
 * instance.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.Objects;

/**
 * An interned namespace URI; NULL is no namespace (value null, as DOM wants it), ANY matches every
 * namespace.
 */
public final class NamespaceURI implements Comparable<NamespaceURI> {
  private static final NamespaceCache<String, NamespaceURI> CACHE = new NamespaceCache<String, NamespaceURI>() {
    @Override
    protected NamespaceURI construct(String key) { return new NamespaceURI(key); }
  };
  /**
   * NULL holds a null value but prints and sorts as the empty string.
   */
  public static final NamespaceURI NULL = new NamespaceURI(null);
  /**
   * ANY lives outside the cache, so get("*") returns an instance that is equal to ANY but not the
   * same object; identity checks against ANY match only this constant.
   */
  public static final NamespaceURI ANY = new NamespaceURI("*");

  private final String m_value;

  private NamespaceURI(String value) { m_value = value; }

  public static NamespaceURI get(String uri) {
    return uri == null || uri.isEmpty() ? NULL : CACHE.get(uri);
  }

  public String getValue() { return m_value; }

  @Override
  public int compareTo(NamespaceURI o) { return toString().compareTo(o.toString()); }

  @Override
  public boolean equals(Object o) { return o instanceof NamespaceURI && Objects.equals(m_value, ((NamespaceURI) o).m_value); }

  @Override
  public int hashCode() { return Objects.hashCode(m_value); }

  @Override
  public String toString() { return m_value == null ? "" : m_value; }
}
