// Stand-in for the maker's native PKI library (exception of com.novell.security.japi.pki).
package com.novell.security.japi.pki;

public class NPKI_Exception extends Exception {
    private final String errCode;

    public NPKI_Exception(String errCode) {
        super(errCode);
        this.errCode = errCode;
    }

    public NPKI_Exception(String errCode, Throwable cause) {
        super(errCode + ": " + cause, cause);
        this.errCode = errCode;
    }

    public String getErrCode() {
        return errCode;
    }
}
