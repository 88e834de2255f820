package internal.atlaslite.jcce.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Array helpers.
 */
public final class ArrayUtil {
  private ArrayUtil() {
  }

  /** True when the array (of any component type) is null or has no elements. */
  public static boolean isEmpty(Object array) {
    return (array == null) || (Array.getLength(array) == 0);
  }

  public static int compare(byte[] a, byte[] b) {
    return Arrays.compare(a, b);
  }

  @SafeVarargs
  public static <T> Collection<T> toCollection(T... array) {
    return (array == null) ? Collections.emptyList() : Arrays.asList(array);
  }
}
