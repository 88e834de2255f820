package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jw.JWValidationException;

/**
 * The ID token's nonce is not the one sent.
 */
public class BadNonceException extends JWValidationException {
  private static final long serialVersionUID = 1L;

  public BadNonceException(String expected, String actual) {
    super("The ID token nonce " + actual + " is not the expected " + expected);
  }
}
