// Stand-in for the maker's native PKI library (com.novell.security.japi.pki.NPKIAPI): the
// directory's certificate authority, done with the JDK and BouncyCastle. It reaches the directory
// of this machine through the program's own client API (novell.jclient). The organizational CA is
// the entry "<tree> CA1" in the tree's Security container (NDSPKI:Certificate Authority); when it
// is missing, the first call that needs it creates it (RSA 2048, hosted by the server connected
// to), as installing the tree does. A key material object (NDSPKI:Key Material) is named
// "<nickname> - <server>" in the server's container and holds NDSPKI:Private Key (PKCS#8; this
// stand-in has no tree key to wrap it with), NDSPKI:Public Key Certificate and
// NDSPKI:Certificate Chain (DER).
package com.novell.security.japi.pki;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import novell.jclient.JCClassnameValue;
import novell.jclient.JCContext;
import novell.jclient.JCDistnameValue;
import novell.jclient.JCException;
import novell.jclient.JCOctetstringValue;
import novell.jclient.JCReadFilter;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

public class NPKIAPI {
    private static final String DELIMS = "00.\\+=*'";
    private static final String PRIVATE_KEY = "NDSPKI:Private Key";
    private static final String CERTIFICATE = "NDSPKI:Public Key Certificate";
    private static final String CHAIN = "NDSPKI:Certificate Chain";
    private static final String HOST_SERVER = "NDSPKI:Host Server";

    private String treeName;
    private String address;
    private JCContext context;
    private final List<X509Certificate> certList = new ArrayList<X509Certificate>();
    private byte[] certInfo, csrInfo;
    private InetAddress serverAddress;
    private PrivateKey caKey;
    private X509Certificate caCert;
    private String caHost;

    public void setTreeName(String treeName) throws NPKI_Exception {
        if (treeName == null || treeName.length() == 0)
            throw new NPKI_Exception("NPKI_E_INVALID_TREE_NAME");
        this.treeName = treeName;
    }

    /** The directory reached is the one of this machine; the address only has to be given. */
    public void connectToIPAddress(int flags, short port, byte[] address) throws NPKI_Exception {
        if (address == null || address.length == 0)
            throw new NPKI_Exception("NPKI_E_INVALID_ADDRESS");
        this.address = new String(address).trim() + ":" + (port & 0xffff);
    }

    public void dsLogin(String dn, String password) throws NPKI_Exception {
        if (treeName == null || address == null)
            throw new NPKI_Exception("NPKI_E_NOT_CONNECTED");
        JCContext c = new JCContext(0, treeName, DELIMS);
        c.setLocal(0);
        try {
            c.nameToID(0, slash(dn));
            c.login(password);
            c.authenticate();
        } catch (JCException e) {
            c.free();
            throw error(e);
        }
        context = c;
    }

    public void dsLogout() throws NPKI_Exception {
        if (context == null)
            throw new NPKI_Exception("NPKI_E_NOT_LOGGED_IN");
        context.free();
        context = null;
    }

    public void destroy() {
        if (context != null)
            context.free();
        context = null;
        certList.clear();
        certInfo = csrInfo = null;
        caKey = null;
        caCert = null;
    }

    public String findOrganizationalCA() throws NPKI_Exception {
        loadCA();
        return PKIUtil.toDotted(treeName, caDN());
    }

    public String getHostServerDN(String caDN) throws NPKI_Exception {
        JCValue host = value(read(slash(caDN), HOST_SERVER), HOST_SERVER);
        if (!(host instanceof JCDistnameValue))
            throw new NPKI_Exception("NPKI_E_NO_HOST_SERVER");
        return PKIUtil.toDotted(treeName, slash(((JCDistnameValue) host).getDistname()));
    }

