/*
 * Keeps the newest long values in a bounded window, dropping the oldest value when the window is
 * full. All access is synchronized.
 */
package internal.atlaslite.jcce.statistics.spectrometer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the most recent data points, up to a maximum.
 */
public class Spectrometer {
  private final int m_max;
  private final ArrayDeque<Long> m_points = new ArrayDeque<>();

  public Spectrometer(int maxPoints) {
    // A maximum of zero or less still keeps one point.
    m_max = Math.max(1, maxPoints);
  }

  public synchronized void add(long value) {
    // Example: with a maximum of 3 and points [1, 2, 3], add(4) leaves [2, 3, 4].
    if (m_points.size() == m_max) m_points.removeFirst();
    m_points.addLast(value);
  }

  public synchronized void reset() { m_points.clear(); }

  /**
   * Returns a copy, so callers can iterate it without holding the lock.
   */
  public synchronized List<Long> getPoints() { return new ArrayList<>(m_points); }
}
