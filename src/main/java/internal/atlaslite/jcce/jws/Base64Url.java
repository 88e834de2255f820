/*
 * Encodes bytes as URL-safe base64 without trailing padding; the decoder takes the URL-safe
 * alphabet, with or without padding, and throws IllegalArgumentException on anything else.
 */
package internal.atlaslite.jcce.jws;

import java.util.Base64;

/**
 * Base64url coding without padding (RFC 7515 section 2).
 */
public final class Base64Url {
  private Base64Url() {
  }

  public static String encode(byte[] data) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
  }

  public static byte[] decode(String data) {
    return Base64.getUrlDecoder().decode(data);
  }
}
