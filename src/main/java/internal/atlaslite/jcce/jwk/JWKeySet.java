package internal.atlaslite.jcce.jwk;

import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jwa.JWA;

import java.security.Key;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A JWK set (RFC 7517 section 5).
 */
public class JWKeySet {
  private final List<JWKey> m_keys = new ArrayList<>();

  public JWKeySet(Collection<? extends JWKey> keys) {
    m_keys.addAll(keys);
  }

  /** Parses a JWK set document. */
  public static JWKeySet parse(String json) throws JSONParseException {
    try {
      List<JWKey> keys = new ArrayList<>();
      for (JWK next : JWKSet.parse(json).getKeys()) {
        keys.add(new JWKey(next));
      }
      return new JWKeySet(keys);
    } catch (ParseException ex) {
      throw new JSONParseException("Invalid JWK set: " + ex.getMessage(), ex);
    }
  }

  public Collection<? extends JWKey> getKeys() {
    return Collections.unmodifiableList(m_keys);
  }

  public JWKey getKey(String keyId) {
    for (JWKey next : m_keys) {
      if ((keyId != null) && keyId.equals(next.getKeyId())) {
        return next;
      }
    }
    return null;
  }

  /** True if the key can serve the algorithm: right type, and its own alg (if any) matches. */
  private static boolean fits(JWKey key, String alg) {
    Key k = (key.getPublicKey() != null) ? key.getPublicKey() : key.getKey();
    return JWA.isKeyFor(alg, k) && ((key.getAlgorithm() == null) || key.getAlgorithm().equals(alg));
  }

  /** The first key for the algorithm; a public (asymmetric) key only when asked. */
  public JWKey findKeyForAlg(String alg, boolean publicKey) {
    for (JWKey next : m_keys) {
      if (fits(next, alg) && (!publicKey || (next.getPublicKey() != null))) {
        return next;
      }
    }
    return null;
  }

  /** The first key for the algorithm that allows the key operation. */
  public JWKey findKeyForOp(String alg, String op) {
    for (JWKey next : m_keys) {
      if (fits(next, alg) && next.getKeyOps().contains(op)) {
        return next;
      }
    }
    return null;
  }

  /** The first key for the algorithm with the given use ("sig" or "enc"). */
  public JWKey findKeyForUse(String alg, String use) {
    for (JWKey next : m_keys) {
      if (fits(next, alg) && use.equals(next.getUse())) {
        return next;
      }
    }
    return null;
  }
}
