package internal.atlaslite.jcce.expressions.select;

/**
 * A select expression that matches objects by their attributes.
 */
public interface MatchingExpression extends SelectExpression {
}
