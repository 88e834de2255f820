// Stand-in for the maker's native PKI library: X.509 certificate decoding, with the JDK.
package com.novell.security.japi.pki;

import java.security.cert.X509Certificate;
import java.util.Set;

public class NPKITx509 {
    private boolean open;

    public void createContext() throws NPKI_Exception {
        open = true;
    }

    public void freeContext() {
        open = false;
    }

    /** Decodes a DER or PEM certificate into the non-null output holders. */
    public void decodeCertificate(byte[] cert, byte[][] unsignedCert, byte[][] signature, byte[][] serialNumber,
            byte[][] keyModulus, byte[][] keyExponent, String[] publicKeyAlgorithm, String[] signatureAlgorithm,
            String[] subjectName, String[] issuerName, Integer startSeconds, Integer endSeconds,
            Integer extensionCount, Integer version, Integer keySize) throws NPKI_Exception {
        if (!open)
            throw new NPKI_Exception("NPKI_E_NO_CONTEXT");
        if (cert == null)
            throw new NPKI_Exception("NPKI_E_NO_CERTIFICATE");
        X509Certificate c = PKIUtil.certificates(cert).get(0);
        try {
            if (unsignedCert != null)
                unsignedCert[0] = c.getTBSCertificate();
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new NPKI_Exception("NPKI_E_BAD_CERTIFICATE", e);
        }
        if (signature != null)
            signature[0] = c.getSignature();
        if (serialNumber != null)
            serialNumber[0] = c.getSerialNumber().toByteArray();
        if (c.getPublicKey() instanceof java.security.interfaces.RSAPublicKey) {
            java.security.interfaces.RSAPublicKey rsa = (java.security.interfaces.RSAPublicKey) c.getPublicKey();
            if (keyModulus != null)
                keyModulus[0] = rsa.getModulus().toByteArray();
            if (keyExponent != null)
                keyExponent[0] = rsa.getPublicExponent().toByteArray();
        }
        if (publicKeyAlgorithm != null)
            publicKeyAlgorithm[0] = PKIUtil.oid(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
                    .getInstance(c.getPublicKey().getEncoded()).getAlgorithm().getAlgorithm().getId());
        if (signatureAlgorithm != null)
            signatureAlgorithm[0] = PKIUtil.oid(c.getSigAlgOID());
        if (subjectName != null)
            subjectName[0] = PKIUtil.toDotted(org.bouncycastle.asn1.x500.X500Name.getInstance(c.getSubjectX500Principal().getEncoded()));
        if (issuerName != null)
            issuerName[0] = PKIUtil.toDotted(org.bouncycastle.asn1.x500.X500Name.getInstance(c.getIssuerX500Principal().getEncoded()));
        PKIUtil.out(startSeconds, c.getNotBefore().getTime() / 1000);
        PKIUtil.out(endSeconds, c.getNotAfter().getTime() / 1000);
        Set<String> critical = c.getCriticalExtensionOIDs(), other = c.getNonCriticalExtensionOIDs();
        PKIUtil.out(extensionCount, (critical == null ? 0 : critical.size()) + (other == null ? 0 : other.size()));
        PKIUtil.out(version, c.getVersion());
        PKIUtil.out(keySize, PKIUtil.keySize(c.getPublicKey()));
    }
}
