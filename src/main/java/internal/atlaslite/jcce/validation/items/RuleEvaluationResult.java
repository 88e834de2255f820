package internal.atlaslite.jcce.validation.items;

/**
 * Whether a rule holds.
 */
public enum RuleEvaluationResult {
  TRUE, FALSE
}
