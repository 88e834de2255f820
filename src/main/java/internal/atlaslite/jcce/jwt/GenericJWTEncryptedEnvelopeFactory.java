/*
 * Builds JWE envelopes whose payload is a signed JWT, using plain JWE headers with validation on.
 * Each factory keeps the signed-JWT factory given when it was created. It hands that factory,
 * together with itself, to each new envelope. Instances come only from getNewInstance or from
 * subclasses.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jwe.AbstractJWEFactory;
import internal.atlaslite.jcce.jwe.JWEHeader;
import internal.atlaslite.jcce.jwe.JWEHeaderFactory;
import internal.atlaslite.jcce.jwe.JWERecipient;

/**
 * Makes encrypted envelopes for the signed JWTs of one factory.
 */
public class GenericJWTEncryptedEnvelopeFactory<S extends SignedJWT<C>, C extends JWTClaims>
    extends AbstractJWEFactory<JWEHeader, JWERecipient<JWEHeader>, JWTEncryptedEnvelope<S, C>> {
  private final SignedJWTFactory<S, C> m_jwtFactory;

  protected GenericJWTEncryptedEnvelopeFactory(SignedJWTFactory<S, C> jwtFactory) {
    // True turns validation on; the immutable flag is left out, so the factory is mutable.
    super(new JWEHeaderFactory<>(JWEHeader::new), true);
    m_jwtFactory = jwtFactory;
  }

  public static <S extends SignedJWT<C>, C extends JWTClaims>
      GenericJWTEncryptedEnvelopeFactory<S, C> getNewInstance(SignedJWTFactory<S, C> jwtFactory) {
    return new GenericJWTEncryptedEnvelopeFactory<>(jwtFactory);
  }

  @Override
  public JWTEncryptedEnvelope<S, C> newInstance() {
    return new GenericJWTEncryptedEnvelope<>(this, m_jwtFactory);
  }
}