    /** Level 2 gives the key generation algorithms, level 3 the CA's signature algorithms and validity. */
    public void getServerInfo(String serverDN, int level, Integer keyGenerationAlgorithms,
            Integer signatureAlgorithms, Integer minValidFrom, Integer maxValidTo, Integer caOperational,
            Integer a, Integer b, Integer c) throws NPKI_Exception {
        String server = slash(serverDN);
        read(server);
        PKIUtil.out(keyGenerationAlgorithms, 1 | 2 | 4);
        if (level >= 3) {
            loadCA();
            PKIUtil.out(signatureAlgorithms, 1 | 2 | 4 | 64 | 128);
            PKIUtil.out(minValidFrom, caCert.getNotBefore().getTime() / 1000);
            PKIUtil.out(maxValidTo, caCert.getNotAfter().getTime() / 1000);
            PKIUtil.out(caOperational, caHost.equalsIgnoreCase(server) ? 1 : 0);
        }
    }

    /**
     * Gives this machine's clock in Unix seconds. The server is only resolved, so a name that does
     * not resolve throws. The library instead reports the named server's own time.
     */
    public int getServerUTCTime(String serverDN) throws NPKI_Exception {
        read(slash(serverDN));
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Algorithm 1 is RSA, 2 EC P-256, 4 EC P-384: the largest key sizes in bits. */
    public void getAlgorithmInfo(int algorithm, Integer maxKeyEncryptSize, Integer maxSignKeySize,
            Integer maxDataEncryptKeySize) throws NPKI_Exception {
        int size = algorithm == 1 ? 4096 : algorithm == 2 ? 256 : algorithm == 4 ? 384 : 0;
        if (size == 0)
            throw new NPKI_Exception("NPKI_E_UNSUPPORTED_ALGORITHM");
        PKIUtil.out(maxKeyEncryptSize, size);
        PKIUtil.out(maxSignKeySize, size);
        PKIUtil.out(maxDataEncryptKeySize, 256);
    }

    /** The servers of this machine's directory have one address, the loopback one. */
    public int getServerIPAndDNSInfo(String serverDN) throws NPKI_Exception {
        read(slash(serverDN));
        serverAddress = InetAddress.getLoopbackAddress();
        return 1;
    }

    public void getServerIPAddress(int index, Object type, String[] address, Short dnsNameCount) throws NPKI_Exception {
        if (serverAddress == null || index != 0)
            throw new NPKI_Exception("NPKI_E_INVALID_INDEX");
        address[0] = serverAddress.getHostAddress();
        PKIUtil.out(dnsNameCount, 1);
    }

    public String getServerDNSName(int index) throws NPKI_Exception {
        if (serverAddress == null || index != 0)
            throw new NPKI_Exception("NPKI_E_INVALID_INDEX");
        return serverAddress.getHostName();
    }

    public byte[] getCACertificates(String caDN, int flags, Object a, Object b) throws NPKI_Exception {
        loadCA();
        if (!slash(caDN).equalsIgnoreCase(caDN()))
            throw new NPKI_Exception("NPKI_E_NOT_A_CA");
        return encoded(caCert);
    }

    /** Flag 1 clears the list; certificates given (DER, PEM or PKCS#7) are added. Returns the count. */
    public int certificateList(byte[] certificates, int flags) throws NPKI_Exception {
        if ((flags & 1) != 0)
            certList.clear();
        if (certificates != null)
            certList.addAll(PKIUtil.certificates(certificates));
        return certList.size();
    }

    public void storeServerCertificatesFromCertificateList(String serverDN, String nickname, int start, int count)
            throws NPKI_Exception {
        if (start < 0 || count < 1 || start + count > certList.size())
            throw new NPKI_Exception("NPKI_E_INVALID_CERTIFICATE_LIST");
        ByteArrayOutputStream chain = new ByteArrayOutputStream();
        for (int i = start; i < start + count; i++)
            chain.writeBytes(encoded(certList.get(i)));
        modify(kmoDN(serverDN, nickname), new JCValue[] {
                octets(CERTIFICATE, 5, encoded(certList.get(start))), octets(CHAIN, 5, chain.toByteArray()) });
    }

    public byte[] getServerCertificates(String serverDN, String nickname, int flags, Integer numChainCerts,
            Integer rootCertIndex) throws NPKI_Exception {
        JCValue[] values = read(kmoDN(serverDN, nickname), CERTIFICATE, CHAIN);
        byte[] cert = octets(values, CERTIFICATE);
        if (cert == null)
            throw new NPKI_Exception("NPKI_E_NO_CERTIFICATE");
        byte[] chain = octets(values, CHAIN);
        int n = chain == null ? 1 : PKIUtil.certificates(chain).size();
        PKIUtil.out(numChainCerts, n);
        PKIUtil.out(rootCertIndex, n - 1);
        return cert;
    }

    /** 1 no certificate, 2 not valid now, 3 valid. */
    public int getServerCertificateStatus(String serverDN, String nickname) throws NPKI_Exception {
        byte[] cert = octets(read(kmoDN(serverDN, nickname), CERTIFICATE), CERTIFICATE);
        if (cert == null)
            return 1;
        try {
            PKIUtil.certificates(cert).get(0).checkValidity();
            return 3;
        } catch (java.security.cert.CertificateException e) {
            return 2;
        }
    }

    /**
     * Makes a key pair (type 1 RSA of keySize bits, 2 EC P-256, 4 EC P-384) and a key material
     * object for it. Without a signing server the certificate is left to an outside CA and a
     * request is made (csrInfo); else the organizational CA, which that server must host, issues it
     * (certInfo).
     */
    public void createServerCertificate(String serverDN, Object signingServerDN, String nickname, int keyType,
            Integer keySize, String subjectName, int signatureAlgorithm, int dateFlags, int validFrom, int validTo,
            int publicKeyFlags, int privateKeyFlags, NPKI_Extension keyUsage, Object a, NPKI_ExtAltNames altNames,
            NPKI_Extension attributes, Object b) throws NPKI_Exception {
        String server = slash(serverDN);
        read(server);
        KeyPair pair = generate(keyType, keySize == null ? 0 : keySize.intValue());
        X500Name subject = PKIUtil.toX500(subjectName == null ? "CN=" + PKIUtil.leaf(server) : subjectName);
        List<JCValue> values = new ArrayList<JCValue>();
        values.add(new JCClassnameValue("Object Class", 0, 0L, new JCTimestamp(), "NDSPKI:Key Material"));
        values.add(new JCDistnameValue(HOST_SERVER, 0, 0L, new JCTimestamp(), server));
        values.add(octets(PRIVATE_KEY, 0, pair.getPrivate().getEncoded()));
        if (signingServerDN == null) {
            csrInfo = pem("NEW CERTIFICATE REQUEST", encoded(PKIUtil.csr(subject, pair, signatureAlgorithm)));
            certInfo = null;
        } else {
            loadCA();
            if (!caHost.equalsIgnoreCase(slash(signingServerDN.toString())))
                throw new NPKI_Exception("NPKI_E_NOT_CA_HOST");
            checkValidity(validFrom, validTo);
            X509Certificate cert = PKIUtil.issue(caName(), caKey, signatureAlgorithm, subject, pair.getPublic(),
                    validFrom, validTo, keyUsage == null ? 0 : keyUsage.value & 0xffff, false, PKIUtil.altNames(altNames));
            certInfo = encoded(cert);
            ByteArrayOutputStream chain = new ByteArrayOutputStream();
            chain.writeBytes(certInfo);
            chain.writeBytes(encoded(caCert));
            values.add(octets(CERTIFICATE, 0, certInfo));
            values.add(octets(CHAIN, 0, chain.toByteArray()));
        }
        JCContext c = null;
        try {
            c = at(PKIUtil.parent(server));
            JClient.createEntry(c, nickname + " - " + PKIUtil.leaf(server), values.toArray(new JCValue[0]));
        } catch (JCException e) {
            throw error(e);
        } finally {
            if (c != null)
                c.free();
        }
    }

    /** The organizational CA, hosted by caServerDN, signs the request (signature checked) for subjectName. */
    public void generateCertificateFromCSR(String caServerDN, byte[] csr, String subjectName, Integer keyAlgorithm,
            int dateFlags, int validFrom, int validTo, NPKI_Extension keyUsage, Object a, Object b, Object c, Object d)
            throws NPKI_Exception {
        loadCA();
        if (!caHost.equalsIgnoreCase(slash(caServerDN)))
            throw new NPKI_Exception("NPKI_E_NOT_CA_HOST");
        JcaPKCS10CertificationRequest request = PKIUtil.request(csr);
        checkValidity(validFrom, validTo);
        try {
            X500Name subject = subjectName == null ? request.getSubject() : PKIUtil.toX500(subjectName);
            int sig = keyAlgorithm != null && keyAlgorithm.intValue() == 128 ? 128 : 4;
            certInfo = encoded(PKIUtil.issue(caName(), caKey, sig, subject, request.getPublicKey(), validFrom, validTo,
                    keyUsage == null ? 0 : keyUsage.value & 0xffff, false, null));
        } catch (NPKI_Exception e) {
            throw e;
        } catch (Exception e) {
            throw new NPKI_Exception("NPKI_E_BAD_CSR", e);
        }
    }

    /** The certificate last issued (DER). */
    public byte[] certInfo() throws NPKI_Exception {
        if (certInfo == null)
            throw new NPKI_Exception("NPKI_E_NO_CERTIFICATE");
        return certInfo;
    }

    /** The request last made (PEM). */
    public byte[] csrInfo() throws NPKI_Exception {
        if (csrInfo == null)
            throw new NPKI_Exception("NPKI_E_NO_CSR");
        return csrInfo;
    }

    private static void checkValidity(int validFrom, int validTo) throws NPKI_Exception {
        if (validTo <= validFrom)
            throw new NPKI_Exception("NPKI_E_INVALID_VALIDITY_PERIOD");
    }

    private String caDN() {
        return "\\" + treeName + "\\Security\\" + treeName + " CA1";
    }

    private X500Name caName() {
        return X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded());
    }

