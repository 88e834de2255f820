/*
 * Subclass of the edir request that changes only the response it builds, so that getRights results
 * also implement this package's NdsRights.
 */
package internal.atlaslite.jcce.ldap.jndi.ext;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedResponse;

/**
 * Extended Get Effective Rights Request for eDirectory.
 */
public class GetEffectiveRightsRequest extends internal.atlaslite.jcce.ldap.jndi.ext.edir.GetEffectiveRightsRequest
{
    public GetEffectiveRightsRequest(String strObject, String strTrustee, String strAttrName)
    {
        super(strObject, strTrustee, strAttrName);
    }

    public GetEffectiveRightsRequest(String strObject, String strTrustee)
    {
        super(strObject, strTrustee);
    }

    @Override
    public ExtendedResponse createExtendedResponse(String str, byte[] berBuf, int iOfset, int iLength) throws NamingException
    {
        // getAttributeName passes on the superclass's attribute name, so the two-argument
        // constructor's default "[Entry Rights]" reaches the response.
        return new GetEffectiveRightsResponse(str, berBuf, iOfset, iLength, getAttributeName());
    }
}
