/*
 * Checked exception that holds only a text message and no cause.
 */
package com.novell.nds.dirxml.driver.manualtask.crypto;

public class CryptoException extends Exception {

    /**
     * The message is passed to Exception, so getMessage returns it.
     */
    public CryptoException(String message) {
        super(message);
    }

}
