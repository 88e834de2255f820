// Stand-in for the maker's native PKI library: certificate signing request decoding (PKCS#10,
// signature checked), with BouncyCastle.
package com.novell.security.japi.pki;

import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

public class NPKITverify {
    /**
     * Gives the subject as a typed dotted name ("O=tree.CN=host") and the key algorithm (1 RSA,
     * 64 EC P-256, 128 EC P-384).
     */
    public void decodeCSR(byte[] csr, Object unused, String[] subjectName, Integer keyAlgorithm, Object a, Object b,
            Object c, Object d, Object e, Object f) throws NPKI_Exception {
        if (csr == null)
            throw new NPKI_Exception("NPKI_E_NO_CSR");
        JcaPKCS10CertificationRequest req = PKIUtil.request(csr);
        if (subjectName != null)
            subjectName[0] = PKIUtil.toDotted(req.getSubject());
        try {
            PKIUtil.out(keyAlgorithm, PKIUtil.keyAlgorithm(req.getPublicKey()));
        } catch (Exception ex) {
            throw new NPKI_Exception("NPKI_E_BAD_CSR", ex);
        }
    }
}
