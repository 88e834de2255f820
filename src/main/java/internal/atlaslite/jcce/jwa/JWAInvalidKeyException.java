package internal.atlaslite.jcce.jwa;

/**
 * A key does not suit the algorithm it is meant for.
 */
public class JWAInvalidKeyException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public JWAInvalidKeyException(String message) {
    super(message);
  }
}
