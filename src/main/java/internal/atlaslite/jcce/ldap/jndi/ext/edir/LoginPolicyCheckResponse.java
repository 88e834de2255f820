package internal.atlaslite.jcce.ldap.jndi.ext.edir;

import internal.atlaslite.jcce.ldap.asn1.ASN1Decoder;
import internal.atlaslite.jcce.ldap.asn1.ASN1Integer;
import internal.atlaslite.jcce.ldap.asn1.ASN1Object;
import internal.atlaslite.jcce.ldap.asn1.ASN1Sequence;
import internal.atlaslite.jcce.ldap.asn1.LBERDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedResponse;

public final class LoginPolicyCheckResponse implements ExtendedResponse
{
    public static final String LOGIN_POLICY_RESP_OID = "2.16.840.1.113719.1.39.42.100.26";
    private static final int NMAS_LAST_ERROR = 16054;

    private final byte[] m_responseBer;
    private final int m_nmasRetCode;

    /**
     * Construct the NMAS Server Login Policy Check response.
     *
     * @param str Unused parameter.
     * @param berBuf the encoded data.
     * @param iOfset the offset to start working.
     * @param iLength the length of the encoded data.
     * @throws javax.naming.NamingException if the response cannot be decoded.
     */
    LoginPolicyCheckResponse(String str, byte[] berBuf, int iOfset, int iLength) throws NamingException
    {
        m_responseBer = berBuf;
        // Decoding happens during construction. A malformed body therefore makes
        // createExtendedResponse throw NamingException, and no half-built response exists.
        m_nmasRetCode = decodeLoginPolicyCheckData(berBuf, iOfset, iLength);
    }

    @Override
    public byte[] getEncodedValue()
    {
        return m_responseBer;
    }

    @Override
    public String getID()
    {
        return LOGIN_POLICY_RESP_OID;
    }

    /**
     * Get the NMAS Error or returned message if any.
     *
     * @return 0 if successful. Else An error code or message returned from NMAS server.
     */
    public int getNmasRetCode()
    {
        return m_nmasRetCode;
    }

    /** Helper for constructor. */
    private int decodeLoginPolicyCheckData(byte[] berBuf, int iOfset, int iLength) throws NamingException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(berBuf, iOfset, iLength);
        ASN1Decoder decoder = new LBERDecoder();

        try
        {
            // Expects a sequence whose second element (index 1) is an integer return code. A wrong
            // type or a null element becomes a NamingException.
            ASN1Object secData = decoder.decode(bais);
            return fixRetCode(((ASN1Integer) ((ASN1Sequence) secData).get(1)).intValue());
        }
        catch (IOException | ClassCastException | NullPointerException e)
        {
            throw new NamingException("Error BER decoding Login Policy Check Response: " + e.toString());
        }
    }

    /** Maps codes below NMAS_LAST_ERROR to negative NMAS error codes. */
    private int fixRetCode(int retCode)
    {
        // Just return the value in this case
        if (retCode >= NMAS_LAST_ERROR)
        {
            return retCode;
        }

        // Values below 16054 keep only their low 15 bits and are then negated. For example, 0
        // stays 0 and 100 becomes -100. Because the sign bit is dropped, -1 (0xFFFFFFFF) becomes
        // -32767.
        retCode &= 0x7fff;
        retCode *= -1;

        return retCode;
    }
}
