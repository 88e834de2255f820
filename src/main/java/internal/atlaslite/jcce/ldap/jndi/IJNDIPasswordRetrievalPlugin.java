package internal.atlaslite.jcce.ldap.jndi;

import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;

/**
 * Reads a user's password through an admin connection.
 */
public interface IJNDIPasswordRetrievalPlugin {
  String getPassword(InitialLdapContext context, String userDN, String passwordType) throws NamingException;
}
