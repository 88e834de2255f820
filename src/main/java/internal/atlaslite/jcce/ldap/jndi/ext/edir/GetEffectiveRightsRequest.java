/*
 * Builds the extended request that asks which effective rights a trustee holds on an object,
 * either on one attribute or, by default, on "[Entry Rights]". The constructors only store the
 * three strings. getEncodedValue encodes them on each call. createExtendedResponse passes the
 * attribute name on to the response, which uses it to choose its rights type.
 */
package internal.atlaslite.jcce.ldap.jndi.ext.edir;

import internal.atlaslite.jcce.ldap.asn1.ASN1Encoder;
import internal.atlaslite.jcce.ldap.asn1.ASN1OctetString;
import internal.atlaslite.jcce.ldap.asn1.LBEREncoder;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

/* Extended Get Effective Rights Request */
public class GetEffectiveRightsRequest implements ExtendedRequest
{
    /**
     * Request OID returned by getID; the response reports its own, different OID.
     */
    public static final String OID = "2.16.840.1.113719.1.27.100.33";

    private final String m_strObject;
    private final String m_strTrustee;
    private final String m_strAttrName;

    public GetEffectiveRightsRequest(String strObject, String strTrustee)
    {
        // The default "[Entry Rights]" is the same string the response compares against to build
        // entry rights instead of attribute rights.
        this(strObject, strTrustee, "[Entry Rights]");
    }

    public GetEffectiveRightsRequest(String strObject, String strTrustee, String strAttrName)
    {
        m_strObject = strObject;
        m_strTrustee = strTrustee;
        m_strAttrName = strAttrName;
    }

    @Override
    public ExtendedResponse createExtendedResponse(String str, byte[] berBuf, int iOfset, int iLength) throws NamingException
    {
        return new GetEffectiveRightsResponse(str, berBuf, iOfset, iLength, m_strAttrName);
    }

    @Override
    public byte[] getEncodedValue()
    {
        // The three values are written as consecutive octet strings in object, trustee, attribute
        // order, with no enclosing sequence, each first turned into UTF-8 bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ASN1Encoder encoder = new LBEREncoder();
        try
        {
            encoder.encode(new ASN1OctetString(StringUtil.toUTF8Bytes(m_strObject)), baos);
            encoder.encode(new ASN1OctetString(StringUtil.toUTF8Bytes(m_strTrustee)), baos);
            encoder.encode(new ASN1OctetString(StringUtil.toUTF8Bytes(m_strAttrName)), baos);
        }
        catch (IOException e) {}

        // A new array is built on every call; the encoding is not cached in a field.
        return baos.toByteArray();
    }

    @Override
    public String getID()
    {
        return OID;
    }

    public String getObject()
    {
        return m_strObject;
    }

    public String getTrustee()
    {
        return m_strTrustee;
    }

    public String getAttributeName()
    {
        return m_strAttrName;
    }
}
