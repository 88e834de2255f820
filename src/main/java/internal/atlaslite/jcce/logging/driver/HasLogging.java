/*
 * Declares the logging capability of a driver: a level check, logging of a LogEntry and control of
 * the active level, plus fixed names for logging totals.
 */
package internal.atlaslite.jcce.logging.driver;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.logging.LogEntry;

import java.util.logging.Level;

public interface HasLogging 
{
    // --------------------------------------------------------------------------------------------------
    // Straight Monitorable Data Constants
    // --------------------------------------------------------------------------------------------------
    
    public static final String MONITORABLE_TOTAL_ISLOGGABLE = ("TotalIsLoggable");
    public static final String MONITORABLE_TOTAL_LOG = ("TotalLog");
    /**
     * Field filtering and stack filtering each have their own total, separate from the log and
     * logged totals.
     */
    public static final String MONITORABLE_TOTAL_FIELD_FILTERED = ("TotalFieldFiltered");
    public static final String MONITORABLE_TOTAL_STACK_FILTERED = ("TotalStackFiltered");
    public static final String MONITORABLE_TOTAL_LOGGED = ("TotalLogged");

    // --------------------------------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------------------------------

    boolean isLoggable(Level logLevel);
    void log(LogEntry logEntry);
    /**
     * The only member here declared to throw CoreException, so callers restoring the level must
     * handle it.
     */
    void revertLogLevel() throws CoreException;
    void setMostVerboseLogLevel();
    void setLogLevel(Level logLevel);
}
