/*
 * Builds encrypted JWTs whose claims come from a supplied claims factory, and parses either a bare
 * JWE compact serialization or one nested as the payload of a signed JWT. Parsing goes through the
 * JWE base factory, and when validation and decryption are both on it adds a time-window check
 * bounded by the configured clock skew. Nested input must first be a signed, nested compact
 * serialization; it is then opened by a signed-envelope factory, built on first use unless one was
 * supplied, and its payload is decrypted. The validate flag and claim registrations are passed
 * down to the claims and header factories.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.jose.JOSEType;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwe.AbstractJWEFactory;
import internal.atlaslite.jcce.jwe.JWEHeaderFactory;
import internal.atlaslite.jcce.jws.JWSFactory;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.util.LazyAllocator;

/**
 * An abstract implementation of {@link EncryptedJWTFactory}.
 *
 * @param <T> The {@link EncryptedJWT} type.
 * @param <C> The {@link JWTClaims} body type.
 */
public abstract class AbstractEncryptedJWTFactory<T extends EncryptedJWT<C>, C extends JWTClaims>
    extends AbstractJWEFactory<EncryptedJWTHeader, JWTRecipient, T>
    implements EncryptedJWTFactory<T, C> {

  // The claims factory.
  private final JWTClaimsFactory<? extends C> m_claimsFactory;

  // The signed envelope factory.
  private final LazyAllocator<JWSFactory<?, ?, ? extends JWTSignedEnvelope<T, C>>> m_envelopeFactory;

  // Whether to validate the time window.
  private boolean m_validateTimeWindow = true;

  // The clock skew.
  private long m_maxClockSkew = 500;

  /**
   * See {@link AbstractJWEFactory#AbstractJWEFactory(JWEHeaderFactory, boolean)}.
   *
   * @param headerFactory The header factory.
   * @param claimsFactory The claims factory.
   * @param validate      See {@link #setValidate(boolean)}.
   */
  protected AbstractEncryptedJWTFactory(JWEHeaderFactory<EncryptedJWTHeader> headerFactory, JWTClaimsFactory<? extends C> claimsFactory, boolean validate) {
    this(headerFactory, claimsFactory, null, validate);
  }

  /**
   * See {@link AbstractJWEFactory#AbstractJWEFactory(JWEHeaderFactory, boolean)}.
   *
   * @param headerFactory         The header factory.
   * @param claimsFactory         The claims factory.
   * @param signedEnvelopeFactory The signed envelope factory allocator, or null for the default one.
   * @param validate              See {@link #setValidate(boolean)}.
   */
  protected AbstractEncryptedJWTFactory(JWEHeaderFactory<EncryptedJWTHeader> headerFactory, JWTClaimsFactory<? extends C> claimsFactory,
      LazyAllocator<JWSFactory<?, ?, ? extends JWTSignedEnvelope<T, C>>> signedEnvelopeFactory, boolean validate) {
    super(headerFactory, validate);
    m_claimsFactory = claimsFactory;
    // A null allocator falls back to the generic signed-envelope allocator below, so
    // getEnvelopeFactory needs no null check, and the envelope factory itself is only created when
    // first requested.
    m_envelopeFactory = (signedEnvelopeFactory == null ? new SignedEnvelopeFactoryAllocator() : signedEnvelopeFactory);
  }

  @Override
  public boolean isValidateTimeWindow() {
    return m_validateTimeWindow;
  }

  @Override
  public void setValidateTimeWindow(boolean validateTimeWindow) throws UnsupportedOperationException {
    // The flag is written only after checkMutable, so anything that check rejects leaves the flag
    // unchanged.
    checkMutable();
    m_validateTimeWindow = validateTimeWindow;
  }

  /**
   * Returns the envelope factory.
   *
   * @return The envelope factory.
   */
  protected JWSFactory<?, ?, ? extends JWTSignedEnvelope<T, C>> getEnvelopeFactory() {
    return m_envelopeFactory.get();
  }

  @Override
  public boolean isLikelyCompactSerialization(String serialization) {
    try {
      // Only the serialization's type is classified here, so a true result says nothing about
      // whether the signature, encryption or claims will later be accepted.
      JOSEType.fromCompactSerialization(serialization);
    }
    catch (JWValidationException e) {
      return false;
    }
    return true;
  }

  @Override
  public void setValidate(boolean validate) {
    super.setValidate(validate);
    // The claims factory gets the same flag, so a decrypted payload's claims are validated, or
    // not, together with the JWE itself.
    getClaimsFactory().setValidate(validate);
  }

  @Override
  public long getMaxClockSkew() {
    return m_maxClockSkew;
  }

  @Override
  public void setMaxClockSkew(long clockSkewMillis) {
    // Negative skews are clamped rather than rejected: setMaxClockSkew(-200) stores 0, so the time
    // window is checked with no tolerance. The default is 500 milliseconds.
    if (clockSkewMillis < 0) {
      m_maxClockSkew = 0;
    }
    else {
      m_maxClockSkew = clockSkewMillis;
    }
  }

  @Override
  public JWTClaimsFactory<? extends C> getClaimsFactory() {
    return m_claimsFactory;
  }

  @Override
  public void registerClaim(JWTClaimDefinition<?> claim) {
    getClaimsFactory().registerClaim(claim);
    // The claim is registered with both the claims factory and the header factory, so its name is
    // recognised whether it appears in the claims or in the header.
    getJWTHeaderFactory().registerClaim(claim);
  }

  @Override
  public T newInstance(String subject) {
    T ejwt = newInstance();
    ejwt.getClaims().setSubject(subject);
    return ejwt;
  }

  @Override
  public T newInstance(String serialization, JOSEAlgValidator algorithmValidator, JOSEKeySelector keySelector, HasCriticalParameterHandler criticalHeaderHandler)
      throws JWValidationException, JSONParseException {
    T ejwt = super.newInstance(serialization, algorithmValidator, keySelector, criticalHeaderHandler);
    // Both flags must be true for the time window to be checked here. When either is false, the
    // parsed instance is returned without a time-window check.
    if (isValidate() && isDecrypt()) {
      // Validate the time window.
      JWTValidationHelper.validateTimeWindow(ejwt, getMaxClockSkew());
    }
    return ejwt;
  }

  @Override
  public JWTSignedEnvelope<T, C> wrap(T body) {
    JWTSignedEnvelope<T, C> s = getEnvelopeFactory().newInstance();
    s.setPayload(body);
    return s;
  }

  @Override
  public JWTSignedEnvelope<T, C> unwrap(String serialization, JOSEAlgValidator algorithmValidator, JOSEKeySelector keySelector,
      HasCriticalParameterHandler criticalHeaderHandler) throws JWValidationException, JSONParseException {
    // The compact type must be SIGNED and the serialization must be a nested JWT. Either failure
    // throws JWValidationException before the envelope factory is asked to parse anything.
    if (JOSEType.fromCompactSerialization(serialization) != JOSEType.SIGNED) {
      throw new JWValidationException("Not a signed JWT");
    }
    if (!AbstractJWTFactory.isNestedJWT(serialization)) {
      throw new JWValidationException("Not a nested JWT");
    }
    return getEnvelopeFactory().newInstance(serialization, algorithmValidator, keySelector, criticalHeaderHandler);
  }

  @Override
  public T newInstance(String serialization, JOSEAlgValidator signatureAlgorithmValidator, JOSEKeySelector publicKeySelector, JOSEAlgValidator contentEncryptionAlgorithmValidator,
      JOSEKeySelector contentEncryptionKeySelector, HasCriticalParameterHandler criticalHeaderHandler) throws JWValidationException, JSONParseException {
    // An ENCRYPTED serialization skips the envelope entirely, so the signature validator and
    // public key selector are ignored. Anything else must pass unwrap's checks, and the envelope's
    // payload is then decrypted with the content-encryption validator and key selector.
    if (JOSEType.fromCompactSerialization(serialization) == JOSEType.ENCRYPTED) {
      // Just straight JWE.
      return super.newInstance(serialization, contentEncryptionAlgorithmValidator, contentEncryptionKeySelector, criticalHeaderHandler);
    }
    // Unwrap the signed envelope.
    JWTSignedEnvelope<T, C> envelope = unwrap(serialization, signatureAlgorithmValidator, publicKeySelector, criticalHeaderHandler);
    // Unwrap the payload.
    return envelope.getPayload(contentEncryptionAlgorithmValidator, contentEncryptionKeySelector, criticalHeaderHandler);
  }

  // Lazily allocates the signed envelope factory.
  @SuppressWarnings("unchecked")
  private class SignedEnvelopeFactoryAllocator extends LazyAllocator<JWSFactory<?, ?, ? extends JWTSignedEnvelope<T, C>>> {

    SignedEnvelopeFactoryAllocator() {
      super(new HasAllocate<JWSFactory<?, ?, ? extends JWTSignedEnvelope<T, C>>>() {
        @Override
        public JWSFactory<?, ?, ? extends JWTSignedEnvelope<T, C>> allocate() {
          // Use the generic signed envelope handler.
          JWSFactory<?, ?, ?> factory = GenericJWTSignedEnvelopeFactory.getNewInstance(AbstractEncryptedJWTFactory.this);
          boolean lastValidate = isValidate();
          try {
            setValidate(true);
            setValidate(lastValidate);
            // The envelope factory takes this factory's current validate flag and is set to verify
            // signatures. If any call in this block throws UnsupportedOperationException, the
            // factory is returned with whatever settings it already had.
            factory.setValidate(isValidate());
            factory.setVerify(true);
          }
          catch (UnsupportedOperationException e) {
            // Ignore.
          }
          return (JWSFactory<?, ?, ? extends JWTSignedEnvelope<T, C>>) factory;
        }
      });
    }

  }

}
