package internal.atlaslite.jcce.expressions.select;

/**
 * An expression could not be parsed.
 */
public class ExpressionParseException extends Exception {
  private static final long serialVersionUID = 1L;

  public ExpressionParseException(String message) { super(message); }
}
