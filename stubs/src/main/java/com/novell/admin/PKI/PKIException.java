// Stand-in for the maker's PKI administration exception (com.novell.admin.PKI); an NPKI_Exception,
// so callers that catch the library's exception also catch it.
package com.novell.admin.PKI;

import com.novell.security.japi.pki.NPKI_Exception;

public class PKIException extends NPKI_Exception {
    public PKIException(String message) {
        super(message);
    }
}
