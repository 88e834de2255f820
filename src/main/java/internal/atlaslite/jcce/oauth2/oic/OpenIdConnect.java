package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.util.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * OpenID Connect helpers.
 */
public final class OpenIdConnect {
  private OpenIdConnect() {
  }

  /**
   * The left half of the token's hash, with the hash of the ID token's signing algorithm
   * (OpenID Connect Core 3.1.3.6, at_hash / c_hash).
   */
  public static byte[] calcTokenHash(String alg, String token) throws NoSuchAlgorithmException {
    String bits = (alg == null) ? "" : alg.substring(Math.max(alg.length() - 3, 0));
    String digest = "EdDSA".equals(alg) ? "SHA-512"
        : (bits.equals("256") || bits.equals("384") || bits.equals("512")) ? "SHA-" + bits : null;
    if (digest == null) {
      throw new NoSuchAlgorithmException("No token hash for algorithm " + alg);
    }
    byte[] hash = MessageDigest.getInstance(digest).digest(token.getBytes(StringUtil.US_ASCII));
    return Arrays.copyOf(hash, hash.length / 2);
  }
}
