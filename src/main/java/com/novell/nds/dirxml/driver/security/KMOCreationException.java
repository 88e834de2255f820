/*
 * Checked exception whose constructors each pass their arguments straight to Exception, covering
 * message, cause, both, and the form that sets suppression and stack-trace writability.
 */
package com.novell.nds.dirxml.driver.security;

public class KMOCreationException extends Exception
{

	public KMOCreationException()
	{
	}

	public KMOCreationException(String message)
	{
		super(message);
	}

	public KMOCreationException(Throwable cause)
	{
		super(cause);
	}

	public KMOCreationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public KMOCreationException(String message, Throwable cause,boolean enableSuppression,boolean writableStackTrace)
	{
		super(message, cause, enableSuppression, writableStackTrace);
	
	}

}
