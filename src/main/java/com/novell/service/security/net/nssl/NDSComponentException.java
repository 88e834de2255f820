package com.novell.service.security.net.nssl;

/**
 * Throw for exceptions coming from the NDS Component
 *
 */
public class NDSComponentException extends SASSocketException
{
  public NDSComponentException()
  {
	super();
  }
  public NDSComponentException(String s)
  {
	super(s);
  }
    /**
     * For example, "bad" with code 5 gives "bad <Error code : 5>".
     */
    public NDSComponentException(String s, int errorCode) {
	super(s + " <Error code : " + errorCode + ">");
    }
}
