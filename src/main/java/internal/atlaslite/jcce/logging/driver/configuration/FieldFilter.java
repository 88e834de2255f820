package internal.atlaslite.jcce.logging.driver.configuration;

/**
 * Selects the fields a logging driver leaves out.
 */
public interface FieldFilter {
}
