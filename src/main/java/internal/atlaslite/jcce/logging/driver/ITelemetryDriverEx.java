/*
 * Extends IDriverEx with telemetry tracking: session features, metrics, events, interface calls
 * with latency and success, timed durations, errors with a severity, and a session flush. It also
 * carries property name constants and the name of a TotalTracked total.
 */
package internal.atlaslite.jcce.logging.driver;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public interface ITelemetryDriverEx extends IDriverEx
{
    public static final String INSTRUMENTATION_KEY_PROPERTY = "instrumentationKey";
	public static final String INSTALLATION_ID_PROPERTY = "installationId";
	public static final String PRODUCT_ID_PROPERTY = "productId";
	public static final String PRODUCT_VERSION_PROPERTY = "productVersion";

	public static final String MONITORABLE_TOTAL_TRACKED = "TotalTracked";        
    
    /**
     * Constants are declared in alphabetical order, not by seriousness, so ordinal or compareTo
     * does not rank severity.
     */
    public enum Severity
    {
        /**
         * Critical.
         */
        Critical, 
        /**
         * Error.
         */
        Error,
        /**
         *  Information.
         */
        Information, 
        /**
         * Verbose.
         */
        Verbose, 
        /**
         * Warning.
         */
        Warning 
    }

	void trackSessionFeature( final String key, final Map<String, String> map );
	void trackSessionFeature( final String key, final String name, final String assembly );
	void trackMetric( final String name, final String type, final Double aggregate );
	/**
	 * This overload takes boxed Double and Integer values and a ConcurrentMap for metadata, unlike
	 * the plain Map the event overloads use.
	 */
	void trackMetric( final String metricName, final String name, final Double aggregate, final Integer volume, final Double min, final Double avg, final ConcurrentMap<String, String> metadata );
	void trackEvent( final String event, final String data );
	void trackEvent( final String event, final String user, final Map<String, String> metadata, final Map<String, Double> metricDataList );
	void trackInterface( final String system, final String service, final String feature, final long latency, final boolean success );
	/**
	 * Only the start call returns a value; stop and cancel identify the duration by the same
	 * system and service pair.
	 */
	String trackDurationStart( final String system, final String service );
	void trackDurationStop( final String system, final String service );
	void trackDurationCancel( final String system, final String service );
	void trackError( final String assembly, final Severity level, final String message, final Exception exception );
	void sessionFlush(final String releaseManifestJson);
}
