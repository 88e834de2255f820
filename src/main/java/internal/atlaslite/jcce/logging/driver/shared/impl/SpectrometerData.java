/*
 * Pairs the point list a spectrometer returns with the start and length of the interval it covers.
 */
package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.statistics.spectrometer.Spectrometer;

import java.util.List;

/**
 * A copy of a spectrometer's points for one interval.
 */
public class SpectrometerData {
  private final List<Long> m_points;
  private final long m_intervalStart;
  private final long m_interval;

  public SpectrometerData(Spectrometer spectrometer, long intervalStart, long interval) {
    // The points are taken once, at construction; all three values are final and have only
    // getters.
    m_points = spectrometer.getPoints();
    m_intervalStart = intervalStart;
    m_interval = interval;
  }

  public List<Long> getPoints() { return m_points; }

  public long getIntervalStart() { return m_intervalStart; }

  public long getInterval() { return m_interval; }
}
