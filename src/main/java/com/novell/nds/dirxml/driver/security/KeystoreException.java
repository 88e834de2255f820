/*
 * Checked exception for keystore failures, built from a message alone or a message with its cause.
 */
package com.novell.nds.dirxml.driver.security;

public class KeystoreException extends Exception
{

	private static final long serialVersionUID = 1L;

	public KeystoreException(String message)
    {
    	super(message);
    }
    
    public KeystoreException(String message, Throwable t)
    {
    	super(message, t);
    }
}
