package com.novell.nds.dirxml.remote;

import java.io.IOException;

/**
 *  This class is used to indicate that a remote connection has encountered a configuration error.
 *
 */
public class ConnectionConfigException extends IOException
{
	/**
	 * Construct a ConnectionConfigException with no description or cause.
	 */
	public ConnectionConfigException()
	{
		// Subclass of IOException, so any IOException handler also sees configuration failures.
		super();
	}


	/**
	 * Construct a ConnectionConfigException with a descriptive message, but
	 * no cause.
	 */
	public ConnectionConfigException(String message)
	{
		super(message);
	}
}
