/*
 * Raised when a token hash claim differs from the hash computed from the token. Both constructors
 * build the same message through one helper, and the second also keeps the cause.
 */
package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jw.JWValidationException;

/**
 * A token hash claim (at_hash, c_hash) does not match the token.
 */
public class BadTokenHashException extends JWValidationException {
  private static final long serialVersionUID = 1L;

  public BadTokenHashException(String claim, String calculated, String actual) {
    super(message(claim, calculated, actual));
  }

  public BadTokenHashException(String claim, String calculated, String actual, Throwable cause) {
    super(message(claim, calculated, actual), cause);
  }

  private static String message(String claim, String calculated, String actual) {
    // Example: claim "at_hash", calculated "abc" and actual "xyz" give "The at_hash claim xyz does
    // not match the token hash abc".
    return "The " + claim + " claim " + actual + " does not match the token hash " + calculated;
  }
}
