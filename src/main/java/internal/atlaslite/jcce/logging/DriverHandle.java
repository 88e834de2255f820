package internal.atlaslite.jcce.logging;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names a registered driver and counts its users when it is shared.
 */
public class DriverHandle {
  private final boolean m_allowSharing;
  private final boolean m_temporary;
  private final AtomicInteger m_usage = new AtomicInteger(1);

  public DriverHandle(boolean allowSharing, boolean temporary) {
    m_allowSharing = allowSharing;
    m_temporary = temporary;
  }

  public boolean isAllowSharing() { return m_allowSharing; }

  public boolean isTemporary() { return m_temporary; }

  public void incUsageCount() { m_usage.incrementAndGet(); }

  /** Returns the count left. */
  public int decUsageCount() { return m_usage.decrementAndGet(); }
}
