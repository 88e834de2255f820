package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jw.JWValidationException;

/**
 * A nonce was sent but the ID token carries none.
 */
public class MissingNonceException extends JWValidationException {
  private static final long serialVersionUID = 1L;

  public MissingNonceException() {
    super("The ID token has no nonce");
  }
}
