/*
 * Maps attribute names to syntax OIDs in a TreeMap with case-insensitive ordering. "Mail" and
 * "mail" are therefore one entry, and a later add replaces the OID. Names come back sorted, in a
 * read-only view.
 */
package internal.atlaslite.jcce.identity;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The identity attributes a store has: name to attribute syntax OID.
 */
public class IdentitySchema {
  private final Map<String, String> m_attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public void addAttribute(String name, String syntaxOid) { m_attributes.put(name, syntaxOid); }

  public Collection<String> getAttributeNames() { return Collections.unmodifiableSet(m_attributes.keySet()); }

  public String getSyntax(String name) { return m_attributes.get(name); }
}
