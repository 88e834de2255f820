package internal.atlaslite.jcce.ldap.jndi.ext.edir;

/**
 * Effective rights as the directory reports them, a bit mask.
 */
public interface NdsRights {
  int getRights();
}
