/*
 * Checked exception with no fields of its own, built empty, from a cause or from a message.
 */
package com.norberen.idm.rest;

public class UserAppRestException extends Exception {

    public UserAppRestException() {
        super();
    }

    public UserAppRestException(Throwable cause) {
        super(cause);
    }

    public UserAppRestException(String message) {
        super(message);
    }
}
