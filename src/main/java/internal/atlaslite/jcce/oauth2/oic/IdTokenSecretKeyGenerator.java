package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jwa.JWAInvalidKeyException;
import internal.atlaslite.jcce.util.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys from a client secret (OpenID Connect Core 10.1 and 10.2): for MAC algorithms the
 * secret's UTF-8 octets; for encryption a SHA-2 hash of them, left-truncated to the key size.
 */
public final class IdTokenSecretKeyGenerator {
  private IdTokenSecretKeyGenerator() {
  }

  /** True if the secret gives a key for the algorithm (a MAC key must be as long as the hash). */
  public static boolean isSecretLongEnough(char[] secret, String alg) {
    int need = JWA.secretLength(alg);
    if ((secret == null) || (secret.length == 0) || (need == 0)) {
      return false;
    }
    if (need > 0) {
      return true;
    }
    byte[] utf8 = StringUtil.toUTF8Bytes(secret);
    Arrays.fill(utf8, (byte) 0);
    return utf8.length >= -need;
  }

  public static SecretKey keyFromSecret(char[] secret, String alg) throws JWAInvalidKeyException {
    if (!isSecretLongEnough(secret, alg)) {
      throw new JWAInvalidKeyException("The client secret gives no key for " + alg);
    }
    int need = JWA.secretLength(alg);
    byte[] utf8 = StringUtil.toUTF8Bytes(secret);
    try {
      if (need < 0) {
        return new SecretKeySpec(utf8, "HmacSHA" + alg.substring(2));
      }
      String digest = (need <= 32) ? "SHA-256" : (need <= 48) ? "SHA-384" : "SHA-512";
      byte[] hash = MessageDigest.getInstance(digest).digest(utf8);
      return new SecretKeySpec(Arrays.copyOf(hash, need), "AES");
    } catch (NoSuchAlgorithmException ex) {
      throw new IllegalStateException(ex);
    } finally {
      Arrays.fill(utf8, (byte) 0);
    }
  }
}
