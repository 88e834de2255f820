/*
 * Supplies two constant filters that ignore the taxonomy and pass every event or none.
 */
package internal.atlaslite.jcce.logging;

/**
 * Ready-made audit filters.
 */
public final class AuditEventFilterFactory {
  private AuditEventFilterFactory() {}

  public static AuditEventFilter newAllowAllFilter() { return t -> true; }

  public static AuditEventFilter newAllowNoneFilter() { return t -> false; }
}
