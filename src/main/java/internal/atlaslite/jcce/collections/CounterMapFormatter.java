package internal.atlaslite.jcce.collections;

/**
 * Writes the counts of a counter map.
 */
public interface CounterMapFormatter {
  /** True to get the entries sorted by name. */
  boolean shouldSort();

  void startCounterMap();

  void startEntries(int count);

  void entry(String name, Long count);

  void endEntries();

  void endCounterMap();

  String getResult();
}
