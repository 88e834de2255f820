/*
 * Qualified name made of a local name and a namespace, with matching rules in which the ANY
 * namespace URI accepts any namespace.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.Comparator;


import org.w3c.dom.Element;

/**
 * A local name in a namespace; the ANY namespace matches every namespace.
 */
public final class QName {
  /** Orders names so that equal names that would match sort together. */
  public static final Comparator<QName> MATCH_COMPARATOR = (a, b) -> {
    int c = a.m_localName.compareTo(b.m_localName);
    NamespaceURI x = a.m_namespace.getURI(), y = b.m_namespace.getURI();
    // If the local names differ or either URI is ANY, only the local names decide, so "a" in ANY
    // compares equal to "a" in any namespace.
    return c != 0 || x == NamespaceURI.ANY || y == NamespaceURI.ANY ? c : x.compareTo(y);
  };

  private final String m_localName;
  private final Namespace m_namespace;

  public QName(String localName, Namespace namespace) {
    m_localName = localName;
    // A null namespace becomes Namespace.NULL, so later calls need no null checks.
    m_namespace = namespace != null ? namespace : Namespace.NULL;
  }

  public String getLocalName() { return m_localName; }

  public Namespace getNamespace() { return m_namespace; }

  private boolean nsMatches(String uri) {
    NamespaceURI u = m_namespace.getURI();
    return u == NamespaceURI.ANY || u.equals(NamespaceURI.get(uri));
  }

  /**
   * Either side's namespace may be ANY; otherwise the URIs must be equal, with a null URI value
   * counting as NULL.
   */
  public boolean matches(QName other) {
    return other != null && m_localName.equals(other.m_localName)
        && (other.m_namespace.getURI() == NamespaceURI.ANY || nsMatches(other.m_namespace.getURI().getValue()));
  }

  public boolean matches(Element e) {
    if (e == null) return false;
    // Nodes from a non-namespace-aware parser have no local name, so the node name is used
    // instead.
    String name = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    return m_localName.equals(name) && nsMatches(e.getNamespaceURI());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof QName && m_localName.equals(((QName) o).m_localName) && m_namespace.getURI().equals(((QName) o).m_namespace.getURI());
  }

  @Override
  public int hashCode() { return m_localName.hashCode() * 31 + m_namespace.getURI().hashCode(); }

  @Override
  public String toString() { return m_namespace.constructQName(m_localName); }
}
