/*
 * Builds JWS envelopes whose payload is an encrypted JWT, using plain JWS headers with validation
 * on. Compact parsing and signature checks come from AbstractJWSFactory, with verify left at its
 * default of true. The encrypted-JWT factory given when it was created is handed, with this
 * factory, to each new envelope.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jws.AbstractJWSFactory;
import internal.atlaslite.jcce.jws.JWSHeader;
import internal.atlaslite.jcce.jws.JWSHeaderFactory;
import internal.atlaslite.jcce.jws.JWSignature;

/**
 * Makes signed envelopes for the encrypted JWTs of one factory.
 */
public class GenericJWTSignedEnvelopeFactory<E extends EncryptedJWT<C>, C extends JWTClaims>
    extends AbstractJWSFactory<JWSHeader, JWSignature<JWSHeader>, JWTSignedEnvelope<E, C>> {
  private final EncryptedJWTFactory<E, C> m_jwtFactory;

  protected GenericJWTSignedEnvelopeFactory(EncryptedJWTFactory<E, C> jwtFactory) {
    super(new JWSHeaderFactory<>(JWSHeader::new), true);
    m_jwtFactory = jwtFactory;
  }

  public static <E extends EncryptedJWT<C>, C extends JWTClaims>
      GenericJWTSignedEnvelopeFactory<E, C> getNewInstance(EncryptedJWTFactory<E, C> jwtFactory) {
    return new GenericJWTSignedEnvelopeFactory<>(jwtFactory);
  }

  @Override
  public JWTSignedEnvelope<E, C> newInstance() {
    return new GenericJWTSignedEnvelope<>(this, m_jwtFactory);
  }
}
