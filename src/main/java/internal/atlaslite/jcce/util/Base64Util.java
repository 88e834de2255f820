package internal.atlaslite.jcce.util;

import java.util.Base64;

/**
 * Base64 coding (RFC 4648 alphabet).
 */
public final class Base64Util {
  private Base64Util() {
  }

  public static String encode(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

  public static byte[] decode(String data) {
    return Base64.getDecoder().decode(data);
  }

  public static byte[] decodeMIME(String data) {
    return Base64.getMimeDecoder().decode(data);
  }
}
