package com.novell.nds.dirxml.remote;

/**
 * This exception is thrown when there are problems encrypting data.
 *
 */
public class CryptoException extends Exception
{
	/**
	 * Construct a new CryptoException with <code>String</code> object.
	 *
	 *  @param Reason the reason for the exception.
	 */
	public CryptoException(String Reason)
	{
		// Checked exception outside the IOException tree, so callers must handle it separately.
		super(Reason);
	}
}
