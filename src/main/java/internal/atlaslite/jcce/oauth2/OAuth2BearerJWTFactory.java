/*
 * Provides a shared factory for signed JWT authorization grants. The header factory produces
 * SignedJWTHeader instances and is paired with a claims factory from GenericJWTClaimsFactory.
 * newInstance returns a private implementation bound to this factory.
 */
package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.jws.JWSHeaderFactory;
import internal.atlaslite.jcce.jwt.AbstractSignedJWT;
import internal.atlaslite.jcce.jwt.AbstractSignedJWTFactory;
import internal.atlaslite.jcce.jwt.GenericJWTClaimsFactory;
import internal.atlaslite.jcce.jwt.JWTClaims;
import internal.atlaslite.jcce.jwt.SignedJWTHeader;

/**
 * Makes JWT authorization grants.
 */
public class OAuth2BearerJWTFactory extends AbstractSignedJWTFactory<OAuth2BearerJWT, JWTClaims> {
  /**
   * Created when the class loads and returned by every getInstance call.
   */
  private static final OAuth2BearerJWTFactory INSTANCE = new OAuth2BearerJWTFactory();

  protected OAuth2BearerJWTFactory() {
    super(new JWSHeaderFactory<>(SignedJWTHeader::new), GenericJWTClaimsFactory.getNewInstance(),
          true);
  }

  public static OAuth2BearerJWTFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public OAuth2BearerJWT newInstance() {
    return new Jwt(this);
  }

  /**
   * Only joins AbstractSignedJWT with the OAuth2BearerJWT interface; it adds no members of its
   * own.
   */
  private static class Jwt extends AbstractSignedJWT<OAuth2BearerJWT, JWTClaims, OAuth2BearerJWTFactory>
      implements OAuth2BearerJWT {
    Jwt(OAuth2BearerJWTFactory factory) {
      super(factory);
    }
  }
}
