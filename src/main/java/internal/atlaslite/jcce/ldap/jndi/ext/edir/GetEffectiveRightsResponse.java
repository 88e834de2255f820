/*
 * Decodes the reply to a get-effective-rights request. The constructor reads one integer from the
 * given slice of the buffer and keeps it with the attribute name taken from the request. getRights
 * then wraps that integer in an entry-rights or attribute-rights object, chosen by the name.
 */
package internal.atlaslite.jcce.ldap.jndi.ext.edir;

import internal.atlaslite.jcce.ldap.asn1.ASN1Decoder;
import internal.atlaslite.jcce.ldap.asn1.ASN1Integer;
import internal.atlaslite.jcce.ldap.asn1.LBERDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.naming.ldap.ExtendedResponse;

public class GetEffectiveRightsResponse implements ExtendedResponse
{
    private static final String OID = "2.16.840.1.113719.1.27.100.34";
    private final byte[] m_responseBer;
    private final int m_rights;
    private final String m_attrName;

    protected GetEffectiveRightsResponse(String str, byte[] berBuf, int iOfset, int iLength, String strAttrName)
    {
        // The whole buffer is kept as passed, not just the slice from iOfset, and getEncodedValue
        // returns it.
        m_responseBer = berBuf;
        m_attrName = strAttrName;

        // Starts at 0, so if the slice cannot be read or its first element is not an integer, the
        // rights value stays 0.
        int tmpRights = 0;
        ASN1Decoder decoder = new LBERDecoder();
        // Reading is limited to iLength bytes from iOfset, and only the first encoded element is
        // decoded.
        ByteArrayInputStream bais = new ByteArrayInputStream(berBuf, iOfset, iLength);
        try
        {
            tmpRights = ((ASN1Integer) decoder.decode(bais)).intValue();
        }
        catch (IOException | ClassCastException e) {}

        m_rights = tmpRights;
    }

    protected String getAttrName()
    {
        return m_attrName;
    }

    protected int getRightsValue()
    {
        return m_rights;
    }

    @Override
    public byte[] getEncodedValue()
    {
        return m_responseBer;
    }

    @Override
    public String getID()
    {
        return OID;
    }


    public NdsRights getRights()
    {
        if ("[Entry Rights]".equals(m_attrName))
        {
            return new NdsEntryRights(m_rights);
        }
        else
        {
            return new NdsAttributeRights(m_attrName, m_rights);
        }
    }

}
