/*
 * Immutable description of an LDAP attribute that carries identity data: its name, OID, identity
 * type and subtype, and an optional length limit.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.identity.IdentityDataSubtype;
import internal.atlaslite.jcce.identity.IdentityDataType;

/**
 * An LDAP attribute that carries identity data, by name and OID.
 */
public class IdentityAttrId {
  /**
   * All fields are final and set once in the constructor. This lets instances sit in the shared
   * static tables of LDAPStorePlugin.
   */
  private final String m_name, m_oid;
  private final IdentityDataType m_type;
  private final IdentityDataSubtype m_subtype;
  private final int m_maxLength;

  /**
   * Delegates with a limit of 0, so attributes built this way have no length limit.
   */
  public IdentityAttrId(String name, String oid, IdentityDataType type, IdentityDataSubtype subtype) {
    this(name, oid, type, subtype, 0);
  }

  /** @param maxLength longest value kept, 0 for no limit */
  public IdentityAttrId(String name, String oid, IdentityDataType type, IdentityDataSubtype subtype, int maxLength) {
    m_name = name;
    m_oid = oid;
    m_type = type;
    m_subtype = subtype;
    m_maxLength = maxLength;
  }

  public String getName() { return m_name; }

  public String getOid() { return m_oid; }

  public IdentityDataType getType() { return m_type; }

  public IdentityDataSubtype getSubtype() { return m_subtype; }

  public int getMaxLength() { return m_maxLength; }
}
