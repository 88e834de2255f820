package internal.atlaslite.jcce.ldap.jndi.ext;

/**
* Indicates the base interface for eDirectory rights.
*/
public interface NdsRights extends internal.atlaslite.jcce.ldap.jndi.ext.edir.NdsRights
{
    // no declarations.
}
