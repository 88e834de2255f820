/*
 * Defines the registered JWT claims and header parameters as constants, each pairing a name with
 * the factory that builds its JSON value. A definition forwards getValueClass and both newValue
 * calls to that factory, so a definition can be passed wherever a value factory is wanted. String
 * parameters use the scalar String factory, the certificate chain, thumbprints and audience use
 * array or byte factories, and the three time claims get a private NumericDate factory that
 * converts units between memory and JSON.
 */
package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.value.JWArrayOfCertificatesValueFactory;
import internal.atlaslite.jcce.jw.value.JWArrayOfStringsValueFactory;
import internal.atlaslite.jcce.jw.value.JWByteArrayValueFactory;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jw.value.JWValueFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * A named claim (or header parameter) and the type of its value (RFC 7519 section 4.1).
 * Times (exp, nbf, iat) are held in milliseconds and written in seconds.
 */
public class JWTClaimDefinition<V> implements JWValueFactory<V> {
  public static final JWTClaimDefinition<String> ALGORITHM = string("alg");
  public static final JWTClaimDefinition<String> KEY_ID = string("kid");
  public static final JWTClaimDefinition<String> X509_URL = string("x5u");
  /**
   * x5c holds a collection of certificates, not one, so its value class comes from the certificate
   * array factory.
   */
  public static final JWTClaimDefinition<Collection<? extends X509Certificate>> X509_CERT_CHAIN =
      new JWTClaimDefinition<>("x5c", JWArrayOfCertificatesValueFactory.INSTANCE);
  public static final JWTClaimDefinition<byte[]> X509_CERT_SHA1_THUMBPRINT =
      new JWTClaimDefinition<>("x5t", JWByteArrayValueFactory.INSTANCE);
  public static final JWTClaimDefinition<byte[]> X509_CERT_SHA256_THUMBPRINT =
      new JWTClaimDefinition<>("x5t#S256", JWByteArrayValueFactory.INSTANCE);
  public static final JWTClaimDefinition<String> ENCRYPTION_ALGORITHM = string("enc");
  public static final JWTClaimDefinition<String> ZIP_ALGORITHM = string("zip");
  public static final JWTClaimDefinition<String> ISSUER = string("iss");
  public static final JWTClaimDefinition<String> SUBJECT = string("sub");
  /**
   * The audience is typed as a collection of strings and built by the string array factory, unlike
   * the other string claims.
   */
  public static final JWTClaimDefinition<Collection<? extends String>> AUDIENCE =
      new JWTClaimDefinition<>("aud", JWArrayOfStringsValueFactory.INSTANCE);
  /**
   * Each call to time() builds its own anonymous factory, so exp, nbf and iat do not share factory
   * instances.
   */
  public static final JWTClaimDefinition<Long> EXPIRATION_TIME = time("exp");
  public static final JWTClaimDefinition<Long> NOT_BEFORE = time("nbf");
  public static final JWTClaimDefinition<Long> ISSUED_AT = time("iat");
  public static final JWTClaimDefinition<String> JWT_ID = string("jti");

  private final String m_name;
  private final JWValueFactory<V> m_factory;

  /**
   * Public so that claims other than these constants can be defined with any value factory.
   */
  public JWTClaimDefinition(String name, JWValueFactory<V> factory) {
    m_name = name;
    m_factory = factory;
  }

  private static JWTClaimDefinition<String> string(String name) {
    return new JWTClaimDefinition<>(name, JWValue.scalarFactory(String.class));
  }

  private static JWTClaimDefinition<Long> time(String name) {
    // Each newValue call creates a fresh NumericDate. The no-argument form starts with a null
    // value, which numberValue fills in when a number is parsed into it.
    return new JWTClaimDefinition<>(name, new JWValueFactory<Long>() {
      @Override
      public Class<? extends Long> getValueClass() {
        return Long.class;
      }

      @Override
      public JWValue<Long> newValue() {
        return new NumericDate(null);
      }

      @Override
      public JWValue<Long> newValue(Long value) {
        return new NumericDate(value);
      }
    });
  }

  public String getClaimName() {
    return m_name;
  }

  @Override
  public Class<? extends V> getValueClass() {
    return m_factory.getValueClass();
  }

  @Override
  public JWValue<V> newValue() {
    return m_factory.newValue();
  }

  @Override
  public JWValue<V> newValue(V value) {
    return m_factory.newValue(value);
  }

  @Override
  public String toString() {
    return m_name;
  }

  /** A time: milliseconds here, seconds since the epoch in JSON. */
  private static class NumericDate extends JWValue.Scalar<Long> {
    NumericDate(Long millis) {
      super(millis, Long.class);
    }

    @Override
    public void toJson(JSONHandler handler) throws IOException {
      // The value must already be set, since it is unboxed for the division. Integer division
      // drops the milliseconds: 1699999999999 ms is written as 1699999999.
      handler.numberValue(Long.toString(getValue() / 1000));
    }

    @Override
    public JSONHandler numberValue(String value) {
      // Parsing goes through BigDecimal so that fractional seconds survive: "1699999999.5" becomes
      // 1699999999500 ms. longValue then drops any digits finer than a millisecond.
      setValue(new BigDecimal(value).movePointRight(3).longValue());
      return this;
    }
  }
}
