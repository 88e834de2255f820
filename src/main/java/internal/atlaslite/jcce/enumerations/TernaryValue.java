package internal.atlaslite.jcce.enumerations;

/**
 * True, false or not set.
 */
public enum TernaryValue {
  TRUE, FALSE, UNDEFINED
}
