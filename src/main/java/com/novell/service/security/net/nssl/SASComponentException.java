/*
 * Exception for failures reported by the SAS component; the code-taking constructor appends the
 * code and, where the table has one, a name for it to the message.
 */
package com.novell.service.security.net.nssl;

/**
 * Throw for exceptions coming from the SAS Component
 *
 */
public class SASComponentException extends SASSocketException
{
  public SASComponentException()
  {
	super();
  }
  public SASComponentException(String s)
  {
	super(s);
  }
  public SASComponentException(String s, int errorCode) {
	super(lookup(s,errorCode));
  }

  private static String lookup(String s, int errorCode) {
	String msg = s + " <Error code : " + errorCode;
	try {
	  // The table is indexed by the negated code, so ("x", -5) gives "x <Error code : -5,
	  // MEMORY_ERROR>"; a positive code or one below -17, including Integer.MIN_VALUE whose
	  // negation overflows, is out of range and lands in the catch, leaving only the number.
	  msg = new String( msg + ", " + Errors[errorCode*-1] + ">");
	}
	catch ( Throwable t) {
	  msg = new String( msg + ">");
	}
	return msg;
  }

  private static String[] Errors =  {
	"No Error!! Submit a bug report"
	,"UNSPECIFIED ERROR"
	,"BAD_LINKAGE"
	,"ALREADY_INITIALIZED"
	,"BUSY"
	,"MEMORY_ERROR"
	,"INVALID_MODULE"
	,"INVALID_SOCKET"
	,"INVALID_HANDLE"
	,"INVALID_CTX_HANDLE"
	,"NO_MORE_HANDLES"
	,"KEYID_ERROR"
	,"LOGIN_SERVICE_FAIL"
	,"SERVICE_NOT_AUTHENTICATED"
	,"INVALID_OPERATION"
	,"TIMEOUT"
	,"PACKET_LENGTH"
	,"UNKNOWN_AUTH"
  };

}
