/*
 * Response that repeats the superclass's rights choice but builds this package's NdsEntryRights or
 * NdsAttributeRights; the superclass constructor decodes the rights integer.
 */
package internal.atlaslite.jcce.ldap.jndi.ext;

/**
 * Extended Get Effective Rights Response for eDirectory.
 */
public class GetEffectiveRightsResponse extends internal.atlaslite.jcce.ldap.jndi.ext.edir.GetEffectiveRightsResponse
{
    /**
     * This only gets called by GetEffectiveRightsRequest.createExtendedResponse()
     */
    GetEffectiveRightsResponse(String str, byte[] berBuf, int iOfset, int iLength, String strAttrName)
    {
        super(str, berBuf, iOfset, iLength, strAttrName);
    }

    @Override
    public NdsRights getRights()
    {
        // Only an exact "[Entry Rights]" gives entry rights; any other name, including null, gives
        // attribute rights.
        if ("[Entry Rights]".equals(getAttrName()))
        {
            return new NdsEntryRights(getRightsValue());
        }
        else
        {
            return new NdsAttributeRights(getAttrName(), getRightsValue());
        }
    }
}
