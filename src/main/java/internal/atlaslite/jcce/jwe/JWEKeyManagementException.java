package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jw.JWValidationException;

/**
 * No key was found, or the key failed, to decrypt a JWE.
 */
public class JWEKeyManagementException extends JWValidationException {
  private static final long serialVersionUID = 1L;

  public JWEKeyManagementException(String message) {
    super(message);
  }

  public JWEKeyManagementException(String message, Throwable cause) {
    super(message, cause);
  }
}
