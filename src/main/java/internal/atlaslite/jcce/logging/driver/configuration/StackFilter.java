package internal.atlaslite.jcce.logging.driver.configuration;

/**
 * Selects the stack frames a logging driver leaves out.
 */
public interface StackFilter {
}