    private void loadCA() throws NPKI_Exception {
        if (caCert != null)
            return;
        JCValue[] values;
        try {
            values = read(caDN(), PRIVATE_KEY, CERTIFICATE, HOST_SERVER);
        } catch (NPKI_Exception e) {
            if (!"-601".equals(e.getErrCode()))
                throw e;
            createCA();
            values = read(caDN(), PRIVATE_KEY, CERTIFICATE, HOST_SERVER);
        }
        byte[] key = octets(values, PRIVATE_KEY), cert = octets(values, CERTIFICATE);
        JCValue host = value(values, HOST_SERVER);
        if (key == null || cert == null || !(host instanceof JCDistnameValue))
            throw new NPKI_Exception("NPKI_E_CA_INCOMPLETE");
        caHost = slash(((JCDistnameValue) host).getDistname());
        caKey = PKIUtil.privateKey(key);
        caCert = PKIUtil.certificates(cert).get(0);
    }

    private void createCA() throws NPKI_Exception {
        String host;
        try {
            if (context == null)
                throw new NPKI_Exception("NPKI_E_NOT_LOGGED_IN");
            host = slash(context.getServerName());
        } catch (JCException e) {
            throw error(e);
        }
        KeyPair pair = generate(1, 2048);
        X500Name name = PKIUtil.toX500("O=" + treeName + ".OU=Organizational CA");
        long now = System.currentTimeMillis() / 1000;
        byte[] cert = encoded(PKIUtil.issue(name, pair.getPrivate(), 4, name, pair.getPublic(), now - 86400,
                now + 10L * 365 * 86400, 0, true, null));
        JCContext c = null;
        try {
            c = at(PKIUtil.parent(caDN()));
            JClient.createEntry(c, PKIUtil.leaf(caDN()), new JCValue[] {
                    new JCClassnameValue("Object Class", 0, 0L, new JCTimestamp(), "NDSPKI:Certificate Authority"),
                    new JCDistnameValue(HOST_SERVER, 0, 0L, new JCTimestamp(), host),
                    octets(PRIVATE_KEY, 0, pair.getPrivate().getEncoded()), octets(CERTIFICATE, 0, cert),
                    octets("Cross Certificate Pair", 0, cert), octets("Cross Certificate Pair EC", 0, cert) });
        } catch (JCException e) {
            throw error(e);
        } finally {
            if (c != null)
                c.free();
        }
    }

