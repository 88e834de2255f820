package internal.atlaslite.jcce.collections;

/**
 * Writes the state of an aged map.
 */
public interface AgedMapFormatter {
  void startAgedMap(String name, long millisToNextSweep, long sweepPeriodMillis, long sweeps);

  void startEntries(int count);

  void entry(String key, AgedObject value);

  void endAgedMap();

  String getResult();
}
