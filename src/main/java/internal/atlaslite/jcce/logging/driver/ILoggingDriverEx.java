package internal.atlaslite.jcce.logging.driver;

/**
 * A driver that writes log entries.
 */
public interface ILoggingDriverEx extends IDriverEx, HasLogging {
}
