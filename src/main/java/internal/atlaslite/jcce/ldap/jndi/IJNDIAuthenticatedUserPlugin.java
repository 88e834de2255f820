package internal.atlaslite.jcce.ldap.jndi;

/**
 * A plugin the store manager holds for its users to be told of authenticated users.
 */
public interface IJNDIAuthenticatedUserPlugin {
}
