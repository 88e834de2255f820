package internal.atlaslite.jcce.util;

/**
 * Date and time helpers.
 */
public final class DateTimeUtil {
  private DateTimeUtil() {}

  /** A period in milliseconds as e.g. "1d2h3m4.005s". */
  public static String toTersePeriod(long millis) {
    StringBuilder sb = new StringBuilder();
    if (millis < 0) { sb.append('-'); millis = -millis; }
    long d = millis / 86400000L, h = millis / 3600000L % 24, m = millis / 60000L % 60, s = millis / 1000 % 60, ms = millis % 1000;
    if (d > 0) sb.append(d).append('d');
    if (h > 0) sb.append(h).append('h');
    if (m > 0) sb.append(m).append('m');
    sb.append(s);
    if (ms > 0) sb.append('.').append(String.format("%03d", ms));
    return sb.append('s').toString();
  }
}
