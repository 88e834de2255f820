package internal.atlaslite.jcce.jwa;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWSAlgorithm;

import java.security.Key;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import javax.crypto.SecretKey;

/**
 * JSON Web Algorithm names (RFC 7518) and what kind of key each takes.
 */
public final class JWA {
  private JWA() {
  }

  private static boolean in(String alg, Iterable<? extends com.nimbusds.jose.Algorithm> family) {
    for (com.nimbusds.jose.Algorithm next : family) {
      if (next.getName().equals(alg)) {
        return true;
      }
    }
    return false;
  }

  /** "RSA", "EC" or "oct" for a usable key, else null. */
  public static String getKeyType(Key key) {
    return (key instanceof RSAKey) ? "RSA" : (key instanceof ECKey) ? "EC"
        : (key instanceof SecretKey) ? "oct" : null;
  }

  public static boolean isMacAlgorithm(String alg) {
    return in(alg, JWSAlgorithm.Family.HMAC_SHA);
  }

  /** A signature algorithm with a key pair (RSA, EC, EdDSA). */
  public static boolean isSignatureAlgorithm(String alg) {
    return in(alg, JWSAlgorithm.Family.SIGNATURE);
  }

  public static boolean isECAlgorithm(String alg) {
    return in(alg, JWSAlgorithm.Family.EC) || isKeyAgreementAlgorithm(alg);
  }

  public static boolean isKeyAgreementAlgorithm(String alg) {
    return in(alg, JWEAlgorithm.Family.ECDH_ES);
  }

  /** RSA and AES key wrapping. */
  public static boolean isKeyWrappingAlgorithm(String alg) {
    return in(alg, JWEAlgorithm.Family.RSA) || in(alg, JWEAlgorithm.Family.AES_KW)
        || in(alg, JWEAlgorithm.Family.AES_GCM_KW);
  }

  /** An algorithm that uses a key pair (signature, RSA key wrapping, ECDH key agreement). */
  public static boolean isAsymmetricKeyAlgorithm(String alg) {
    return isSignatureAlgorithm(alg) || in(alg, JWEAlgorithm.Family.ASYMMETRIC);
  }

  public static boolean isContentEncryptionAlgorithm(String enc) {
    return in(enc, EncryptionMethod.Family.AES_CBC_HMAC_SHA)
        || in(enc, EncryptionMethod.Family.AES_GCM);
  }

  /** Bytes of secret key the algorithm needs exactly, or a minimum for HMAC (negative), else 0. */
  public static int secretLength(String alg) {
    if (isMacAlgorithm(alg)) {
      return -Integer.parseInt(alg.substring(2)) / 8;
    }
    if (isContentEncryptionAlgorithm(alg)) {
      return EncryptionMethod.parse(alg).cekBitLength() / 8;
    }
    if (in(alg, JWEAlgorithm.Family.AES_KW) || in(alg, JWEAlgorithm.Family.AES_GCM_KW)) {
      return Integer.parseInt(alg.substring(1, 4)) / 8;
    }
    return 0;
  }

  /** True if the key is of the type (and size) the algorithm takes. */
  public static boolean isKeyFor(String alg, Key key) {
    if ((alg == null) || (key == null)) {
      return false;
    }
    if (key instanceof SecretKey) {
      if ("dir".equals(alg)) {
        return true;
      }
      int need = secretLength(alg);
      int have = (key.getEncoded() == null) ? 0 : key.getEncoded().length;
      return (need < 0) ? (have >= -need) : ((need > 0) && (have == need));
    }
    if (key instanceof RSAKey) {
      return in(alg, JWSAlgorithm.Family.RSA) || in(alg, JWEAlgorithm.Family.RSA);
    }
    return (key instanceof ECKey) && isECAlgorithm(alg);
  }
}
