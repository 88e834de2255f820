/*
 * Gives typed access to JWS and JWE header parameters kept in the generic body base. Getters and
 * setters read and write named parameters such as alg, kid and cty. selectKey decides how a
 * JOSEKeySelector is asked for a key, based on which identifying parameter is present.
 * checkCritical rejects headers whose crit names a parameter the handler does not understand, and
 * validate requires alg. The nested Factory registers typed value factories for the standard
 * parameters and builds concrete headers, either through a supplied maker function or by parsing
 * base64url JSON.
 */
package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.AbstractJWBody;
import internal.atlaslite.jcce.jw.AbstractJWBodyFactory;
import internal.atlaslite.jcce.jw.JWBodyFactory;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jw.value.JWArrayOfCertificatesValueFactory;
import internal.atlaslite.jcce.jw.value.JWArrayOfStringsValueFactory;
import internal.atlaslite.jcce.jw.value.JWByteArrayValueFactory;
import internal.atlaslite.jcce.jw.value.JWKeyValueFactory;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.StringReader;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * The header of a JWS or JWE (RFC 7515 section 4, RFC 7516 section 4).
 */
public abstract class JOSEHeader extends AbstractJWBody<JOSEHeader, JWBodyFactory<?>> {
  protected JOSEHeader(JWBodyFactory<?> factory) {
    super(factory);
  }

  public String getAlgorithm() {
    return getStringValue("alg");
  }

  public void setAlgorithm(String alg) {
    setStringValue("alg", alg);
  }

  public String getKeyId() {
    return getStringValue("kid");
  }

  public void setKeyId(String kid) {
    setStringValue("kid", kid);
  }

  public String getType() {
    return getStringValue("typ");
  }

  public void setType(String type) {
    setStringValue("typ", type);
  }

  public MediaType getContentType() {
    return getMediaTypeValue("cty");
  }

  /** Written in the short form RFC 7515 recommends ("JWT"). */
  public void setContentType(MediaType type) {
    // Example: a media type whose content type is "application/jwt" is stored as "JWT". A type
    // outside application/ keeps its prefix and is only upper-cased.
    setStringValue("cty", (type == null) ? null
        : type.toContentType().replaceFirst("^application/", "").toUpperCase());
  }

  public Collection<? extends X509Certificate> getX509CertChain() {
    return getArrayOfCertificatesValue("x5c");
  }

  public byte[] getX509SHA1Thumbprint() {
    return getByteArrayValue("x5t");
  }

  public byte[] getX509SHA256Thumbprint() {
    return getByteArrayValue("x5t#S256");
  }

  public Collection<? extends String> getCriticalParameters() {
    return getArrayOfStringsValue("crit");
  }

  /** The key for alg that the header names: by kid, else x5t, x5t#S256, else the x5c certificate. */
  public <K> K selectKey(String alg, KeyLookup<K> lookup) {
    // Precedence is kid, then the SHA-1 thumbprint, then the SHA-256 thumbprint, then the first
    // x5c certificate. Only one lookup is made, so a kid the selector does not know never falls
    // back to a thumbprint.
    if (StringUtil.isDefined(getKeyId())) {
      return lookup.byId(alg, getKeyId());
    } else if (getX509SHA1Thumbprint() != null) {
      return lookup.byThumbprint(alg, getX509SHA1Thumbprint());
    } else if (getX509SHA256Thumbprint() != null) {
      return lookup.byThumbprint(alg, getX509SHA256Thumbprint());
    } else if (!CollectionUtil.isEmpty(getX509CertChain())) {
      return lookup.byCertificate(alg, CollectionUtil.getFirst(getX509CertChain()));
    }
    // With no identifying parameter, the selector is asked by id with a null id, leaving it to
    // pick a key or answer null.
    return lookup.byId(alg, null);
  }

  public PublicKey selectPublicKey(String alg, JOSEKeySelector s) {
    // Each method reference resolves to the getPublicKey overload whose second parameter matches
    // the lookup's function: String, byte[] or X509Certificate.
    return selectKey(alg, new KeyLookup<PublicKey>(s::getPublicKey, s::getPublicKey, s::getPublicKey));
  }

  public PrivateKey selectPrivateKey(String alg, JOSEKeySelector s) {
    // The same overload resolution applies, on the private-key methods.
    return selectKey(alg, new KeyLookup<PrivateKey>(s::getPrivateKey, s::getPrivateKey, s::getPrivateKey));
  }

