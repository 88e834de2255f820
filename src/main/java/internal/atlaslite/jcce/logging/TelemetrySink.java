/*
 * Declares telemetry calls grouped by category: session features, metrics, events, interface
 * calls, timed durations, errors, and a flush for each session. A separate method tells whether
 * telemetry is enabled.
 */
package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.logging.driver.ITelemetryDriverEx;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

/**
 * Takes usage telemetry.
 */
public interface TelemetrySink {
  boolean isTelemetryEnabled();

  void trackSessionFeature(String category, Map<String, String> features);

  void trackSessionFeature(String category, String feature, String version);

  void trackMetric(String category, String name, int aggregatedValue);

  void trackMetric(String category, String name, Double aggregatedValue);

  /**
   * The int and Double overloads mirror each other. The long forms add a count, a minimum, a
   * maximum and a property map.
   */
  void trackMetric(String category, String name, int aggregatedValue, int count, int min, int max, ConcurrentMap<String, String> properties);

  void trackMetric(String category, String name, Double aggregatedValue, Integer count, Double min, Double max, ConcurrentMap<String, String> properties);

  void trackEvent(String category, String name);

  void trackEvent(String category, String name, Map<String, String> stringProperties, Map<String, Double> metricProperties);

  void trackInterface(String category, String method, String uri, long duration, boolean success);

  /**
   * A duration is named by category and name, the same pair that stop and cancel take.
   */
  String trackDurationStart(String category, String name);

  void trackDurationStop(String category, String name);

  void trackDurationCancel(String category, String name);

  void trackError(String category, ITelemetryDriverEx.Severity severity, String message, Exception exception);

  void sessionFlush(String sessionId);
}
