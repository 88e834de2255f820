package internal.atlaslite.jcce.collections;

/**
 * Told of the sweeps of an aged map; may keep entries that would be removed.
 */
public interface AgedMapListener<T extends AgedObject> {
  void startRemovalPass(String passId, int mapSize, int candidates);

  /** False to keep the entry. */
  boolean toBeRemoved(String passId, T entry);

  void endRemovalPass(String passId);
}
