// Stand-in for the maker's native PKI library: key format conversion. Format 1 is the form in
// which this stand-in keeps private keys in the directory ("NDSPKI:Private Key"), a PKCS#8
// PrivateKeyInfo; format 2 is PKCS#8 DER. The stand-in has no tree key to wrap keys with.
package com.novell.security.japi.pki;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

public class NPKITcertificate {
    private boolean open, initialized;

    public void createContext() throws NPKI_Exception {
        open = true;
    }

    public void initialize() throws NPKI_Exception {
        if (!open)
            throw new NPKI_Exception("NPKI_E_NO_CONTEXT");
        initialized = true;
    }

    public void freeContext() {
        open = initialized = false;
    }

    public void convertKeyFormat(int fromFormat, int toFormat, byte[] key, byte[][] result) throws NPKI_Exception {
        if (!initialized)
            throw new NPKI_Exception("NPKI_E_NOT_INITIALIZED");
        if (key == null)
            throw new NPKI_Exception("NPKI_E_NO_KEY");
        if ((fromFormat != 1 && fromFormat != 2) || (toFormat != 1 && toFormat != 2))
            throw new NPKI_Exception("NPKI_E_UNSUPPORTED_FORMAT");
        try {
            result[0] = PrivateKeyInfo.getInstance(key).getEncoded("DER");
        } catch (Exception e) {
            throw new NPKI_Exception("NPKI_E_BAD_PRIVATE_KEY", e);
        }
    }
}
