package internal.atlaslite.jcce.util;

import java.util.Arrays;

/**
 * Object helpers.
 */
public final class ObjectUtil {
  private ObjectUtil() {
  }

  /** Null-safe equality; arrays are compared by content. */
  public static boolean areReferencesEqual(Object a, Object b) {
    return Arrays.deepEquals(new Object[] {a}, new Object[] {b});
  }
}
