/*
 * Wraps a JCException as an IOException, taking its message from that cause.
 */
package com.novell.nds.io;

import java.io.IOException;

import novell.jclient.JCException;

public class JCIOException
	extends IOException
{
	public JCIOException(JCException jce)
	{
		initCause(jce);
	}

  public String getMessage()
  {
    return getCause().getMessage();
  }
}
