package internal.atlaslite.jcce.ldap.jndi;

/**
 * An entitlement granted to a user, as a store describes it.
 */
public interface IEntitlementDescriptor {
  String getEntitlement();
}
