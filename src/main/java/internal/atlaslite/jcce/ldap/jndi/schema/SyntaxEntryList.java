/*
 * Indexes syntaxes by OID in insertion order. Entries with a null OID are dropped, and a repeated
 * OID replaces the earlier entry.
 */
package internal.atlaslite.jcce.ldap.jndi.schema;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The syntaxes of a schema by OID.
 */
public class SyntaxEntryList {
  private final Map<String, SyntaxEntry> m_byOid = new LinkedHashMap<>();

  public void add(SyntaxEntry entry) {
    if (entry.getOID() != null) m_byOid.put(entry.getOID(), entry);
  }

  public SyntaxEntry getByOID(String oid) { return m_byOid.get(oid); }
}
