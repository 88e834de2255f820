/*
 * Select-expression operators, each with the symbol toShortString returns, such as "~=" for
 * PARTIAL_MATCH and "*" for NOT_NULL.
 */
package internal.atlaslite.jcce.expressions.select;

/**
 * The operators of select expressions.
 */
public enum Operator {
  AND("&"), OR("|"), NOT("!"), NOT_NULL("*"), EQUAL("="), LESS_THAN("<"), LESS_THAN_OR_EQUAL("<="), GREATER_THAN(">"),
  GREATER_THAN_OR_EQUAL(">="), PARTIAL_MATCH("~=");

  private final String m_short;

  Operator(String s) { m_short = s; }

  public String toShortString() { return m_short; }
}
