package internal.atlaslite.jcce.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Builds hash codes field by field.
 */
public final class HashCodeUtil {
  private HashCodeUtil() {
  }

  /** Combines the seed with the value's hash (arrays by content). */
  public static int hash(int seed, Object value) {
    return 31 * seed + Arrays.deepHashCode(new Object[] {value});
  }

  /** Combines the seed with the elements' hashes in any order. */
  public static int hashIgnoreOrder(int seed, Collection<?> values) {
    int sum = 0;
    if (values != null) {
      for (Object next : values) {
        sum += hash(0, next);
      }
    }
    return 31 * seed + sum;
  }

  public static int hashIgnoreOrder(int seed, Map<?, ?> map) {
    return hashIgnoreOrder(seed, (map == null) ? null : map.entrySet());
  }
}
