/*
 * Declares the auditing capability of a log driver. isAuditable reports whether an entry for a
 * named resource at a given level would be audited, and audit takes a finished LogEntry. The three
 * constants are fixed names for auditing totals.
 */
package internal.atlaslite.jcce.logging.driver;

import internal.atlaslite.jcce.logging.LogEntry;

import java.util.logging.Level;

public interface HasAuditing
{
    // --------------------------------------------------------------------------------------------------
    // Straight Monitorable Data Constants
    // --------------------------------------------------------------------------------------------------
    
    public static final String MONITORABLE_TOTAL_ISAUDITABLE = ("TotalIsAuditable");
    public static final String MONITORABLE_TOTAL_AUDIT = ("TotalAudit");
    public static final String MONITORABLE_TOTAL_AUDITED = ("TotalAudited");    
    
    // --------------------------------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------------------------------
    
    boolean isAuditable(String resourceName, Level level);
    void audit(LogEntry logEntry);
}
