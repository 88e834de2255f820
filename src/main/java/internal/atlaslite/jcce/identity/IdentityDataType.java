package internal.atlaslite.jcce.identity;

/**
 * What kind of identity data an attribute holds.
 */
public enum IdentityDataType {
  NAME, SYSTEM
}
