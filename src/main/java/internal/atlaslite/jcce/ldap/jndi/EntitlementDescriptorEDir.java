package internal.atlaslite.jcce.ldap.jndi;

/**
 * An entitlement of the EDir store: the DN of the entitlement object.
 */
public class EntitlementDescriptorEDir implements IEntitlementDescriptor {
  private final String m_entitlement;

  public EntitlementDescriptorEDir(String entitlement) { m_entitlement = entitlement; }

  @Override
  public String getEntitlement() { return m_entitlement; }

  @Override
  public String toString() { return m_entitlement; }
}
