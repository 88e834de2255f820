package internal.atlaslite.jcce.collections;

/**
 * An object that ages; old ones are swept out of an aged map.
 */
public interface AgedObject {
  String getId();

  /** The age in milliseconds. */
  long getAge();
}
