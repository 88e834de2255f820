/*
 * Builds socket exceptions whose message can carry a native error code. The code-taking
 * constructor passes through lookup, which appends the code and, when possible, a name from the
 * Errors table.
 */
package com.novell.service.security.net.nssl;

import java.net.SocketException;

public class SSLComponentException extends SocketException {

    // Constructs a SSLComponentException with no specified detail message. 
    public SSLComponentException () {
        super ();
    }

    // Constructs a SSLComponentException with the specified detail message.
    public SSLComponentException (String msg) {
        super (msg);
    }

    // Constructs a SSLComponentException with message formed from the error code.
    public SSLComponentException (String msg, int errorCode) {
        super (lookup (msg, errorCode));
    }

    private static String lookup (String msg, int errorCode) {
        // Example: msg "handshake", code -3 gives "handshake <Error code : -3, BAD_CERTIFICATE>".
        msg += " <Error code : " + errorCode;
        try {
            // Codes are expected to be zero or negative. A positive code, or one below -21,
            // indexes outside the table. The throw comes before the assignment, so msg keeps no
            // partial ", " and only ">" is appended.
            msg += ", " + Errors[-1 * errorCode] + ">";
        }
        catch (Throwable t) {
            msg += ">";
        }
        return msg;
    }

    private static String[] Errors = {
        /* 0:  */ "No Error!! Submit a bug report",
        /* 1:  */ "NO_CIPHERS",
        /* 2:  */ "NO_CERTIFICATE",
        /* 3:  */ "BAD_CERTIFICATE",
        /* 4:  */ "UNSUPPORTED_CERTIFICATE_TYPE",
        /* 5:  */ "IO_ERROR",
        /* 6:  */ "BAD_MESSAGE",
        /* 7:  */ "BAD_MAC",
        /* 8:  */ "UNSUPPORTED",
        /* 9:  */ "WOULDBLOCK",
        /* 10: */ "BAD_PEER",
        /* 11: */ "PERMISSION_DENIED",
        /* 12: */ "NO_RANDOMNESS",
        /* 13: */ "INTERNAL_INCONSISTENCY",
        /* 14: */ "ALREADY",
        /* 15: */ "NO_MEMORY",
        /* 16: */ "NO_SID",
        /* 17: */ "KEY_TOO_OLD",
        /* 18: */ "IS_SSL3",
        /* 19: */ "IS_SSL2",
        /* 20: */ "EODATA",
        /* 21: */ "NON_EXPORT_KEY",
    };

}
