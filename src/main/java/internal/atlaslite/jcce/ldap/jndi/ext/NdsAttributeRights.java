/*
 * Attribute-rights type: the edir class, also marked as this package's NdsRights.
 */
package internal.atlaslite.jcce.ldap.jndi.ext;

public class NdsAttributeRights extends internal.atlaslite.jcce.ldap.jndi.ext.edir.NdsAttributeRights implements NdsRights
{
    NdsAttributeRights(String attrName, int rights)
    {
        super(attrName, rights);
    }
}
