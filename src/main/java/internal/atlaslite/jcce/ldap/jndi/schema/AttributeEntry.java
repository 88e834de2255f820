/*
 * Builds one attribute definition from the NUMERICOID, NAME, SYNTAX, SUP and SINGLE-VALUE values
 * of a schema search result, each read through SchemaDescriptor's helpers. The resolved syntax
 * starts null and is set only through the package-private setSyntax.
 */
package internal.atlaslite.jcce.ldap.jndi.schema;

import java.util.List;

import javax.naming.directory.SearchResult;

/**
 * An attribute definition of the schema; linking resolves its syntax.
 */
public class AttributeEntry {
  private final String m_oid;
  private final List<String> m_names;
  private final String m_syntaxOid;
  private final String m_superior;
  private final boolean m_singleValue;
  private SyntaxEntry m_syntax;

  public AttributeEntry(SearchResult sr) {
    m_oid = SchemaDescriptor.value(sr.getAttributes(), "NUMERICOID");
    m_names = SchemaDescriptor.values(sr.getAttributes(), "NAME");
    String syntax = SchemaDescriptor.value(sr.getAttributes(), "SYNTAX");
    // Strips a braced length bound, greedily from the first brace to the last, so "X{32}" becomes
    // "X". A missing SYNTAX stays null.
    m_syntaxOid = syntax == null ? null : syntax.replaceAll("\\{.*\\}", "").trim();
    m_superior = SchemaDescriptor.value(sr.getAttributes(), "SUP");
    // Single-valued only when the first value is "true", ignoring case; an absent value counts as
    // false.
    m_singleValue = "true".equalsIgnoreCase(SchemaDescriptor.value(sr.getAttributes(), "SINGLE-VALUE"));
  }

  public String getOID() { return m_oid; }

  public List<String> getNames() { return m_names; }

  /**
   * With no NAME value the OID stands in as the name.
   */
  public String getName() { return m_names.isEmpty() ? m_oid : m_names.get(0); }

  public String getSyntaxOID() { return m_syntaxOid; }

  public String getSuperior() { return m_superior; }

  public SyntaxEntry getSyntax() { return m_syntax; }

  void setSyntax(SyntaxEntry syntax) { m_syntax = syntax; }

  @Override
  public String toString() { return getName() + " " + m_oid + (m_syntax != null ? " syntax " + m_syntax.getOID() : "") + (m_singleValue ? " single" : ""); }
}
