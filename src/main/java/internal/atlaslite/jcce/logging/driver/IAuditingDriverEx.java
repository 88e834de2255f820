package internal.atlaslite.jcce.logging.driver;

/**
 * A driver that writes audit events.
 */
public interface IAuditingDriverEx extends IDriverEx, HasAuditing {
}
