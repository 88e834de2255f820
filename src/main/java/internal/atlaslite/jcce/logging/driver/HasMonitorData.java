/*
 * Declares how a driver exposes monitoring state. populateMonitorData returns it as a map from
 * String to Object, and resetMonitorData clears it. The constants supply fixed tag names, such as
 * Id, Level and the interval statistics, along with fixed tag values.
 */
package internal.atlaslite.jcce.logging.driver;

import java.util.Map;

public interface HasMonitorData
{
    // --------------------------------------------------------------------------------------------------
    // Tag Constants.
    // --------------------------------------------------------------------------------------------------
    
    public static final String MONITORABLE_LOGDATATAG_ID = ("Id");
    public static final String MONITORABLE_LOGDATATAG_DISPLAYNAME = ("DisplayName");
    public static final String MONITORABLE_LOGDATATAG_ACTIVE = ("Active");
    /**
     * Active is given by the strings true and false rather than Boolean values.
     */
    public static final String MONITORABLE_LOGDATATAG_ACTIVE_VALUE_TRUE = ("true");
    public static final String MONITORABLE_LOGDATATAG_ACTIVE_VALUE_FALSE = ("false");
    public static final String MONITORABLE_LOGDATATAG_TYPE = ("Type");
    /**
     * Type values name the driver kinds: file, audit and telemetry.
     */
    public static final String MONITORABLE_LOGDATATAG_TYPE_VALUE_FILE = ("file");
    public static final String MONITORABLE_LOGDATATAG_TYPE_VALUE_AUDIT = ("audit");
    public static final String MONITORABLE_LOGDATATAG_TYPE_VALUE_TELEMETRY =("telemetry");	
    public static final String MONITORABLE_LOGDATATAG_IMPL = ("Impl");
    public static final String MONITORABLE_LOGDATATAG_DESTINATION = ("Destination");
    public static final String MONITORABLE_LOGDATATAG_LEVEL = ("Level");
    /**
     * Initialization results are split into separate error, warning and information tags.
     */
    public static final String MONITORABLE_LOGDATATAG_INITIALIZATION_ERROR = ("InitializationError");
    public static final String MONITORABLE_LOGDATATAG_INITIALIZATION_WARNING = ("InitializationWarning");
    public static final String MONITORABLE_LOGDATATAG_INITIALIZATION_INFORMATION = ("InitializationInformation");
    public static final String MONITORABLE_LOGDATATAG_INTERVAL = ("Interval");
    public static final String MONITORABLE_LOGDATATAG_INTERVAL_PENETRATION = ("IntervalPenetration");
    /**
     * Count, maximum, minimum and mean are separate tags rather than one composite value.
     */
    public static final String MONITORABLE_LOGDATATAG_INTERVAL_LOG_COUNT = ("IntervalLogCount");
    public static final String MONITORABLE_LOGDATATAG_INTERVAL_LOG_MAX = ("IntervalLogMax");
    public static final String MONITORABLE_LOGDATATAG_INTERVAL_LOG_MIN = ("IntervalLogMin");
    public static final String MONITORABLE_LOGDATATAG_INTERVAL_LOG_MEAN = ("IntervalLogMean");
    /**
     * Ends in a colon, so a driver-specific name can be appended directly after it.
     */
    public static final String MONITORABLE_LOGDATATAG_DRIVER_SPECIFIC_PREFIX = ("DriverSpecific:");
    /**
     * Literal token in the {$...} form; any code that substitutes it must match this exact
     * spelling.
     */
    public static final String MONITORABLE_LOGDATATAG_DRIVER_SPECIFIC_REPLACEMENT_TAG = ("{$LOGGERNUMBER}");

    // --------------------------------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------------------------------
    
    Map<String, Object> populateMonitorData();	
    void resetMonitorData();
}
