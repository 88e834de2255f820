// Stand-in for the maker's native PKI library: the subject alternative names extension.
package com.novell.security.japi.pki;

import java.util.ArrayList;
import java.util.List;

public class NPKI_ExtAltNames {
    final int flags;
    final List<NPKI_AltName> names = new ArrayList<NPKI_AltName>();

    public NPKI_ExtAltNames(int flags) {
        this.flags = flags;
    }

    public void addAltName(NPKI_AltName name) {
        names.add(name);
    }
}
