package internal.atlaslite.jcce.logging;

/**
 * A logging driver could not be loaded or built.
 */
public class DriverLoadException extends Exception {
  private static final long serialVersionUID = 1L;

  public DriverLoadException(String message, Throwable cause) {
    super(message, cause);
  }
}
