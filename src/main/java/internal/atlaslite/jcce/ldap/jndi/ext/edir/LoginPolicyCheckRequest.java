package internal.atlaslite.jcce.ldap.jndi.ext.edir;

import internal.atlaslite.jcce.ldap.asn1.ASN1Encoder;
import internal.atlaslite.jcce.ldap.asn1.ASN1Integer;
import internal.atlaslite.jcce.ldap.asn1.ASN1Object;
import internal.atlaslite.jcce.ldap.asn1.ASN1OctetString;
import internal.atlaslite.jcce.ldap.asn1.ASN1Sequence;
import internal.atlaslite.jcce.ldap.asn1.LBEREncoder;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

/**
 * The client performs a NMAS LoginPolicyCheck request through a LDAP Extended Operation.
 */
public final class LoginPolicyCheckRequest implements ExtendedRequest
{
    /** Current version number for LDAP extended operations described
     *  in this file. */
    private static final int NMAS_LDAP_EXT_VERSION = 1;

    /** Login Policy's OIDs. */
    public static final String LOGIN_POLICY_REQ_OID  = "2.16.840.1.113719.1.39.42.100.25";

    /** Request ID for login policy check operation described
     *  in this file. */
    private static final int NMAS_CHECK_LOGIN_POLICY = 2;

    /** Check for Login Policy. */
    public static final int LOGIN_POLICY_CHECK        = 0x00000001;

    /** Successful login. Update the Login Policy info. */
    public static final int LOGIN_POLICY_SUCCESS_UPDATE = 0x00000002;

    /** Failed login. Update the Login Policy info. */
    public static final int LOGIN_POLICY_FAILURE_UPDATE = 0x00000004;

    /** Check for Password Policy too. */
    public static final int LOGIN_POLICY_PWD_POLICY_CHECK = 0x00000008;

    private final String m_userDN;
    private final int  m_flags;
    /**
     * Rebuilt on every getEncodedValue call, so this only holds the latest encoding.
     */
    private byte m_encodedValue[];

    /**
     * Constructor.
     *
     * @param strUserDN the specified login DN.
     * @param iFlags extended flags
     */
    public LoginPolicyCheckRequest(String strUserDN, int iFlags)
    {
        m_userDN = strUserDN;
        m_flags = iFlags;
    }

    @Override
    public ExtendedResponse createExtendedResponse(String str, byte[] berBuf, int iOfset, int iLength) throws NamingException
    {
        return new LoginPolicyCheckResponse(str, berBuf, iOfset, iLength);
    }

    @Override
    public String getID()
    {
        return LOGIN_POLICY_REQ_OID;
    }

    @Override
    public byte[] getEncodedValue()
    {
        // ExtendedRequest.getEncodedValue declares no checked exceptions, so an encoding
        // IOException is rethrown as IllegalStateException.
        try
        {
            m_encodedValue = encodeLoginPolicyCheckData();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(
                "Error BER Encoding LoginPolicyCheckRequest data: " + e.toString());
        }

        return m_encodedValue;
    }

    /**
     * Builds one BER sequence of five elements in fixed order: version, request id, flags, user DN
     * as a UTF-8 octet string, then integer 0. The order is the wire layout.
     */
    private byte[] encodeLoginPolicyCheckData() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ASN1Encoder encoder  = new LBEREncoder();
        Collection<ASN1Object> obs = new ArrayList<>();
        obs.add(new ASN1Integer(NMAS_LDAP_EXT_VERSION));
        obs.add(new ASN1Integer(NMAS_CHECK_LOGIN_POLICY));
        // Flags are sent unchecked and may combine the LOGIN_POLICY_* bits. For example,
        // LOGIN_POLICY_CHECK | LOGIN_POLICY_PWD_POLICY_CHECK gives 0x9.
        obs.add(new ASN1Integer(m_flags));
        obs.add(new ASN1OctetString(StringUtil.toUTF8Bytes(m_userDN)));
        obs.add(new ASN1Integer(0));
        // The element count passed here is obs.size(), 5.
        encoder.encode(new ASN1Sequence(obs.toArray(new ASN1Object[0]), obs.size()), baos );
        return baos.toByteArray();
    }

}
