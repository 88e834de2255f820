// Stand-in for the maker's native PKI library: a certificate extension (flags; key usage bits as
// in the 16-bit KeyUsage bit string, 0x8000 = digitalSignature).
package com.novell.security.japi.pki;

public class NPKI_Extension {
    final int flags;
    final short value;

    public NPKI_Extension(int flags) {
        this(flags, (short) 0);
    }

    public NPKI_Extension(int flags, short value) {
        this.flags = flags;
        this.value = value;
    }
}
