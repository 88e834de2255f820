package com.novell.service.security.net.nssl;

/**
 * The message gets the raw error code only, with no name lookup.
 */
public class SocketComponentException extends SASSocketException {

    // Constructs a SocketComponentException with no specified detail message. 
    public SocketComponentException () {
        super ();
    }

    // Constructs a SocketComponentException with the specified detail message.
    public SocketComponentException (String msg) {
        super (msg);
    }

    // Constructs a SocketComponentException with message formed from the error code.
    public SocketComponentException (String msg, int errorCode) {
        // For example, ("read", -5) gives "read <Error code : -5>".
        super (msg + " <Error code : " + errorCode + ">");
    }
}
