package com.novell.service.security.net.nssl;

import java.net.SocketException;

/**
 * Base of the exceptions that report an error of one component of the secure socket library.
 */
public class SASSocketException extends SocketException
{
  public SASSocketException()
  {
	super();
  }

  public SASSocketException(String s)
  {
	super(s);
  }
}
