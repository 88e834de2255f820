package internal.atlaslite.jcce.util;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Random numbers and identifiers; the flag picks a cryptographically strong source.
 */
public final class RandomUtil {
  private static final SecureRandom SECURE = new SecureRandom();
  private static final AtomicLong LAST = new AtomicLong();

  private RandomUtil() {}

  private static Random rnd(boolean secure) {
    return secure ? SECURE : ThreadLocalRandom.current();
  }

  /** A number in [min, max). */
  public static long generateRandom(long min, long max, boolean secure) {
    return min + (long) (rnd(secure).nextDouble() * (max - min));
  }

  public static byte[] generateRandomByteArray(int len, boolean secure) {
    byte[] b = new byte[len];
    rnd(secure).nextBytes(b);
    return b;
  }

  public static String generateRandomUUID(boolean secure) {
    return secure ? UUID.randomUUID().toString() : new UUID(rnd(false).nextLong(), rnd(false).nextLong()).toString();
  }

  /** An id that grows with time and is unique within this process. */
  public static String generateTimeBasedId(boolean secure) {
    long now = System.currentTimeMillis(), v;
    do { v = LAST.get(); } while (!LAST.compareAndSet(v, Math.max(v + 1, now)));
    return Long.toString(Math.max(v + 1, now), 36) + Integer.toString((int) generateRandom(0, 1296, secure), 36);
  }
}