    private static KeyPair generate(int keyType, int keySize) throws NPKI_Exception {
        try {
            KeyPairGenerator g;
            if (keyType == 1) {
                g = KeyPairGenerator.getInstance("RSA");
                g.initialize(keySize > 0 ? keySize : 2048);
            } else if (keyType == 2 || keyType == 4) {
                g = KeyPairGenerator.getInstance("EC");
                g.initialize(new ECGenParameterSpec(keyType == 2 ? "secp256r1" : "secp384r1"));
            } else {
                throw new NPKI_Exception("NPKI_E_UNSUPPORTED_ALGORITHM");
            }
            return g.generateKeyPair();
        } catch (NPKI_Exception e) {
            throw e;
        } catch (Exception e) {
            throw new NPKI_Exception("NPKI_E_KEY_GENERATION", e);
        }
    }

    private String kmoDN(String serverDN, String nickname) throws NPKI_Exception {
        String server = slash(serverDN);
        return PKIUtil.parent(server) + "\\" + nickname + " - " + PKIUtil.leaf(server);
    }

    private String slash(String dn) throws NPKI_Exception {
        if (treeName == null)
            throw new NPKI_Exception("NPKI_E_NO_TREE_NAME");
        return PKIUtil.toSlash(treeName, dn);
    }

