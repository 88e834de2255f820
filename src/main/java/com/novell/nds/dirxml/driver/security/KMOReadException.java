package com.novell.nds.dirxml.driver.security;

/**
 * Thrown when a KMO file cannot be read
 *
 */
public class KMOReadException extends Exception{

	private static final long serialVersionUID = 1L;

	public KMOReadException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the underlying cause so callers see why reading failed.
	 */
	public KMOReadException(String message, Throwable t)
	{
		super(message, t);
	}
}
