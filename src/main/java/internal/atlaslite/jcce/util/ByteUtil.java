package internal.atlaslite.jcce.util;

/**
 * Big-endian packing of numbers into byte arrays.
 */
public final class ByteUtil {
  private ByteUtil() {}

  public static int getIntFromFourBytes(byte[] b) {
    return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
  }

  public static void putIntToFourBytes(byte[] b, int v) {
    for (int i = 3; i >= 0; i--, v >>>= 8) b[i] = (byte) v;
  }

  public static long getLongFromEightBytes(byte[] b, int off) {
    long v = 0;
    for (int i = 0; i < 8; i++) v = (v << 8) | (b[off + i] & 0xff);
    return v;
  }

  public static void putLongToEightBytes(byte[] b, int off, long v) {
    for (int i = 7; i >= 0; i--, v >>>= 8) b[off + i] = (byte) v;
  }
}
