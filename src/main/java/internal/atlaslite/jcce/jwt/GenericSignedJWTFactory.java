/*
 * Provides signed JWTs that hold the registered claims, using SignedJWTHeader headers. Each
 * factory gets its own new mutable GenericJWTClaimsFactory rather than the shared one. getInstance
 * returns one shared factory and getNewInstance a new one, and newInstance returns a private Jwt
 * subclass.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jws.JWSHeaderFactory;

/**
 * Makes signed JWTs with the registered claims of RFC 7519.
 */
public class GenericSignedJWTFactory
    extends AbstractSignedJWTFactory<SignedJWT<JWTClaims>, JWTClaims> {
  private static final GenericSignedJWTFactory INSTANCE = new GenericSignedJWTFactory();

  protected GenericSignedJWTFactory() {
    super(new JWSHeaderFactory<>(SignedJWTHeader::new), GenericJWTClaimsFactory.getNewInstance(),
          true);
  }

  public static GenericSignedJWTFactory getInstance() {
    return INSTANCE;
  }

  public static SignedJWTFactory<SignedJWT<JWTClaims>, JWTClaims> getNewInstance() {
    return new GenericSignedJWTFactory();
  }

  @Override
  public SignedJWT<JWTClaims> newInstance() {
    return new Jwt(this);
  }

  private static class Jwt
      extends AbstractSignedJWT<SignedJWT<JWTClaims>, JWTClaims, GenericSignedJWTFactory> {
    Jwt(GenericSignedJWTFactory factory) {
      super(factory);
    }
  }
}
