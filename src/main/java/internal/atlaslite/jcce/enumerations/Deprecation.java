package internal.atlaslite.jcce.enumerations;

/**
 * Whether a configuration item is deprecated.
 */
public enum Deprecation {
  NOT_DEPRECATED, DEPRECATED
}
