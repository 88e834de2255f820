/*
 * Wraps a nimbus JWK and exposes its key, metadata, certificates and thumbprints as plain Java
 * types. A key can come from a nimbus JWK, a secret key or a map of JSON members, or through
 * KeyHandler, which collects JSON events into a tree and converts it into such a map. Output goes
 * back to JSON by turning the nimbus JSON object into a Jackson tree.
 */
package internal.atlaslite.jcce.jwk;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.jwk.AsymmetricJWK;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.KeyOperation;
import com.nimbusds.jose.jwk.OctetSequenceKey;
import com.nimbusds.jose.util.Base64URL;
import com.nimbusds.jose.util.X509CertUtils;

import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.value.JWJsonNodeValue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import javax.crypto.SecretKey;

/**
 * A JSON Web Key (RFC 7517); the key work is done by nimbus-jose-jwt.
 */
public class JWKey implements HasToJson {
  private final JWK m_jwk;

  public JWKey(JWK jwk) {
    m_jwk = jwk;
  }

  public JWKey(SecretKey key) {
    // A secret key becomes an octet sequence JWK ("oct").
    this(new OctetSequenceKey.Builder(key).build());
  }

  /** Parses a JWK from its JSON object members. */
  public static JWKey parse(Map<String, Object> json) throws JSONParseException {
    try {
      return new JWKey(JWK.parse(json));
    } catch (ParseException ex) {
      // The nimbus parse error is kept as the cause.
      throw new JSONParseException("Invalid JWK: " + ex.getMessage(), ex);
    }
  }

  public String getKeyId() {
    return m_jwk.getKeyID();
  }

  public String getUse() {
    return (m_jwk.getKeyUse() == null) ? null : m_jwk.getKeyUse().identifier();
  }

  public String getAlgorithm() {
    return (m_jwk.getAlgorithm() == null) ? null : m_jwk.getAlgorithm().getName();
  }

  public Collection<String> getKeyOps() {
    // A fresh list is returned on each call; it is empty, not null, when the key has no key_ops.
    Collection<String> ret = new ArrayList<>();
    if (m_jwk.getKeyOperations() != null) {
      for (KeyOperation op : m_jwk.getKeyOperations()) {
        ret.add(op.identifier());
      }
    }
    return ret;
  }

  /** The secret key, else the private key if present, else the public key. */
  public Key getKey() {
    try {
      // A secret key is tried first, then a private key if the JWK carries one, and the public key
      // last. The result is null when none of these applies.
      if (m_jwk instanceof OctetSequenceKey) {
        return ((OctetSequenceKey) m_jwk).toSecretKey();
      }
      if (m_jwk.isPrivate() && (m_jwk instanceof AsymmetricJWK)) {
        return ((AsymmetricJWK) m_jwk).toPrivateKey();
      }
      return getPublicKey();
    } catch (JOSEException ex) {
      // Conversion failures surface as an unchecked exception naming the key id.
      throw new IllegalStateException("Unusable JWK " + getKeyId(), ex);
    }
  }

  public PublicKey getPublicKey() {
    try {
      // The result is null both for JWKs without a key pair and when the conversion fails.
      return (m_jwk instanceof AsymmetricJWK) ? ((AsymmetricJWK) m_jwk).toPublicKey() : null;
    } catch (JOSEException ex) {
      return null;
    }
  }

  public List<X509Certificate> getCertChain() {
    return (m_jwk.getParsedX509CertChain() == null) ? Collections.emptyList()
        : m_jwk.getParsedX509CertChain();
  }

  /** SHA-1 thumbprint of the first certificate (x5t). */
  public byte[] getCertificateThumbprint() {
    return thumbprint(m_jwk.getX509CertThumbprint(), "SHA-1");
  }

  /** SHA-256 thumbprint of the first certificate (x5t#S256). */
  public byte[] getCertificateThumbprint_S256() {
    return thumbprint(m_jwk.getX509CertSHA256Thumbprint(), "SHA-256");
  }

  @SuppressWarnings("deprecation")
  private byte[] thumbprint(Base64URL given, String digest) {
    // A thumbprint stated in the JWK wins over one computed from the chain, even if the two
    // disagree.
    if (given != null) {
      return given.decode();
    }
    List<X509Certificate> chain = getCertChain();
    if (chain.isEmpty()) {
      return null;
    }
    // Only the first certificate of the chain is hashed.
    return "SHA-1".equals(digest) ? sha1(chain.get(0))
        : X509CertUtils.computeSHA256Thumbprint(chain.get(0)).decode();
  }

  private static byte[] sha1(X509Certificate cert) {
    try {
      // Hashes the certificate's DER encoding; any failure, an encoding error included, gives
      // null.
      return java.security.MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
    } catch (Exception ex) {
      return null;
    }
  }

  @Override
  public void toJson(JSONHandler handler) throws IOException {
    // A new ObjectMapper on each call turns the nimbus map into a Jackson tree, so the existing
    // tree writer can emit it.
    new JSONNode(new ObjectMapper().valueToTree(m_jwk.toJSONObject())).toJson(handler);
  }

  @Override
  public String toString() {
    // Shows only the public form, so private or secret material does not appear in the text.
    // Without a public form, only the key type and key id are shown.
    JWK publicJwk = m_jwk.toPublicJWK();
    return (publicJwk == null) ? "JWKey(kty=" + m_jwk.getKeyType() + ", kid=" + getKeyId() + ")"
        : publicJwk.toJSONString();
  }

  @Override
  public boolean equals(Object obj) {
    // Equality and the hash follow the nimbus JWK, so two wrappers of equal JWKs are equal.
    return (obj instanceof JWKey) && m_jwk.equals(((JWKey) obj).m_jwk);
  }

  @Override
  public int hashCode() {
    return m_jwk.hashCode();
  }

  /** Collects a JWK object from JSON events; getKey() gives the key. */
  public static class KeyHandler extends JWJsonNodeValue {
    @SuppressWarnings("unchecked")
    public JWKey getKey() throws JSONParseException {
      // Anything but a JSON object is rejected before conversion, as is the case where nothing has
      // been parsed yet.
      if ((getValue() == null) || !getValue().getNode().isObject()) {
        throw new JSONParseException("A JWK must be a JSON object");
      }
      // The tree is turned into a map of members so that it takes the same parse path as a map
      // given directly.
      return parse(new ObjectMapper().convertValue(getValue().getNode(), Map.class));
    }
  }
}
