/*
 * Entry-rights type: the edir class, also marked as this package's NdsRights.
 */
package internal.atlaslite.jcce.ldap.jndi.ext;

public class NdsEntryRights extends internal.atlaslite.jcce.ldap.jndi.ext.edir.NdsEntryRights implements NdsRights
{
    NdsEntryRights(int rights)
    {
        super(rights);
    }
}
