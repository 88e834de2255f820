/*
 * Supplies claim sets that hold the registered claims. getInstance gives one shared factory built
 * as immutable, and getNewInstance gives a fresh mutable one. newInstance returns a private Claims
 * subclass bound to the factory that made it.
 */
package internal.atlaslite.jcce.jwt;

/**
 * Makes JWT claim sets with the registered claims of RFC 7519.
 */
public class GenericJWTClaimsFactory extends AbstractJWTClaimsFactory<JWTClaims> {
  private static final GenericJWTClaimsFactory INSTANCE = new GenericJWTClaimsFactory(true);

  protected GenericJWTClaimsFactory(boolean immutable) {
    super(immutable);
  }

  public static GenericJWTClaimsFactory getInstance() {
    return INSTANCE;
  }

  public static GenericJWTClaimsFactory getNewInstance() {
    return new GenericJWTClaimsFactory(false);
  }

  @Override
  public JWTClaims newInstance() {
    return new Claims(this);
  }

  private static class Claims extends AbstractJWTClaims<JWTClaims, GenericJWTClaimsFactory> {
    Claims(GenericJWTClaimsFactory factory) {
      super(factory);
    }
  }
}
