package com.novell.nds.dirxml.remote;

import java.io.IOException;

/**
 *  This class is used to indicate that a remote connection has been lost.
 *
 */
public class ConnectionClosedException extends IOException
{
	/**
	 * Construct a ConnectionClosedException with no description or cause.
	 */
	public ConnectionClosedException()
	{
		// Subclass of IOException, so callers catching IOException also catch a lost connection.
		super();
	}


	/**
	 * Construct a ConnectionClosedException with a descriptive message, but no cause.
	 */
	public ConnectionClosedException(String message)
	{
		super(message);
	}
}
