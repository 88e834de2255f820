package internal.atlaslite.jcce.jw;

/**
 * A field holds a value it may not hold.
 */
public class JWInvalidFieldValueException extends JWValidationException {
  private static final long serialVersionUID = 1L;

  public JWInvalidFieldValueException(String fieldName, String message) {
    super(fieldName + ": " + message);
  }

  public JWInvalidFieldValueException(String fieldName, String message, Throwable cause) {
    super(fieldName + ": " + message, cause);
  }
}
