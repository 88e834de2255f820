/*
 * Combines several key selectors into one lookup. Each lookup asks the selectors in the order
 * given to the constructor and returns the first non-null key, or null when none has one. Every
 * public lookup hands the shared first helper a lambda that makes the matching call on each
 * selector, so a new lookup needs only another one-line delegation. Null entries in the list are
 * skipped.
 */
package internal.atlaslite.jcce.jose;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import javax.crypto.SecretKey;

/**
 * Asks several key selectors in turn; the first key found wins.
 */
public class ManifoldKeySelector implements JOSEKeySelector {
  private final List<JOSEKeySelector> m_selectors;

  public ManifoldKeySelector(JOSEKeySelector... selectors) {
    // Arrays.asList wraps the varargs array without copying it, so argument order is search order.
    // With no selectors the list is empty and every lookup returns null.
    m_selectors = Arrays.asList(selectors);
  }

  private <K> K first(Function<JOSEKeySelector, K> lookup) {
    for (JOSEKeySelector next : m_selectors) {
      // A null selector counts as no key instead of throwing, so later selectors are still asked.
      K key = (next == null) ? null : lookup.apply(next);
      if (key != null) {
        return key;
      }
    }
    return null;
  }

  @Override
  public PublicKey getPublicKey(String alg, String keyId) {
    return first(s -> s.getPublicKey(alg, keyId));
  }

  @Override
  public PublicKey getPublicKey(String alg, byte[] thumbprint) {
    return first(s -> s.getPublicKey(alg, thumbprint));
  }

  @Override
  public PublicKey getPublicKey(String alg, X509Certificate certificate) {
    return first(s -> s.getPublicKey(alg, certificate));
  }

  @Override
  public PrivateKey getPrivateKey(String alg, String keyId) {
    return first(s -> s.getPrivateKey(alg, keyId));
  }

  @Override
  public PrivateKey getPrivateKey(String alg, byte[] thumbprint) {
    return first(s -> s.getPrivateKey(alg, thumbprint));
  }

  @Override
  public PrivateKey getPrivateKey(String alg, X509Certificate certificate) {
    return first(s -> s.getPrivateKey(alg, certificate));
  }

  @Override
  public SecretKey getSymmetricKey(String alg, String keyId) {
    return first(s -> s.getSymmetricKey(alg, keyId));
  }
}
