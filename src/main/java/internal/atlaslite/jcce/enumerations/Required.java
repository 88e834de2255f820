package internal.atlaslite.jcce.enumerations;

/**
 * Whether a configuration item must be present.
 */
public enum Required {
  OPTIONAL, REQUIRED
}
