/*
 * Pairs a validation message with the Throwable that caused it, which getCause hands back
 * unchanged.
 */
package internal.atlaslite.jcce.validation;

import java.util.Collection;

/**
 * A validation message that carries the exception that caused it.
 */
public class ValidationMessageWithCause extends ValidationMessage {
  private final Throwable m_cause;

  /**
   * Defaults to ERROR level with String.valueOf(cause) as the text, so a null cause gives the text
   * "null".
   */
  public ValidationMessageWithCause(Collection<String> context, Throwable cause) {
    this(context, Level.ERROR, String.valueOf(cause), cause);
  }

  public ValidationMessageWithCause(Collection<String> context, Level level, String message, Throwable cause) {
    super(context, level, message);
    m_cause = cause;
  }

  public Throwable getCause() {
    return m_cause;
  }
}