    private JCContext at(String slashDN) throws JCException, NPKI_Exception {
        if (context == null)
            throw new NPKI_Exception("NPKI_E_NOT_LOGGED_IN");
        JCContext c = context.duplicate();
        try {
            c.nameToID(0, slashDN);
        } catch (JCException e) {
            c.free();
            throw e;
        }
        return c;
    }

    private JCValue[] read(String slashDN, String... attributes) throws NPKI_Exception {
        JCContext c = null;
        try {
            c = at(slashDN);
            if (attributes.length == 0)
                return new JCValue[0];
            return JClient.readEntry(c, 1L, new JCReadFilter(false, null, attributes));
        } catch (JCException e) {
            throw error(e);
        } finally {
            if (c != null)
                c.free();
        }
    }

    private void modify(String slashDN, JCValue[] values) throws NPKI_Exception {
        JCContext c = null;
        try {
            c = at(slashDN);
            JClient.modifyEntry(c, values);
        } catch (JCException e) {
            throw error(e);
        } finally {
            if (c != null)
                c.free();
        }
    }

    private static JCValue value(JCValue[] values, String attribute) {
        if (values != null)
            for (JCValue v : values)
                if (attribute.equalsIgnoreCase(v.attributeName))
                    return v;
        return null;
    }

    private static byte[] octets(JCValue[] values, String attribute) {
        JCValue v = value(values, attribute);
        return v instanceof JCOctetstringValue ? ((JCOctetstringValue) v).getOctets() : null;
    }

    private static JCOctetstringValue octets(String attribute, int operation, byte[] data) {
        return new JCOctetstringValue(attribute, operation, 0L, new JCTimestamp(), data);
    }

    private static NPKI_Exception error(JCException e) {
        return new NPKI_Exception(String.valueOf(e.getErrorCode()), e);
    }

    private static byte[] encoded(Object o) throws NPKI_Exception {
        try {
            if (o instanceof X509Certificate)
                return ((X509Certificate) o).getEncoded();
            return ((org.bouncycastle.pkcs.PKCS10CertificationRequest) o).getEncoded();
        } catch (Exception e) {
            throw new NPKI_Exception("NPKI_E_ENCODING", e);
        }
    }

    private static byte[] pem(String label, byte[] der) {
        return ("-----BEGIN " + label + "-----\r\n"
                + Base64.getMimeEncoder(64, new byte[] { '\r', '\n' }).encodeToString(der)
                + "\r\n-----END " + label + "-----\r\n").getBytes();
    }
}