  /** The critical parameters (crit) the handler understands; fails if it does not understand one. */
  public Set<String> checkCritical(HasCriticalParameterHandler handler) throws JWValidationException {
    // Returns the understood names so the caller can treat them as handled; a header without crit
    // yields an empty set.
    Set<String> ret = new HashSet<>();
    Collection<? extends String> crit = getCriticalParameters();
    if (crit != null) {
      for (String next : crit) {
        // A null handler understands nothing, so any crit entry fails the header; duplicate
        // entries collapse in the set.
        if ((handler == null) || !handler.isCriticalParameterUnderstood(next, this)) {
          throw new JWValidationException("Critical header parameter not understood: " + next);
        }
        ret.add(next);
      }
    }
    return ret;
  }

  /** The three ways a selector can look a key up. */
  public static final class KeyLookup<K> {
    private final BiFunction<String, String, K> m_byId;
    private final BiFunction<String, byte[], K> m_byThumbprint;
    private final BiFunction<String, X509Certificate, K> m_byCertificate;

    public KeyLookup(BiFunction<String, String, K> byId, BiFunction<String, byte[], K> byThumbprint,
                     BiFunction<String, X509Certificate, K> byCertificate) {
      m_byId = byId;
      m_byThumbprint = byThumbprint;
      m_byCertificate = byCertificate;
    }

    K byId(String alg, String id) {
      return m_byId.apply(alg, id);
    }

    K byThumbprint(String alg, byte[] thumbprint) {
      return m_byThumbprint.apply(alg, thumbprint);
    }

    K byCertificate(String alg, X509Certificate certificate) {
      return m_byCertificate.apply(alg, certificate);
    }
  }

  @Override
  public void validate() throws JWValidationException {
    // Only alg must be defined at this level; no other parameter is checked here.
    if (!StringUtil.isDefined(getAlgorithm())) {
      throw new JWValidationException("Header has no algorithm (alg)");
    }
  }

  /**
   * Makes headers of one class; knows the typed header parameters.
   */
  public static class Factory<H extends JOSEHeader> extends AbstractJWBodyFactory<H> {
    /**
     * Shared by every Factory, this maps each standard parameter name to the value factory that
     * reads and writes it. For example, x5t and x5t#S256 hold byte arrays and x5c holds a
     * certificate list.
     */
    private static final Map<? extends String, ? extends JWValueFactory<?>> PARAMETERS =
        CollectionUtil.finalHashMap(
            CollectionUtil.newEntry("alg", JWValue.scalarFactory(String.class)),
            CollectionUtil.newEntry("enc", JWValue.scalarFactory(String.class)),
            CollectionUtil.newEntry("kid", JWValue.scalarFactory(String.class)),
            CollectionUtil.newEntry("x5c", JWArrayOfCertificatesValueFactory.INSTANCE),
            CollectionUtil.newEntry("x5t", JWByteArrayValueFactory.INSTANCE),
            CollectionUtil.newEntry("x5t#S256", JWByteArrayValueFactory.INSTANCE),
            CollectionUtil.newEntry("crit", JWArrayOfStringsValueFactory.INSTANCE),
            CollectionUtil.newEntry("jwk", JWKeyValueFactory.INSTANCE));
    private final Function<? super Factory<H>, ? extends H> m_maker;

    public Factory(Function<? super Factory<H>, ? extends H> maker) {
      super(PARAMETERS, false);
      m_maker = maker;
    }

    @Override
    public H newInstance() {
      // The maker receives this factory so the new header is bound to it.
      return m_maker.apply(this);
    }

    /** Parses a base64url-encoded header. */
    public H newInstance(String encoded) throws JWValidationException, JSONParseException {
      byte[] json;
      try {
        // Text that is not base64url makes decode throw IllegalArgumentException, which is
        // reported here as a validation failure.
        json = Base64Url.decode(encoded);
      } catch (IllegalArgumentException ex) {
        throw new JWValidationException("Header is not base64url-encoded", ex);
      }
      // The decoded bytes are read as UTF-8 JSON and parsed by the inherited reader-based
      // newInstance, which may throw JSONParseException.
      return newInstance(new StringReader(StringUtil.toUTF8String(json)));
    }

    /** Header parameters replicated from claims take the claim's type. */
    public void registerClaim(JWTClaimDefinition<?> definition) {
      // The definition is itself a value factory, so a claim copied into the header is parsed with
      // the same type it has among the claims.
      registerValueFactory(definition.getClaimName(), definition);
    }
  }
}
