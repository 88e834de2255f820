/*
 * Reads one object class definition from a schema search result: its OID, its names, and the MUST
 * and MAY attribute names, each kept as listed.
 */
package internal.atlaslite.jcce.ldap.jndi.schema;

import java.util.List;

import javax.naming.directory.SearchResult;

/**
 * An object class definition of the schema.
 */
public class ClassEntry {
  private final String m_oid;
  private final List<String> m_names, m_must, m_may;

  public ClassEntry(SearchResult sr) {
    m_oid = SchemaDescriptor.value(sr.getAttributes(), "NUMERICOID");
    m_names = SchemaDescriptor.values(sr.getAttributes(), "NAME");
    m_must = SchemaDescriptor.values(sr.getAttributes(), "MUST");
    m_may = SchemaDescriptor.values(sr.getAttributes(), "MAY");
  }

  public String getOID() { return m_oid; }

  /**
   * With no NAME value the OID stands in. The lists are never null, only possibly empty.
   */
  public String getName() { return m_names.isEmpty() ? m_oid : m_names.get(0); }

  public List<String> getMust() { return m_must; }

  public List<String> getMay() { return m_may; }

  @Override
  public String toString() { return getName() + " " + m_oid + " must " + m_must + " may " + m_may; }
}
