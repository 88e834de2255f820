package com.novell.service.security.net.nssl;

/**
 * Throw for exceptions coming from the CRN Component
 *
 */
public class CRNComponentException extends SASSocketException
{
  public CRNComponentException()
  {
	super();
  }
  public CRNComponentException(String s)
  {
	super(s);
  }
  /**
   * For example, "bad" with code 5 gives "bad <Error code : 5>".
   */
  public CRNComponentException(String s, int errorCode) {
	super(s + " <Error code : " + errorCode + ">");
  }
}
