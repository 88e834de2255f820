package internal.atlaslite.jcce.identity;

/**
 * The finer kind of identity data an attribute holds.
 */
public enum IdentityDataSubtype {
  FIRST_NAME, LAST_NAME, FULL_NAME, PREFERRED_NAME, EMAIL, GROUP_MEMBERSHIP
}
