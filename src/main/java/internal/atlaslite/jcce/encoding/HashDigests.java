/*
 * Computes a SHA-256 digest and renders it as lowercase hexadecimal, which is 64 characters for
 * the 32-byte result.
 */
package internal.atlaslite.jcce.encoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Message digests as hexadecimal strings.
 */
public final class HashDigests {
  private HashDigests() {
  }

  public static String sha256Digest(byte[] data) {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    } catch (NoSuchAlgorithmException ex) {
      // Every Java platform must supply SHA-256, so this exception is unchecked.
      throw new IllegalStateException("SHA-256 is not available", ex);
    }
  }
}
