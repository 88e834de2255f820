package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.jw.JWValidationException;

import java.io.IOException;

/**
 * Carries a content validation failure out of a JSON handler; the parser reports the cause.
 */
public class ParsingValidationException extends IOException {
  private static final long serialVersionUID = 1L;

  public ParsingValidationException(JWValidationException cause) {
    super(cause.getMessage(), cause);
  }
}
