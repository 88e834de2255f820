/*
 * Describes one attribute syntax, either read from a schema search result with its OID and DESC or
 * built directly from an OID and a length bound.
 */
package internal.atlaslite.jcce.ldap.jndi.schema;

import javax.naming.directory.SearchResult;

/**
 * An attribute syntax of the schema.
 */
public class SyntaxEntry {
  private final String m_oid;
  private final String m_description;
  private final int m_length;

  public SyntaxEntry(SearchResult sr) {
    m_oid = SchemaDescriptor.value(sr.getAttributes(), "NUMERICOID");
    m_description = SchemaDescriptor.value(sr.getAttributes(), "DESC");
    // A search result supplies no length bound here, so the length is -1.
    m_length = -1;
  }

  /** @param length the value length bound, -1 for none */
  public SyntaxEntry(String oid, int length) {
    m_oid = oid;
    m_description = null;
    m_length = length;
  }

  public String getOID() { return m_oid; }

  public int getLength() { return m_length; }

  @Override
  public String toString() { return m_oid + (m_description != null ? " (" + m_description + ")" : ""); }
}
