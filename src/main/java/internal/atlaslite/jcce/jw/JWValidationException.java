package internal.atlaslite.jcce.jw;

/**
 * A JSON web object (body, token, header) is not valid.
 */
public class JWValidationException extends Exception {
  private static final long serialVersionUID = 1L;

  public JWValidationException(String message) {
    super(message);
  }

  public JWValidationException(String message, Throwable cause) {
    super(message, cause);
  }
}
