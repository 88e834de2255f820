package com.novell.service.security.net.nssl;

/**
 * Throw for exceptions coming from the OS Component
 *
 */
public class OSComponentException extends SASSocketException
{
  public OSComponentException()
  {
	super();
  }
  public OSComponentException(String s)
  {
	super(s);
  }
  /**
   * For example, "bad" with code 5 gives "bad <Error code : 5>".
   */
  public OSComponentException(String s, int errorCode) {
	super(s + " <Error code : " + errorCode + ">");
  }
}
