package internal.atlaslite.jcce.json;

/**
 * JSON text could not be parsed, or its content was refused.
 */
public class JSONParseException extends Exception {
  private static final long serialVersionUID = 1L;

  public JSONParseException(String message) {
    super(message);
  }

  public JSONParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
