// Stand-in for the maker's native PKI library: one subject alternative name (type numbers as in
// GeneralName: 1 email, 2 DNS, 4 directory name, 6 URI, 7 IP address; 0 unknown).
package com.novell.security.japi.pki;

public class NPKI_AltName {
    final short type;
    final String name;

    public NPKI_AltName(short type, String name) {
        this.type = type;
        this.name = name;
    }
}
